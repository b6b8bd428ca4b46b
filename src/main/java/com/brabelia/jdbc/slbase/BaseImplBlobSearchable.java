package com.brabelia.jdbc.slbase;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * Class BaseImplBlobSearchable - emulates find by reading the chained BaseImplBlob.
 */
public class BaseImplBlobSearchable extends BaseImplBlobService {

	public BaseImplBlobSearchable(BaseImplBlob chainedImplBlob,
			BaseExceptions exceptions) {
		super(chainedImplBlob, exceptions);
	}

	public boolean supportsSearch() {
		return true;
	}

	public long find(byte[] pattern, long start) throws SQLException {
		long dataLength = getLength();
		byte[] window = new byte[pattern.length];

		// Compares the pattern with the bytes at each position where it still fits.
		for (long pos = start; (pos - 1) + pattern.length <= dataLength; pos++) {
			// Reads go through this layer, so a chunking layer below still applies. This costs one
			// read per position.
			if ((readData(window, 0, pos, pattern.length) == pattern.length)
					&& Arrays.equals(window, pattern))
				return pos;
		}
		return -1;
	}
}
