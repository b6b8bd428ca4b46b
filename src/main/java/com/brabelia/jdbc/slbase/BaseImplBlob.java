package com.brabelia.jdbc.slbase;

import java.sql.SQLException;

/**
 * Class BaseImplBlob - the native Blob implementation a driver supplies to BaseBlob.
 * <p>
 * Positions are 1-based, as in java.sql.Blob.
 */
public abstract class BaseImplBlob {
	protected BaseExceptions exceptions;

	protected BaseImplBlob(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	/**
	 * @return largest number of bytes one read or write may move, 0 or less for no limit
	 */
	public abstract long getMaxChunkSize();

	/**
	 * Reads up to len bytes from position pos into buf at off.
	 * 
	 * @return number of bytes read, 0 at the end of the data
	 */
	public abstract int readData(byte[] buf, int off, long pos, int len)
			throws SQLException;

	/**
	 * Writes len bytes of buf from off at position pos.
	 * 
	 * @return number of bytes written
	 */
	public abstract int writeData(long pos, byte[] buf, int off, int len)
			throws SQLException;

	/**
	 * The length in bytes.
	 */
	public abstract long getLength() throws SQLException;

	/**
	 * When false, find is not to be relied on; BaseImplBlobSearchable supplies it by reading the
	 * data.
	 */
	public abstract boolean supportsSearch();

	/**
	 * @return position of the first occurrence of pattern at or after start, -1 when not found
	 */
	public abstract long find(byte[] pattern, long start) throws SQLException;

	/**
	 * Keeps the first len bytes.
	 */
	public abstract void truncate(long len) throws SQLException;

	/**
	 * A BaseImplBlobService passes this on, so closing the outermost layer closes the whole chain.
	 */
	public abstract void close() throws SQLException;
}
