package com.brabelia.sequelink.variables;

import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;

/**
 * A parameter or column as the codecs define, send and read it.
 */
public interface Variable {

	/**
	 * Writes only the definition; the value goes separately through writeObjectAndIndicatorOn.
	 */
	void writeDefinitionOn(SspOutputStream sos) throws IOException, UtilException;

	void writeObjectAndIndicatorOn(SspOutputStream sos) throws IOException, UtilException;

	/**
	 * Reads back what writeObjectAndIndicatorOn writes, value and indicator together.
	 */
	void readObjectAndIndicatorFrom(SspInputStream sis) throws IOException, UtilException;
}
