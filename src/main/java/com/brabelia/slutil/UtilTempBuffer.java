package com.brabelia.slutil;

import java.io.InputStream;

/**
 * A growing byte store written at any position and read back as a stream.
 */
public abstract class UtilTempBuffer {

	/**
	 * Writes at an absolute position, not at a stream cursor.
	 */
	public abstract void write(int position, byte[] b, int offset, int length) throws UtilException;

	/**
	 * Reads from an absolute position; streams from getInputStream keep their own position.
	 */
	public abstract int read(int position, byte[] b, int offset, int length) throws UtilException;

	public abstract InputStream getInputStream();

	public abstract void truncate() throws UtilException;

	public abstract void truncate(boolean release) throws UtilException;
}
