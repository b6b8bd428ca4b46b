/*
 * Declares what a long variable adds to Variable: its statement context, null flag and total
 * length, writing its value whole or as partial-bind pieces with a total size, and reading long
 * data from a reply into a caller's buffer at an offset.
 */
package com.brabelia.sequelink.variables;

import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;

/**
 * A long variable, sent by partial bind and read by partial fetch in chunks.
 */
public interface StreamVariable extends Variable {

	StatementContext getContext();

	boolean isNull();

	int getTotalLength();

	void writePartialObjectOn(SspOutputStream sos, int totalSize, int bytesToSend, byte[] data)
			throws IOException, UtilException;

	void writeLongData(SspOutputStream sos, byte[] data, int offset, int length) throws IOException, UtilException;

	void writeObjectOn(SspOutputStream sos, int length) throws IOException, UtilException;

	int readLongData(SspInputStream sis, byte[] buffer, int offset, int length) throws IOException;
}
