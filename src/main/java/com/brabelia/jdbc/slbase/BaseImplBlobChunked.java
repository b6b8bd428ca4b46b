package com.brabelia.jdbc.slbase;

import java.sql.SQLException;

/**
 * Class BaseImplBlobChunked - splits reads and writes into pieces the chained BaseImplBlob
 * accepts.
 */
public class BaseImplBlobChunked extends BaseImplBlobService {
	/**
	 * Must be greater than 0. With 0, every write piece is empty, written equals n, and the loop
	 * never ends.
	 */
	private int maxChunk;

	public BaseImplBlobChunked(int maxChunk, BaseImplBlob chainedImplBlob,
			BaseExceptions exceptions) {
		super(chainedImplBlob, exceptions);
		this.maxChunk = maxChunk;
	}

	/**
	 * No limit is left above this layer, so chaining in services again adds no second one.
	 */
	public long getMaxChunkSize() {
		return 0;
	}

	public int readData(byte[] buf, int off, long pos, int len)
			throws SQLException {
		int done = 0;

		// Stops at the end of the data, when a piece comes back empty.
		while (done < len) {
			// For example, len 10000 with maxChunk 4096 asks for 4096, 4096 and 1808 bytes. A
			// short but non-empty piece just continues from where it stopped.
			int n = chainedImplBlob.readData(buf, off + done, pos + done,
					Math.min(maxChunk, len - done));
			if (n == 0)
				break;
			done += n;
		}
		return done;
	}

	public int writeData(long pos, byte[] buf, int off, int len)
			throws SQLException {
		int done = 0;

		// A short piece ends the write; the caller sees the count written so far.
		while (done < len) {
			int n = Math.min(maxChunk, len - done);
			int written = chainedImplBlob.writeData(pos + done, buf, off + done, n);
			done += written;
			// A piece written in full continues the loop.
			if (written != n)
				break;
		}
		return done;
	}
}
