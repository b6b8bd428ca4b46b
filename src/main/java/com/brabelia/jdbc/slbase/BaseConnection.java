/*
 * Wraps a driver-supplied BaseImplConnection as a java.sql.Connection. open asks the subclass for
 * the impl connection through createImplConnection, opens it and stores it in implConnection, then
 * tries doUnlock. Most calls first go through getOpenImplConnection, which throws 6009 while
 * implConnection is null, so open must run before any use and close makes later calls fail.
 * Auto-commit, read-only, the savepoint counter and the logging flag are kept here, while
 * transactions, warnings, savepoints and client info are passed on to the impl connection.
 * Statements are made through one method per kind, registered in a weak set, and told
 * connectionClosed when the connection closes.
 */
package com.brabelia.jdbc.slbase;

import com.brabelia.jdbc.extensions.ExtConnection;
import com.brabelia.jdbc.extensions.ExtLogControl;
import com.brabelia.slutil.UtilDebug;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

/**
 * The driver's java.sql.Connection. It checks and keeps the client side state and hands the rest
 * to the BaseImplConnection the driver creates in createImplConnection.
 */
public abstract class BaseConnection implements java.sql.Connection, ExtConnection, ExtLogControl {

    /**
     * The client info names setClientInfo and the ExtConnection methods use.
     */
    public static final String[] CLIENT_INFO_NAMES = {
        "ApplicationName", "ClientHostname", "ClientUser", "ClientAccountingInfo"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    /**
     * The open connection on the driver's side; null before open and after close, which is how
     * BaseBlob tells a closed connection.
     */
    public BaseImplConnection implConnection;

    /**
     * Set while the connection waits for an OEM id; only a successful setOemId clears it.
     */
    protected boolean lockedEmbedding;

    /**
     * Both are assigned by open; properties is handed to createImplDatabaseMetaData again on every
     * getMetaData call.
     */
    protected BaseExceptions exceptions;
    protected BaseConnectionProperties properties;

    /**
     * Set by prepareForXA: open then logs on for XA.
     */
    protected boolean forXA;

    /**
     * autoCommit starts true and changes only after the impl connection has accepted the new
     * value, so a failed setAutoCommit keeps the old one.
     */
    private boolean autoCommit = true;
    /**
     * readOnly is held only here; setReadOnly never passes it to the impl connection.
     */
    private boolean readOnly;
    private boolean enableLogging;
    /**
     * Pre-incremented in setSavepoint(), so unnamed savepoints get ids 1, 2, 3 and so on, while
     * named savepoints get 0.
     */
    private int savepointId;

    /**
     * The statements made on this connection; close closes them with it.
     */
    private final Set<BaseStatement> statements = Collections.newSetFromMap(new WeakHashMap<BaseStatement, Boolean>());

    //---------------------------------------------------------------------
    // The driver's hooks
    //---------------------------------------------------------------------

    /**
     * Adds the driver's own property descriptions.
     */
    protected abstract void getImplPropertyInfo(BaseDriverPropertyInfos bdpi);

    /**
     * Called once per open; open gives the result this connection's exceptions object and opens it
     * with forXA before storing it.
     */
    protected abstract BaseImplConnection createImplConnection(BaseConnectionProperties props) throws SQLException;

    /**
     * Called on every getMetaData, so each call gets a fresh BaseDatabaseMetaData over a new impl
     * object.
     */
    protected abstract BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties props) throws SQLException;

    /**
     * Called once the connection is open: unlocks the embedding without an OEM id, or throws when
     * the server wants one.
     */
    protected abstract void doUnlock() throws SQLException;

    //---------------------------------------------------------------------
    // Opening
    //---------------------------------------------------------------------

    /**
     * Returns the descriptions of the generic properties followed by the driver's.
     */
    public BaseDriverPropertyInfos getPropertyInfo() throws SQLException {
        BaseDriverPropertyInfos bdpi = new BaseDriverPropertyInfos();
        bdpi.put(BaseConnectionProperties.SERVERNAME, "The host name of the server.", null, null, true); //$NON-NLS-1$
        bdpi.put(BaseConnectionProperties.PORTNUMBER, "The port of the server.", null, null, true); //$NON-NLS-1$
        bdpi.put("user", "The user to log on as.", null, null, false); //$NON-NLS-1$ //$NON-NLS-2$
        bdpi.put("password", "The password of the user.", null, null, false); //$NON-NLS-1$ //$NON-NLS-2$
        // The driver's hook runs after the four generic entries are in place, so its entries
        // follow them.
        getImplPropertyInfo(bdpi);
        return bdpi;
    }

