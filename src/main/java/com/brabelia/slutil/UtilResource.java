package com.brabelia.slutil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A resource found relative to a class.
 */
public class UtilResource {
	private Class owner;
	private String name;

	public UtilResource(Class owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	/**
	 * Loads the resource as a properties file.
	 */
	public Properties getAsProperties() throws UtilException, IOException {
		// Resolved by Class.getResourceAsStream: relative to the owner's package unless the name
		// starts with '/'.
		InputStream in = owner.getResourceAsStream(name);
		if (in == null) {
			throw new UtilException(name);
		}
		try {
			Properties props = new Properties();
			props.load(in);
			return props;
		} finally {
			// Closed in finally, so a failed load does not leave the stream open.
			in.close();
		}
	}
}
