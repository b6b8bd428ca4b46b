package com.brabelia.jdbc.slbase;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class BaseInputStreamWrapper - hands on at most dataLength bytes of the wrapped stream, and
 * refuses to read once the connection is closed.
 */
public class BaseInputStreamWrapper extends FilterInputStream {
	private long remaining;
	private BaseConnection connection;
	private BaseExceptions exceptions;

	public BaseInputStreamWrapper(InputStream in, long dataLength,
			BaseConnection conn, BaseExceptions exceptions) {
		super(in);
		this.remaining = dataLength;
		this.connection = conn;
		this.exceptions = exceptions;
	}

	public int read() throws IOException {
		byte[] b = new byte[1];

		// Masking with 255 keeps a byte of 0x80 or more from coming back negative, where it could
		// be taken for the -1 end mark.
		return (read(b, 0, 1) == -1) ? -1 : (b[0] & 255);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		// A null connection skips the check; a connection whose impl connection is gone fails with
		// 6009 instead of reading.
		if ((connection != null) && (connection.implConnection == null))
			throw new IOException(exceptions.getException(6009).getMessage());

		// Reaching dataLength reads as end of stream, even if the wrapped stream holds more.
		if (remaining <= 0)
			return -1;

		// The cast is safe because the result is never larger than len; with 10 bytes left and len
		// 4096, at most 10 are asked for.
		int n = in.read(b, off, (int) Math.min(len, remaining));
		// A -1 or 0 from the wrapped stream is passed on without changing the count.
		if (n > 0)
			remaining -= n;
		return n;
	}
}
