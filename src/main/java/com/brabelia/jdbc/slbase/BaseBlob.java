package com.brabelia.jdbc.slbase;

import com.brabelia.slutil.UtilDebug;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Class BaseBlob - implements java.sql.Blob.
 */
public class BaseBlob implements java.sql.Blob {
	// ==========================================================================================================================
	// Instance variables
	/*
	 * Outermost BaseImplBlob of the chain of BaseImplBlobServices wrapped
	 * around the user-supplied BaseImplBlob.
	 */
	private BaseImplBlob implBlob;

	/**
	 * Synchronizer is the connection when there is one, else this Blob, so all Blobs of one
	 * connection serialize on one lock.
	 */
	BaseConnection connection;
	Object synchronizer;
	BaseExceptions exceptions;

	private InputStream lastInputStream;
	private OutputStream lastOutputStream;

	private boolean deferSearchEmulation;

	public BaseBlob(BaseImplBlob implBlob, BaseConnection conn,
			BaseExceptions exceptions) throws SQLException {
		this(implBlob, conn, true, exceptions);
		this.connection = conn;
		if (this.connection != null) {
			synchronizer = this.connection;
		} else {
			synchronizer = this;
		}
	}

	/**
	 * @param implBlob
	 *            native Blob implementation
	 * @param conn
	 *            owning connection, or null
	 * @param deferSearchEmulation
	 *            if true, search emulation is not chained in until the first
	 *            search call.
	 */
	public BaseBlob(BaseImplBlob implBlob, BaseConnection conn,
			boolean deferSearchEmulation, BaseExceptions exceptions)
			throws SQLException {
		// Both the native implementation and the exception source are required; every later call
		// dereferences them.
		UtilDebug.assert_("Must supply a native Blob implementation",
				implBlob != null);
		UtilDebug.assert_("Must supply a BaseExceptions object",
				exceptions != null);

		this.implBlob = implBlob;
		this.deferSearchEmulation = deferSearchEmulation;
		this.exceptions = exceptions;
		lastInputStream = null;
		lastOutputStream = null;
		this.connection = conn;
		if (this.connection != null) {
			synchronizer = this.connection;
		} else {
			synchronizer = this;
		}

		// Must run after the fields are set, because it reads deferSearchEmulation and exceptions
		// and replaces implBlob with wrappers.
		chainInBlobServices();
	}

	// =======================================================================================================================
	// Methods

	/**
	 * Returns the chained BaseImplBlob from a chain of BaseImplBlobServices.
	 * 
	 * @return native BaseImplBlob implementation from a chain of
	 *         BaseImplBlobServices
	 */
	public BaseImplBlob getNativeImplBlob() {
		BaseImplBlob nativeImplBlob = implBlob;

		// Unwraps service layers until the first non-service implementation, which reports the
		// real chunk size.
		while (nativeImplBlob instanceof BaseImplBlobService) {
			nativeImplBlob = ((BaseImplBlobService) nativeImplBlob)
					.getChainedImplBlob();
		}
		return nativeImplBlob;
	}

	// No need to synchronize method, not accessing implBlob directly

	/**
	 * Provide every BaseBlob with a reference to its parent Connection object
	 * (internal use only).
	 * 
	 * @param conn
	 *            reference to Connection object
	 */
	void setConnection(BaseConnection conn) {
		// Later calls lock on this connection instead of the one chosen at construction.
		this.connection = conn;
		synchronizer = connection;

	}

	// Basic Blob methods (JDBC 2.0)

	/**
	 * @return length of the Blob in bytes
	 * @throws SQLException
	 */
	public long length() throws SQLException {

		synchronized (synchronizer) {
			// Error 6009 is raised when the Blob has been released or its connection no longer has
			// an implementation.
			if ((implBlob == null)
					|| ((connection != null) && (connection.implConnection == null)))
				throw exceptions.getException(6009);

			return implBlob.getLength();
		}
	}

	/**
	 * Returns specified number of bytes starting at anyplace in the Blob, not
	 * just contiguously up to the end.
	 * 
	 * @param pos
	 *            starting position in the Blob (1-based)
	 * @param length
	 *            number of bytes to return
	 * @return the bytes read, cut at the end of the Blob
	 * @throws SQLException
	 */

