/*
 * Exercises Blob and Clob values through DriverManager against the server from TestServers. start
 * creates table lob and inserts row 1, whose values are longer than one 30000-byte chunk, and the
 * small row 2. The tests share handler, server and con: one changes row 2 and another switches the
 * handler to SSP version 8 and back. Positions follow JDBC and start at 1.
 */
package com.brabelia.jdbc.sequelink;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabelia.stubs.server.SspHandler;
import com.brabelia.stubs.server.StandInServer;
import com.brabelia.stubs.server.TestServers;

import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Blobs and Clobs through DriverManager against the stand-in server; the values are longer than
 * one chunk (30000).
 */
class LobTest {
    static SspHandler handler;
    static StandInServer server;
    static Connection con;

    @BeforeAll
    static void start() throws Exception {
        handler = new SspHandler();
        // One shared server and connection for every test; the version test changes the handler
        // they both use.
        server = TestServers.start(handler);
        con = connect();
        try (Statement s = con.createStatement()) {
            s.executeUpdate("create table lob(id int primary key, b blob, c clob)");
            // Blob length is 4 + 40000 + 2 = 40006 bytes, and clob length is 6 ("héllo ") + 40000
            // + 3 ("end") = 40009 characters.
            s.executeUpdate("insert into lob values (1, X'01020304' || cast(repeat('ab', 20000) as varbinary) || X'CAFE', "
                + "'h\u00e9llo ' || repeat('xy', 20000) || 'end')");
            // A small row that writesOnSsp9AreSeenByANewSelect changes.
            s.executeUpdate("insert into lob values (2, X'00112233', 'abc')");
        }
    }

    static Connection connect() throws SQLException {
        return DriverManager.getConnection(TestServers.url(server));
    }

    @AfterAll
    static void stop() throws Exception {
        con.close();
        server.close();
    }

    static ResultSet row(Connection c, int id) throws SQLException {
        PreparedStatement ps = c.prepareStatement("select id, b, c from lob where id = ?");
        ps.setInt(1, id);
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        return rs;
    }

    /**
     * Checks the driver's vendor error code, not only the exception type.
     */
    static void fails(int code, Executable call) {
        assertEquals(code, assertThrows(SQLException.class, call).getErrorCode());
    }

