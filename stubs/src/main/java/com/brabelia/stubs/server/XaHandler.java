// Part of the stand-in SequeLink server (replaces a SequeLink server's XA support).
package com.brabelia.stubs.server;

import com.brabelia.sequelink.ssp.SlXid;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.h2.jdbcx.JdbcDataSource;

/**
 * The XA calls of the stand-in server: a session that logs on for XA (48) works on a connection of
 * H2's own XADataSource, and the XA requests 21-29 are handed to that connection's XAResource. A
 * branch is ended, prepared and completed by the H2 resource that started it, whichever session of
 * this server asks, and an Xid no session started answers XAER_NOTA; recover lists what H2 holds
 * prepared. The reply carries the XA return code in the part that goes back in any case.
 */
class XaHandler {

    private final SspHandler handler;
    // The session that started each branch not yet completed, over the sessions of the server.
    private final Map<Xid, Session> branches = new ConcurrentHashMap<>();

    XaHandler(SspHandler handler) {
        this.handler = handler;
        for (int sspCall = 21; sspCall <= 29; sspCall++) {
            handler.handle(sspCall, this::serve);
        }
    }

    /** The XA state of one session: its H2 XA connection and the recover scan in progress. */
    static class Session {
        final XAConnection xaConnection;
        final XAResource resource;
        Xid[] scan;
        int scanPosition;
        boolean closed;

        Session(XAConnection xaConnection) throws SQLException {
            this.xaConnection = xaConnection;
            resource = xaConnection.getXAResource();
        }

        /** The session ended: its branches end with its H2 connection. */
        void close() throws SQLException {
            closed = true;
            xaConnection.close();
        }
    }

    /**
     * Logon for XA: the session's H2 connection is replaced by one of H2's XADataSource for the
     * same user.
     */
    void logon(SspSession session) throws SQLException {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(handler.url);
        XAConnection xaConnection = dataSource.getXAConnection(session.user, session.password);
        session.close();
        session.xa = new Session(xaConnection);
        session.database = xaConnection.getConnection();
    }

    /**
     * Open and close (21, 22) have an empty resource name and xa_info: the H2 connection lives as
     * long as the session. The others carry an Xid, or for recover (28) the most Xids to return.
     */
    private void serve(SspCall call) throws Exception {
        call.readRef();
        Session xa = call.session.xa;
        if (xa == null) {
            throw new SQLException("The session did not log on for XA", "HY000");
        }
        int rc = XAResource.XA_OK;
        if (call.sspCall == 21 || call.sspCall == 22) {
            call.minus.writeSSPInt32(rc);
            return;
        }
        if (call.sspCall == 28) {
            int max = call.in.readSSPInt32();
            call.in.readSSPInt32();
            recover(xa, max, call.in.readSSPInt32(), call);
            return;
        }
        Xid xid = new Branch(call.in.readXid());
        call.in.readSSPInt32();
        int flags = call.in.readSSPInt32();
        try {
            switch (call.sspCall) {
            case 23:
                xa.resource.start(xid, flags);
                branches.putIfAbsent(xid, xa);
                break;
            case 27:
                holder(xid).end(xid, flags);
                break;
            case 24:
                rc = holder(xid).prepare(xid);
                break;
            case 25:
                holder(xid).commit(xid, (flags & XAResource.TMONEPHASE) != 0);
                branches.remove(xid);
                break;
            case 26:
                holder(xid).rollback(xid);
                branches.remove(xid);
                break;
            default:
                holder(xid).forget(xid);
                branches.remove(xid);
            }
        } catch (XAException e) {
            rc = code(e);
        }
        call.minus.writeSSPInt32(rc);
    }

    /**
     * A scan starts with TMSTARTRSCAN, which asks H2 for its prepared branches; each call returns
     * at most max of them, the next goes on where the last stopped.
     */
    private static void recover(Session xa, int max, int flags, SspCall call) throws Exception {
        try {
            if ((flags & XAResource.TMSTARTRSCAN) != 0) {
                xa.scan = xa.resource.recover(flags);
                xa.scanPosition = 0;
            }
        } catch (XAException e) {
            call.minus.writeSSPInt32(code(e));
            return;
        }
        if (xa.scan == null) {
            call.minus.writeSSPInt32(XAException.XAER_PROTO);
            return;
        }
        int n = Math.min(max, xa.scan.length - xa.scanPosition);
        call.minus.writeSSPInt32(n);
        for (int i = 0; i < n; i++) {
            Xid x = xa.scan[xa.scanPosition++];
            call.minus.writeXid(new SlXid(x.getFormatId(), x.getGlobalTransactionId(), x.getBranchQualifier()));
        }
        if ((flags & XAResource.TMENDRSCAN) != 0) {
            xa.scan = null;
        }
    }

    private XAResource holder(Xid xid) throws XAException {
        Session holder = branches.get(xid);
        if (holder == null || holder.closed) {
            branches.remove(xid);
            throw new XAException(XAException.XAER_NOTA);
        }
        return holder.resource;
    }

    /** H2 reports its own SQL errors with code 0. */
    private static int code(XAException e) {
        return e.errorCode != 0 ? e.errorCode : XAException.XAER_RMERR;
    }

    /** A branch id compared by value, as H2 needs for end. */
    private static final class Branch implements Xid {
        private final Xid xid;

        Branch(Xid xid) {
            this.xid = xid;
        }

        public int getFormatId() {
            return xid.getFormatId();
        }

        public byte[] getGlobalTransactionId() {
            return xid.getGlobalTransactionId();
        }

        public byte[] getBranchQualifier() {
            return xid.getBranchQualifier();
        }

        public boolean equals(Object o) {
            return o instanceof Xid && ((Xid) o).getFormatId() == getFormatId()
                && Arrays.equals(((Xid) o).getGlobalTransactionId(), getGlobalTransactionId())
                && Arrays.equals(((Xid) o).getBranchQualifier(), getBranchQualifier());
        }

        public int hashCode() {
            return Arrays.hashCode(getGlobalTransactionId()) ^ Arrays.hashCode(getBranchQualifier());
        }
    }
}
