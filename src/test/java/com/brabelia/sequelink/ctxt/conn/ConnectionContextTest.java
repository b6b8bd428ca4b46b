/*
 * Exercises the connection context against a local server that answers the wire protocol from an
 * in-memory database. The tests cover logon and logoff, a rejected password, a changed password,
 * anonymous logon, protocol choice by server version, traffic encryption, XA logon and batched
 * admin requests, plus one low-level read from the protocol input stream. Before each test a fresh
 * handler is made and a database user is created over plain JDBC. Each test opens the server in
 * try-with-resources and deactivates the contexts it logged on with before the server closes.
 */
package com.brabelia.sequelink.ctxt.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabelia.sequelink.admin.AdminSubVerb;
import com.brabelia.sequelink.jdbc.ConnectAttributes;
import com.brabelia.sequelink.net.NetCrypto;
import com.brabelia.sequelink.ssp.CodecAdmin;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspStreamFactory;
import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.stubs.server.SspHandler;
import com.brabelia.stubs.server.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HexFormat;
import java.util.Properties;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConnectionContextTest {

    /**
     * One dummy diagnostic list is shared by every call in the class; the tests check outcomes
     * through return values and thrown SQLExceptions, not through this list.
     */
    private final DiagnosticList diag = DiagnosticList.GetADummyList();
    private SspHandler handler;

    @BeforeEach
    void database() throws Exception {
        // A new handler per test, so the anonymous user, protocol version and encryption that
        // tests set through its setters are set on this instance only.
        handler = new SspHandler();
        // Connects as the administrator with an empty password through the handler's JDBC URL to
        // create the user the tests log on as; the user name PID later reports this name in upper
        // case even though the tests log on in lower case.
        try (java.sql.Connection c = DriverManager.getConnection(handler.getUrl(), "sa", "")) {
            c.createStatement().execute("CREATE USER ALICE PASSWORD 's3cretPW'");
        }
    }

    /**
     * Points the attributes at the port the server bound; user and password may be null, which is
     * how the anonymous logon is requested.
     */
    private static ConnectAttributes attributes(StandInServer server, String user, String password) {
        ConnectAttributes a = new ConnectAttributes();
        a.setServerName("localhost");
        a.setPortNumber(server.getPort());
        a.setUser(user);
        a.setPassword(password);
        return a;
    }

    /**
     * Creates a context and logs on in one step; xa selects an XA logon, and a refused logon
     * reaches the caller as the thrown SQLException.
     */
    private ConnectionContext connect(StandInServer server, String user, String password, boolean xa) throws SQLException {
        ConnectionContext ctx = new ConnectionContext(attributes(server, user, password));
        ctx.connect(xa, diag);
        return ctx;
    }

    @Test
    void logonReadsSettingsAndCloses() throws Exception {
        try (StandInServer server = new StandInServer("socket", 0, new Properties(), handler)) {
            ConnectionContext ctx = connect(server, "alice", "s3cretPW", false);
            assertTrue(ctx.isActive());
            assertEquals("H2", ctx.getPidList().getPidString(ConnectionContext.PID_DBMS_NAME, diag));
            assertEquals("ALICE", ctx.getPidList().getPidString(ConnectionContext.PID_USER_NAME, diag));
            // 8 is the JDBC serializable level, and the value set is read back unchanged.
            ctx.setTxnIsolation(8, diag);
            assertEquals(8, ctx.getTxnIsolation(diag));
            // An unknown PID number fails with SQLSTATE HY092 instead of yielding a default value.
            SQLException unknown = assertThrows(SQLException.class, () -> ctx.getPidList().getPidInt(4711, diag));
            assertEquals("HY092", unknown.getSQLState());
            ctx.deactivate(diag);
            assertFalse(ctx.isActive());

            // A wrong password fails with SQLSTATE 28000, the same number as the vendor code, and
            // a message carrying the driver's bracketed prefixes.
            SQLException e = assertThrows(SQLException.class, () -> connect(server, "alice", "wrong", false));
            assertEquals("28000", e.getSQLState());
            assertEquals(28000, e.getErrorCode());
            assertTrue(e.getMessage().startsWith("[BrabeLia][SequeLink JDBC Driver][SequeLink Server]Wrong user name or password"),
                e.getMessage());

            // A new password on the attributes is applied during logon; afterwards the old
            // password is refused and only the new one works.
            ConnectAttributes a = attributes(server, "alice", "s3cretPW");
            a.setNewPassword("n3wPW");
            ConnectionContext changed = new ConnectionContext(a);
            changed.connect(false, diag);
            changed.deactivate(diag);
            assertThrows(SQLException.class, () -> connect(server, "alice", "s3cretPW", false));
            connect(server, "alice", "n3wPW", false).deactivate(diag);
        }
    }

    @Test
    void anonymousWhereAllowed() throws Exception {
        try (StandInServer server = new StandInServer("socket", 0, new Properties(), handler)) {
            // Without credentials the logon is refused until the handler has an anonymous user,
            // whose name then becomes the session's user name.
            assertEquals("28000", assertThrows(SQLException.class, () -> connect(server, null, null, false)).getSQLState());
            handler.setAnonymousUser("alice", "s3cretPW");
            ConnectionContext ctx = connect(server, null, null, false);
            assertEquals("ALICE", ctx.getPidList().getPidString(ConnectionContext.PID_USER_NAME, diag));
            ctx.deactivate(diag);
        }
    }

    @Test
    void serverVersionSelectsSsp() throws Exception {
        try (StandInServer server = new StandInServer("socket", 0, new Properties(), handler)) {
            // Versions 7 to 9 each select the protocol class named after the version; for example,
            // version 8 gives Ssp8, describe-param support and LOB level 1, while version 7 gives
            // neither.
            for (int version = 7; version <= 9; version++) {
                handler.setSspVersion(version);
                ConnectionContext ctx = connect(server, "alice", "s3cretPW", false);
                assertEquals("com.brabelia.sequelink.ssp.Ssp" + version, ctx.getSsp().getClass().getName());
                assertEquals(version >= 8, ctx.supportsDescribeParam());
                assertEquals(version == 9 ? 5 : version == 8 ? 1 : 0, ctx.supportsLobs(diag));
                ctx.deactivate(diag);
            }
        }
    }

    /** Logs on with the traffic log on; returns the log as hex without whitespace. */
    private String loggedLogon(StandInServer server) throws Exception {
        // The traffic log goes to a temp file named through the sequeLinkLogFile property;
        // removing whitespace lets callers search for a hex run that the log splits across lines.
        File log = File.createTempFile("slx", ".log");
        ConnectAttributes a = attributes(server, "alice", "s3cretPW");
        a.setProperty("sequeLinkLogFile", log.getPath());
        ConnectionContext ctx = new ConnectionContext(a);
        ctx.connect(false, diag);
        assertEquals("ALICE", ctx.getPidList().getPidString(ConnectionContext.PID_USER_NAME, diag));
        ctx.deactivate(diag);
        String text = new String(Files.readAllBytes(log.toPath())).replaceAll("\\s", "");
        log.delete();
        return text;
    }

    @Test
    void encryptedSession() throws Exception {
        // The password in upper-case hex, the form it takes in the log when sent in the clear;
        // once the handler turns DES on, the logged bytes no longer contain it.
        String password = HexFormat.of().withUpperCase().formatHex("s3cretPW".getBytes());
        try (StandInServer server = new StandInServer("socket", 0, new Properties(), handler)) {
            assertTrue(loggedLogon(server).contains(password));
            handler.setEncryption(NetCrypto.DES);
            assertFalse(loggedLogon(server).contains(password));
        }
    }

    @Test
    void xaLogonOnSsp8And9() throws Exception {
        try (StandInServer server = new StandInServer("socket", 0, new Properties(), handler)) {
            handler.setSspVersion(7);
            // Version 7 refuses an XA logon with vendor code 7391, while versions 8 and 9 accept
            // it and hand out a nonzero session reference.
            assertEquals(7391, assertThrows(SQLException.class, () -> connect(server, "alice", "s3cretPW", true)).getErrorCode());
            for (int version = 8; version <= 9; version++) {
                handler.setSspVersion(version);
                ConnectionContext ctx = connect(server, "alice", "s3cretPW", true);
                assertTrue(ctx.isActive());
                assertNotEquals(0, ctx.getSesRef());
                ctx.deactivate(diag);
            }
        }
    }

    @Test
    void adminAnswersFromServerState() throws Exception {
        try (StandInServer server = new StandInServer("socket", 0, new Properties(), handler)) {
            // Two sessions are open when the admin request runs, which matches the count of 2 in
            // attribute 1 and the two strings in attribute 2.
            ConnectionContext first = connect(server, "alice", "s3cretPW", false);
            ConnectionContext ctx = connect(server, "sa", "", false);
            AdminSubVerb sessions = new AdminSubVerb(1, 1, null, null);
            AdminSubVerb unknown = new AdminSubVerb(99, 1, null, null);
            UnSyncVector verbs = new UnSyncVector();
            verbs.addElement(sessions);
            verbs.addElement(unknown);
            // Both subverbs travel in one codec and one send, and each gets its own return code,
            // so the unknown number 99 fails without failing the known subverb.
            CodecAdmin codec = ctx.getSsp().getCodecAdmin(ctx, verbs);
            ctx.send(codec, diag);
            assertEquals(0, sessions.getReturnCode());
            assertEquals(2, sessions.getAttributes().getIntegerValue(1));
            assertEquals(2, sessions.getAttributes().getStringValues(2).length);
            assertNotEquals(0, unknown.getReturnCode());
            first.deactivate(diag);
            ctx.deactivate(diag);
        }
    }

    @Test
    void shortIntegersAndEndOfReply() throws Exception {
        // Reads integers of different widths from a fixed byte sequence; after the three reads too
        // few bytes remain for a full 32-bit integer, so that read ends in EOFException instead of
        // returning a partial value.
        SspInputStream in = SspStreamFactory.GetInputStream();
        in.setInputStream(new ByteArrayInputStream(new byte[] { (byte) 0x80, 0, 0, 1, 0, (byte) 0x85, 0x7f }));
        assertEquals(256, in.readSSPInt32());
        assertEquals(-123, in.readSSPEnum());
        assertEquals(127, in.readSSPRefNum());
        assertThrows(EOFException.class, in::readSSPFullInt32);
    }
}
