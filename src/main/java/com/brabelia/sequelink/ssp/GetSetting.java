package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;

/**
 * Base class for connection settings whose value is read back from the server.
 */

public abstract class GetSetting extends Setting {
	public Object getInfo() {
		return info;
	}

	/**
	 * Only id and type are sent; the value is filled from the server reply.
	 */
	void writeObjectOn(SspOutputStream sos) throws IOException {
		sos.writeSSPFullInt32(id);
		sos.writeSSPEnum(type);
	}

	/**
	 * Subclasses must read exactly the bytes their type occupies.
	 */
	abstract Object readObjectFrom(SspInputStream sis) throws IOException, UtilException;
}
