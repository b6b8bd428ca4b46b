package com.brabelia.stubs.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Starts a stand-in server on a free loopback port whose H2 database has the user alice with the
 * password pw, for the tests that connect through the driver.
 */
public class TestServers {

    public static StandInServer start(SspHandler handler) throws Exception {
        try (Connection c = DriverManager.getConnection(handler.getUrl(), "sa", "")) {
            c.createStatement().execute("CREATE USER ALICE PASSWORD 'pw' ADMIN");
        }
        return new StandInServer("socket", 0, new Properties(), handler);
    }

    /** The driver URL of the server for alice. */
    public static String url(StandInServer server) {
        return "jdbc:sequelink://localhost:" + server.getPort() + ";user=alice;password=pw";
    }
}
