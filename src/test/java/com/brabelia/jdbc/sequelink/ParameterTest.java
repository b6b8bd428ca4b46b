/*
 * Tests parameter binding on prepared and callable statements over one DriverManager connection to
 * a StandInServer that the class starts once with a default SspHandler. Setup creates table p with
 * one column per supported type. Every test shares that connection and table, and JUnit fixes no
 * test order, so each test writes under its own ids (1, 2, 10, 20). The tests cover round trips of
 * every type and of nulls, values larger than 64 KiB, parameter metadata, call escapes with output
 * parameters, statement and prepared batches with their partial update counts, and the error codes
 * the driver gives for combinations it refuses.
 */
package com.brabelia.jdbc.sequelink;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabelia.stubs.server.SspHandler;
import com.brabelia.stubs.server.StandInServer;
import com.brabelia.stubs.server.TestServers;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Prepared and callable statements, parameters and batches through DriverManager against the
 * stand-in server.
 */
class ParameterTest {
    /**
     * Shared by every test: started in start and closed in stop, after the connection.
     */
    static StandInServer server;
    static Connection con;

    @BeforeAll
    static void start() throws Exception {
        SspHandler handler = new SspHandler();
        server = TestServers.start(handler);
        con = DriverManager.getConnection(TestServers.url(server));
        try (Statement s = con.createStatement()) {
            // The column order fixes the parameter indexes below (1 id, 2 vc, ... 12 lvc, 13 lvb).
            // timestamp(3) keeps milliseconds, so the .789 survives the round trip.
            s.executeUpdate("create table p(id int primary key, vc varchar(20), bin varbinary(4), b boolean, r real, "
                + "d double, n numeric(10,2), bi bigint, dt date, tm time, ts timestamp(3), lvc longvarchar, lvb longvarbinary)");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        // The connection is closed first, while the server can still answer it.
        con.close();
        server.close();
    }

    @Test
    void everyTypeGoesInAndComesBack() throws Exception {
        // Thirteen placeholders, one for each column of p in declaration order.
        PreparedStatement ps = con.prepareStatement("insert into p values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        ps.setInt(1, 1);
        // é is not ASCII, so reading it back checks the character encoding in both directions.
        ps.setString(2, "héllo");
        ps.setBytes(3, new byte[] { 1, 2 });
        ps.setBoolean(4, true);
        ps.setFloat(5, 1.5f);
        ps.setDouble(6, 2.25);
        ps.setBigDecimal(7, new BigDecimal("-12.34"));
        // 9000000000 is larger than Integer.MAX_VALUE (2147483647), so this value needs the bigint
        // path.
        ps.setLong(8, 9000000000L);
        ps.setDate(9, Date.valueOf("2024-03-15"));
        ps.setTime(10, Time.valueOf("13:45:06"));
        ps.setTimestamp(11, Timestamp.valueOf("2024-03-15 13:45:06.789"));
        ps.setString(12, "long");
        ps.setBytes(13, new byte[] { 9 });
        assertEquals(1, ps.executeUpdate());
        // Only id is rebound. The loop then replaces every other value still bound from row 1 with
        // an untyped NULL, so row 2 is all nulls apart from its key.
        ps.setInt(1, 2);
        for (int i = 2; i <= 13; i++) {
            ps.setNull(i, Types.NULL);
        }
        assertEquals(1, ps.executeUpdate());

        // The "vc is null" branch lets this one query also find row 2, where vc is null, while
        // parameter 2 stays "héllo".
        PreparedStatement q = con.prepareStatement("select * from p where id = ? and (vc = ? or vc is null)");
        q.setInt(1, 1);
        // setObject with a String has to infer the SQL type from the Java class.
        q.setObject(2, "héllo");
        ResultSet rs = q.executeQuery();
        assertTrue(rs.next());
        assertEquals("héllo", rs.getString(2));
        assertArrayEquals(new byte[] { 1, 2 }, rs.getBytes(3));
        assertTrue(rs.getBoolean(4));
        assertEquals(1.5f, rs.getFloat(5));
        assertEquals(2.25, rs.getDouble(6));
        assertEquals(new BigDecimal("-12.34"), rs.getBigDecimal(7));
        assertEquals(9000000000L, rs.getLong(8));
        assertEquals(Date.valueOf("2024-03-15"), rs.getDate(9));
        assertEquals(Time.valueOf("13:45:06"), rs.getTime(10));
        assertEquals(Timestamp.valueOf("2024-03-15 13:45:06.789"), rs.getTimestamp(11));
        assertEquals("long", rs.getString(12));
        assertArrayEquals(new byte[] { 9 }, rs.getBytes(13));
        // id is the primary key, so at most one row matches.
        assertFalse(rs.next());
        q.setInt(1, 2);
        rs = q.executeQuery();
        assertTrue(rs.next());
        // Row 2 holds no value except id, so getObject returns null for columns 2 to 13.
        for (int i = 2; i <= 13; i++) {
            assertNull(rs.getObject(i));
        }
    }

    @Test
    void streamsOfSeveralBlocksReadBackWhole() throws Exception {
        // The lengths 70001 and 65537 are just past 65536, so each value is larger than 64 KiB.
        // 'ü' is not ASCII, so the character count and the encoded byte count differ.
        char[] chars = new char[70001];
        Arrays.fill(chars, 'ü');
        byte[] bytes = new byte[65537];
        Arrays.fill(bytes, (byte) 7);
        PreparedStatement ps = con.prepareStatement("insert into p(id, lvc, lvb) values (?, ?, ?)");
        ps.setInt(1, 10);
        // This call passes the length explicitly. The update below uses the overload without a
        // length.
        ps.setCharacterStream(2, new StringReader(new String(chars)), chars.length);
        ps.setBinaryStream(3, new ByteArrayInputStream(bytes), bytes.length);
        assertEquals(1, ps.executeUpdate());
        ResultSet rs = con.createStatement().executeQuery("select lvc, lvb from p where id = 10");
        assertTrue(rs.next());
        assertEquals(new String(chars), rs.getString(1));
        assertArrayEquals(bytes, rs.getBytes(2));
        // The same statement binds parameter 1 as a string and then as a stream. The final read
        // shows that the second execution used the stream value.
        ps = con.prepareStatement("update p set lvc = ? where id = 10");
        ps.setString(1, "short");
        assertEquals(1, ps.executeUpdate());
        ps.setCharacterStream(1, new StringReader("long"));
        assertEquals(1, ps.executeUpdate());
        rs = con.createStatement().executeQuery("select lvc from p where id = 10");
        assertTrue(rs.next());
        assertEquals("long", rs.getString(1));
    }

    @Test
    void parameterMetaDataGivesTypesAndModes() throws Exception {
        // The metadata comes from the prepared statement alone, without executing it.
        ParameterMetaData md = con.prepareStatement("update p set vc = ?, n = ? where id = ?").getParameterMetaData();
        assertEquals(3, md.getParameterCount());
        assertEquals(Types.VARCHAR, md.getParameterType(1));
        assertEquals(Types.NUMERIC, md.getParameterType(2));
        // Precision 10 and scale 2 come from n numeric(10,2) in the table definition.
        assertEquals(10, md.getPrecision(2));
        assertEquals(2, md.getScale(2));
        assertEquals(Types.INTEGER, md.getParameterType(3));
        assertEquals(ParameterMetaData.parameterModeIn, md.getParameterMode(3));
        // In a call escape, the leading "? =" placeholder is reported as an output parameter.
        md = con.prepareCall("{? = call abs(?)}").getParameterMetaData();
        assertEquals(ParameterMetaData.parameterModeOut, md.getParameterMode(1));
        assertEquals(ParameterMetaData.parameterModeIn, md.getParameterMode(2));
    }

    @Test
    void callEscapesReturnOutputs() throws Exception {
        // The alias maps a SQL call to System.setProperty. The final assertion can see the
        // property only because the server runs in the test's own JVM.
        con.createStatement().execute("create alias setprop for 'java.lang.System.setProperty'");
        CallableStatement cs = con.prepareCall("{? = call abs(?)}");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.setInt(2, -42);
        // execute returns false because the call yields no result set.
        assertFalse(cs.execute());
        assertEquals(42, cs.getInt(1));
        assertFalse(cs.wasNull());
        // With a null argument the output is SQL NULL: getInt returns 0 and only wasNull tells
        // that apart from a real zero.
        cs.setNull(2, Types.INTEGER);
        cs.execute();
        assertEquals(0, cs.getInt(1));
        assertTrue(cs.wasNull());
        // The property name is a literal in the SQL. Only the value is a parameter.
        cs = con.prepareCall("{call setprop('params.test', ?)}");
        cs.setString(1, "ran");
        cs.execute();
        assertEquals("ran", System.getProperty("params.test"));
    }

    @Test
    void batchesReturnCountsAndStopAtTheirFailure() throws Exception {
        // Table bt is created on the shared connection. preparedBatchOnSsp7ChainsExecutes creates
        // its own bt on a separate server, so the names do not clash.
        Statement s = con.createStatement();
        s.executeUpdate("create table bt(id int primary key)");
        s.addBatch("insert into bt values (1)");
        s.addBatch("insert into bt values (2), (3)");
        // One count per batched statement: 1 for the single row, 2 for the two-row VALUES.
        assertArrayEquals(new int[] { 1, 2 }, s.executeBatch());
        // Trace: deleting id 3 counts 1; inserting 1 fails on the key already held by row 1;
        // "delete from bt" never runs. So the exception carries only [1] and bt keeps ids 1 and 2.
        s.addBatch("delete from bt where id = 3");
        s.addBatch("insert into bt values (1)");
        s.addBatch("delete from bt");
        BatchUpdateException e = assertThrows(BatchUpdateException.class, s::executeBatch);
        assertArrayEquals(new int[] { 1 }, e.getUpdateCounts());
        // A query inside a batch is refused with error code 7425. The prepared batch at the end of
        // this test expects the same code.
        s.addBatch("select * from bt");
        assertEquals(7425, assertThrows(BatchUpdateException.class, s::executeBatch).getErrorCode());

        PreparedStatement ps = con.prepareStatement("insert into bt values (?)");
        ps.setInt(1, 10);
        ps.addBatch();
        // The string "11" is bound to an int column and converted, so both rows count 1.
        ps.setString(1, "11");
        ps.addBatch();
        assertArrayEquals(new int[] { 1, 1 }, ps.executeBatch());
        ps.setInt(1, 12);
        ps.addBatch();
        // Trace: 12 inserts (1); 10 clashes with the row inserted above; 13 is never reached. The
        // counts are therefore [1].
        ps.setInt(1, 10);
        ps.addBatch();
        ps.setInt(1, 13);
        ps.addBatch();
        e = assertThrows(BatchUpdateException.class, ps::executeBatch);
        assertArrayEquals(new int[] { 1 }, e.getUpdateCounts());
        ps = con.prepareStatement("select * from bt where id = ?");
        ps.setInt(1, 1);
        ps.addBatch();
        assertEquals(7425, assertThrows(BatchUpdateException.class, ps::executeBatch).getErrorCode());
    }

    @Test
    void executeAfterClearParametersWantsParameterOne() throws Exception {
        PreparedStatement ps = con.prepareStatement("select vc from p where id = ?");
        ps.setInt(1, 0);
        ps.executeQuery().close();
        // clearParameters removes the binding for parameter 1, so the next execute fails. The
        // expected SQLState and error code are checked together in one string.
        ps.clearParameters();
        SQLException e = assertThrows(SQLException.class, ps::executeQuery);
        assertEquals("07002 6171", e.getSQLState() + " " + e.getErrorCode());
    }

    @Test
    void streamParametersRefuseBatchesAndOutput() throws Exception {
        PreparedStatement ps = con.prepareStatement("insert into p(id, lvc) values (?, ?)");
        ps.setInt(1, 20);
        ps.setCharacterStream(2, new StringReader("x"));
        // addBatch accepts the stream parameter. The refusal, code 7426, comes only from
        // executeBatch.
        ps.addBatch();
        assertEquals(7426, assertThrows(SQLException.class, ps::executeBatch).getErrorCode());
        CallableStatement cs = con.prepareCall("{? = call repeat('a', ?)}");
        // A LONGVARCHAR output parameter is refused at execute with code 7473.
        cs.registerOutParameter(1, Types.LONGVARCHAR);
        cs.setInt(2, 3);
        assertEquals(7473, assertThrows(SQLException.class, cs::execute).getErrorCode());
    }

    @Test
    void outputParameterInABatchFails() throws Exception {
        CallableStatement cs = con.prepareCall("{? = call abs(?)}");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.setInt(2, -1);
        // addBatch accepts a call that has an output parameter. executeBatch then fails with code
        // 7417.
        cs.addBatch();
        assertEquals(7417, assertThrows(SQLException.class, cs::executeBatch).getErrorCode());
    }

    @Test
    void preparedBatchOnSsp7ChainsExecutes() throws Exception {
        // This test uses its own server whose handler reports SSP version 7, with its own
        // connection and table bt.
        SspHandler handler = new SspHandler();
        handler.setSspVersion(7);
        try (StandInServer server7 = TestServers.start(handler);
            Connection c7 = DriverManager.getConnection(TestServers.url(server7))) {
            c7.createStatement().executeUpdate("create table bt(id int primary key)");
            PreparedStatement ps = c7.prepareStatement("insert into bt values (?)");
            // Trace: ids 1 and 2 insert (1 each). The second 1 breaks the key, and 3 never runs.
            // So the exception carries [1, 1].
            for (int id : new int[] { 1, 2, 1, 3 }) {
                ps.setInt(1, id);
                ps.addBatch();
            }
            BatchUpdateException e = assertThrows(BatchUpdateException.class, ps::executeBatch);
            assertArrayEquals(new int[] { 1, 1 }, e.getUpdateCounts());
            ps = c7.prepareStatement("select * from bt where id = ?");
            ps.setInt(1, 1);
            ps.addBatch();
            e = assertThrows(BatchUpdateException.class, ps::executeBatch);
            assertEquals(7425, e.getErrorCode());
            // On this server the refused query still yields one entry, -1, in the update counts.
            assertArrayEquals(new int[] { -1 }, e.getUpdateCounts());
        }
    }
}
