/*
 * Tests the data source's plain, pooled and XA connections against a fresh StandInServer for each
 * test, whose table T is created through a DriverManager admin connection. Data-source connections
 * log in as alice, while rows() counts T as sa over its own connection, so a count shows only
 * committed rows. The tests cover close and error events from a pooled connection, statements that
 * return the handle, rebuilding the data source from its Reference, two-phase, one-phase and
 * rolled-back XA work, recovery, forget, unknown Xids, resource-manager identity, and the spy log.
 */
package com.brabelia.jdbcx.sequelink;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabelia.stubs.server.SspHandler;
import com.brabelia.stubs.server.StandInServer;
import com.brabelia.stubs.server.TestServers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SequeLinkDataSourceTest {

    /**
     * The record component names match the Xid getters, so the generated accessors implement the
     * interface.
     */
    record TestXid(int getFormatId, byte[] getGlobalTransactionId, byte[] getBranchQualifier) implements Xid {
        TestXid(int n) {
            // Format id 7, global id {1, n}, branch {2}. Only n differs, which keeps each Xid
            // distinct. TestXid(9) is never started.
            this(7, new byte[] {1, (byte) n}, new byte[] {2});
        }
    }

    /**
     * Replaced before each test and closed after it, so XA state and table T never carry over
     * between tests.
     */
    private SspHandler handler;
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        handler = new SspHandler();
        server = TestServers.start(handler);
        try (Connection c = admin()) {
            c.createStatement().execute("CREATE TABLE T(A INT)");
        }
    }

    @AfterEach
    void stop() throws Exception {
        server.close();
    }

    private Connection admin() throws SQLException {
        // The admin login (sa, empty password) goes through DriverManager, not the data source
        // under test.
        return DriverManager.getConnection(handler.getUrl(), "sa", "");
    }

    private int rows() throws SQLException {
        try (Connection c = admin(); ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM T")) {
            // COUNT(*) always returns one row, so next() needs no check.
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * The server is a parameter so that recoverForgetUnknownXidAndSameRM can point a data source
     * at a second server.
     */
    private SequeLinkDataSource dataSource(StandInServer server) {
        SequeLinkDataSource ds = new SequeLinkDataSource();
        ds.setServerName("localhost");
        ds.setPortNumber(server.getPort());
        ds.setUser("alice");
        ds.setPassword("pw");
        ds.setApplicationName("dstest");
        return ds;
    }

    @Test
    void connectionAndPooledConnection() throws Exception {
        try (Connection c = dataSource(server).getConnection()) {
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());
        }
        PooledConnection pc = dataSource(server).getPooledConnection();
        List<ConnectionEvent> closed = new ArrayList<>();
        pc.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) {
                closed.add(event);
            }

            public void connectionErrorOccurred(ConnectionEvent event) {
            }
        });
        // Closing the handle sends exactly one connectionClosed event, whose source is pc, and
        // makes the handle refuse further calls.
        Connection h = pc.getConnection();
        h.getTransactionIsolation();
        h.close();
        assertEquals(1, closed.size());
        assertTrue(closed.get(0).getSource() == pc);
        assertTrue(h.isClosed());
        assertThrows(SQLException.class, h::getAutoCommit);
        // the driver connection stays open for the next handle
        pc.getConnection().getTransactionIsolation();
        // Once the pooled connection is closed, it hands out no more handles.
        pc.close();
        assertThrows(SQLException.class, pc::getConnection);
    }

    @Test
    void statementsAnswerForTheHandleAndTellThePoolOfALoss() throws Exception {
        PooledConnection pc = dataSource(server).getPooledConnection();
        List<ConnectionEvent> errors = new ArrayList<>();
        pc.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) {
            }

            public void connectionErrorOccurred(ConnectionEvent event) {
                errors.add(event);
            }
        });
        Connection h = pc.getConnection();
        // Statements, calls and metadata all return the handle, not the connection underneath it.
        assertSame(h, h.prepareStatement("SELECT 1").getConnection());
        assertSame(h, h.prepareCall("{? = call abs(?)}").getConnection());
        assertSame(h, h.getMetaData().getConnection());
        Statement s = h.createStatement();
        assertSame(h, s.getConnection());
        // With the server gone, the next execute fails with 08S01. The same exception object
        // reaches the errorOccurred listener exactly once.
        server.close();
        SQLException lost = assertThrows(SQLException.class, () -> s.executeQuery("SELECT CURRENT_USER"));
        assertEquals("08S01", lost.getSQLState());
        assertEquals(1, errors.size());
        assertSame(lost, errors.get(0).getSQLException());
    }

    @Test
    void referenceGivesAnEqualDataSourceThatConnects() throws Exception {
        // The reference names the factory, and the factory rebuilds a data source with the same
        // port, user and application name. Connecting shows that it can also log in.
        Reference ref = dataSource(server).getReference();
        assertEquals(SequeLinkDataSourceFactory.class.getName(), ref.getFactoryClassName());
        SequeLinkDataSource ds = (SequeLinkDataSource) new SequeLinkDataSourceFactory().getObjectInstance(ref, null, null, null);
        assertEquals(server.getPort(), ds.getPortNumber());
        assertEquals("alice", ds.getUser());
        assertEquals("dstest", ds.getApplicationName());
        try (Connection c = ds.getConnection()) {
            assertFalse(c.isClosed());
        }
    }

    @Test
    void twoPhaseOnePhaseAndRollback() throws Exception {
        XAConnection xa = dataSource(server).getXAConnection();
        XAResource r = xa.getXAResource();
        Connection c = xa.getConnection();
        Xid x1 = new TestXid(1);
        r.start(x1, XAResource.TMNOFLAGS);
        c.createStatement().executeUpdate("INSERT INTO T VALUES(1)");
        // a global transaction is ended by the resource only
        assertEquals("25000", assertThrows(SQLException.class, c::commit).getSQLState());
        r.end(x1, XAResource.TMSUCCESS);
        // After end but before commit, the separate admin connection still sees no rows.
        assertEquals(0, rows());
        assertEquals(XAResource.XA_OK, r.prepare(x1));
        // Two-phase: prepare returned XA_OK, so commit with onePhase false makes the row visible.
        r.commit(x1, false);
        assertEquals(1, rows());

        Xid x2 = new TestXid(2);
        r.start(x2, XAResource.TMNOFLAGS);
        c.createStatement().executeUpdate("INSERT INTO T VALUES(2)");
        r.end(x2, XAResource.TMSUCCESS);
        // Rolling back an ended branch leaves the count at 1.
        r.rollback(x2);
        assertEquals(1, rows());

        Xid x3 = new TestXid(3);
        r.start(x3, XAResource.TMNOFLAGS);
        c.createStatement().executeUpdate("INSERT INTO T VALUES(3)");
        r.end(x3, XAResource.TMSUCCESS);
        // One-phase commit without prepare. Rows 1 and 3 remain, so the count is 2.
        r.commit(x3, true);
        assertEquals(2, rows());
        xa.close();
    }

    @Test
    void recoverForgetUnknownXidAndSameRM() throws Exception {
        SequeLinkDataSource ds = dataSource(server);
        XAConnection xa1 = ds.getXAConnection();
        XAResource r1 = xa1.getXAResource();
        Xid x = new TestXid(4);
        r1.start(x, XAResource.TMNOFLAGS);
        xa1.getConnection().createStatement().executeUpdate("INSERT INTO T VALUES(4)");
        r1.end(x, XAResource.TMSUCCESS);
        // x is left prepared, so a second resource on the same server can find it.
        r1.prepare(x);

        XAConnection xa2 = ds.getXAConnection();
        XAResource r2 = xa2.getXAResource();
        // Both scan flags in one call return the whole list. This server is fresh for the test, so
        // only x is prepared.
        Xid[] prepared = r2.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
        assertEquals(1, prepared.length);
        assertArrayEquals(x.getGlobalTransactionId(), prepared[0].getGlobalTransactionId());
        // r2 commits a branch that r1 prepared, and the row becomes visible.
        r2.commit(prepared[0], false);
        assertEquals(1, rows());

        // A Xid that was never started gives XAER_NOTA for commit and for end.
        assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> r2.commit(new TestXid(9), false)).errorCode);
        assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> r2.end(new TestXid(9), XAResource.TMSUCCESS)).errorCode);
        Xid y = new TestXid(5);
        r2.start(y, XAResource.TMNOFLAGS);
        r2.end(y, XAResource.TMSUCCESS);
        // After forget, y is unknown, so rollback gives XAER_NOTA.
        r2.forget(y);
        assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> r2.rollback(y)).errorCode);

        // Both resources reach the same server, so isSameRM is true.
        assertTrue(r1.isSameRM(r2));
        // A second server shares the handler but listens on its own port, and its resource is not
        // the same RM.
        try (StandInServer other = new StandInServer("socket", 0, new Properties(), handler)) {
            XAConnection xa3 = dataSource(other).getXAConnection();
            assertFalse(r1.isSameRM(xa3.getXAResource()));
            xa3.close();
        }
        xa1.close();
        xa2.close();
    }

    @Test
    void spyLogRecordsTheXACalls(@TempDir Path dir) throws Exception {
        Path log = dir.resolve("spy.log");
        SequeLinkDataSource ds = dataSource(server);
        // The spy attributes send a log of driver calls to the given file.
        ds.setSpyAttributes("log=(file)" + log);
        XAConnection xa = ds.getXAConnection();
        XAResource r = xa.getXAResource();
        Xid x = new TestXid(6);
        r.start(x, XAResource.TMNOFLAGS);
        r.end(x, XAResource.TMSUCCESS);
        r.rollback(x);
        // The second rollback of x fails. The log shows this as error code -4, which is
        // XAException.XAER_NOTA.
        assertThrows(XAException.class, () -> r.rollback(x));
        xa.close();
        // The wrong password makes getXAConnection fail, and the log records SQLState 28000.
        ds.setPassword("wrong");
        assertThrows(SQLException.class, ds::getXAConnection);
        String text = Files.readString(log);
        // Each fragment must appear in the log. The failure message prints the whole log.
        for (String call : new String[] {"DataSource.getXAConnection()", ".getXAResource()", ".start(", ".end(",
                ".rollback(", "*** XAException caught ***\nError Code: -4", ".close()", "SQLState: 28000"}) {
            assertTrue(text.contains(call), call + " in\n" + text);
        }
    }

    @Test
    void spiedXAConnectionsAnswerAsUnspied(@TempDir Path dir) throws Exception {
        SequeLinkDataSource ds = dataSource(server);
        ds.setSpyAttributes("log=(file)" + dir.resolve("spy.log"));
        XAConnection xa = ds.getXAConnection();
        // Spied resources from two connections still compare as the same RM.
        assertTrue(xa.getXAResource().isSameRM(ds.getXAConnection().getXAResource()));
        List<Object> sources = new ArrayList<>();
        xa.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) {
                sources.add(event.getSource());
            }

            public void connectionErrorOccurred(ConnectionEvent event) {
            }
        });
        Connection c = xa.getConnection();
        assertTrue(c.equals(c));
        c.close();
        // The close event's source is the XAConnection the caller holds, not a wrapper around it.
        assertEquals(List.of(xa), sources);
        // The regex, with (?s) letting dots cross newlines, requires an isSameRM call line
        // followed by the line "OK (true)".
        assertTrue(Files.readString(dir.resolve("spy.log")).matches("(?s).*\\.isSameRM\\(.*\\)\nOK \\(true\\).*"));
    }
}
