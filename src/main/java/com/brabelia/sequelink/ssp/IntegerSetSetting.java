/*
 * Holds an integer setting of type 3, boxed in info. It writes the base fields followed by the
 * value as a full 32-bit integer.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;

/**
 * representation of an integer-type connection setting.
 */

public class IntegerSetSetting extends SetSetting {
	public IntegerSetSetting(int id, int value) {
		this.type = 3;
		this.id = id;
		this.info = new Integer(value);
	}
	void writeObjectOn(SspOutputStream sos) throws IOException, UtilException {
		super.writeObjectOn(sos);
		// The cast relies on info still holding the Integer set by the constructor.
		sos.writeSSPFullInt32(((Integer)info).intValue());
	}
}
