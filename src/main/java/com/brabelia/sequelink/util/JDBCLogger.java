package com.brabelia.sequelink.util;

/**
 * Minimal logging sink that receives one message per line.
 */
public abstract class JDBCLogger{
	/**
	 * Called once for each line of log output.
	 */
	public abstract void println(String message);
}
