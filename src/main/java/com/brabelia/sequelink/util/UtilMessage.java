package com.brabelia.sequelink.util;

import com.brabelia.sequelink.Message;

/**
 * Provides the messages of the util package.
 */
public class UtilMessage extends Message {
    private static final String RESOURCE_NAME = "com.brabelia.sequelink.util.util"; //$NON-NLS-1$

    /**
     * The single instance; the private constructor makes every util message go through it.
     */
    public static final UtilMessage Gen = new UtilMessage();

    private UtilMessage() {
        super(RESOURCE_NAME);
    }
}
