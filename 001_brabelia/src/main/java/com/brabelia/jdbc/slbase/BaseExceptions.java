package com.brabelia.jdbc.slbase;

import java.sql.SQLException;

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
}
