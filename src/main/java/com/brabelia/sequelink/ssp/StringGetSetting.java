package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;

/**
 * A string-type connection setting read from the server.
 */
public class StringGetSetting extends GetSetting {
	public StringGetSetting(int id) {
		// Type 4 marks a string setting, as in attribute lists and describes.
		this.type = 4;
		this.id = id;
		this.info = null;
	}

	Object readObjectFrom(SspInputStream sis) throws IOException, UtilException {
		// A count of -1 from the server gives a null setting value; any other string needs the
		// stream's transliterator.
		return sis.readSSPString();
	}
}
