package com.brabelia.slutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Gives the characters of a reader as UCS-2 bytes, high byte first.
 */
public class UtilCharacterReaderToUCS2InputStream extends InputStream {
	private Reader reader;
	/**
	 * -1 means no byte is pending; otherwise the low byte of the last char, 0..255.
	 */
	private int low = -1;

	public UtilCharacterReaderToUCS2InputStream(Reader reader) {
		this.reader = reader;
	}

	public int read() throws IOException {
		if (low >= 0) {
			int b = low;
			low = -1;
			return b;
		}
		int c = reader.read();
		if (c < 0) {
			return -1;
		}
		// A char such as 'A' (0x0041) gives 0x00 then 0x41; a surrogate pair passes as two
		// separate chars.
		low = c & 0xff;
		return c >> 8;
	}

	public void close() throws IOException {
		reader.close();
	}
}
