package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;

/**
 * IntegerSetGetSetting represents an integer-type connection setting
 * to be passed to or from the SequeLink server.
 */

public class IntegerSetGetSetting extends SetGetSetting {
	/**
	 * Type 3 marks an integer; the value is sent and may be replaced by the server's reply.
	 */
	public IntegerSetGetSetting(int id, int value) {
		this.type = 3;
		this.id = id;
		this.info = new Integer(value);
	}
	void writeObjectOn(SspOutputStream sos) throws IOException, UtilException {
		// The base header goes first, then the 32-bit value.
		super.writeObjectOn(sos);
		sos.writeSSPFullInt32(((Integer)info).intValue());
	}
	Object readObjectFrom(SspInputStream sis) throws IOException {
		return new Integer(sis.readSSPFullInt32());
	}
}
