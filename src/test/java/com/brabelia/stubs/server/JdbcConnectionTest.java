package com.brabelia.stubs.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabelia.jdbc.extensions.ExtConnection;
import com.brabelia.jdbc.extensions.ExtLogControl;
import com.brabelia.jdbc.sequelink.SequeLinkConnection;
import com.brabelia.sequelink.ctxt.conn.ConnectionContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JDBC connection chain against the stand-in server.
 */
class JdbcConnectionTest {

    static SspHandler handler;
    static StandInServer server;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        handler = new SspHandler();
        server = TestServers.start(handler);
        try (Connection c = DriverManager.getConnection(handler.getUrl(), "sa", "")) {
            c.createStatement().execute("CREATE TABLE T(I INT)");
        }
        url = TestServers.url(server);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /** The server's H2 connection of the only open session. */
    static Connection database() {
        assertEquals(1, handler.sessions.size());
        return handler.sessions.values().iterator().next().database;
    }

    static int rows(int i) throws SQLException {
        try (Connection c = DriverManager.getConnection(handler.getUrl(), "sa", "");
                PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM T WHERE I = ?")) {
            ps.setInt(1, i);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void connectListsPropertiesAndChecksThem() throws Exception {
        try (Connection c = DriverManager.getConnection(url)) {
            assertFalse(c.isClosed());
        }
        Driver d = DriverManager.getDriver(url);
        assertNull(d.connect("jdbc:h2:mem:x", new Properties()));
        DriverPropertyInfo[] infos = d.getPropertyInfo(url, new Properties());
        DriverPropertyInfo protocol = Arrays.stream(infos).filter(i -> i.name.equals("networkProtocol")).findFirst().get();
        assertEquals(Arrays.asList("socket", "ssl"), Arrays.asList(protocol.choices));
        assertEquals("alice", Arrays.stream(infos).filter(i -> i.name.equals("user")).findFirst().get().value);

        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url + ";networkProtocol=pigeon"));
        assertEquals("HY024", e.getSQLState());
        e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:sequelink://localhost;user=alice"));
        assertEquals(6001, e.getErrorCode());
        e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "x"));
        assertEquals("28000", e.getSQLState());
    }

    @Test
    void nonNumericAttributeFailsWithoutLeavingASession() throws Exception {
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url + ";allowPrefetch=yes"));
        assertEquals("HY024 6002", e.getSQLState() + " " + e.getErrorCode());
        for (int i = 0; i < 100 && handler.sessions.size() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, handler.sessions.size());
    }

    @Test
    void rollbackDropsAndCommitKeeps() throws Exception {
        try (Connection c = DriverManager.getConnection(url)) {
            c.setAutoCommit(false);
            assertFalse(database().getAutoCommit());
            c.createStatement().execute("INSERT INTO T VALUES (1)");
            c.rollback();
            assertEquals(0, rows(1));
            c.createStatement().execute("INSERT INTO T VALUES (2)");
            c.commit();
            assertEquals(1, rows(2));
        }
    }

    @Test
    void isolationIsSetOnTheServer() throws Exception {
        try (Connection c = DriverManager.getConnection(url)) {
            c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
            c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, database().getTransactionIsolation());
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());
            assertEquals(7393, assertThrows(SQLException.class, () -> c.setTransactionIsolation(3)).getErrorCode());
        }
    }

    @Test
    void savepointsOnSsp8And9() throws Exception {
        try (Connection c = DriverManager.getConnection(url)) {
            c.setAutoCommit(false);
            c.createStatement().execute("INSERT INTO T VALUES (90)");
            Savepoint sp = c.setSavepoint();
            Savepoint named = c.setSavepoint("B");
            c.createStatement().execute("INSERT INTO T VALUES (91)");
            c.rollback(sp);
            c.releaseSavepoint(sp);
            assertEquals("3B001", assertThrows(SQLException.class, () -> c.rollback(sp)).getSQLState());
            assertThrows(SQLException.class, sp::getSavepointName);
            assertEquals("B", named.getSavepointName());
            c.commit();
            assertEquals(1, rows(90));
            assertEquals(0, rows(91));
        }
    }

    @Test
    void savepointsOnSsp7AreNotSupported() throws Exception {
        handler.setSspVersion(7);
        try (Connection c = DriverManager.getConnection(url)) {
            SQLException e = assertThrows(SQLException.class, c::setSavepoint);
            assertEquals("HYC00 7391", e.getSQLState() + " " + e.getErrorCode());
            c.commit();
        } finally {
            handler.setSspVersion(9);
        }
    }

    @Test
    void clientInfoAndLogging() throws Exception {
        try (Connection c = DriverManager.getConnection(url)) {
            ExtConnection ext = (ExtConnection) c;
            ext.setClientApplicationName("app");
            assertEquals("app", c.getClientInfo("ApplicationName"));

            StringWriter log = new StringWriter();
            DriverManager.setLogWriter(new PrintWriter(log, true));
            try {
                ((ExtLogControl) c).setEnableLogging(true);
                c.commit();
                ((ExtLogControl) c).setEnableLogging(false);
                c.rollback();
            } finally {
                DriverManager.setLogWriter(null);
            }
            assertTrue(log.toString().contains(" commit"), log.toString());
            assertFalse(log.toString().contains(" rollback"), log.toString());
        }
    }

    @Test
    void applicationIdReachesTheServerAndOemIdsAreRefused() throws Exception {
        try (SequeLinkConnection c = (SequeLinkConnection) DriverManager.getConnection(url)) {
            c.setApplicationId("id-42");
            SspSession session = handler.sessions.values().iterator().next();
            assertEquals("id-42", ConnectionCalls.getSetting(session, ConnectionContext.PID_APPLICATION_ID));
            assertEquals("28000", assertThrows(SQLException.class, () -> c.setOemId("any")).getSQLState());
            assertFalse(c.unlock("other"));
        }
    }

    @Test
    void closedConnectionRefusesWork() throws Exception {
        SequeLinkConnection c = (SequeLinkConnection) DriverManager.getConnection(url);
        Statement s = c.createStatement();
        ResultSet rs = s.executeQuery("select 1");
        DatabaseMetaData md = c.getMetaData();
        c.close();
        assertTrue(c.isClosed());
        assertTrue(s.isClosed() && rs.isClosed());
        assertEquals(6009, assertThrows(SQLException.class, () -> s.executeQuery("select 1")).getErrorCode());
        assertEquals(6009, assertThrows(SQLException.class, rs::next).getErrorCode());
        assertEquals(6009, assertThrows(SQLException.class, () -> md.getTables(null, null, "%", null)).getErrorCode());
        assertEquals(6009, assertThrows(SQLException.class, md::supportsTransactions).getErrorCode());
        assertEquals(6009, assertThrows(SQLException.class, () -> c.setApplicationId("id")).getErrorCode());
        assertEquals("08003", assertThrows(SQLException.class, c::commit).getSQLState());
        assertEquals("08003", assertThrows(SQLException.class, c::getMetaData).getSQLState());
        // the server drops the session when it has read the logoff, after the client returns
        for (int i = 0; i < 100 && handler.sessions.size() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, handler.sessions.size());
    }
}
