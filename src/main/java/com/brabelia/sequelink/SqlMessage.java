package com.brabelia.sequelink;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Builds SQLException and SQLWarning objects with a driver prefix, and with the SQLState looked up
 * from the same bundle by code.
 */
public class SqlMessage extends Message {

    // Prefix for all messages originating in the driver
    public static final String MESSAGE_PREFIX = "[BrabeLia][SequeLink JDBC Driver]"; //$NON-NLS-1$

    // Default SQLState
    public static final String DEFAULT_STATE = "HY000"; //$NON-NLS-1$

    protected SqlMessage(String rbName) {
        super(rbName);
    }

    /**
     * Returns the SQLException defined for the code prefix the MESSAGE_PREFIX
     *
     * @param code
     *            The code
     * @return The SQLException
     */
    public SQLException getSqlException(int code) {
        StringBuffer sb = new StringBuffer(MESSAGE_PREFIX);
        sb.append(getException(code));
        String msg = sb.toString();
        StringBuffer codeSB = new StringBuffer("err.sqlstate."); //$NON-NLS-1$
        codeSB.append(code);
        String codeStr = codeSB.toString();
        // The state key is "err.sqlstate." plus the code, for example "err.sqlstate.12"; if no
        // entry exists the state falls back to HY000.
        String state = getSqlState(codeStr);
        return new SQLException(msg, state, code);
    }

    /**
     * Returns the SQLException defined for the code prefix the MESSAGE_PREFIX, with the object replacing the {0} element
     *
     * @param code
     *            The code
     * @param insert
     *            A String to use for replacement
     * @return The SQLException
     */
    public SQLException getSqlException(int code, String insert) {
        return getSqlException(code, new Object[] { insert });
    }

    /**
     * Returns the SQLException defined for the code prefix the MESSAGE_PREFIX, with the objects replacing the {0}...{n} elements
     *
     * @param code
     *            The code
     * @param array
     *            An array of objects to use for replacement
     * @return The SQLException
     */
    public SQLException getSqlException(int code, Object[] array) {
        StringBuffer sb = new StringBuffer(MESSAGE_PREFIX);
        sb.append(getException(code, array));
        String msg = sb.toString();
        StringBuffer codeSB = new StringBuffer("err.sqlstate."); //$NON-NLS-1$
        codeSB.append(code);
        String codeStr = codeSB.toString();
        String state = getSqlState(codeStr);
        return new SQLException(msg, state, code);
    }

    /**
     * This is a convenience method, like setNextException.
     */
    public SQLException addMessageToSQLException(SQLException e, String prefixedMsg) {
        // The new message is set as the next exception in the chain, and the same exception is
        // returned for convenience.
        e.setNextException(ToSqlException(prefixedMsg));
        return e;
    }

    /**
     * Returns the SQLWarning defined for the code prefix the MESSAGE_PREFIX
     *
     * @param code
     *            The code
     * @return The SQLWarning
     */
    public SQLWarning getSqlWarning(int code) {
        StringBuffer sb = new StringBuffer(MESSAGE_PREFIX);
        StringBuffer codeSB = new StringBuffer("warn.reason."); //$NON-NLS-1$
        codeSB.append(code);
        String codeStr = codeSB.toString();
        sb.append(getMessage(codeStr));
        String msg = sb.toString();
        codeSB = new StringBuffer("warn.sqlstate."); //$NON-NLS-1$
        codeSB.append(code);
        codeStr = codeSB.toString();
        String state = getSqlState(codeStr);
        return new SQLWarning(msg, state, code);
    }

    /**
     * Returns the SQLWarning defined for the code prefix the MESSAGE_PREFIX, with the object replacing the {0} element
     *
     * @param code
     *            The code
     * @param insert
     *            A String to use for replacement
     * @return The SQLWarning
     */
    public SQLWarning getSqlWarning(int code, String insert) {
        return getSqlWarning(code, new Object[] { insert });
    }

    /**
     * Returns the SQLWarning defined for the code prefix the MESSAGE_PREFIX, with the objects replacing the {0}...{n} elements
     *
     * @param code
     *            The code
     * @param array
     *            An array of objects to use for replacement
     * @return The SQLWarning
     */
    public SQLWarning getSqlWarning(int code, Object[] array) {
        StringBuffer sb = new StringBuffer(MESSAGE_PREFIX);
        StringBuffer codeSB = new StringBuffer("warn.reason."); //$NON-NLS-1$
        codeSB.append(code);
        String codeStr = codeSB.toString();
        sb.append(getMessage(codeStr, array));
        String msg = sb.toString();
        codeSB = new StringBuffer("warn.sqlstate."); //$NON-NLS-1$
        codeSB.append(code);
        codeStr = codeSB.toString();
        String state = getSqlState(codeStr);
        return new SQLWarning(msg, state, code);
    }

    protected final String getSqlState(String code) {
        String msg = getMessage(code);
        // A lookup that returned the fallback text is recognised by its starting with
        // defaultMessage; in that case HY000 is used rather than the fallback text.
        if (defaultMessage.regionMatches(0, msg, 0, defaultMessage.length())) {
            return DEFAULT_STATE;
        }
        return msg;
    }

    public static final SQLException ToSqlException(String message) {
        // The vendor code is 0 because the message did not come from a numbered code.
        return new SQLException(message, DEFAULT_STATE, 0);
    }
}
