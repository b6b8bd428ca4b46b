package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;

/**
 * Base class for settings whose value is sent to the server.
 */
public abstract class SetSetting extends Setting {

	/**
	 * Writes id and type; subclasses write the value after them.
	 */
	void writeObjectOn(SspOutputStream sos) throws IOException, UtilException {
		// The id goes as a fixed-width Int32 and the type as an enum. Subclasses call this before
		// writing the value.
		sos.writeSSPFullInt32(id);
		sos.writeSSPEnum(type);
	}
}
