package com.brabelia.sequelink.ssp;

import java.io.IOException;

/**
 * Representation of an integer attribute in a SequeLink data transmission.
 * Attributes are the additional information that is sent in a packet
 * in addition to the body - such as length information, data lengths,
 * user IDs and passwords, etc.
 */

class IntAttribute extends Attribute {

	int data;

	IntAttribute(int id, int data) {
		this.id = id;
		this.data = data;
		// Length is fixed at 4 bytes to match the single 32-bit data value.
		this.length = 4; //hard-coded in our implementation for this type of Attribute
	}

	final void encode(SspOutputStream sos) throws IOException {
		sos.writeSSPFullInt32(id);
		sos.writeSSPFullInt32(length);
		sos.writeSSPFullInt32(data);
	}

	/**
	 * Only the value is read; id and length are expected to have been consumed already.
	 */
	final void decode(SspInputStream sis) throws IOException {
		this.data = sis.readSSPFullInt32();
	}
}
