package com.brabelia.sequelink.util;

import java.sql.SQLException;

/**
 * A failed XA request with the return code the server gave.
 */
public class SlXaException extends SQLException {
    /**
     * Kept apart from the message; SQLState stays null and the vendor code 0.
     */
    private int xaRetCode;

    public SlXaException(String message, int xaRetCode) {
        super(message);
        this.xaRetCode = xaRetCode;
    }

    public int getXaRetCode() {
        return xaRetCode;
    }
}
