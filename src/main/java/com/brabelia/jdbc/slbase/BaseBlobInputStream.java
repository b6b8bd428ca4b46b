package com.brabelia.jdbc.slbase;

import com.brabelia.slutil.UtilDebug;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Class BaseBlobInputStream
 * <p>
 * Provides an InputStream interface for retrieving data from the underlying
 * Blob.
 * <p>
 * Only read() and close() are implemented.
 * 
 */
public class BaseBlobInputStream extends InputStream {
	/**
	 * Length is captured once at construction; later changes to the Blob are not seen by this
	 * stream.
	 */
	private long dataLength;
	private long currentPosition;
	private BaseImplBlob implBlob;
	private BaseBlob blob;
	BaseExceptions exceptions;
	public boolean closeImplBlobOnClose;

	/**
	 * Create a blob input stream from an underlying BaseImplBlob derivative
	 * 
	 * @param implBlob
	 *            the BaseImplBlob to read
	 */
	public BaseBlobInputStream(BaseBlob blob, BaseImplBlob implBlob,
			BaseExceptions exceptions) throws SQLException {
		UtilDebug.assert_("Must supplay a BaseImplBlob derivative",
				implBlob != null);
		UtilDebug.assert_("Must supply an exception generator",
				exceptions != null);

		// Positions are 1-based, matching the Blob API.
		currentPosition = 1;

		this.blob = blob;
		this.implBlob = implBlob;
		this.dataLength = implBlob.getLength();
		this.exceptions = exceptions;
	}

	// =========================================================================================================================
	// Methods

	/**
	 * Reads the next byte of data from the input stream.
	 * 
	 * @return the next byte of data, or -1 if the end of the stream is reached.
	 * @throws IOException
	 *             if reading the Blob fails.
	 */
	public int read() throws IOException {
		byte[] b = new byte[1];

		if (currentPosition > dataLength)
			return -1;

		try {
			// A read that returns no bytes is reported as end of stream.
			if (implBlob.readData(b, 0, currentPosition, 1) == 0)
				return -1;
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}

		currentPosition++;

		// Masked to 0..255 so a 0xFF byte is not mistaken for the -1 end marker.
		return b[0] & 255;
	}

	/**
	 * Reads some number of bytes from the input stream.
	 * <p>
	 * This method behaves just like <code>read(b, 0, b.length)</code>.
	 * 
	 * @param b
	 *            the buffer into which the data is read.
	 * @return the total number of bytes read into the buffer, or -1 is there is
	 *         no more data because the end of the stream has been reached.
	 * @throws IOException
	 *             if reading the Blob fails.
	 * @see InputStream#read(byte[], int, int)
	 */
	public int read(byte[] b) throws IOException {
		return (read(b, 0, b.length));
	}

	/**
	 * Reads up to <code>len</code> bytes of data from the input stream into
	 * an array of bytes, starting at <code>b[off]</code>. The number of bytes
	 * requested is limited to what remains in the Blob.
	 * 
	 * @param b
	 *            the buffer into which the data is read.
	 * @param off
	 *            the start offset of the data.
	 * @param len
	 *            the maximum number of bytes read.
	 * @return the total number of bytes read into the buffer, or -1 if there is
	 *         no more data because the end of the stream has been reached.
	 * @throws IOException
	 *             if reading the Blob fails.
	 * @see InputStream#read(byte[], int, int)
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		if (currentPosition > dataLength)
			return -1;

		// If we only have a few bytes left to return, we have to be
		// careful of the high bit problem with long to int
		// conversion...
		long remaining = (dataLength - (currentPosition - 1));
		// Clamps only when the remainder fits an int, e.g. dataLength 10, position 4 leaves 7, so
		// len 100 becomes 7.
		if (remaining < Integer.MAX_VALUE) {
			int remaining_int = new Long(remaining).intValue();

			if (len > remaining_int) {
				len = remaining_int;
			}
		}

		int bytesRead;
		try {
			bytesRead = implBlob.readData(b, off, currentPosition, len);
			if (bytesRead == 0 && len > 0)
				return -1;
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}

		// Advances by the bytes actually read, since a read may return fewer than requested.
		currentPosition += bytesRead;

		return bytesRead;
	}

	/**
	 * Closes the underlying Blob if enabled.
	 * 
	 * @throws IOException
	 *             if close fails
	 */
	public void close() throws IOException {
		// By default the implementation stays open; only streams created with closeImplBlobOnClose
		// set close it.
		try {
			if (closeImplBlobOnClose) {
				implBlob.close();
			}
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}
}