	public byte[] getBytes(long pos, int length) throws SQLException {
		// Positions are 1-based. A length of 0 is accepted and yields an empty array.
		if ((pos <= 0) || (length < 0))
			throw exceptions.getException(6069, new String[] { "Blob.getBytes" });

		synchronized (synchronizer) {
			if ((implBlob == null)
					|| ((connection != null) && (connection.implConnection == null)))
				throw exceptions.getException(6009);

			// length() locks the same synchronizer again; Java monitors are reentrant, so this
			// does not block.
			long dataLength = length();

			// pos may be one past the end, e.g. length 10 and pos 11, which clamps the read to 0
			// bytes.
			if ((pos - 1) > dataLength)
				throw exceptions.getException(6077);

			// Clamps the read to the end of the data, e.g. length 10, pos 8, request 5 gives 3
			// bytes.
			if (((pos - 1) + length) > dataLength) {
				try {
					length = new Long(dataLength - (pos - 1)).intValue();
				} catch (Exception e) {
					exceptions.getException(6065);
				}
			}

			byte[] data = new byte[length];

			implBlob.readData(data, 0, pos, length);

			return data;
		}
	}

	/**
	 * Return an InputStream to the Blob. Any previously returned InputStream
	 * is closed.
	 * 
	 * @return InputStream to the Blob
	 */
	public InputStream getBinaryStream() throws SQLException {
		BufferedInputStream bufInStr = null;
		BaseBlobInputStream inStr = null;

		synchronized (synchronizer) {
			if ((implBlob == null)
					|| ((connection != null) && (connection.implConnection == null)))
				throw exceptions.getException(6009);

			inStr = new BaseBlobInputStream(this, implBlob, exceptions);
			// Buffers at the native chunk size when it exceeds 100 bytes, otherwise at the
			// BufferedInputStream default.
			bufInStr = ((int) getNativeImplBlob().getMaxChunkSize() > 100) ? new BufferedInputStream(
					inStr, ((int) getNativeImplBlob().getMaxChunkSize()))
					: new BufferedInputStream(inStr);

			long dataLength = implBlob.getLength();
			// Only one input stream is live per Blob; the previous one is closed here.
			setLastInputStream(new BaseInputStreamWrapper(bufInStr,
					dataLength, connection, exceptions));

			return lastInputStream;
		}
	}

	/**
	 * Get an input stream that optionally closes the chained Blob on close of
	 * the stream.
	 * 
	 * @param closeImplBlobOnClose
	 *            on close chain of the Blob
	 * @return input stream to Blob chunk
	 * @throws SQLException
	 */
	public InputStream getBinaryStream(boolean closeImplBlobOnClose)
			throws SQLException {
		BufferedInputStream bufInStr = null;
		BaseBlobInputStream inStr = null;

		synchronized (synchronizer) {
			if ((implBlob == null)
					|| ((connection != null) && (connection.implConnection == null)))
				throw exceptions.getException(6009);

			inStr = new BaseBlobInputStream(this, implBlob, exceptions);
			// When set, closing the stream also closes the wrapped implementation, ending this
			// Blob's access to it.
			inStr.closeImplBlobOnClose = closeImplBlobOnClose;
			bufInStr = ((int) getNativeImplBlob().getMaxChunkSize() > 100) ? new BufferedInputStream(
					inStr, ((int) getNativeImplBlob().getMaxChunkSize()))
					: new BufferedInputStream(inStr);

			long dataLength = implBlob.getLength();
			setLastInputStream(new BaseInputStreamWrapper(bufInStr,
					dataLength, connection, exceptions));

			return lastInputStream;
		}
	}

	/**
	 * Return an InputStream to length bytes of the Blob from position pos. It reads through the
	 * stream getBinaryStream() returns, so any previously returned InputStream is closed.
	 * 
	 * @param pos
	 *            starting position in the Blob (1-based)
	 * @param length
	 *            number of bytes the stream returns
	 * @return InputStream to the part of the Blob
	 * @throws SQLException
	 */
	public InputStream getBinaryStream(long pos, long length)
			throws SQLException {
		synchronized (synchronizer) {
			// The part must lie within the Blob, e.g. length 10 accepts pos 11 with length 0.
			if ((pos <= 0) || (length < 0) || ((pos - 1) + length > length()))
				throw exceptions.getException(6069, new String[] { "Blob.getBinaryStream" });

			InputStream inStr = getBinaryStream();
			try {
				inStr.skipNBytes(pos - 1);
			} catch (IOException e) {
				// The stream reports a failed read with the message of its SQLException.
				throw new SQLException(e.getMessage());
			}
			return new BaseInputStreamWrapper(inStr, length, connection,
					exceptions);
		}
	}

