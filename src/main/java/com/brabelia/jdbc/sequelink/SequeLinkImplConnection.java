package com.brabelia.jdbc.sequelink;

import com.brabelia.jdbc.slbase.BaseBlob;
import com.brabelia.jdbc.slbase.BaseClob;
import com.brabelia.jdbc.slbase.BaseConnection;
import com.brabelia.jdbc.slbase.BaseConnectionProperties;
import com.brabelia.jdbc.slbase.BaseImplConnection;
import com.brabelia.jdbc.slbase.BaseImplStatement;
import com.brabelia.sequelink.ctxt.conn.ConnectionContext;
import com.brabelia.sequelink.jdbc.Utils;
import com.brabelia.sequelink.ssp.CodecChainedPacket;
import com.brabelia.sequelink.ssp.CodecGetLobData;
import com.brabelia.sequelink.ssp.CodecGetLobPosition;
import com.brabelia.sequelink.ssp.CodecSetLobData;
import com.brabelia.sequelink.ssp.CodecXaRecover;
import com.brabelia.sequelink.ssp.CodecXaXainfo;
import com.brabelia.sequelink.ssp.CodecXaXid;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SlXid;
import com.brabelia.sequelink.ssp.SspLob;
import com.brabelia.sequelink.util.SlXaException;
import com.brabelia.slutil.UtilTransliterator;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLWarning;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

/**
 * The SequeLink side of a connection: every request goes to the server through the
 * ConnectionContext.
 */
public class SequeLinkImplConnection extends BaseImplConnection {
    /**
     * The owning connection. Its ca supplies properties and the server identity, and open sets its
     * implDmd.
     */
    final SequeLinkConnection con;
    /**
     * Null until open runs. Every method that uses it, getOpenConCtxt included, needs open first.
     */
    ConnectionContext conCtxt;

    /**
     * Collects the server's warnings on the connection's own requests.
     */
    DiagnosticList diag = new DiagnosticList();

    SequeLinkImplConnection(SequeLinkConnection con) {
        this.con = con;
    }

    public void open(BaseConnectionProperties properties, boolean forXA) throws SQLException {
        // Properties go into the connection's shared ConnectAttributes first, so the check below
        // and the new ConnectionContext both see them.
        con.ca.setProperties(properties.getProperties());
        String name = con.ca.getNonNumeric();
        // A non-null name stops open before any ConnectionContext exists. Error 6002 carries the
        // name and its value.
        if (name != null) {
            throw exceptions.getException(6002, new String[] {name, con.ca.getProperty(name)});
        }
        conCtxt = new ConnectionContext(con.ca);
        conCtxt.connect(forXA, diag);
        // Set only after connect succeeds, so createImplDatabaseMetaData returns null for a
        // connection whose open failed.
        con.implDmd = new SequeLinkImplDatabaseMetaData(this);
    }

    public void close() throws SQLException {
        // The context is deactivated, not dropped. Later calls through getOpenConCtxt fail with
        // 6009, while direct conCtxt calls reach the context unchecked.
        conCtxt.deactivate(diag);
    }

    /**
     * The connection context while it is active; 6009 once close has deactivated it.
     */
    ConnectionContext getOpenConCtxt() throws SQLException {
        if (!conCtxt.isActive()) {
            throw exceptions.getException(6009);
        }
        return conCtxt;
    }

    public BaseImplStatement createImplStatement() throws SQLException {
        // Statements are created only on an active context. After close this throws 6009.
        SequeLinkImplStatement implStatement = new SequeLinkImplStatement(getOpenConCtxt(), exceptions);
        implStatement.implCon = this;
        return implStatement;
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
                // Names match ignoring case. Example: the third name gives
                // PID_CLIENT_APPLICATION_NAME + 2, and an unknown name is error 6069.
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
        // Warnings collected in diag since the last clearWarnings.
        return diag.getSQLWarning();
    }

    public void clearWarnings() {
        diag.clear();
    }