    @Test
    void blobReadsAndSearches() throws Exception {
        Blob b = row(con, 1).getBlob(2);
        assertEquals(40006, b.length());
        // Bytes 1 to 4 are the prefix, and byte 5 is the first 'a' of the repeat.
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 'a' }, b.getBytes(1, 5));
        // The repeat covers positions 5 to 40004, ending in 'b', then 0xCA and 0xFE; asking for 10
        // returns the 3 that remain.
        assertArrayEquals(new byte[] { 'b', (byte) 0xCA, (byte) 0xFE }, b.getBytes(40004, 10));
        byte[] all = b.getBinaryStream().readAllBytes();
        assertEquals(40006, all.length);
        // all is zero-based, so position 29999 is all[29998]; the three bytes span the first chunk
        // boundary at 30000.
        assertArrayEquals(b.getBytes(29999, 3), new byte[] { all[29998], all[29999], all[30000] });
        assertArrayEquals(new byte[] { 3, 4 }, b.getBinaryStream(3, 2).readAllBytes());
        // CAFE starts at 40005 and 9 never occurs. {4, 'a', 'b'} found from position 2 starts at
        // 4.
        assertEquals(40005, b.position(new byte[] { (byte) 0xCA, (byte) 0xFE }, 1));
        assertEquals(-1, b.position(new byte[] { 9 }, 1));
        assertEquals(4, b.position(new SerialBlob(new byte[] { 4, 'a', 'b' }), 2));
    }

    @Test
    void clobReadsAndSearches() throws Exception {
        Clob c = row(con, 1).getClob(3);
        assertEquals(40009, c.length());
        // 'é' counts as one character, so seven characters reach the first 'x'.
        assertEquals("h\u00e9llo x", c.getSubString(1, 7));
        assertEquals("end", c.getSubString(40007, 10));
        char[] all = new char[40009];
        Reader r = c.getCharacterStream();
        int n = 0;
        // Reads until the array is full or read returns no more, since a reader may return fewer
        // characters than asked.
        for (int k; n < all.length && (k = r.read(all, n, all.length - n)) > 0;) {
            n += k;
        }
        assertEquals(-1, r.read());
        assertEquals(c.getSubString(1, 40009), new String(all));
        // The ASCII stream turns 'é' into '?'.
        assertEquals("h?llo xy", new String(c.getAsciiStream().readNBytes(8)));
        // "end" begins at 40009 - 2 = 40007, and "zz" never occurs in the text.
        assertEquals(40007, c.position("end", 1));
        assertEquals(-1, c.position("zz", 1));
    }

    @Test
    void plainGettersReadTheWholeValue() throws Exception {
        try (Statement s = con.createStatement()) {
            // 300000 bytes and characters, ten chunks of 30000, so the plain getters must join
            // every chunk.
            s.executeUpdate("insert into lob values (5, cast(repeat('ab', 150000) as varbinary(300000)), repeat('xy', 150000))");
            s.executeUpdate("insert into lob values (6, null, null)");
        }
        ResultSet rs = row(con, 5);
        String text = rs.getClob(3).getSubString(1, 300000);
        assertEquals(300000, text.length());
        assertEquals(text, rs.getString(3));
        StringWriter w = new StringWriter();
        rs.getCharacterStream(3).transferTo(w);
        assertEquals(text, w.toString());
        assertEquals(text, new String(rs.getAsciiStream(3).readAllBytes(), StandardCharsets.US_ASCII));
        byte[] bytes = rs.getBlob(2).getBytes(1, 300000);
        assertArrayEquals(bytes, rs.getBytes(2));
        assertArrayEquals(bytes, rs.getBinaryStream(2).readAllBytes());
        // A numeric getter on a blob column fails with 6140.
        fails(6140, () -> rs.getInt(2));
        ResultSet small = con.createStatement().executeQuery("select b, cast(b as varbinary) from lob where id = 1");
        assertTrue(small.next());
        // Row 1's blob, read as a string, must give the same text as its varbinary cast.
        assertEquals(small.getString(2), small.getString(1));
        ResultSet none = row(con, 6);
        // A null lob gives null from getString and getBytes, and wasNull is true.
        assertNull(none.getString(3));
        assertTrue(none.wasNull());
        assertNull(none.getBytes(2));
    }

    @Test
    void writesOnSsp9AreSeenByANewSelect() throws Exception {
        ResultSet rs = row(con, 2);
        Blob b = rs.getBlob(2);
        // Row 2's blob {0, 0x11, 0x22, 0x33} becomes {0, 0x11, 9, 9, 9} after setBytes at 3.
        // Writing 7 at position 1 gives {7, 0x11, 9, 9, 9}, and truncate(4) leaves {7, 0x11, 9,
        // 9}.
        assertEquals(3, b.setBytes(3, new byte[] { 9, 9, 9 }));
        b.setBinaryStream(1).write(7);
        b.truncate(4);
        Clob c = rs.getClob(3);
        // "abc" becomes "abcdef", the writer puts "X" at 1 to give "Xbcdef", and truncate(5)
        // leaves "Xbcde".
        assertEquals(3, c.setString(4, "def"));
        Writer w = c.setCharacterStream(1);
        w.write("X");
        c.truncate(5);
        // A fresh select shows the changes were made on the server, not only in the Lob objects.
        rs = row(con, 2);
        assertArrayEquals(new byte[] { 7, 0x11, 9, 9 }, rs.getBlob(2).getBytes(1, 100));
        assertEquals("Xbcde", rs.getClob(3).getSubString(1, 100));
    }

    @Test
    void refusedAndInvalidOperationsFailWithTheirCodes() throws Exception {
        // Under version 8 reads still work but writes fail with 6003. finally restores 9 because
        // the handler is shared with the other tests.
        handler.setSspVersion(8);
        try (Connection c8 = connect()) {
            ResultSet rs = row(c8, 1);
            Blob b = rs.getBlob(2);
            assertEquals(40006, b.length());
            fails(6003, () -> b.setBytes(1, new byte[] { 1 }));
            fails(6003, () -> rs.getClob(3).truncate(1));
        } finally {
            handler.setSspVersion(9);
        }
        Blob b = row(con, 1).getBlob(2);
        // Position 40008 is past 40006 + 1 and fails with 6077. A negative length fails with 6069,
        // and any call after free fails with 6009.
        fails(6077, () -> b.getBytes(40008, 1));
        fails(6069, () -> b.getBytes(1, -1));
        b.free();
        fails(6009, () -> b.length());
    }

    @Test
    void setBlobAndSetClobStoreTheValue() throws Exception {
        // Stores one row from SerialBlob and SerialClob values and another from row 1's Blob and
        // Clob, whose full lengths must carry over.
        try (PreparedStatement ps = con.prepareStatement("insert into lob values (?, ?, ?)")) {
            ps.setInt(1, 3);
            ps.setBlob(2, new SerialBlob(new byte[] { 5, 6, 7 }));
            ps.setClob(3, new SerialClob("seven".toCharArray()));
            assertEquals(1, ps.executeUpdate());
            ResultSet rs = row(con, 1);
            ps.setInt(1, 4);
            // Row 1's result set stays open while the insert runs, so its lob values remain
            // readable for the bind.
            ps.setBlob(2, rs.getBlob(2));
            ps.setClob(3, rs.getClob(3));
            assertEquals(1, ps.executeUpdate());
        }
        ResultSet rs = row(con, 3);
        assertArrayEquals(new byte[] { 5, 6, 7 }, rs.getBlob(2).getBytes(1, 100));
        assertEquals("seven", rs.getClob(3).getSubString(1, 10));
        rs = row(con, 4);
        assertEquals(40006, rs.getBlob(2).length());
        assertEquals(40009, rs.getClob(3).length());
    }
}
