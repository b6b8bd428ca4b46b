package com.brabelia.sequelink.ssp;

import java.io.IOException;

/**
 * Representation of an integer-type connection setting.
 * New caller should send empty info field, server will fill in value.
 */

public class IntegerGetSetting extends GetSetting {
	public IntegerGetSetting(int id) {
		// Type 3 marks an integer setting; info stays null until the reply is read.
		this.type = 3;
		this.id = id;
		this.info = null;
	}

	/**
	 * Reads one full 32-bit integer from the reply.
	 */
	Object readObjectFrom(SspInputStream sis) throws IOException {
		return new Integer(sis.readSSPFullInt32());
	}
}