	/**
	 * Searches the Blob for a byte pattern.
	 * 
	 * @param pattern
	 *            byte array pattern to search for
	 * @param start
	 *            starting position of search (1-based)
	 * @return position of pattern in Blob
	 * @throws SQLException
	 */
	public long position(byte[] pattern, long start) throws SQLException {
		if ((pattern == null) || (start <= 0)) {
			throw exceptions.getException(6069, new String[] { "Blob.position" });
		}

		// start must not pass the current length, e.g. length 10 rejects start 11.
		if (start > length()) {
			throw exceptions.getException(6077);
		}

		synchronized (synchronizer) {
			/*
			 * If it hasn't already been done, chain in the search emulator (no-op
			 * if the BaseImplBlob supports search itself).
			 */
			if (deferSearchEmulation == true) {
				// Cleared first so search emulation is chained in only once, on the first search.
				deferSearchEmulation = false;
				chainInBlobServices();
			}

			if ((implBlob == null)
					|| ((connection != null) && (connection.implConnection == null)))
				throw exceptions.getException(6009);

			return implBlob.find(pattern, start);
		}
	}

	/**
	 * Searches the Blob for the contents of another Blob.
	 * 
	 * @param blob
	 *            Blob object to search for
	 * @param start
	 *            starting position of search (1-based)
	 * @return position of pattern in Blob
	 * @throws SQLException
	 */
	public long position(Blob blob, long start) throws SQLException {
		if ((blob == null) || (start <= 0)) {
			throw exceptions.getException(6069, new String[] { "Blob.position" });
		}

		if (start > length()) {
			throw exceptions.getException(6077);
		}

		synchronized (synchronizer) {
			/*
			 * If it hasn't already been done, chain in the search emulator (no-op
			 * if the BaseImplBlob supports search itself).
			 */
			if (deferSearchEmulation == true) {
				deferSearchEmulation = false;
				chainInBlobServices();
			}

			if ((implBlob == null)
					|| ((connection != null) && (connection.implConnection == null)))
				throw exceptions.getException(6009);

			long byte_length;
			try {
				// The other Blob's length must fit an int, because its whole content is read into
				// one array for the search.
				byte_length = Math.toIntExact(blob.length());
			} catch (Exception e) {
				throw exceptions.getException(6064);
			}

			return implBlob.find(blob.getBytes(1, (int) byte_length), start);
		}
	}

	/**
	 * Write data directly to internal storage
	 * 
	 * @param pos
	 *            position to start writing
	 * @param byteArray
	 *            data to write to the Blob
	 * @return number of bytes successfully written
	 * @throws SQLException
	 */
	public int setBytes(long pos, byte[] byteArray) throws SQLException {
		// Writes the whole array from offset 0.
		return setBytes(pos, byteArray, 0, byteArray.length);
	}

	/**
	 * Write data directly to internal storage
	 * 
	 * @param pos
	 *            position to start writing
	 * @param byteArray
	 *            data to write to the Blob
	 * @param offset
	 *            offset into byteArray for start adding bytes
	 * @param len
	 *            number of bytes to add to Blob
	 * @return number of bytes successfully written
	 * @throws SQLException
	 */
	public int setBytes(long pos, byte[] byteArray, int offset, int len)
			throws SQLException {
		synchronized (synchronizer) {
			if ((implBlob == null)
					|| ((connection != null) && (connection.implConnection == null)))
				throw exceptions.getException(6009);

			// A zero-length write returns 0 before pos and offset are checked.
			if (len == 0) {
				return 0;
			}

			if ((pos <= 0) || (offset < 0) || ((offset + len) > byteArray.length)) {
				throw exceptions.getException(6069, new String[] { "setBytes" });
			}

			return implBlob.writeData(pos, byteArray, offset, len);
		}
	}

