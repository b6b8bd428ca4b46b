package com.brabelia.sequelink.ssp;

/**
 * A setting of a context: its id, its type (3 integer, 4 string, 5 binary) and its value.
 */
public abstract class Setting {
	protected int id;
	protected int type;
	/**
	 * The value to send or, after a get, the value read back.
	 */
	protected Object info;
}