    /**
     * Makes open log on for XA.
     */
    public void prepareForXA() throws SQLException {
        // Only open reads forXA, so this must be called before open to have any effect.
        forXA = true;
    }

    /**
     * Opens the connection with validated properties.
     */
    public void open(BaseConnectionProperties properties, BaseExceptions exceptions, UtilDebug debug)
            throws SQLException {
        this.properties = properties;
        this.exceptions = exceptions;
        BaseImplConnection c = createImplConnection(properties);
        // The impl connection uses the same exceptions object, so its errors come from the same
        // factory as this class's.
        c.exceptions = exceptions;
        c.open(properties, forXA);
        // implConnection is set only after c.open returns, so if createImplConnection or c.open
        // throws, the connection stays closed and getOpenImplConnection keeps failing with 6009.
        implConnection = c;
        log("open"); //$NON-NLS-1$
        // A server that will not unlock the embedding without an OEM id leaves the connection
        // locked until setOemId succeeds.
        try {
            doUnlock();
        } catch (SQLException e) {
            // The SQLException from doUnlock is not rethrown, so open still completes with
            // implConnection set.
            lockedEmbedding = true;
        }
    }

    /**
     * Returns the open impl connection, or throws 6009 when the connection is closed.
     */
    protected BaseImplConnection getOpenImplConnection() throws SQLException {
        // Reading the field once means the null check and the returned value are the same object,
        // even if close clears the field in between.
        BaseImplConnection c = implConnection;
        if (c == null) {
            throw exceptions.getException(6009);
        }
        return c;
    }

