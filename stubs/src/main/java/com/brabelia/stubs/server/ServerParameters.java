// Part of the stand-in SequeLink server (replaces a SequeLink server's statement parameters).
package com.brabelia.stubs.server;

import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The parameters of a statement of the stand-in server: the definitions the client sent, the long
 * values of its partial binds, and the output values of the last execute. Values travel in the
 * format of their sqlnk type, as column values do.
 */
class ServerParameters {
    /** The Java class an output value of each sqlnk type is read as. */
    private static final Class<?>[] CLASSES = { null, null, null, Integer.class, String.class, byte[].class, Float.class,
        Double.class, LocalTime.class, LocalDate.class, Timestamp.class, BigDecimal.class };

    /** The definitions: position, sqlnk type, size, scale, JDBC type, direction. */
    List<int[]> defines;
    /** The long values by position: sqlnk type, JDBC type, bytes (null for NULL). */
    private final Map<Integer, Object[]> longs = new TreeMap<>();
    private List<Object> outputs;
    private boolean executed;

    /**
     * The definitions hold for the executes that follow them; a client that binds only long
     * values sends none.
     */
    void define(List<int[]> defines) {
        this.defines = defines;
        executed = false;
    }

    boolean isBound() {
        return defines != null || !longs.isEmpty();
    }

    private boolean hasOutputs() {
        for (int[] define : defines == null ? new ArrayList<int[]>() : defines) {
            if (define[5] != 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a piece of a long value: position, sqlnk type, JDBC type, total size (in the first
     * piece), a name, the indicator and the bytes. A piece for a position without a value starts
     * the value. The first piece after an execute without new definitions drops the old ones.
     */
    void readPartialBind(SspInputStream in) throws IOException, UtilException {
        if (executed) {
            define(null);
        }
        int position = in.readSSPInt32();
        int sqlnkType = in.readSSPEnum();
        int type = in.readSSPEnum();
        in.readSSPInt32();
        in.readSSPString();
        if (in.readSSPIndicator() == -1) {
            longs.put(position, new Object[] { sqlnkType, type, null });
            return;
        }
        Object[] value = longs.computeIfAbsent(position, p -> new Object[] { sqlnkType, type, new ByteArrayOutputStream() });
        byte[] data = new byte[in.readSSPFullInt32()];
        in.readFully(data);
        ((ByteArrayOutputStream) value[2]).write(data);
    }

    /**
     * Prepares the SQL on the database; with output parameters as a call, whose outputs are
     * registered with their JDBC types.
     */
    PreparedStatement prepare(java.sql.Connection db, String sql) throws SQLException {
        if (!hasOutputs()) {
            return db.prepareStatement(sql);
        }
        CallableStatement call = db.prepareCall(sql);
        for (int[] define : defines) {
            if (define[5] != 2) {
                call.registerOutParameter(define[0], define[4], define[3]);
            }
        }
        return call;
    }

    /**
     * Sets the input values of one parameter set, read from in, and the long values.
     */
    void setInputs(PreparedStatement prepared, SspInputStream in) throws SQLException, IOException, UtilException {
        for (int[] define : defines == null ? new ArrayList<int[]>() : defines) {
            if (define[5] != 5) {
                set(prepared, define[0], define[4], in.readSSPIndicator() == -1 ? null : readValue(in, define[1]));
            }
        }
        for (Map.Entry<Integer, Object[]> e : longs.entrySet()) {
            Object[] value = e.getValue();
            byte[] b = value[2] == null ? null : ((ByteArrayOutputStream) value[2]).toByteArray();
            boolean chars = (Integer) value[0] == 4 && b != null;
            set(prepared, e.getKey(), (Integer) value[1], chars ? in.getTransliterator().decode(b, 0, b.length) : b);
        }
    }

    private static void set(PreparedStatement prepared, int position, int type, Object value) throws SQLException {
        if (value == null) {
            prepared.setNull(position, type);
        } else {
            prepared.setObject(position, value);
        }
    }

    private static Object readValue(SspInputStream in, int sqlnkType) throws IOException, UtilException {
        switch (sqlnkType) {
            case 3:
                return in.readSSPFullInt32();
            case 4:
                return in.readSSPString();
            case 5:
                return in.readSSPBinaryType();
            case 6:
                return in.readSSPRealType();
            case 7:
                return in.readSSPFloatType();
            case 8:
                return LocalTime.of(in.readSSPInt8(), in.readSSPInt8(), in.readSSPInt8());
            case 9:
                return LocalDate.of(in.readSSPInt16(), in.readSSPInt8(), in.readSSPInt8());
            case 10:
                return new Timestamp(in.readSSPInt16() - 1900, in.readSSPInt8() - 1, in.readSSPInt8(), in.readSSPInt8(),
                    in.readSSPInt8(), in.readSSPInt8(), in.readSSPFullInt32());
            default:
                return in.readSSPBcdType(-1);
        }
    }

    /**
     * Runs the statement's SQL with the input values read from in. A statement with output
     * parameters keeps their values and gives a row count instead of its result set.
     */
    void execute(ServerStatement statement, java.sql.Connection db, SspInputStream in) throws Exception {
        try {
            PreparedStatement prepared = prepare(db, statement.sql);
            setInputs(prepared, in);
            statement.execute(prepared);
            if (hasOutputs()) {
                outputs = new ArrayList<>();
                for (int[] define : defines) {
                    if (define[5] != 2) {
                        outputs.add(((CallableStatement) prepared).getObject(define[0], CLASSES[define[1]]));
                    }
                }
                statement.closeCursor();
                statement.resultType = 0;
                statement.rowCount = prepared.getUpdateCount();
            }
        } finally {
            longs.clear();
            executed = true;
        }
    }

    /**
     * The outputs of the last execute: the flag 1 and their values in definition order, or the
     * flag 0 when there are none.
     */
    void writeOutputs(SspOutputStream out) throws IOException, UtilException {
        out.writeSSPFullInt32(outputs == null ? 0 : 1);
        for (int i = 0, o = 0; outputs != null && i < defines.size(); i++) {
            if (defines.get(i)[5] != 2) {
                ServerStatement.writeValue(out, defines.get(i), outputs.get(o++));
            }
        }
        outputs = null;
    }
}
