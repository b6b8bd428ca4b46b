// Part of the stand-in SequeLink server (replaces a SequeLink server's session state).
package com.brabelia.stubs.server;

import com.brabelia.slutil.UtilTransliterator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * What the stand-in server keeps for one client session: the SSP version agreed at connect, the
 * character set of its strings, the H2 connection it logged on with, and its contexts by reference.
 */
public class SspSession {
    final int sspVersion;
    UtilTransliterator transliterator;
    /** The H2 connection opened by authentication and kept by logon; null before. */
    public Connection database;
    /** The user authentication logged in, and the password, for the logon for XA. */
    public String user;
    String password;
    /** The XA state of a session that logged on for XA; null otherwise. */
    XaHandler.Session xa;
    /** Contexts by reference: the connection context and later statement contexts. */
    public final Map<Integer, Object> contexts = new HashMap<>();
    /** The describe templates the client defined (call 6 and 41): {id, type, length} rows. */
    public int[][] cursorTemplate;
    public int[][] paramTemplate;
    /** Settings set by the client that the server keeps as they are, by context reference and id. */
    final Map<String, Object> settings = new HashMap<>();
    /** The savepoints set on the H2 connection, by name. */
    final Map<String, java.sql.Savepoint> savepoints = new HashMap<>();
    private int nextReference = 1;
    int lastOpened;

    SspSession(int sspVersion, UtilTransliterator transliterator) {
        this.sspVersion = sspVersion;
        this.transliterator = transliterator;
    }

    /** Registers a new context and makes it the one reference 0 stands for in this request. */
    public int open(Object context) {
        int reference = nextReference++;
        contexts.put(reference, context);
        lastOpened = reference;
        return reference;
    }

    void close() {
        try {
            if (database != null) {
                database.close();
            }
            if (xa != null) {
                xa.close();
            }
        } catch (SQLException e) {
            // the session is gone either way
        }
        database = null;
        xa = null;
    }
}
