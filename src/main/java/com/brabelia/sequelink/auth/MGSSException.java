package com.brabelia.sequelink.auth;

import com.brabelia.sequelink.ssp.Message;

/**
 * An MGSSException represents an exception of the Generic Security Service.
 */
public class MGSSException extends Exception {

    // Our exception types.
    /** mechtype unknown. */
    public static final int BAD_MECH = 1;
    /** specified name is invalid. */
    public static final int BAD_NAME = 2;
    /** name type is bad. */
    public static final int BAD_NAMETYPE = 3;
    /** channel bindings mismatch. */
    public static final int BAD_BINDINGS = 4;
    /** routine called incorrectly. */
    public static final int BAD_STATUS = 5;
    /** MIC not correct. */
    public static final int BAD_MIC = 6;
    /** no credentials available. */
    public static final int NO_CRED = 7;
    /** security context is invalid. */
    public static final int NO_CONTEXT = 8;
    /** defective token. */
    public static final int DEFECTIVE_TOKEN = 9;
    /** defective credential. */
    public static final int DEFECTIVE_CREDENTIAL = 10;
    /** credentials expired. */
    public static final int CREDENTIALS_EXPIRED = 11;
    /** security context expired. */
    public static final int CONTEXT_EXPIRED = 12;
    /** general failure. */
    public static final int FAILURE = 13;
    /** quality of protection unsupported. */
    public static final int BAD_QOP = 14;
    /** operation not authorized. */
    public static final int UNAUTHORIZED = 15;
    /** MGSSAPI function is unavailable. */
    public static final int UNAVAILABLE = 16;
    /** specified duplicate element. */
    public static final int DUPLICATE_ELEMENT = 17;
    /** name not MN. */
    public static final int NAME_NOT_MN = 18;
    /** server does not support mgss security */
    public static final int SERVER_UNSUPPORTED = 19;

    // Internal variables.
    /** majorCode - use classes constants. */
    private int majorCode;
    /** minorCode - mech dependent. */
    private int minorCode;
    /** optional info pertaining to minorcode & gssstring. */
    private String minorString;

   /**
    * MGSSException - constructor creates an MGSSException.
    * @param majorCode Major code describing exception.
    */
    public MGSSException(int majorCode) {
        // minorString starts empty and minorCode stays 0. getMessage then returns only the major
        // text.
        this.minorString = "";
        this.majorCode = majorCode;
    }

   /**
    * MGSSException -  constructor creates an MGSSException.
    * @param majorCode Major code describing exception
    * @param minorCode Minor code describing exception
    * @param minorString Minor string describing exception
    */
    public MGSSException(int majorCode, int minorCode, String minorString) {
        // minorString may be null. getMessage treats null the same as empty.
        this.majorCode = majorCode;
        this.minorCode = minorCode;
        this.minorString = minorString;
    }

    public int getMajor() {
        return this.majorCode;
    }

    public int getMinor() {
        return this.minorCode;
    }

    /**
     * Maps each major code to its message. A code with no case returns an empty string, so a new
     * code needs a case here.
     */
    public String getMajorString() {
        String s = "";
        switch (this.majorCode) {
        case MGSSException.BAD_MECH:
            s = Message.Gen.getMessage("err.msg.7833");
            break;
        case MGSSException.BAD_NAME:
            s = Message.Gen.getMessage("err.msg.7834");
            break;
        case MGSSException.BAD_NAMETYPE:
            s = Message.Gen.getMessage("err.msg.7835");
            break;
        case MGSSException.BAD_BINDINGS:
            s = Message.Gen.getMessage("err.msg.7836");
            break;
        case MGSSException.BAD_STATUS:
            s = Message.Gen.getMessage("err.msg.7837");
            break;
        case MGSSException.BAD_MIC:
            s = Message.Gen.getMessage("err.msg.7838");
            break;
        case MGSSException.NO_CRED:
            s = Message.Gen.getMessage("err.msg.7839");
            break;
        case MGSSException.NO_CONTEXT:
            s = Message.Gen.getMessage("err.msg.7840");
            break;
        case MGSSException.DEFECTIVE_TOKEN:
            s = Message.Gen.getMessage("err.msg.7841");
            break;
        case MGSSException.DEFECTIVE_CREDENTIAL:
            s = Message.Gen.getMessage("err.msg.7842");
            break;
        case MGSSException.CREDENTIALS_EXPIRED:
            s = Message.Gen.getMessage("err.msg.7843");
            break;
        case MGSSException.CONTEXT_EXPIRED:
            s = Message.Gen.getMessage("err.msg.7844");
            break;
        case MGSSException.FAILURE:
            s = Message.Gen.getMessage("err.msg.7845");
            break;
        case MGSSException.BAD_QOP:
            s = Message.Gen.getMessage("err.msg.7846");
            break;
        case MGSSException.UNAUTHORIZED:
            s = Message.Gen.getMessage("err.msg.7847");
            break;
        case MGSSException.UNAVAILABLE:
            s = Message.Gen.getMessage("err.msg.7848");
            break;
        case MGSSException.DUPLICATE_ELEMENT:
            s = Message.Gen.getMessage("err.msg.7849");
            break;
        case MGSSException.NAME_NOT_MN:
            s = Message.Gen.getMessage("err.msg.7850");
            break;
        case MGSSException.SERVER_UNSUPPORTED:
            s = Message.Gen.getMessage("err.msg.7852");
            break;
        }
        return s;
    }

    public String getMinorString() {
        return this.minorString;
    }

    /**
     * Replaces both values together. A null or empty string removes the detail from getMessage.
     */
    public void setMinor(int minorCode, String minorString) {
        this.minorCode = minorCode;
        this.minorString = minorString;
    }

    /**
    * This method returns string describing the exception.
    */
    public String getMessage() {
        // Example: with major text "defective token" and minor "bad length", the result is
        // "defective token (bad length)".
        if ((this.minorString == null) || (this.minorString.length() == 0)) {
            return getMajorString();
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append(getMajorString());
            sb.append(" (");
            sb.append(this.minorString);
            sb.append(")");
            return sb.toString();
        }
    }
}
