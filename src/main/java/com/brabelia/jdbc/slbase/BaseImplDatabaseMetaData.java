package com.brabelia.jdbc.slbase;

import java.sql.SQLException;

/**
 * Driver SPI behind BaseDatabaseMetaData. A fact of the database, and a catalog call, is asked for
 * by the name of the DatabaseMetaData method that reports it, so each driver decides on its own
 * how to fetch it.
 */
public abstract class BaseImplDatabaseMetaData {

    /**
     * Returns the fact reported by the DatabaseMetaData method of this name as a String.
     */
    public abstract String getString(String name) throws SQLException;

    /**
     * Returns the fact reported by the DatabaseMetaData method of this name as an int.
     */
    public abstract int getInt(String name) throws SQLException;

    /**
     * A flag is an int fact that is true when it is not 0.
     */
    public boolean getBoolean(String name) throws SQLException {
        // Any non-zero value counts as true, so a driver may report a flag as 1 or as a count or
        // mask; a fact of 2 gives true, 0 gives false.
        return getInt(name) != 0;
    }

    /**
     * Runs the catalog call of the DatabaseMetaData method of this name. The arguments are those of
     * the method, in its order: Strings, String[], Integer and Boolean, or null. Closing the result
     * ends the call's statement.
     */
    public abstract BaseImplResultSet getResultSet(String name, Object[] args) throws SQLException;
}
