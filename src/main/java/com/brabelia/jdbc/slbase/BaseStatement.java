/*
 * Runs SQL through a BaseImplStatement and keeps at most one current result: a BaseResultSet, or
 * an update count where -1 means none. Each execute and getMoreResults first discards the current
 * result through closeResults, then calls nextResult to ask the impl statement for the next result
 * type. Max rows, fetch size and max field size live on the impl statement itself; the query
 * timeout is also copied into a local field. A result set reports its own close through
 * resultSetClosed. Once the statement is closed, checkOpen makes most methods throw.
 */
package com.brabelia.jdbc.slbase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * The driver's java.sql.Statement. It runs the SQL through its BaseImplStatement and keeps the
 * current result: a result set or an update count. Its result sets are forward-only and
 * read-only.
 */
public class BaseStatement implements Statement {
    /**
     * Handed back by getConnection.
     */
    protected Connection connection;
    /**
     * Does the server work: execution, result fetching, cancel, warnings and batches.
     */
    protected BaseImplStatement implStatement;
    /**
     * Taken from the impl statement in the constructor.
     */
    protected BaseExceptions exceptions;
    /**
     * The current result set, or null when the current result is a count or there is none.
     */
    protected BaseResultSet resultSet;
    /**
     * -1 means the current result is not an update count, as getUpdateCount reports it.
     */
    protected int updateCount = -1;
    /**
     * Kept here because getQueryTimeout reads this field, not the impl statement.
     */
    private int queryTimeout;
    private boolean closed;
    private boolean closeOnCompletion;
    /**
     * SQL strings queued by addBatch until executeBatch sends them.
     */
    private ArrayList<String> batch = new ArrayList<String>();

    public BaseStatement(Connection connection, BaseImplStatement implStatement) {
        this.connection = connection;
        this.implStatement = implStatement;
        this.exceptions = implStatement.exceptions;
    }

    protected void checkOpen() throws SQLException {
        if (closed) {
            throw exceptions.getException(6009);
        }
    }

    /**
     * Closes the current result set without a request of its own: the next request on the
     * statement ends the cursor at the server.
     */
    protected void closeResults() throws SQLException {
        if (resultSet != null) {
            resultSet.close(false);
            resultSet = null;
        }
        // Reset so a count from the previous execution is not reported after a new one yields a
        // result set.
        updateCount = -1;
    }

    /**
     * Takes the next result from the impl statement and makes it current; true for a result set.
     */
    protected boolean nextResult() throws SQLException {
        // Any result type other than a result set or a row count leaves resultSet null and
        // updateCount -1, as closeResults left them. getMoreResults then returns false and
        // getUpdateCount returns -1, the JDBC sign that no results remain.
        switch (implStatement.getNextResultType()) {
            case BaseImplStatement.RESULT_RESULTSET:
                resultSet = new BaseResultSet(this, implStatement.getResultSet(), exceptions);
                return true;
            case BaseImplStatement.RESULT_ROWCOUNT:
                updateCount = implStatement.getRowCount();
                return false;
            default:
                return false;
        }
    }

    public boolean execute(String sql) throws SQLException {
        checkOpen();
        // The previous result is dropped before the new SQL runs, so it can never be mistaken for
        // the new one.
        closeResults();
        implStatement.executeDirect(sql);
        return nextResult();
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        // SQL whose first result is not a result set throws instead of returning null.
        if (!execute(sql)) {
            throw exceptions.getException(6145);
        }
        return resultSet;
    }

    public int executeUpdate(String sql) throws SQLException {
        if (execute(sql)) {
            throw exceptions.getException(6146);
        }
        // A first result that carries no count leaves updateCount at -1, and this returns 0
        // instead. A row count of 5 returns 5.
        return updateCount < 0 ? 0 : updateCount;
    }

    public ResultSet getResultSet() throws SQLException {
        checkOpen();
        return resultSet;
    }

    public int getUpdateCount() throws SQLException {
        checkOpen();
        return updateCount;
    }

    public boolean getMoreResults() throws SQLException {
        checkOpen();
        closeResults();
        return nextResult();
    }

    /**
     * Only closing the current result is accepted, because the statement holds just one result at
     * a time.
     */
    public boolean getMoreResults(int current) throws SQLException {
        if (current != CLOSE_CURRENT_RESULT) {
            throw exceptions.getNotSupported("getMoreResults"); //$NON-NLS-1$
        }
        return getMoreResults();
    }

    /**
     * Called by a result set this statement made when it is closed.
     */
    void resultSetClosed(BaseResultSet rs) throws SQLException {
        // Compares identity, so a result set that has already been replaced is ignored when it
        // closes, and close-on-completion fires only for the current one.
        if (rs == resultSet) {
            resultSet = null;
            if (closeOnCompletion) {
                close();
            }
        }
    }

    public void close() throws SQLException {
        // A second close does nothing.
        if (closed) {
            return;
        }
        // Set before anything else, so a close that re-enters from a result-set callback returns
        // at once.
        closed = true;
        closeResults();
        implStatement.close();
    }

