package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;

/**
 * A large object on the server, known to the client by its locator.
 */
public interface SspLob {

	/** 1 for a blob, 2 for a clob. */
	int getLobType();

	byte[] getLocator();

	void setLocator(byte[] locator);

	String getEncoding();

	void setLobLength(long length);

	void setMoreToCome(boolean moreToCome);

	/**
	 * Data moves through the SSP streams in both directions, so transfer errors surface as
	 * IOException or UtilException.
	 */
	int readLobData(SspInputStream sis, byte[] bytes, int offset, int count) throws IOException, UtilException;

	int writeLobData(SspOutputStream sos, byte[] bytes, int offset, int count) throws IOException, UtilException;
}
