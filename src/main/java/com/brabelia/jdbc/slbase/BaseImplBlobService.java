/*
 * Forwards every BaseImplBlob call unchanged to one chained BaseImplBlob fixed at construction. A
 * layer such as BaseImplBlobChunked or BaseImplBlobSearchable overrides only the calls it alters,
 * and it can be stacked on any other implementation.
 */
package com.brabelia.jdbc.slbase;

import java.sql.SQLException;

/**
 * Class BaseImplBlobService - a BaseImplBlob wrapped around another one. Every call goes to the
 * chained BaseImplBlob unless a subclass changes it.
 */
public abstract class BaseImplBlobService extends BaseImplBlob {
	/**
	 * The next layer down. It may itself be a service, so a call passes down layer by layer until
	 * a layer that is not a service answers it.
	 */
	protected BaseImplBlob chainedImplBlob;

	protected BaseImplBlobService(BaseImplBlob chainedImplBlob,
			BaseExceptions exceptions) {
		super(exceptions);
		this.chainedImplBlob = chainedImplBlob;
	}

	public BaseImplBlob getChainedImplBlob() {
		return chainedImplBlob;
	}

	/**
	 * BaseImplBlobChunked returns 0 here instead, so the layers above a splitting layer see no
	 * limit.
	 */
	public long getMaxChunkSize() {
		return chainedImplBlob.getMaxChunkSize();
	}

	public int readData(byte[] buf, int off, long pos, int len)
			throws SQLException {
		return chainedImplBlob.readData(buf, off, pos, len);
	}

	public int writeData(long pos, byte[] buf, int off, int len)
			throws SQLException {
		return chainedImplBlob.writeData(pos, buf, off, len);
	}

	public long getLength() throws SQLException {
		return chainedImplBlob.getLength();
	}

	public boolean supportsSearch() {
		return chainedImplBlob.supportsSearch();
	}

	public long find(byte[] pattern, long start) throws SQLException {
		return chainedImplBlob.find(pattern, start);
	}

	public void truncate(long len) throws SQLException {
		chainedImplBlob.truncate(len);
	}

	public void close() throws SQLException {
		chainedImplBlob.close();
	}
}
