package com.brabelia.jdbc.slbase;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Builds the SQLExceptions of the generic JDBC layer from their codes.
 */
public class BaseExceptions {
    public BaseMessages baseMessages;

    public BaseExceptions(BaseMessages baseMessages) {
        this.baseMessages = baseMessages;
    }

    public SQLException getException(int code) {
        return baseMessages.getSqlException(code);
    }

    public SQLException getException(int code, String[] args) {
        return baseMessages.getSqlException(code, (Object[]) args);
    }

    /**
     * The 6143 exception for a JDBC method the driver does not offer.
     */
    public SQLFeatureNotSupportedException getNotSupported(String method) {
        SQLException e = getException(6143, new String[] { method });
        // Message, SQL state and error code are copied so callers can catch the feature-specific
        // type. The built exception's stack trace is not kept.
        return new SQLFeatureNotSupportedException(e.getMessage(), e.getSQLState(), e.getErrorCode());
    }
}
