// Part of the stand-in SequeLink server (replaces a SequeLink server's session calls).
package com.brabelia.stubs.server;

import com.brabelia.sequelink.auth.AttribListToken;
import com.brabelia.sequelink.auth.HostUIDProvider;
import com.brabelia.sequelink.ctxt.conn.ConnectionContext;
import com.brabelia.sequelink.ssp.AttribList;
import com.brabelia.slutil.UtilTransliterator;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The calls of a session as a whole: authentication, logon and logoff, describe templates,
 * settings, commit and rollback, and administration.
 */
class SessionCalls {

    /** Admin sub-verbs: the sessions this server holds, and the server's own description. */
    static final int ADMIN_SESSIONS = 1;
    static final int ADMIN_SERVER = 2;

    /** The size of the LOB locators this server hands out. */
    static final int LOB_LOCATOR_SIZE = 16;

    private final SspHandler handler;

    SessionCalls(SspHandler handler) {
        this.handler = handler;
    }

    void register() {
        handler.handle(37, this::authenticate);
        handler.handle(12, this::logon);
        handler.handle(48, this::logon);
        handler.handle(13, this::logoff);
        handler.handle(6, this::defineDescribe);
        handler.handle(41, this::defineDescribe);
        handler.handle(19, this::settings);
        handler.handle(5, call -> call.session.database.commit());
        handler.handle(20, call -> call.session.database.rollback());
        handler.handle(31, this::admin);
    }

    /**
     * OSLogon mechanisms carry user and password in their token, Anonymous uses the server's
     * account; H2 accepts or refuses the login. The status goes back either way.
     */
    private void authenticate(SspCall call) throws Exception {
        String mechanism = call.in.readSSPString();
        call.in.readSSPInt32();
        try {
            if (mechanism.startsWith("OSLogon")) {
                AttribListToken token = new AttribListToken();
                token.unstreamToken(call.in);
                Properties p = token.getProperties();
                String user = p.getProperty(HostUIDProvider.UID, p.getProperty(HostUIDProvider.HUID));
                login(call.session, user, p.getProperty(HostUIDProvider.PWD, p.getProperty(HostUIDProvider.HPWD)));
                String newPassword = p.getProperty(HostUIDProvider.NEWPWD);
                if (newPassword != null) {
                    // the user name is the one H2 logged in, quoted; the password is a parameter
                    String name = call.session.database.getMetaData().getUserName().replace("\"", "\"\"");
                    try (PreparedStatement ps = call.session.database.prepareStatement(
                            "ALTER USER \"" + name + "\" SET PASSWORD ?")) {
                        ps.setString(1, newPassword);
                        ps.execute();
                    }
                }
                AttribListToken answer = new AttribListToken();
                answer.setVersion(HostUIDProvider.VERSION);
                // 6: the acceptor has completed the exchange
                answer.setAcceptorState(6);
                answer.setProperties(new Properties());
                answer.streamToken(call.plus);
            } else if ("Anonymous".equalsIgnoreCase(mechanism) && handler.anonymousUser != null) {
                login(call.session, handler.anonymousUser, handler.anonymousPassword);
            } else {
                throw new SQLException("Authentication mechanism " + mechanism + " is not allowed", "28000");
            }
        } catch (SQLException e) {
            call.minus.writeSSPInt32(1);
            throw e;
        }
        call.minus.writeSSPInt32(0);
    }

    private void login(SspSession session, String user, String password) throws SQLException {
        java.sql.Connection database = DriverManager.getConnection(handler.url, user, password);
        session.close();
        session.database = database;
        session.user = user;
        session.password = password;
    }

    /**
     * Logon (12) and logon for XA (48, SSP 8 and 9): a database user in the attributes logs in
     * again as that user. The reply is the new connection reference, for XA the return code, and
     * with SSP 9 the character set of the session's strings, written in ASCII.
     */
    private void logon(SspCall call) throws Exception {
        AttribList attributes = new AttribList();
        attributes.decode(call.in);
        boolean xa = call.sspCall == 48;
        if (xa && call.session.sspVersion < 8) {
            throw new SQLException("XA logon needs SSP 8 or later", "HYC00");
        }
        String dbUser = attributes.getStringValue(ConnectionContext.LOGON_DBUSER);
        if (dbUser != null) {
            String dbPassword = attributes.getStringValue(ConnectionContext.LOGON_DBPASSWORD);
            login(call.session, dbUser, dbPassword == null ? "" : dbPassword);
        }
        if (call.session.database == null) {
            throw new SQLException("The session is not authenticated", "28000");
        }
        if (xa) {
            handler.xa.logon(call.session);
        }
        call.plus.writeSSPRefNum(call.session.open(attributes));
        if (xa) {
            call.plus.writeSSPInt32(0);
        }
        if (call.session.sspVersion >= 9) {
            call.plus.setTransliterator(UtilTransliterator.GetNewTransliterator("ASCII"));
            call.plus.writeSSPString(handler.encoding);
            call.session.transliterator = UtilTransliterator.GetNewTransliterator(handler.encoding);
        }
    }

    private void logoff(SspCall call) throws Exception {
        call.session.contexts.remove(call.readRef());
        call.session.close();
    }

    /** Keeps the describe template: rows of {id, type, length}. */
    private void defineDescribe(SspCall call) throws Exception {
        call.readRef();
        int[][] template = new int[call.in.readSSPInt32()][];
        for (int i = 0; i < template.length; i++) {
            template[i] = new int[] { call.in.readSSPInt32(), call.in.readSSPEnum(), call.in.readSSPInt32() };
        }
        if (call.sspCall == 6) {
            call.session.cursorTemplate = template;
        } else {
            call.session.paramTemplate = template;
        }
    }

