package com.brabelia.jdbc.slbase;

import java.sql.SQLException;

/**
 * A savepoint of a BaseConnection. A named savepoint has no id and an unnamed one has no name;
 * the unnamed one is sent to the server under a name made from its id.
 */
public class BaseSavepoint implements java.sql.Savepoint {
    private int id;
    private String name;
    private BaseExceptions exceptions;

    BaseSavepoint(int id, String name, BaseExceptions exceptions) {
        this.id = id;
        this.name = name;
        this.exceptions = exceptions;
    }

    public int getSavepointId() throws SQLException {
        // Whether a name is set decides the kind of savepoint. Once a name is given, the id is
        // never returned.
        if (name != null) {
            throw exceptions.getException(6005);
        }
        return id;
    }

    public String getSavepointName() throws SQLException {
        if (name == null) {
            throw exceptions.getException(6006);
        }
        return name;
    }

    /**
     * The name the server knows the savepoint by.
     */
    String getServerName() {
        // An unnamed savepoint with id 3 is sent as SLSP3. A named one is sent under its own name.
        return (name == null) ? "SLSP" + id : name; //$NON-NLS-1$
    }
}
