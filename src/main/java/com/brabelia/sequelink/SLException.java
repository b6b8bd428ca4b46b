/*
 * Checked exception that may carry a vendor code; only the two-argument constructor sets it, so
 * the other constructors leave getVendorCode returning 0.
 */
package com.brabelia.sequelink;

public class SLException extends Exception {

    private int vendorCode;

    public SLException() {
        super();
    }

    public SLException(String message) {
        super(message);
    }

    public SLException(String message, int code) {
        super(message);
        vendorCode = code;
    }

    public int getVendorCode() {
        return vendorCode;
    }
}
