package com.brabelia.jdbc.slbase;

import com.brabelia.slutil.UtilDebug;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Class BaseClob - implements java.sql.Clob.
 * <p>
 * Characters cross the BaseImplClob as UCS-2 bytes, two per character, high byte first.
 */
public class BaseClob implements java.sql.Clob {
	// ==========================================================================================================================
	// Instance variables
	private BaseImplClob implClob;

	/**
	 * Synchronizer is the connection when there is one, else this Clob, so all Clobs and Blobs
	 * of one connection serialize on one lock.
	 */
	BaseConnection connection;
	Object synchronizer;
	BaseExceptions exceptions;

	/**
	 * @param implClob
	 *            native Clob implementation
	 * @param conn
	 *            owning connection, or null
	 */
	public BaseClob(BaseImplClob implClob, BaseConnection conn,
			BaseExceptions exceptions) {
		UtilDebug.assert_("Must supply a native Clob implementation",
				implClob != null);
		UtilDebug.assert_("Must supply a BaseExceptions object",
				exceptions != null);

		this.implClob = implClob;
		this.exceptions = exceptions;
		this.connection = conn;
		if (this.connection != null) {
			synchronizer = this.connection;
		} else {
			synchronizer = this;
		}
	}

	// =======================================================================================================================
	// Methods

	/**
	 * @return length of the Clob in characters
	 * @throws SQLException
	 */
	public long length() throws SQLException {
		// The lock is the connection's when there is one, so a length read cannot interleave with
		// a write from another Clob or Blob of the same connection.
		synchronized (synchronizer) {
			validateOpen();
			return implClob.getLength();
		}
	}

	/**
	 * Returns length characters from position pos, cut at the end of the Clob.
	 * 
	 * @param pos
	 *            starting position in the Clob (1-based)
	 * @param length
	 *            number of characters to return
	 * @throws SQLException
	 */
	public String getSubString(long pos, int length) throws SQLException {
		// Arguments are checked before the lock is taken. A negative length is rejected here
		// rather than cut to zero.
		if ((pos <= 0) || (length < 0))
			throw exceptions.getException(6069, new String[] { "Clob.getSubString" });

		synchronized (synchronizer) {
			validateOpen();

			// length() takes the same monitor again. Java monitors are reentrant, so this does not
			// block.
			long dataLength = length();

			// pos may be one past the end, which gives an empty string.
			if ((pos - 1) > dataLength)
				throw exceptions.getException(6077);

			// This cuts the request at the end of the data. For example, dataLength 10, pos 8 and
			// length 5 give (7 + 5) = 12 > 10, so length becomes 3.
			if (((pos - 1) + length) > dataLength) {
				length = (int) (dataLength - (pos - 1));
			}

			// The buffer is sized in bytes, two per character. The int product limits one call to
			// fewer than 2^30 characters.
			byte[] data = new byte[2 * length];
			// The chunk size counts bytes, two per character.
			int chunk = (int) implClob.getMaxChunkSize() / 2;
			int done = 0;

			while (done < length) {
				// The offset into data is in bytes, the Clob position is in characters, and the
				// count asked for is in characters. The return is counted in bytes, so n / 2
				// characters arrive.
				int n = implClob.readData(data, 2 * done, pos + done,
						Math.min(chunk, length - done));
				// A read of zero ends the loop early. The string then holds only the characters
				// already read.
				if (n == 0)
					break;
				done += n / 2;
			}
			// Only the 2 * done bytes actually read are decoded, so a short read gives a shorter
			// string.
			return new String(data, 0, 2 * done, StandardCharsets.UTF_16BE);
		}
	}

	/**
	 * @return Reader of the whole Clob, at the length it has now
	 */
	public Reader getCharacterStream() throws SQLException {
		// The end is fixed when the Reader is made, so data appended later is not read.
		return new BufferedReader(new ClobReader(1, length()));
	}

	/**
	 * @return Reader of length characters from position pos (1-based)
	 */
	public Reader getCharacterStream(long pos, long length) throws SQLException {
		// The part must lie within the Clob, e.g. length 10 accepts pos 11 with length 0.
		if ((pos <= 0) || (length < 0) || ((pos - 1) + length > length()))
			throw exceptions.getException(6069, new String[] { "Clob.getCharacterStream" });

		// No lock is held here. Each read of the Reader locks on its own through getSubString.
		return new ClobReader(pos, length);
	}

	/**
	 * @return the Clob as ASCII bytes; characters outside ASCII become '?'
	 */
	public InputStream getAsciiStream() throws SQLException {
		final Reader reader = getCharacterStream();

		return new InputStream() {
			public int read() throws IOException {
				int c = reader.read();
				// -1 is not above 127, so end of stream passes through unchanged.
				return (c > 127) ? '?' : c;
			}
		};
	}

	/**
	 * Searches the Clob for a string.
	 * 
	 * @param searchstr
	 *            string to search for
	 * @param start
	 *            starting position of search (1-based)
	 * @return position of searchstr in the Clob, -1 when not found
	 * @throws SQLException
	 */
	public long position(String searchstr, long start) throws SQLException {
		if ((searchstr == null) || (start <= 0))
			throw exceptions.getException(6069, new String[] { "Clob.position" });

		synchronized (synchronizer) {
			// A start equal to the length is still searched. Only a start beyond the last
			// character gives 6077.
			if (start > length())
				throw exceptions.getException(6077);

			return implClob.find(searchstr, start);
		}
	}