    /**
     * Settings (19): mode 1 sets, 2 gets, 3 sets and then gets. Values are of type 3 (integer),
     * 4 (string) or 5 (binary).
     */
    private void settings(SspCall call) throws Exception {
        int ref = call.readRef();
        call.in.readSSPEnum();
        int mode = call.in.readSSPEnum();
        int count = call.in.readSSPInt32();
        int[] ids = new int[count];
        int[] types = new int[count];
        Object[] values = new Object[count];
        for (int i = 0; i < count; i++) {
            ids[i] = call.in.readSSPFullInt32();
            types[i] = call.in.readSSPEnum();
            if (mode != 2) {
                values[i] = types[i] == 3 ? (Object) call.in.readSSPFullInt32()
                    : types[i] == 4 ? call.in.readSSPString() : call.in.readSSPBinaryType();
            }
        }
        if (mode != 2) {
            for (int i = 0; i < count; i++) {
                setSetting(call.session, ref, ids[i], values[i]);
            }
        }
        if (mode != 1) {
            call.plus.writeSSPFullInt32(count);
            for (int i = 0; i < count; i++) {
                Object value = getSetting(call.session, ref, ids[i]);
                if (types[i] == 3) {
                    call.plus.writeSSPFullInt32((Integer) value);
                } else if (types[i] == 4) {
                    call.plus.writeSSPString((String) value);
                } else {
                    call.plus.writeSSPBinaryType((byte[]) value);
                }
            }
        }
    }

    private void setSetting(SspSession session, int ref, int id, Object value) throws Exception {
        if (ConnectionCalls.isSetting(id)) {
            ConnectionCalls.setSetting(session, id, (byte[]) value);
            return;
        }
        switch (id) {
            case ConnectionContext.PID_AUTOCOMMIT:
                session.database.setAutoCommit((Integer) value != 0);
                break;
            case ConnectionContext.PID_TXN_ISOLATION:
                // the native levels 0, 1, 2, 4 and 8 are those of java.sql.Connection
                session.database.setTransactionIsolation((Integer) value);
                break;
            default:
                session.settings.put(ref + ":" + id, value);
        }
    }

    private Object getSetting(SspSession session, int ref, int id) throws SQLException {
        DatabaseMetaData meta = session.database.getMetaData();
        if (ConnectionCalls.isSetting(id)) {
            return ConnectionCalls.getSetting(session, id);
        }
        switch (id) {
            case ConnectionContext.PID_AUTOCOMMIT:
                return session.database.getAutoCommit() ? 1 : 0;
            case ConnectionContext.PID_TXN_ISOLATION:
                return session.database.getTransactionIsolation();
            case ConnectionContext.PID_DBMS_NAME:
                return meta.getDatabaseProductName();
            case ConnectionContext.PID_DBMS_VERSION:
                return meta.getDatabaseProductVersion();
            case ConnectionContext.PID_USER_NAME:
                return meta.getUserName();
            case ConnectionContext.PID_LOB_OPTIONS:
                // SSP 8 reads LOBs; SSP 9 also writes and truncates them
                return session.sspVersion >= 9 ? 5 : session.sspVersion == 8 ? 1 : 0;
            case ConnectionContext.PID_LOB_LOCATOR_SIZE:
                return LOB_LOCATOR_SIZE;
        }
        if (MetaDataCalls.isFact(id)) {
            return MetaDataCalls.getFact(meta, id);
        }
        Object value = session.settings.get(ref + ":" + id);
        if (value == null) {
            throw new SQLException("Unknown setting " + id, "HY092");
        }
        return value;
    }

    /**
     * Admin (31), answered in the part that goes back on error too: per sub-verb a return code,
     * entity instances and attributes. An unknown sub-verb gets return code 1.
     */
    private void admin(SspCall call) throws Exception {
        int count = call.in.readSSPUInt32();
        call.minus.writeSSPUInt32(0);
        call.minus.writeSSPUInt32(count);
        for (int i = 0; i < count; i++) {
            int id = call.in.readSSPInt32();
            int entityType = call.in.readSSPUInt32();
            new AttribList().decode(call.in);
            new AttribList().decode(call.in);
            AttribList attributes = new AttribList();
            if (id == ADMIN_SESSIONS) {
                List<SspSession> sessions = new ArrayList<>(handler.sessions.values());
                call.minus.writeSSPUInt32(0);
                call.minus.writeSSPFullInt32(sessions.size());
                int n = 0;
                for (SspSession session : sessions) {
                    AttribList key = new AttribList();
                    key.addInteger(1, ++n);
                    call.minus.writeSSPInt32(entityType);
                    key.encode(call.minus);
                    if (session.user != null) {
                        attributes.addString(2, session.user);
                    }
                }
                attributes.addInteger(1, n);
            } else if (id == ADMIN_SERVER) {
                call.minus.writeSSPUInt32(0);
                call.minus.writeSSPFullInt32(0);
                attributes.addInteger(1, handler.sspVersion);
                attributes.addInteger(2, handler.serverVersion);
                attributes.addString(3, call.session.database == null ? "" : call.session.database.getMetaData().getDatabaseProductVersion());
            } else {
                call.minus.writeSSPUInt32(1);
                call.minus.writeSSPFullInt32(0);
            }
            attributes.encode(call.minus);
        }
    }
}
