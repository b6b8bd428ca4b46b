// Part of the stand-in SequeLink server (replaces a SequeLink server's connection calls).
package com.brabelia.stubs.server;

import com.brabelia.sequelink.ctxt.conn.ConnectionContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * The calls and settings of a connection beyond logon: savepoints (38 set, 39 roll back to,
 * 40 release) on the session's H2 connection, the client info and application id kept as
 * variables of the H2 session, and the OEM id, which this server refuses as a licence server does
 * when the embedding is not licensed.
 */
class ConnectionCalls {

    private final SspHandler handler;

    ConnectionCalls(SspHandler handler) {
        this.handler = handler;
    }

    void register() {
        handler.handle(38, call -> savepoint(call, 38));
        handler.handle(39, call -> savepoint(call, 39));
        handler.handle(40, call -> savepoint(call, 40));
    }

    private static void savepoint(SspCall call, int op) throws Exception {
        call.readRef();
        String name = call.in.readSSPString();
        SspSession session = call.session;
        if (op == 38) {
            session.savepoints.put(name, session.database.setSavepoint(name));
            return;
        }
        Savepoint savepoint = op == 39 ? session.savepoints.get(name) : session.savepoints.remove(name);
        if (savepoint == null) {
            throw new SQLException("Savepoint " + name + " does not exist", "3B001");
        }
        if (op == 39) {
            session.database.rollback(savepoint);
        } else {
            session.database.releaseSavepoint(savepoint);
        }
    }

    /** Whether the setting is one of this class. */
    static boolean isSetting(int id) {
        return id >= ConnectionContext.PID_CLIENT_APPLICATION_NAME && id <= ConnectionContext.PID_CLIENT_ACCOUNTING_INFO
            || id == ConnectionContext.PID_APPLICATION_ID || id == ConnectionContext.PID_OEM_ID;
    }

    /** Sets a string setting sent as bytes in the session's character set. */
    static void setSetting(SspSession session, int id, byte[] value) throws Exception {
        if (id == ConnectionContext.PID_OEM_ID) {
            throw new SQLException("The OEM id is not valid for this server", "28000");
        }
        try (PreparedStatement ps = session.database.prepareStatement("SET @SL_SETTING_" + id + " = ?")) {
            ps.setString(1, session.transliterator.decode(value, 0, value.length));
            ps.execute();
        }
    }

    /** A string setting; the empty string when it was never set. */
    static String getSetting(SspSession session, int id) throws SQLException {
        try (PreparedStatement ps = session.database.prepareStatement("SELECT @SL_SETTING_" + id);
                ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getString(1) == null ? "" : rs.getString(1);
        }
    }
}
