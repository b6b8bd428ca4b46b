package com.brabelia.slutil;

/**
 * Debug helpers.
 */
public class UtilDebug {

	/**
	 * Fails with the message when the condition does not hold.
	 */
	public static void assert_(String message, boolean condition) {
		if (!condition) {
			// Unchecked, so callers need not declare it, and it fires whatever the JVM assertion
			// setting.
			throw new IllegalStateException(message);
		}
	}
}
