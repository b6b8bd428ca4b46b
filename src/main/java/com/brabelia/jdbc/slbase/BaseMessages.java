package com.brabelia.jdbc.slbase;

import com.brabelia.sequelink.SqlMessage;

/**
 * Looks up the numbered messages of the generic JDBC layer (codes 6xxx) for a product line.
 */
public class BaseMessages extends SqlMessage {
    private static final String RESOURCE_NAME = "com.brabelia.jdbc.slbase.slbase"; //$NON-NLS-1$

    public BaseMessages(String productLine) {
        super(RESOURCE_NAME);
    }

    /**
     * Returns the message for the code with {0}...{n} replaced by the arguments. With prefixed
     * set the message starts with the driver prefix.
     */
    public String getMessage(int code, String[] args, boolean prefixed) {
        // args fill {0}...{n} in order; a null args uses the lookup with no arguments.
        String msg = (args == null) ? getException(code) : getException(code, (Object[]) args);
        // The prefix is added after formatting, so the arguments cannot shift it.
        return prefixed ? MESSAGE_PREFIX + msg : msg;
    }
}
