/*
 * Checks DatabaseMetaData answers given through the driver. start opens H2 through the SspHandler
 * URL, creates user MD there, starts a StandInServer on a free port and connects the driver to it
 * as MD. It then creates tables, an index and an alias through the driver. The tests share the
 * static connections and md, so start must run before them and stop after.
 */
package com.brabelia.jdbc.sequelink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabelia.stubs.server.SspHandler;
import com.brabelia.stubs.server.StandInServer;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * DatabaseMetaData through the driver against the stand-in, checked against H2's own answers.
 */
class DatabaseMetaDataTest {

    static StandInServer server;
    static Connection h2;
    static Connection con;
    static DatabaseMetaData md;

    @BeforeAll
    static void start() throws Exception {
        SspHandler handler = new SspHandler();
        // Direct H2 connection: used to create the login user and as the reference for server
        // facts such as the keywords.
        h2 = DriverManager.getConnection(handler.getUrl(), "sa", "");
        h2.createStatement().execute("CREATE USER MD PASSWORD 'pw' ADMIN");
        // Port 0 lets the system pick a free port, which getPort then reports for the URL.
        server = new StandInServer("socket", 0, new Properties(), handler);
        con = DriverManager.getConnection("jdbc:sequelink://localhost:" + server.getPort() + ";user=MD;password=pw");
        // The DDL runs through the driver connection, so the objects exist in the database the
        // metadata calls query.
        for (String sql : new String[] {"CREATE TABLE MD_A(ID INT PRIMARY KEY, NAME VARCHAR(20))",
                "CREATE TABLE MD_B(ID INT PRIMARY KEY, A_ID INT REFERENCES MD_A(ID))",
                "CREATE INDEX MD_B_A ON MD_B(A_ID)", "CREATE TABLE OTHER(X INT)",
                "CREATE ALIAS MD_ABS FOR 'java.lang.Math.abs(int)'"}) {
            con.createStatement().execute(sql);
        }
        md = con.getMetaData();
    }

    @AfterAll
    static void stop() throws Exception {
        // Closes the driver connection before the H2 connection and the server it talks to.
        con.close();
        h2.close();
        server.close();
    }

    /**
     * Drains and closes the result set, keeping values in the order the server returned them.
     */
    static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(name));
        }
        rs.close();
        return values;
    }

    @Test
    void catalogCallsListTheTestsTablesByPattern() throws Exception {
        // The MD% pattern leaves out OTHER; with only VIEW allowed the list is empty because all
        // objects are tables.
        assertEquals(Arrays.asList("MD_A", "MD_B"),
            column(md.getTables(null, "PUBLIC", "MD%", new String[] {"BASE TABLE", "VIEW"}), "TABLE_NAME"));
        assertEquals(Arrays.asList(), column(md.getTables(null, "PUBLIC", "MD%", new String[] {"VIEW"}), "TABLE_NAME"));
        ResultSet rs = md.getColumns(null, "PUBLIC", "MD_A", "%");
        // Relies on columns coming back in ordinal order: ID first, then NAME as VARCHAR(20).
        rs.next();
        assertEquals("ID", rs.getString("COLUMN_NAME"));
        assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
        rs.next();
        assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
        assertEquals(20, rs.getInt("COLUMN_SIZE"));
        rs.close();
        assertEquals(Arrays.asList("ID"), column(md.getPrimaryKeys(null, "PUBLIC", "MD_B"), "COLUMN_NAME"));
        rs = md.getImportedKeys(null, "PUBLIC", "MD_B");
        rs.next();
        assertEquals("MD_A", rs.getString("PKTABLE_NAME"));
        assertEquals("A_ID", rs.getString("FKCOLUMN_NAME"));
        rs.close();
        // unique false lists every index, including the non-unique MD_B_A; unique true lists only
        // unique ones such as the primary key index, so MD_B_A is absent there.
        assertTrue(column(md.getIndexInfo(null, "PUBLIC", "MD_B", false, false), "INDEX_NAME").contains("MD_B_A"));
        List<String> unique = column(md.getIndexInfo(null, "PUBLIC", "MD_B", true, false), "INDEX_NAME");
        assertFalse(unique.isEmpty());
        assertFalse(unique.contains("MD_B_A"));
    }

    @Test
    void serverFactsAreH2sAndDriverFactsTheDrivers() throws Exception {
        // Keywords must match what H2 reports directly, while the version string comes from the
        // driver itself.
        assertEquals(h2.getMetaData().getSQLKeywords(), md.getSQLKeywords());
        assertEquals("5.2.0001", md.getDriverVersion());
        assertThrows(SQLException.class, () -> md.getUDTs(null, null, null, null));
    }
}
