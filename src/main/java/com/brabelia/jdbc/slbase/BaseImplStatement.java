package com.brabelia.jdbc.slbase;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.List;

/**
 * The driver's side of a statement: it runs the SQL on the server and walks its results. The
 * statement settings are kept here for the driver to read.
 */
public abstract class BaseImplStatement {
    /**
     * The type codes that getNextResultType returns; RESULT_END means the last run has no more
     * results.
     */
    public static final int RESULT_ROWCOUNT = 0;
    public static final int RESULT_RESULTSET = 1;
    public static final int RESULT_END = 3;

    /**
     * The default methods below throw through it when a driver does not override them.
     */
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

    /**
     * Runs the SQL texts as one batch and returns their update counts; a failure is a
     * BaseBatchUpdateException with the counts of the statements that ran.
     */
    public int[] executeBatch(String[] sql) throws SQLException {
        // A driver without batch support keeps this default, so executeBatch fails as not
        // supported.
        throw exceptions.getNotSupported("executeBatch"); //$NON-NLS-1$
    }

    /**
     * Sends the SQL text that executePrepared and the prepared executeBatch run.
     */
    public void prepare(String sql) throws SQLException {
        // Without an override, every BasePreparedStatement fails in its constructor, since the
        // constructor calls prepare.
        throw exceptions.getNotSupported("prepareStatement"); //$NON-NLS-1$
    }

    /**
     * Runs the prepared SQL. Parameter i+1 has the JDBC type types[i] and the scale scales[i]; in[i]
     * holds its input value, null if it has none, and out[i] receives its output value, null if it
     * is no output (out may be null for none).
     */
    public void executePrepared(BaseParameter[] in, BaseParameter[] out, int[] types, int[] scales) throws SQLException {
        // Named "execute" because PreparedStatement.execute reaches this, and executeQuery and
        // executeUpdate do so through execute.
        throw exceptions.getNotSupported("execute"); //$NON-NLS-1$
    }

    /**
     * Runs the prepared SQL once for each set of input values, typed as for executePrepared, and
     * returns the update counts; a failure is a BaseBatchUpdateException with the counts of the
     * sets that ran.
     */
    public int[] executeBatch(List<BaseParameter[]> sets, BaseParameter[] out, int[] types, int[] scales) throws SQLException {
        // BasePreparedStatement passes every set cut or padded to the first set's parameter count,
        // with the first set's types and scales for all of them.
        throw exceptions.getNotSupported("executeBatch"); //$NON-NLS-1$
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        // BasePreparedStatement.getParameterMetaData returns this as it is; a driver can answer
        // with a BaseParameterMetaData.
        throw exceptions.getNotSupported("getParameterMetaData"); //$NON-NLS-1$
    }

    public abstract void setQueryTimeout(int seconds) throws SQLException;

    public abstract void cancel() throws SQLException;

    public abstract void close() throws SQLException;

    public abstract SQLWarning getWarnings();

    public abstract void clearWarnings();
}