	/**
	 * Searches the Clob for the contents of another Clob.
	 */
	public long position(Clob searchstr, long start) throws SQLException {
		if ((searchstr == null) || (start <= 0))
			throw exceptions.getException(6069, new String[] { "Clob.position" });

		// The other Clob is read into one string for the search, so its length must fit an int.
		long searchLength = searchstr.length();
		if (searchLength > Integer.MAX_VALUE)
			throw exceptions.getException(6064);

		// The other Clob is read under its own lock, before this Clob's lock is taken.
		return position(searchstr.getSubString(1, (int) searchLength), start);
	}

	public int setString(long pos, String str) throws SQLException {
		return setString(pos, str, 0, str.length());
	}

	/**
	 * Writes len characters of str from offset at position pos.
	 * 
	 * @return number of characters written
	 * @throws SQLException
	 */
	public int setString(long pos, String str, int offset, int len)
			throws SQLException {
		synchronized (synchronizer) {
			validateOpen();

			// An empty write returns 0 before the open and argument checks, so it succeeds even on
			// a freed Clob.
			if (len == 0) {
				return 0;
			}

			if ((pos <= 0) || (offset < 0) || ((offset + len) > str.length())) {
				throw exceptions.getException(6069, new String[] { "setString" });
			}

			// data holds 2 * len bytes, matching the byte offsets used by writeData below.
			byte[] data = str.substring(offset, offset + len).getBytes(
					StandardCharsets.UTF_16BE);
			int chunk = (int) implClob.getMaxChunkSize() / 2;
			int done = 0;

			// A short piece ends the write; the caller sees the count written so far.
			while (done < len) {
				int n = Math.min(chunk, len - done);
				// The byte offset is 2 * done, while pos + done and n count characters. The return
				// is compared with n as a character count.
				int written = implClob.writeData(pos + done, data, 2 * done, n);
				done += written;
				if (written != n)
					break;
			}
			return done;
		}
	}

	/**
	 * @return Writer that stores each write at once, from position pos (1-based)
	 */
	public Writer setCharacterStream(long pos) throws SQLException {
		if (pos <= 0)
			throw exceptions.getException(6069, new String[] { "setCharacterStream" });

		// Each write of the Writer takes the lock separately through setString.
		return new ClobWriter(pos);
	}

	/**
	 * @return stream that stores each byte as one character, from position pos (1-based)
	 */
	public OutputStream setAsciiStream(long pos) throws SQLException {
		// The BufferedWriter keeps characters until its buffer fills, flush or close. Bytes still
		// buffered when the stream is dropped are not stored.
		final Writer writer = new BufferedWriter(setCharacterStream(pos));

		return new OutputStream() {
			public void write(int b) throws IOException {
				// The mask maps a signed byte to U+0000..U+00FF. For example, -23 becomes 233.
				writer.write(b & 255);
			}

			public void flush() throws IOException {
				writer.flush();
			}

			public void close() throws IOException {
				writer.close();
			}
		};
	}

	/**
	 * Truncates Clob data.
	 * 
	 * @param len
	 *            new length of the Clob in characters
	 * @throws SQLException
	 */
	public void truncate(long len) throws SQLException {
		synchronized (synchronizer) {
			validateOpen();

			// The new length can only be 0 up to the current length. truncate never lengthens the
			// Clob.
			if ((len < 0) || (len > length()))
				throw exceptions.getException(6069, new String[] { "truncate" });

			implClob.truncate(len);
		}
	}

	/**
	 * Closes the Clob; every later call but free fails with 6009.
	 */
	public void free() throws SQLException {
		synchronized (synchronizer) {
			// A second free finds implClob null and does nothing.
			if (implClob != null) {
				implClob.close();
				// Clearing the reference makes validateOpen raise 6009 from now on.
				implClob = null;
			}
		}
	}

	// =========================================================================================================================
	// Private/utility methods

	/**
	 * Error 6009 is raised when the Clob has been freed or its connection no longer has an
	 * implementation.
	 */
	private void validateOpen() throws SQLException {
		if ((implClob == null)
				|| ((connection != null) && (connection.implConnection == null)))
			throw exceptions.getException(6009);
	}

	/**
	 * Reads a part of the Clob through getSubString.
	 */
	private class ClobReader extends Reader {
		private long pos;
		private long end;

		ClobReader(long pos, long length) {
			this.pos = pos;
			// end is exclusive. For example, pos 3 and length 4 give end 7, so characters 3
			// through 6 are read.
			this.end = pos + length;
		}

		public int read(char[] cbuf, int off, int len) throws IOException {
			String s;

			if (pos >= end)
				return -1;

			try {
				// Each call reads at most len characters, and never past end.
				s = getSubString(pos, (int) Math.min(len, end - pos));
			} catch (SQLException e) {
				// Only the message is carried over; the SQLException's state and code are dropped.
				throw new IOException(e.getMessage());
			}
			// An empty result means the Clob ended before end, so the Reader reports end of
			// stream.
			if (s.length() == 0)
				return -1;

			s.getChars(0, s.length(), cbuf, off);
			pos += s.length();
			return s.length();
		}

		/**
		 * Closing the Reader leaves the Clob open.
		 */
		public void close() {
		}
	}

	/**
	 * Writes through setString; a short write raises 6079.
	 */
	private class ClobWriter extends Writer {
		private long pos;

		ClobWriter(long pos) {
			this.pos = pos;
		}

		public void write(char[] cbuf, int off, int len) throws IOException {
			try {
				int written = setString(pos, new String(cbuf, off, len));
				// pos moves by what was written even on a short write, before 6079 is raised.
				pos += written;
				if (written != len)
					throw exceptions.getException(6079);
			} catch (SQLException e) {
				throw new IOException(e.getMessage());
			}
		}

		/**
		 * There is nothing to flush, because each write is stored at once.
		 */
		public void flush() {
		}

		public void close() {
		}
	}
}
