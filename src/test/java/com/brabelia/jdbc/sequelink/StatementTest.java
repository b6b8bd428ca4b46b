/*
 * Tests plain statements and result sets over one DriverManager connection to a StandInServer
 * shared by the whole class. Setup creates table t with one column per supported type and inserts
 * three rows. Row 1 fills every column, including long values of 80000 characters and 70000 bytes;
 * row 2 sets only vc to '42'; row 3 sets vc and a short lvc. The tests read these rows back by
 * type, by conversion and by stream. They also walk several results from one execute, apply row,
 * fetch, field-size and timeout limits, and check server errors and closed objects.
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Statements and result sets through DriverManager against the stand-in server.
 */
class StatementTest {
    static StandInServer server;
    static Connection con;

    @BeforeAll
    static void start() throws Exception {
        SspHandler handler = new SspHandler();
        server = TestServers.start(handler);
        con = DriverManager.getConnection(TestServers.url(server));
        try (Statement s = con.createStatement()) {
            s.executeUpdate("create table t(id int primary key, c char(3), vc varchar(20), bin varbinary(4), "
                + "ti tinyint, si smallint, b boolean, r real, d double, n numeric(10,2), bi bigint, "
                + "dt date, tm time, ts timestamp(3), lvc longvarchar, lvb longvarbinary)");
            // repeat('xy', 40000) gives 80000 characters and repeat('ab', 35000) gives 70000
            // bytes. longColumnsReadWholeThroughPartialFetch rebuilds the same values to compare
            // against.
            s.executeUpdate("insert into t values (1, 'ab', 'hello', X'0102', 7, -300, true, 1.5, 2.25, "
                + "12.34, 9000000000, DATE '2024-03-15', TIME '13:45:06', TIMESTAMP '2024-03-15 13:45:06.789', "
                + "repeat('xy', 40000), cast(repeat('ab', 35000) as varbinary))");
            // '42' is stored as varchar, so reading it with getInt requires a conversion.
            s.executeUpdate("insert into t(id, vc) values (2, '42')");
            s.executeUpdate("insert into t(id, vc, lvc) values (3, 'third', 'short')");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        con.close();
        server.close();
    }

    @Test
    void everyColumnTypeReadsAsItsJavaObject() throws Exception {
        try (Statement s = con.createStatement();
             ResultSet rs = s.executeQuery("select id, c, vc, bin, ti, si, b, r, d, n, bi, dt, tm, ts from t order by id")) {
            assertTrue(rs.next());
            assertEquals(1, rs.getObject(1));
            // char(3) pads 'ab' with one trailing space.
            assertEquals("ab ", rs.getObject(2));
            // The label is matched as "VC", the upper-case name that getColumnName(3) reports
            // below.
            assertEquals("hello", rs.getString("VC"));
            assertArrayEquals(new byte[] { 1, 2 }, (byte[]) rs.getObject(4));
            // assertEquals boxes 7 as an Integer, so a tinyint has to come back as Integer, not
            // Byte.
            assertEquals(7, rs.getObject(5));
            assertEquals(-300, rs.getShort(6));
            assertEquals(Boolean.TRUE, rs.getObject(7));
            // real reads as Float and double as Double, each compared by boxed equality.
            assertEquals(1.5f, rs.getObject(8));
            assertEquals(2.25, rs.getObject(9));
            assertEquals(new BigDecimal("12.34"), rs.getObject(10));
            assertEquals(9000000000L, rs.getObject(11));
            assertEquals(Date.valueOf("2024-03-15"), rs.getObject(12));
            assertEquals(Time.valueOf("13:45:06"), rs.getObject(13));
            assertEquals(Timestamp.valueOf("2024-03-15 13:45:06.789"), rs.getObject(14));
            // getString on numeric, date and timestamp columns returns the plain literal forms
            // shown.
            assertEquals("12.34", rs.getString(10));
            assertEquals("2024-03-15", rs.getString(12));
            assertEquals("2024-03-15 13:45:06.789", rs.getString(14));
            // getInt truncates 12.34 to 12.
            assertEquals(12, rs.getInt(10));
            // A date read as a timestamp comes back at midnight of that day.
            assertEquals(Timestamp.valueOf("2024-03-15 00:00:00"), rs.getTimestamp(12));
            // A double column refuses getDate.
            assertThrows(SQLException.class, () -> rs.getDate(9));
            assertTrue(rs.next());
            // Row 2: the varchar '42' converts to the int 42.
            assertEquals(42, rs.getInt(3));
            assertNull(rs.getObject(2));
            // A null tinyint reads as 0, and only wasNull shows that it was null.
            assertEquals(0, rs.getInt(5));
            assertTrue(rs.wasNull());
            assertNull(rs.getTimestamp(14));
            ResultSetMetaData md = rs.getMetaData();
            assertEquals(14, md.getColumnCount());
            assertEquals("VC", md.getColumnName(3));
            assertEquals(Types.NUMERIC, md.getColumnType(10));
            assertEquals(10, md.getPrecision(10));
            assertEquals(2, md.getScale(10));
            // id is the primary key, so it is reported as not nullable, while vc is nullable.
            assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
            assertEquals(ResultSetMetaData.columnNullable, md.isNullable(3));
            assertEquals(Types.LONGVARCHAR, s.executeQuery("select lvc from t").getMetaData().getColumnType(1));
        }
    }

    /**
     * Drains a Reader into a String, so stream getters can be compared with whole values.
     */
    static String read(Reader r) throws Exception {
        StringWriter w = new StringWriter();
        r.transferTo(w);
        return w.toString();
    }

    /**
     * Drains an InputStream into a byte array, the byte counterpart of read(Reader).
     */
    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    @Test
    void longColumnsReadWholeThroughPartialFetch() throws Exception {
        // These rebuild the long values inserted in setup: 80000 characters and 70000 ASCII bytes.
        String text = "xy".repeat(40000);
        byte[] bytes = "ab".repeat(35000).getBytes(StandardCharsets.US_ASCII);
        try (Statement s = con.createStatement();
             ResultSet rs = s.executeQuery("select lvc, lvb, id from t order by id")) {
            assertTrue(rs.next());
            // Column 1 is read three times through different getters, and each read returns the
            // whole value.
            assertEquals(text, read(rs.getCharacterStream(1)));
            assertEquals(text, new String(read(rs.getAsciiStream(1)), StandardCharsets.US_ASCII));
            assertEquals(text, rs.getString(1));
            assertArrayEquals(bytes, read(rs.getBinaryStream(2)));
            assertArrayEquals(bytes, rs.getBytes(2));
            assertEquals(1, rs.getInt(3));
            // Row 2 has no long values, so the stream and byte getters return null.
            assertTrue(rs.next());
            assertNull(rs.getCharacterStream(1));
            assertNull(rs.getBytes(2));
            assertTrue(rs.next());
            // Row 3's short lvc comes back as a String from getObject.
            assertEquals("short", rs.getObject(1));
            assertFalse(rs.next());
        }
    }

    @Test
    void updateCountsAndSeveralResults() throws Exception {
        try (Statement s = con.createStatement()) {
            s.executeUpdate("create table u(a int)");
            // system_range(1, 3) yields 1, 2 and 3, so three rows are inserted.
            assertEquals(3, s.executeUpdate("insert into u select x from system_range(1, 3)"));
            // Trace: the update moves 2 and 3 to 3 and 4 (count 2), the select sees 1, 3, 4, and
            // the delete removes all 3. execute returns false because the first result is an
            // update count.
            assertFalse(s.execute("update u set a = a + 1 where a > 1; select a from u order by a; delete from u"));
            assertEquals(2, s.getUpdateCount());
            assertTrue(s.getMoreResults());
            ResultSet rs = s.getResultSet();
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            // While a result set is current, getUpdateCount is -1.
            assertEquals(-1, s.getUpdateCount());
            // Moving on to the delete's count closes the open result set.
            assertFalse(s.getMoreResults());
            assertTrue(rs.isClosed());
            assertEquals(3, s.getUpdateCount());
            // Once every result is consumed, getMoreResults is false and the update count is -1.
            assertFalse(s.getMoreResults());
            assertEquals(-1, s.getUpdateCount());
            // executeQuery refuses SQL that yields no result set.
            assertThrows(SQLException.class, () -> s.executeQuery("delete from u"));
        }
    }

    @Test
    void limitsAndTimeoutReachTheServer() throws Exception {
        try (Statement s = con.createStatement()) {
            // maxRows 2 cuts the 10 rows to 2. Fetch size 1 asks for one row per fetch.
            s.setMaxRows(2);
            s.setFetchSize(1);
            ResultSet rs = s.executeQuery("select x from system_range(1, 10)");
            assertTrue(rs.next() && rs.next());
            assertFalse(rs.next());
            // Zero removes both limits. 1 + ... + 150 = 11325, so the sum proves that every row
            // arrived.
            s.setMaxRows(0);
            s.setFetchSize(0);
            rs = s.executeQuery("select x from system_range(1, 150)");
            int sum = 0;
            while (rs.next()) {
                sum += rs.getInt(1);
            }
            assertEquals(150 * 151 / 2, sum);
            // maxFieldSize 3 cuts "hello" to "hel" and the long text to "xyx", and raises warning
            // 01004 on the result set.
            s.setMaxFieldSize(3);
            rs = s.executeQuery("select vc, lvc from t order by id");
            assertTrue(rs.next());
            assertEquals("hel", rs.getString(1));
            assertEquals("xyx", rs.getString(2));
            assertEquals("01004", rs.getWarnings().getSQLState());
            rs.close();
            s.setMaxFieldSize(0);
            // With a one-second timeout, the scan of 10^10 rows is stopped and fails with SQLState
            // 57014.
            s.setQueryTimeout(1);
            SQLException e = assertThrows(SQLException.class,
                () -> s.executeQuery("select max(x * 2) from system_range(1, 10000000000)"));
            assertEquals("57014", e.getSQLState());
        }
        try (Statement s = con.createStatement()) {
            // A second thread calls cancel after 500 ms while this thread is blocked in
            // executeQuery. The cancelled query reports the same 57014.
            new Thread(() -> {
                try {
                    Thread.sleep(500);
                    s.cancel();
                } catch (Exception e) {
                }
            }).start();
            SQLException e = assertThrows(SQLException.class,
                () -> s.executeQuery("select max(x * 2) from system_range(1, 10000000000)"));
            assertEquals("57014", e.getSQLState());
        }
    }

    @Test
    void errorsCarryTheServersStateAndClosedObjectsRefuse() throws Exception {
        Statement s = con.createStatement();
        // An unknown table gives 42S02, and the message names the table in upper case.
        SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("select * from missing"));
        assertEquals("42S02", e.getSQLState());
        assertTrue(e.getMessage().contains("MISSING"), e.getMessage());
        ResultSet rs = s.executeQuery("select id from t");
        // The result set is forward-only, so previous is not supported.
        assertThrows(SQLFeatureNotSupportedException.class, () -> rs.previous());
        rs.close();
        // A closed result set or statement refuses further calls.
        assertThrows(SQLException.class, () -> rs.next());
        s.close();
        assertThrows(SQLException.class, () -> s.executeQuery("select id from t"));
        // Only forward-only result sets can be created. A scroll-insensitive type is refused.
        assertThrows(SQLFeatureNotSupportedException.class,
            () -> con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY));
    }
}
