package com.brabelia.sequelink.auth;

/**
 * Obsolete token type; constructing it always fails.
 */
public class IntegerToken extends MGSSToken {

    /**
     * Every construction throws, so no instance can exist.
     */
    public IntegerToken() {
        throw new RuntimeException("IntegerToken class is obsolete.");
    }
}
