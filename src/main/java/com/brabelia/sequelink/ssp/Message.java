package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.SqlMessage;

/**
 * Provides the messages and SQL exceptions of the protocol layer.
 */
public class Message extends SqlMessage {
	/**
	 * Base name of the message bundle.
	 */
	private static final String RESOURCE_NAME = "com.brabelia.sequelink.ssp.ssp"; //$NON-NLS-1$

	/**
	 * The one shared instance. The private constructor allows no other.
	 */
	public static final Message Gen = new Message();

	private Message() {
		super(RESOURCE_NAME);
	}
}
