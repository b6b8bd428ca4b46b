package com.brabelia.jdbc.slbase;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The driver's side of a forward-only result set: it fetches the rows and hands out the values of
 * the current one.
 */
public abstract class BaseImplResultSet {

    /**
     * The columns of this result are the same for every row; BaseResultSet reads them once, when
     * it is built.
     */
    public abstract BaseColumns getColumns();

    /**
     * Moves to the next row; false after the last one.
     */
    public abstract boolean next() throws SQLException;

    /**
     * Returns the value of the column (1-based) in the current row, asked as a BaseData kind; kind
     * 0 asks for the column's own kind.
     */
    public abstract BaseData getData(int column, int kind) throws SQLException;

    /**
     * With closeCursor the server closes the cursor now; otherwise the statement's next request
     * does.
     */
    public abstract void close(boolean closeCursor) throws SQLException;

    /**
     * BaseResultSet passes these warnings through as they are; null if none.
     */
    public abstract SQLWarning getWarnings();

    /**
     * Afterwards getWarnings returns null until new warnings arrive.
     */
    public abstract void clearWarnings();
}
