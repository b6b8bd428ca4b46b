/*
 * Wraps one java.nio Charset under the encoding name the caller gave. Strings are encoded with
 * unmappable characters replaced. Byte arrays and streams are decoded with both malformed and
 * unmappable input replaced, through a fresh decoder per call. Bad names and coding errors surface
 * as UtilException carrying that name.
 */
package com.brabelia.slutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Converts between strings and the bytes of one character set, named as the server names it.
 */
public class UtilTransliterator {
	private Charset charset;
	/**
	 * The name exactly as passed in, used in error messages.
	 */
	private String name;

	protected UtilTransliterator(Charset charset, String name) {
		this.charset = charset;
		this.name = name;
	}

	public static UtilTransliterator GetNewTransliterator(String encoding) throws UtilException {
		return GetNewTransliterator(encoding, 0, 0);
	}

	/**
	 * "ASCII" stands for US-ASCII; every other name goes to the JDK as it is.
	 */
	public static UtilTransliterator GetNewTransliterator(String encoding, int workaroundClient, int workaroundServer)
			throws UtilException {
		if (encoding == null) {
			throw new UtilException("null encoding");
		}
		try {
			// Charset.forName throws IllegalCharsetNameException or UnsupportedCharsetException,
			// both IllegalArgumentException, which the catch turns into a UtilException.
			return new UtilTransliterator(Charset.forName("ASCII".equals(encoding) ? "US-ASCII" : encoding), encoding);
		} catch (IllegalArgumentException exc) {
			throw new UtilException(encoding);
		}
	}

	public byte[] encode(String s) throws UtilException {
		if (s == null) {
			// A null string encodes to no bytes.
			return new byte[0];
		}
		try {
			// Unmappable characters take the encoder's replacement bytes, but malformed input such
			// as a lone surrogate still throws and ends up as a UtilException.
			ByteBuffer bb = charset.newEncoder().onUnmappableCharacter(CodingErrorAction.REPLACE)
					.encode(CharBuffer.wrap(s));
			// Copies only the remaining bytes, since the returned buffer's backing array may be
			// longer.
			byte[] b = new byte[bb.remaining()];
			bb.get(b);
			return b;
		} catch (CharacterCodingException exc) {
			throw new UtilException(name + ": " + exc.getMessage());
		}
	}

	public String decode(byte[] b, int offset, int length) throws UtilException {
		try {
			// A new decoder per call, since a CharsetDecoder keeps state between uses.
			return newDecoder().decode(ByteBuffer.wrap(b, offset, length)).toString();
		} catch (CharacterCodingException exc) {
			throw new UtilException(name + ": " + exc.getMessage());
		}
	}

	public Reader decodeAsReader(InputStream in) {
		return new InputStreamReader(in, newDecoder());
	}

	/**
	 * Decodes the whole stream; characters outside ASCII become '?'.
	 */
	public InputStream decodeAsAsciiStream(final InputStream in) {
		return new InputStream() {
			private Reader r = decodeAsReader(in);

			public int read() throws IOException {
				int c = r.read();
				// A decoded 'é' (233) comes out as '?', while -1 at end of stream passes through
				// unchanged.
				return c > 127 ? '?' : c;
			}

			public void close() throws IOException {
				r.close();
			}
		};
	}

	private CharsetDecoder newDecoder() {
		return charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}
}
