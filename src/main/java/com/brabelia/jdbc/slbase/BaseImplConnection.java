package com.brabelia.jdbc.slbase;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The driver's side of a connection: BaseConnection hands every request that reaches the server
 * to it.
 */
public abstract class BaseImplConnection {
    /**
     * Set by BaseConnection.open before open is called; read by the LOB classes.
     */
    public BaseExceptions exceptions;

    /**
     * Connects and logs on; forXA asks for the XA logon.
     */
    public abstract void open(BaseConnectionProperties properties, boolean forXA) throws SQLException;

    /**
     * Ends the logon that open made.
     */
    public abstract void close() throws SQLException;

    /**
     * A new statement on the server, for BaseStatement.
     */
    public abstract BaseImplStatement createImplStatement() throws SQLException;

    public abstract void setAutoCommit(boolean autoCommit) throws SQLException;

    public abstract void commit() throws SQLException;

    public abstract void rollback() throws SQLException;

    /**
     * Levels are the java.sql.Connection TRANSACTION_ constants.
     */
    public abstract void setTransactionIsolation(int level) throws SQLException;

    /**
     * Returns one of the same TRANSACTION_ constants that setTransactionIsolation takes.
     */
    public abstract int getTransactionIsolation() throws SQLException;

    /**
     * Savepoints are known by name only, so rollbackToSavepoint and releaseSavepoint must be given
     * the same name.
     */
    public abstract void setSavepoint(String name) throws SQLException;

    public abstract void rollbackToSavepoint(String name) throws SQLException;

    public abstract void releaseSavepoint(String name) throws SQLException;

    /**
     * Names are those of BaseConnection.CLIENT_INFO_NAMES.
     */
    public abstract void setClientInfo(String name, String value) throws SQLException;

    /**
     * Takes the same names as setClientInfo.
     */
    public abstract String getClientInfo(String name) throws SQLException;

    /**
     * The warnings the server returned on this connection, oldest first; null if none.
     */
    public abstract SQLWarning getWarnings();

    /**
     * Afterwards getWarnings returns null until the server sends a new warning.
     */
    public abstract void clearWarnings();
}