    private void log(String call) {
        if (enableLogging) {
            // Each line is the class name, '@', the hash code in hex and the call, e.g. a hash of
            // 27 gives "...@1b commit".
            DriverManager.println(getClass().getName() + "@" + Integer.toHexString(hashCode()) + " " + call); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    //---------------------------------------------------------------------
    // java.sql.Connection
    //---------------------------------------------------------------------

    public void close() throws SQLException {
        // A null field means close already ran, so a second close returns at once.
        BaseImplConnection c = implConnection;
        if (c == null) {
            return;
        }
        // The field is cleared before the statements are told, so while they react to
        // connectionClosed the connection already reports itself closed.
        implConnection = null;
        // The set holds its statements weakly, so statements already garbage collected are simply
        // not visited.
        for (BaseStatement s : statements) {
            s.connectionClosed();
        }
        log("close"); //$NON-NLS-1$
        // The impl connection is closed last, after the statements and the log line.
        c.close();
    }

    public boolean isClosed() throws SQLException {
        // Only the field is checked; the server is not contacted.
        return implConnection == null;
    }

    public boolean isValid(int timeout) throws SQLException {
        // The timeout is ignored and no round trip is made: a connection counts as valid whenever
        // it has not been closed.
        return implConnection != null;
    }

    public void abort(Executor executor) throws SQLException {
        // The executor is ignored; abort closes synchronously on the calling thread.
        close();
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        getOpenImplConnection().setAutoCommit(autoCommit);
        this.autoCommit = autoCommit;
        log("setAutoCommit " + autoCommit); //$NON-NLS-1$
    }

    public boolean getAutoCommit() throws SQLException {
        // The open check comes first; the cached flag is returned without asking the impl
        // connection.
        getOpenImplConnection();
        return autoCommit;
    }

    public void commit() throws SQLException {
        getOpenImplConnection().commit();
        log("commit"); //$NON-NLS-1$
    }

    public void rollback() throws SQLException {
        getOpenImplConnection().rollback();
        log("rollback"); //$NON-NLS-1$
    }

    public void setTransactionIsolation(int level) throws SQLException {
        getOpenImplConnection().setTransactionIsolation(level);
        log("setTransactionIsolation " + level); //$NON-NLS-1$
    }

    public int getTransactionIsolation() throws SQLException {
        return getOpenImplConnection().getTransactionIsolation();
    }

    public Savepoint setSavepoint() throws SQLException {
        // The id is taken before the impl call, so a failed setSavepoint still uses up a number.
        BaseSavepoint sp = new BaseSavepoint(++savepointId, null, exceptions);
        getOpenImplConnection().setSavepoint(sp.getServerName());
        return sp;
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        if (name == null) {
            throw exceptions.getException(6069, new String[] {"setSavepoint"}); //$NON-NLS-1$
        }
        // Named savepoints carry id 0, and the name itself, not getServerName, is sent to the impl
        // connection.
        BaseSavepoint sp = new BaseSavepoint(0, name, exceptions);
        getOpenImplConnection().setSavepoint(name);
        return sp;
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        // A savepoint made by another driver is rejected by toBaseSavepoint with 6069 naming the
        // method.
        getOpenImplConnection().rollbackToSavepoint(toBaseSavepoint(savepoint, "rollback").getServerName()); //$NON-NLS-1$
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        getOpenImplConnection().releaseSavepoint(toBaseSavepoint(savepoint, "releaseSavepoint").getServerName()); //$NON-NLS-1$
    }

    private BaseSavepoint toBaseSavepoint(Savepoint savepoint, String method) throws SQLException {
        // instanceof is false for null as well, so a null savepoint also gets 6069.
        if (!(savepoint instanceof BaseSavepoint)) {
            throw exceptions.getException(6069, new String[] {method});
        }
        return (BaseSavepoint) savepoint;
    }

    public SQLWarning getWarnings() throws SQLException {
        return getOpenImplConnection().getWarnings();
    }

    public void clearWarnings() throws SQLException {
        getOpenImplConnection().clearWarnings();
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        getOpenImplConnection();
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() throws SQLException {
        getOpenImplConnection();
        return readOnly;
    }

    /**
     * The server has no catalogs to switch: the request is ignored, as JDBC allows.
     */
    public void setCatalog(String catalog) throws SQLException {
        // As with setSchema below, only the open check runs; getCatalog and getSchema return null.
        getOpenImplConnection();
    }

    public String getCatalog() throws SQLException {
        getOpenImplConnection();
        return null;
    }

    public void setSchema(String schema) throws SQLException {
        getOpenImplConnection();
    }

    public String getSchema() throws SQLException {
        getOpenImplConnection();
        return null;
    }

    public String nativeSQL(String sql) throws SQLException {
        getOpenImplConnection();
        // Escape translation is done on the client by BaseSQLParser; the impl connection is not
        // used.
        return BaseSQLParser.nativeSQL(sql, exceptions);
    }

    public void setHoldability(int holdability) throws SQLException {
        // getHoldability always answers CLOSE_CURSORS_AT_COMMIT, so that is the only value
        // accepted; it also makes the call fail with 6009 on a closed connection.
        if (holdability != getHoldability()) {
            throw exceptions.getNotSupported("setHoldability"); //$NON-NLS-1$
        }
    }

    public int getHoldability() throws SQLException {
        getOpenImplConnection();
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        getOpenImplConnection();
        // Collections.emptyMap is immutable, so callers cannot add mappings to the result.
        return Collections.emptyMap();
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        throw exceptions.getNotSupported("setTypeMap"); //$NON-NLS-1$
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw exceptions.getNotSupported("setNetworkTimeout"); //$NON-NLS-1$
    }

    public int getNetworkTimeout() throws SQLException {
        // JDBC reads 0 as no timeout.
        getOpenImplConnection();
        return 0;
    }

    //---------------------------------------------------------------------
    // Statements and metadata: each kind goes through one method
    //---------------------------------------------------------------------

    public Statement createStatement() throws SQLException {
        // Each shorter overload ends in the three-argument form, which alone checks that the
        // connection is open and which type and concurrency are asked for.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return createStatement(resultSetType, resultSetConcurrency, getHoldability());
    }

    /**
     * Result sets are forward-only and read-only: the protocol offers no others.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        BaseImplConnection c = getOpenImplConnection();
        // resultSetHoldability is not checked here; any value passes.
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY || resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
            throw exceptions.getNotSupported("createStatement"); //$NON-NLS-1$
        }
        // opened registers the statement so close can tell it that the connection has closed.
        return opened(new BaseStatement(this, c.createImplStatement()));
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, getHoldability());
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        BaseImplConnection c = getOpenImplConnection();
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY || resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
            throw exceptions.getNotSupported("prepareStatement"); //$NON-NLS-1$
        }
        // The SQL text is handed to the statement; nothing is sent to the impl connection here
        // beyond creating the impl statement.
        return opened(new BasePreparedStatement(this, c.createImplStatement(), sql));
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        // The generated-key variants all fail with not supported, whatever their arguments.
        throw exceptions.getNotSupported("prepareStatement"); //$NON-NLS-1$
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        throw exceptions.getNotSupported("prepareStatement"); //$NON-NLS-1$
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        throw exceptions.getNotSupported("prepareStatement"); //$NON-NLS-1$
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency, getHoldability());
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        // The open check runs before the type check, so a closed connection gives 6009 even for an
        // unsupported type.
        BaseImplConnection c = getOpenImplConnection();
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY || resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
            throw exceptions.getNotSupported("prepareCall"); //$NON-NLS-1$
        }
        return opened(new BaseCallableStatement(this, c.createImplStatement(), sql));
    }

    /**
     * The generic type lets the caller keep the subclass, e.g. prepareStatement gets back a
     * BasePreparedStatement without a cast.
     */
    private <T extends BaseStatement> T opened(T statement) {
        statements.add(statement);
        return statement;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        getOpenImplConnection();
        // Checks the connection is open, then builds a new metadata object on every call.
        return new BaseDatabaseMetaData(this, createImplDatabaseMetaData(properties));
    }

    public Clob createClob() throws SQLException {
        // None of the create methods for LOBs, XML, arrays or structs is supported.
        throw exceptions.getNotSupported("createClob"); //$NON-NLS-1$
    }

    public Blob createBlob() throws SQLException {
        throw exceptions.getNotSupported("createBlob"); //$NON-NLS-1$
    }

    public NClob createNClob() throws SQLException {
        throw exceptions.getNotSupported("createNClob"); //$NON-NLS-1$
    }

    public SQLXML createSQLXML() throws SQLException {
        throw exceptions.getNotSupported("createSQLXML"); //$NON-NLS-1$
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw exceptions.getNotSupported("createArrayOf"); //$NON-NLS-1$
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw exceptions.getNotSupported("createStruct"); //$NON-NLS-1$
    }

    //---------------------------------------------------------------------
    // Client info, java.sql.Connection and ExtConnection
    //---------------------------------------------------------------------

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        try {
            // A closed connection's 6009 passes through the same wrapping below.
            getOpenImplConnection().setClientInfo(name, value);
        } catch (SQLException e) {
            // The wrapper keeps the message, SQL state, error code and cause, with null as the map
            // of failed properties.
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        // Each name is set on its own, so the first failure stops the loop and leaves the names
        // set before it in place.
        for (Iterator it = properties.stringPropertyNames().iterator(); it.hasNext();) {
            String name = (String) it.next();
            setClientInfo(name, properties.getProperty(name));
        }
    }

    public String getClientInfo(String name) throws SQLException {
        return getOpenImplConnection().getClientInfo(name);
    }

    public Properties getClientInfo() throws SQLException {
        Properties p = new Properties();
        // Asks the impl connection for each of the four standard names; null values are skipped
        // because Properties cannot store null.
        for (int i = 0; i < CLIENT_INFO_NAMES.length; i++) {
            String value = getClientInfo(CLIENT_INFO_NAMES[i]);
            if (value != null) {
                p.setProperty(CLIENT_INFO_NAMES[i], value);
            }
        }
        return p;
    }

    public void setClientApplicationName(String appName) throws SQLException {
        // Unlike setClientInfo(name, value), the ExtConnection setters call the impl connection
        // directly and throw a plain SQLException, not SQLClientInfoException.
        getOpenImplConnection().setClientInfo(CLIENT_INFO_NAMES[0], appName);
    }

    public String getClientApplicationName() throws SQLException {
        return getClientInfo(CLIENT_INFO_NAMES[0]);
    }

    public void setClientHostName(String hostName) throws SQLException {
        getOpenImplConnection().setClientInfo(CLIENT_INFO_NAMES[1], hostName);
    }

    public String getClientHostName() throws SQLException {
        return getClientInfo(CLIENT_INFO_NAMES[1]);
    }

    public void setClientUser(String user) throws SQLException {
        getOpenImplConnection().setClientInfo(CLIENT_INFO_NAMES[2], user);
    }

    public String getClientUser() throws SQLException {
        return getClientInfo(CLIENT_INFO_NAMES[2]);
    }

    public void setClientAccountingInfo(String info) throws SQLException {
        getOpenImplConnection().setClientInfo(CLIENT_INFO_NAMES[3], info);
    }

    public String getClientAccountingInfo() throws SQLException {
        return getClientInfo(CLIENT_INFO_NAMES[3]);
    }

    //---------------------------------------------------------------------
    // ExtLogControl: the calls that change the connection go to DriverManager's log
    //---------------------------------------------------------------------

    public void setEnableLogging(boolean enabled) {
        // No open check, so logging can be switched on or off even on a closed connection.
        enableLogging = enabled;
    }

    public boolean getEnableLogging() {
        return enableLogging;
    }

    //---------------------------------------------------------------------
    // java.sql.Wrapper
    //---------------------------------------------------------------------

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object can be returned; the impl connection is never handed out.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        // Any interface this class does not implement gets 6069 naming unwrap.
        throw exceptions.getException(6069, new String[] {"unwrap"}); //$NON-NLS-1$
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