	/**
	 * Set a stream for inserting data into the Blob. Any previously returned
	 * OutputStream is closed.
	 * 
	 * @param pos
	 *            position to start writing
	 * @return output stream for topping up the Blob data
	 * @throws SQLException
	 */
	public OutputStream setBinaryStream(long pos) throws SQLException {
		BaseBlobOutputStream outStr = null;

		synchronized (synchronizer) {
			if ((implBlob == null)
					|| ((connection != null) && (connection.implConnection == null)))
				throw exceptions.getException(6009);

			if (pos <= 0)
				throw exceptions.getException(6069, new String[] { "setBinaryStream" });

			// The stream locks on this Blob's synchronizer, so its writes serialize with the
			// Blob's own calls.
			outStr = new BaseBlobOutputStream(this, implBlob, pos, synchronizer,
					exceptions);
			// Any previously returned output stream is closed, which only detaches it from the
			// Blob.
			setLastOutputStream(outStr);

			return lastOutputStream;
		}
	}

	/**
	 * Truncates Blob data.
	 * 
	 * @param len
	 *            new length of the Blob
	 * @throws SQLException
	 */
	public void truncate(long len) throws SQLException {
		synchronized (synchronizer) {
			if ((implBlob == null)
					|| ((connection != null) && (connection.implConnection == null)))
				throw exceptions.getException(6009);

			// The new length may range from 0 up to the current length inclusive.
			if ((len < 0) || (len > length()))
				throw exceptions.getException(6069, new String[] { "truncate" });

			implBlob.truncate(len);
		}
	}

	/**
	 * Close any open streams and close the BaseImplBlob.
	 * 
	 * @throws SQLException
	 */
	private void close() throws SQLException {
		// Streams are closed before the implementation so they no longer refer to a closed Blob.
		setLastInputStream(null);
		setLastOutputStream(null);
		implBlob.close();
	}

	/**
	 * Closes the Blob; every later call but free fails with 6009.
	 * 
	 * @throws SQLException
	 */
	public void free() throws SQLException {
		synchronized (synchronizer) {
			if (implBlob != null) {
				close();
				implBlob = null;
			}
		}
	}

	// =========================================================================================================================
	// Private/utility methods

	/**
	 * Chain in any necessary BaseImplBlobServices around the current
	 * BaseImplBlob.
	 * <p>
	 * If the implementation reports a positive maximum chunk size, the Blob is
	 * chunked at that size. Happens first in the chain.
	 * <p>
	 * Unless search emulation is deferred, it is chained in when the
	 * implementation doesn't support search. Happens last in the chain.
	 * 
	 * @throws SQLException
	 */
	private void chainInBlobServices() throws SQLException {
		// Chunking wraps the native implementation first; search emulation, if needed, wraps
		// outside it.
		int maxSupportedBufferSize = new Long(implBlob.getMaxChunkSize())
				.intValue();

		// A chunk size of zero or less means no chunking layer is added.
		if (maxSupportedBufferSize > 0) {
			implBlob = new BaseImplBlobChunked(maxSupportedBufferSize,
					implBlob, exceptions);
		}

		if (deferSearchEmulation == false) {
			// Asked of the possibly chunked wrapper, so the chunked layer's answer decides whether
			// emulation is added.
			if (!implBlob.supportsSearch()) {
				implBlob = new BaseImplBlobSearchable(implBlob,
						exceptions);
			}
		}
	}

	/**
	 * Closes the previously returned input stream and remembers the new one.
	 * 
	 * @param inStr
	 *            input stream to manage
	 */
	private void setLastInputStream(InputStream inStr) {
		// Close failures are ignored so the new stream is always recorded.
		if (lastInputStream != null) {
			try {
				lastInputStream.close();
			} catch (IOException ignore) {
			}
		}
		lastInputStream = inStr;
	}

	/**
	 * Closes the previously returned output stream and remembers the new one.
	 * 
	 * @param outStr
	 *            output stream to manage
	 */
	private void setLastOutputStream(OutputStream outStr) {
		if (lastOutputStream != null) {
			try {
				lastOutputStream.close();
			} catch (IOException ignore) {
			}
		}
		lastOutputStream = outStr;
	}

}
