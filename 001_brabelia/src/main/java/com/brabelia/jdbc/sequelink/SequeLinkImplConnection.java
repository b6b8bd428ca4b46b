package com.brabelia.jdbc.sequelink;

import com.brabelia.jdbc.slbase.BaseConnection;
import com.brabelia.jdbc.slbase.BaseConnectionProperties;
import com.brabelia.jdbc.slbase.BaseImplConnection;
import com.brabelia.jdbc.slbase.BaseImplStatement;
import com.brabelia.sequelink.ctxt.conn.ConnectionContext;
import com.brabelia.sequelink.jdbc.Utils;
import com.brabelia.sequelink.ssp.DiagnosticList;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The SequeLink side of a connection: every request goes to the server through the
 * ConnectionContext.
 */
public class SequeLinkImplConnection extends BaseImplConnection {
    final SequeLinkConnection con;
    ConnectionContext conCtxt;

    /**
     * Collects the server's warnings on the connection's own requests.
     */
    DiagnosticList diag = new DiagnosticList();

    SequeLinkImplConnection(SequeLinkConnection con) {
        this.con = con;
    }

    public void open(BaseConnectionProperties properties, boolean forXA) throws SQLException {
        con.ca.setProperties(properties.getProperties());
        conCtxt = new ConnectionContext(con.ca);
        conCtxt.connect(forXA, diag);
    }

    public void close() throws SQLException {
        conCtxt.deactivate(diag);
    }

    public BaseImplStatement createImplStatement() throws SQLException {
        return new SequeLinkImplStatement(conCtxt, exceptions);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        conCtxt.setAutoCommit(autoCommit, diag);
    }

    public void commit() throws SQLException {
        conCtxt.commit(diag);
    }

    public void rollback() throws SQLException {
        conCtxt.rollback(diag);
    }

    public void setTransactionIsolation(int level) throws SQLException {
        conCtxt.setTxnIsolation(Utils.JdbcToNativeTxnIsolation(level), diag);
    }

    public int getTransactionIsolation() throws SQLException {
        return Utils.NativeToJdbcTxnIsolation(conCtxt.getTxnIsolation(diag));
    }

    public void setSavepoint(String name) throws SQLException {
        conCtxt.setSavepoint(name, diag);
    }

    public void rollbackToSavepoint(String name) throws SQLException {
        conCtxt.rollbackToSavepoint(name, diag);
    }

    public void releaseSavepoint(String name) throws SQLException {
        conCtxt.releaseSavepoint(name, diag);
    }

    /**
     * The client info names map in order onto the PIDs from PID_CLIENT_APPLICATION_NAME on.
     */
    private int getClientInfoPid(String name) throws SQLException {
        for (int i = 0; i < BaseConnection.CLIENT_INFO_NAMES.length; i++) {
            if (BaseConnection.CLIENT_INFO_NAMES[i].equalsIgnoreCase(name)) {
                return ConnectionContext.PID_CLIENT_APPLICATION_NAME + i;
            }
        }
        throw exceptions.getException(6069, new String[] {name});
    }

    public void setClientInfo(String name, String value) throws SQLException {
        conCtxt.setStringSetting(getClientInfoPid(name), value, diag);
    }

    public String getClientInfo(String name) throws SQLException {
        return conCtxt.getPidList().getPidString(getClientInfoPid(name), diag);
    }

    public SQLWarning getWarnings() {
        return diag.getSQLWarning();
    }

    public void clearWarnings() {
        diag.clear();
    }

    /**
     * Asks the server to unlock the embedding without an OEM id.
     */
    void doUnlock() throws SQLException {
        conCtxt.setStringSetting(ConnectionContext.PID_OEM_ID, null, diag);
    }

    void setOemId(String oemId) throws SQLException {
        conCtxt.setStringSetting(ConnectionContext.PID_OEM_ID, oemId, diag);
    }

    void setApplicationId(String applicationId) throws SQLException {
        conCtxt.setStringSetting(ConnectionContext.PID_APPLICATION_ID, applicationId, diag);
    }
}
