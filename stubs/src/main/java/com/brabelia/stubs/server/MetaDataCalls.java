// Part of the stand-in SequeLink server (replaces a SequeLink server's catalog calls and database facts).
package com.brabelia.stubs.server;

import com.brabelia.jdbc.sequelink.SequeLinkImplDatabaseMetaData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The catalog calls and database facts of the stand-in server, both from H2's DatabaseMetaData.
 * Execute RSN (35) runs the H2 method the request number names (SequeLinkImplDatabaseMetaData.
 * RSN_CALLS) with the arguments the client sent as character parameters, and its result set
 * becomes the statement's cursor. A fact is the setting SequeLinkImplDatabaseMetaData.PID_FACTS
 * names: the value of H2's method of that name, a flag as 1 or 0.
 */
class MetaDataCalls {
    private final SspHandler handler;

    MetaDataCalls(SspHandler handler) {
        this.handler = handler;
    }

    void register() {
        handler.handle(35, this::execRsn);
    }

    /**
     * The H2 catalog method of the name with the most parameters (getSchemas has two forms).
     */
    private static Method find(String name) {
        Method found = null;
        for (Method m : DatabaseMetaData.class.getMethods()) {
            if (m.getName().equals(name) && (found == null || m.getParameterCount() > found.getParameterCount())) {
                found = m;
            }
        }
        return found;
    }

    private static Object invoke(Method method, DatabaseMetaData meta, Object[] args) throws SQLException {
        try {
            return method.invoke(meta, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof SQLException) {
                throw (SQLException) e.getCause();
            }
            throw new SQLException(e.getCause().toString(), "HY000");
        } catch (IllegalAccessException e) {
            throw new SQLException(e.toString(), "HY000");
        }
    }

    private void execRsn(SspCall call) throws Exception {
        int rsn = call.in.readSSPEnum();
        ServerStatement statement = StatementCalls.statement(call);
        if (rsn < 1 || rsn > SequeLinkImplDatabaseMetaData.RSN_CALLS.length) {
            throw new SQLException("Unknown request number " + rsn, "HY000");
        }
        Method method = find(SequeLinkImplDatabaseMetaData.RSN_CALLS[rsn - 1]);
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < args.length; i++) {
            String value = call.in.readSSPIndicator() == -1 ? null : call.in.readSSPString();
            if (value == null || types[i] == String.class) {
                args[i] = value;
            } else if (types[i] == String[].class) {
                args[i] = value.split(",");
            } else if (types[i] == int.class) {
                args[i] = Integer.valueOf(value);
            } else {
                args[i] = Boolean.valueOf(value);
            }
        }
        statement.setCursor((ResultSet) invoke(method, call.session.database.getMetaData(), args));
        call.plus.writeSSPFullInt32(0);
    }

    static boolean isFact(int id) {
        return id >= SequeLinkImplDatabaseMetaData.FIRST_PID
            && id < SequeLinkImplDatabaseMetaData.FIRST_PID + SequeLinkImplDatabaseMetaData.PID_FACTS.length;
    }

    /**
     * The fact of the setting. H2 has no methods for the client info lengths: ConnectionCalls keeps
     * the client info in H2 variables of character type, so each is the longest VARCHAR H2 takes.
     */
    static Object getFact(DatabaseMetaData meta, int id) throws SQLException {
        String name = SequeLinkImplDatabaseMetaData.PID_FACTS[id - SequeLinkImplDatabaseMetaData.FIRST_PID];
        if (name.startsWith("getClient")) {
            try (ResultSet rs = meta.getTypeInfo()) {
                while (rs.next()) {
                    if (rs.getInt("DATA_TYPE") == Types.VARCHAR) {
                        return rs.getInt("PRECISION");
                    }
                }
            }
            return 0;
        }
        Object value;
        try {
            value = invoke(DatabaseMetaData.class.getMethod(name), meta, new Object[0]);
        } catch (NoSuchMethodException e) {
            throw new SQLException("Unknown setting " + id, "HY092");
        }
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value;
    }
}