    /**
     * Asks the server to unlock the embedding without an OEM id.
     */
    void doUnlock() throws SQLException {
        // Unlike setOemId, this goes to conCtxt without the active check.
        conCtxt.setStringSetting(ConnectionContext.PID_OEM_ID, null, diag);
    }

    void setOemId(String oemId) throws SQLException {
        getOpenConCtxt().setStringSetting(ConnectionContext.PID_OEM_ID, oemId, diag);
    }

    void setApplicationId(String applicationId) throws SQLException {
        getOpenConCtxt().setStringSetting(ConnectionContext.PID_APPLICATION_ID, applicationId, diag);
    }

    //---------------------------------------------------------------------
    // XA, for SequeLinkImplXAResource. Every request carries the connection's reference; the
    // reply's XA return code is read even when the server reports an error, and any code other
    // than XA_OK (or XA_RDONLY from prepare) becomes an SlXaException with that code.
    //---------------------------------------------------------------------

    public void xa_open() throws SQLException {
        CodecXaXainfo codec = conCtxt.getSsp().getCodecXaOpen(conCtxt);
        xaCheck(xaSend(codec), codec.getXaRetCode());
    }

    public void xa_close() throws SQLException {
        CodecXaXainfo codec = conCtxt.getSsp().getCodecXaClose(conCtxt);
        xaCheck(xaSend(codec), codec.getXaRetCode());
    }

    public void xa_start(SlXid xid, int flags) throws SlXaException {
        CodecXaXid codec = conCtxt.getSsp().getCodecXaStart(conCtxt, xid, flags);
        xaCheck(xaSend(codec), codec.getXaRetCode());
    }

    public void xa_end(SlXid xid, int flags) throws SlXaException {
        CodecXaXid codec = conCtxt.getSsp().getCodecXaEnd(conCtxt, xid, flags);
        xaCheck(xaSend(codec), codec.getXaRetCode());
    }

    public int xa_prepare(SlXid xid) throws SlXaException {
        CodecXaXid codec = conCtxt.getSsp().getCodecXaPrepare(conCtxt, xid);
        // This is the only XA call that returns its code, so the caller can tell XA_OK from
        // XA_RDONLY.
        return xaCheck(xaSend(codec), codec.getXaRetCode());
    }

    public void xa_commit(SlXid xid, boolean onePhase) throws SlXaException {
        CodecXaXid codec = conCtxt.getSsp().getCodecXaCommit(conCtxt, xid,
            onePhase ? XAResource.TMONEPHASE : XAResource.TMNOFLAGS);
        xaCheck(xaSend(codec), codec.getXaRetCode());
    }

    public void xa_rollback(SlXid xid) throws SlXaException {
        CodecXaXid codec = conCtxt.getSsp().getCodecXaRollback(conCtxt, xid);
        xaCheck(xaSend(codec), codec.getXaRetCode());
    }

    public void xa_forget(SlXid xid) throws SlXaException {
        CodecXaXid codec = conCtxt.getSsp().getCodecXaForget(conCtxt, xid);
        xaCheck(xaSend(codec), codec.getXaRetCode());
    }

    /**
     * The return code of recover is the number of Xids that follow it.
     */
    public SlXid[] xa_recover(int flags) throws SlXaException {
        CodecXaRecover codec = conCtxt.getSsp().getCodecXaRecover(conCtxt, flags);
        SQLException e = xaSend(codec);
        int rc = codec.getXaRetCode();
        // rc 3 with no error returns three Xids. A negative rc is thrown as is; a send failure
        // with a non-negative rc becomes XAER_RMERR.
        if (e == null && rc >= 0) {
            return codec.getXids();
        }
        throw xaException(e, rc >= 0 ? XAException.XAER_RMERR : rc);
    }

    /**
     * The protocol carries no transaction timeout: the server's own applies.
     */
    public int getXaTransactionTimeout() throws SlXaException {
        return 0;
    }

    public boolean setXATransactionTimeout(int seconds) throws SlXaException {
        // false reports that no timeout was set, since the protocol carries none.
        return false;
    }

