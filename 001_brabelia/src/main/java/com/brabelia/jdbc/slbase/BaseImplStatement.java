package com.brabelia.jdbc.slbase;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The driver's side of a statement: it runs the SQL on the server and walks its results. The
 * statement settings are kept here for the driver to read.
 */
public abstract class BaseImplStatement {
    public static final int RESULT_ROWCOUNT = 0;
    public static final int RESULT_RESULTSET = 1;
    public static final int RESULT_END = 3;

    public BaseExceptions exceptions;
    protected int maxRows;
    protected int fetchSize;
    protected int maxFieldSize;

    protected BaseImplStatement(BaseExceptions exceptions) {
        this.exceptions = exceptions;
    }

    /**
     * Runs the SQL text; its first result is then the next one.
     */
    public abstract void executeDirect(String sql) throws SQLException;

    /**
     * Returns the type of the next result (RESULT_ROWCOUNT, RESULT_RESULTSET or RESULT_END),
     * asking the server for it once the current one was returned.
     */
    public abstract int getNextResultType() throws SQLException;

    /**
     * The row count of the current result; -1 if unknown.
     */
    public abstract int getRowCount();

    /**
     * The current result as a result set; call it once per RESULT_RESULTSET.
     */
    public abstract BaseImplResultSet getResultSet() throws SQLException;

    public abstract void setQueryTimeout(int seconds) throws SQLException;

    public abstract void cancel() throws SQLException;

    public abstract void close() throws SQLException;

    public abstract SQLWarning getWarnings();

    public abstract void clearWarnings();
}
