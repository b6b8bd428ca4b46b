/*
 * Keeps bytes in a list of fixed-size page arrays, so growth adds a page instead of copying. write
 * splits a range across pages and may only start at or before the current size. read and the
 * stream from getInputStream copy back across page boundaries, clamped to that size. truncate
 * resets the size and may keep the pages for reuse.
 */
package com.brabelia.slutil;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Temp buffer kept in pages of a fixed size, so it grows without copying.
 */
public class UtilPagedTempBuffer extends UtilTempBuffer {
	private int pageSize;
	private ArrayList pages = new ArrayList();
	private int size;

	public UtilPagedTempBuffer() {
		this(8192);
	}

	public UtilPagedTempBuffer(int pageSize) {
		this.pageSize = pageSize;
	}

	public void write(int position, byte[] b, int offset, int length) throws UtilException {
		// Starting at most at size means pages are added one at a time with no gap, which the page
		// == pages.size() test relies on.
		if (position < 0 || position > size) {
			throw new UtilException("position " + position);
		}
		while (length > 0) {
			// With pageSize 8192, a 5-byte write at 8190 copies 2 bytes to the end of page 0, then
			// 3 bytes to the start of page 1.
			int page = position / pageSize;
			int at = position % pageSize;
			if (page == pages.size()) {
				pages.add(new byte[pageSize]);
			}
			int n = Math.min(length, pageSize - at);
			System.arraycopy(b, offset, (byte[]) pages.get(page), at, n);
			position += n;
			offset += n;
			length -= n;
		}
		size = Math.max(size, position);
	}

	/**
	 * Returns the bytes copied, or -1 at the end of the buffer.
	 */
	public int read(int position, byte[] b, int offset, int length) throws UtilException {
		if (position >= size) {
			return -1;
		}
		// Clamps the copy to the bytes that remain, so a read near the end returns fewer than
		// length.
		length = Math.min(length, size - position);
		int done = 0;
		while (done < length) {
			int at = (position + done) % pageSize;
			int n = Math.min(length - done, pageSize - at);
			System.arraycopy((byte[]) pages.get((position + done) / pageSize), at, b, offset + done, n);
			done += n;
		}
		return done;
	}

	public InputStream getInputStream() {
		return new InputStream() {
			// Each stream from getInputStream keeps its own cursor, starting at 0.
			private int pos;

			public int read() {
				byte[] b = new byte[1];
				return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
			}

			public int read(byte[] b, int off, int len) {
				if (len == 0) {
					return 0;
				}
				try {
					int n = UtilPagedTempBuffer.this.read(pos, b, off, len);
					if (n > 0) {
						pos += n;
					}
					return n;
				} catch (UtilException exc) {
					// A buffer error is reported to the stream's caller as end of data.
					return -1;
				}
			}
		};
	}

	public void truncate() throws UtilException {
		truncate(false);
	}

	/**
	 * Empties the buffer; with release the pages go too, otherwise they are kept for reuse.
	 */
	public void truncate(boolean release) throws UtilException {
		// Kept pages still hold their old bytes, but size limits reads, so only bytes written
		// again become visible.
		size = 0;
		if (release) {
			pages.clear();
		}
	}
}