    /**
     * Connections to the same server port and server data source share one resource manager.
     */
    public String getRmIdentification() throws SlXaException {
        // Example: server s, port 4003 and data source d give s:4003/d.
        return con.ca.getServerName() + ":" + con.ca.getPortNumberAsInt() + "/" + con.ca.getServerDataSource();
    }

    private SQLException xaSend(CodecChainedPacket codec) {
        try {
            // The error is returned, not thrown, so the caller can still read the codec's XA
            // return code.
            conCtxt.send(codec, diag);
            return null;
        } catch (SQLException e) {
            return e;
        }
    }

    /**
     * Returns the code of a request that succeeded; an error the server reported with a success
     * code is XAER_RMERR.
     */
    private int xaCheck(SQLException e, int rc) throws SlXaException {
        boolean ok = rc == XAResource.XA_OK || rc == XAResource.XA_RDONLY;
        if (e == null && ok) {
            return rc;
        }
        // Example: XA_OK with an SQLException gives XAER_RMERR. Any other failing code is thrown
        // unchanged, with or without an exception.
        throw xaException(e, ok ? XAException.XAER_RMERR : rc);
    }

    private SlXaException xaException(SQLException e, int rc) {
        // The message comes from the server error when there is one, otherwise from error 6104
        // naming the code. The SQLException, possibly null, is chained.
        SlXaException x = new SlXaException(e != null ? e.getMessage()
            : exceptions.getException(6104, new String[] {Integer.toString(rc)}).getMessage(), rc);
        x.setNextException(e);
        return x;
    }

    // LOBs: the calls of SequeLinkImplBlob and SequeLinkImplClob, and the values of LOB columns.

    public Blob createBlob(byte[] locator) throws SQLException {
        // The blob keeps this connection and sends all its requests through it.
        return new BaseBlob(new SequeLinkImplBlob(this, locator), con, exceptions);
    }

    /**
     * The encoding is the column's, sent to the server with each call; ut reads and writes its
     * data.
     */
    public Clob createClob(byte[] locator, String encoding, UtilTransliterator ut) {
        return new BaseClob(new SequeLinkImplClob(this, locator, encoding, ut), con, exceptions);
    }

    /**
     * Reads up to len bytes (characters for a CLOB) from the 0-based position; returns the number
     * of bytes placed in buf.
     */
    int getLobData(SspLob lob, byte[] buf, int off, long pos, int len) throws SQLException {
        CodecGetLobData codec = conCtxt.getSsp().getCodecGetLobData(conCtxt, lob, buf, off, pos, len);
        conCtxt.send(codec, diag);
        // The server's count, which may be below len near the end of the lob. 0 means the end has
        // been read.
        return codec.getLengthRead();
    }

    int setLobData(SspLob lob, byte[] buf, int off, long pos, int len) throws SQLException {
        CodecSetLobData codec = conCtxt.getSsp().getCodecSetLobData(conCtxt, lob, buf, off, pos, len);
        conCtxt.send(codec, diag);
        // The server's count. SequeLinkImplBlob returns it and adds it to a known cached length.
        return codec.getLengthWritten();
    }

    /**
     * The length comes back through lob.setLobLength.
     */
    void getLobLength(SspLob lob) throws SQLException {
        conCtxt.send(conCtxt.getSsp().getCodecGetLobLength(conCtxt, lob), diag);
    }

    /**
     * Returns the 1-based position of pattern from start on, -1 when not found.
     */
    long getLobPosition(SspLob lob, byte[] pattern, long start) throws SQLException {
        CodecGetLobPosition codec = conCtxt.getSsp().getCodecGetLobPosition(conCtxt, lob, pattern, start);
        conCtxt.send(codec, diag);
        return codec.getPosition();
    }

    void lobTruncate(SspLob lob, long length) throws SQLException {
        conCtxt.send(conCtxt.getSsp().getCodecLobTruncate(conCtxt, lob, length), diag);
    }
}
