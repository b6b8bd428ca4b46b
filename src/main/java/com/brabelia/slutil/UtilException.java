package com.brabelia.slutil;

/**
 * The checked exception of the utility classes.
 */
public class UtilException extends Exception {

	/**
	 * Checked, so every throwing method must declare it; it carries a message but no cause.
	 */
	public UtilException(String message) {
		super(message);
	}
}
