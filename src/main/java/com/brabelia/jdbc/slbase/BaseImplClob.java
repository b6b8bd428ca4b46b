package com.brabelia.jdbc.slbase;

import java.sql.SQLException;

/**
 * Class BaseImplClob - the native Clob implementation a driver supplies to BaseClob.
 * <p>
 * Positions and lengths count characters, 1-based. Data is exchanged as bytes in UCS-2, two bytes
 * per character, high byte first: readData returns the number of bytes, writeData the number of
 * characters.
 */
public abstract class BaseImplClob {
	/**
	 * Used by implementations to build their SQLExceptions.
	 */
	protected BaseExceptions exceptions;

	protected BaseImplClob(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	/**
	 * @return largest number of bytes one read or write may move
	 */
	public abstract long getMaxChunkSize();

	/**
	 * Reads up to len characters from position pos into buf at off.
	 * 
	 * @return number of bytes read, 0 at the end of the data
	 */
	public abstract int readData(byte[] buf, int off, long pos, int len)
			throws SQLException;

	/**
	 * Writes len characters of buf from off at position pos.
	 * 
	 * @return number of characters written
	 */
	public abstract int writeData(long pos, byte[] buf, int off, int len)
			throws SQLException;

	/**
	 * Counts characters. Data moves two bytes per character, so reading 5 characters returns 10
	 * and needs 10 bytes of buf past off.
	 */
	public abstract long getLength() throws SQLException;

	/**
	 * @return position of the first occurrence of pattern at or after start, -1 when not found
	 */
	public abstract long find(String pattern, long start) throws SQLException;

	/**
	 * Keeps the first len characters.
	 */
	public abstract void truncate(long len) throws SQLException;

	/**
	 * The byte limit from getMaxChunkSize is twice the characters per piece. For example, 4096
	 * bytes is 2048 characters.
	 */
	public abstract void close() throws SQLException;
}
