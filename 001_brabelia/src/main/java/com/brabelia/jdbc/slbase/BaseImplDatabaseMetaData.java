package com.brabelia.jdbc.slbase;

import java.sql.SQLException;

/**
 * Driver SPI behind BaseDatabaseMetaData. A fact of the database is asked for by the name of the
 * DatabaseMetaData method that reports it, so each driver decides on its own how to fetch it.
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
        return getInt(name) != 0;
    }
}