    /**
     * Called by the connection's close: the statement and its result set are closed without a
     * request of their own.
     */
    void connectionClosed() throws SQLException {
        // Unlike close, this does not call implStatement.close.
        closed = true;
        closeResults();
    }

    public boolean isClosed() {
        return closed;
    }

    public void cancel() throws SQLException {
        checkOpen();
        implStatement.cancel();
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        checkOpen();
        // A negative timeout is rejected and zero is accepted. The impl statement is told first,
        // so if it throws, the stored value stays unchanged.
        if (seconds < 0) {
            throw exceptions.getException(6069, new String[] { "setQueryTimeout" }); //$NON-NLS-1$
        }
        implStatement.setQueryTimeout(seconds);
        queryTimeout = seconds;
    }

    public int getQueryTimeout() throws SQLException {
        checkOpen();
        return queryTimeout;
    }

    public void setMaxRows(int max) throws SQLException {
        checkOpen();
        // Negative limits are rejected here and by the next two setters; zero is accepted.
        if (max < 0) {
            throw exceptions.getException(6069, new String[] { "setMaxRows" }); //$NON-NLS-1$
        }
        implStatement.maxRows = max;
    }

    public int getMaxRows() throws SQLException {
        checkOpen();
        return implStatement.maxRows;
    }

    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
        if (rows < 0) {
            throw exceptions.getException(6069, new String[] { "setFetchSize" }); //$NON-NLS-1$
        }
        implStatement.fetchSize = rows;
    }

    public int getFetchSize() throws SQLException {
        checkOpen();
        return implStatement.fetchSize;
    }

    public void setMaxFieldSize(int max) throws SQLException {
        checkOpen();
        if (max < 0) {
            throw exceptions.getException(6069, new String[] { "setMaxFieldSize" }); //$NON-NLS-1$
        }
        implStatement.maxFieldSize = max;
    }

    public int getMaxFieldSize() throws SQLException {
        checkOpen();
        return implStatement.maxFieldSize;
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return implStatement.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        checkOpen();
        implStatement.clearWarnings();
    }

    public Connection getConnection() throws SQLException {
        checkOpen();
        return connection;
    }

    /**
     * The flag is ignored; only the open check runs.
     */
    public void setEscapeProcessing(boolean enable) throws SQLException {
        checkOpen();
    }

    public void setFetchDirection(int direction) throws SQLException {
        checkOpen();
        // Only FETCH_FORWARD is accepted, matching the forward-only result sets.
        if (direction != ResultSet.FETCH_FORWARD) {
            throw exceptions.getNotSupported("setFetchDirection"); //$NON-NLS-1$
        }
    }

    public int getFetchDirection() throws SQLException {
        checkOpen();
        return ResultSet.FETCH_FORWARD;
    }

    /**
     * This method and the two after it answer fixed values without checkOpen, so they work even
     * after close.
     */
    public int getResultSetConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    public int getResultSetType() throws SQLException {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    public int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public void setCursorName(String name) throws SQLException {
        throw exceptions.getNotSupported("setCursorName"); //$NON-NLS-1$
    }

    public void addBatch(String sql) throws SQLException {
        checkOpen();
        batch.add(sql);
    }

    public void clearBatch() throws SQLException {
        checkOpen();
        batch.clear();
    }

    public int[] executeBatch() throws SQLException {
        checkOpen();
        closeResults();
        try {
            // The batch is copied to an array in the order it was added. The finally block empties
            // it even when execution fails, so a failed batch is not sent again by the next
            // executeBatch.
            return implStatement.executeBatch(batch.toArray(new String[batch.size()]));
        } finally {
            batch.clear();
        }
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        throw exceptions.getNotSupported("getGeneratedKeys"); //$NON-NLS-1$
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        // Only NO_GENERATED_KEYS passes on to the plain form; every other value is a not-supported
        // error.
        if (autoGeneratedKeys != NO_GENERATED_KEYS) {
            throw exceptions.getNotSupported("executeUpdate"); //$NON-NLS-1$
        }
        return executeUpdate(sql);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw exceptions.getNotSupported("executeUpdate"); //$NON-NLS-1$
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw exceptions.getNotSupported("executeUpdate"); //$NON-NLS-1$
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        if (autoGeneratedKeys != NO_GENERATED_KEYS) {
            throw exceptions.getNotSupported("execute"); //$NON-NLS-1$
        }
        return execute(sql);
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw exceptions.getNotSupported("execute"); //$NON-NLS-1$
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw exceptions.getNotSupported("execute"); //$NON-NLS-1$
    }

    /**
     * The hint is ignored, and isPoolable always answers false.
     */
    public void setPoolable(boolean poolable) throws SQLException {
        checkOpen();
    }

    public boolean isPoolable() throws SQLException {
        checkOpen();
        return false;
    }

    public void closeOnCompletion() throws SQLException {
        checkOpen();
        closeOnCompletion = true;
    }

    public boolean isCloseOnCompletion() throws SQLException {
        checkOpen();
        return closeOnCompletion;
    }

    /**
     * Recognises only types this object is an instance of.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw exceptions.getNotSupported("unwrap"); //$NON-NLS-1$
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
