package com.brabelia.slutil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the characters of a UCS-2 byte stream (high byte first).
 */
public class UtilUCS2InputStreamToCharacterReader extends InputStreamReader {

	public UtilUCS2InputStreamToCharacterReader(InputStream in) {
		// UTF-16BE expects no byte-order mark and decodes a surrogate pair as one character pair,
		// not as two unrelated units.
		super(in, StandardCharsets.UTF_16BE);
	}
}
