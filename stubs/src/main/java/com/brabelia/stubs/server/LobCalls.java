// Part of the stand-in SequeLink server (replaces a SequeLink server's LOB calls).
package com.brabelia.stubs.server;

import com.brabelia.slutil.UtilTransliterator;

import java.nio.ByteBuffer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The LOB calls of the stand-in server: get length (43), get position (44), get data (45), set
 * data (46) and truncate (49). A locator names a BLOB or CLOB value of an H2 table row by the
 * row's primary key when the select includes it: every call reads the value from H2, and set data
 * and truncate write it back. Otherwise the locator holds the value as fetched, which can only be
 * read. SSP 8 sessions may only read (setting ConnectionContext.PID_LOB_OPTIONS).
 */
class LobCalls {
    private static final AtomicInteger ids = new AtomicInteger();
    private static final Map<Integer, ServerLob> lobs = new ConcurrentHashMap<>();

    /** A LOB value: its table, column and row in the database of one session. */
    private static class ServerLob {
        java.sql.Connection db;
        boolean clob;
        String table;
        String column;
        List<String> keys = new ArrayList<>();
        List<Object> keyValues = new ArrayList<>();
        /** The value as fetched, when the row has no key in the select. */
        Object fetched;
        byte[] locator;

        private String where() {
            StringBuilder sb = new StringBuilder(" WHERE ");
            for (int i = 0; i < keys.size(); i++) {
                sb.append(i == 0 ? "" : " AND ").append(keys.get(i)).append(" = ?");
            }
            return sb.toString();
        }

        /** The value now in the row: byte[] or String, null for NULL. */
        Object read() throws SQLException {
            if (keys.isEmpty()) {
                return fetched;
            }
            try (PreparedStatement ps = db.prepareStatement("SELECT " + column + " FROM " + table + where())) {
                for (int i = 0; i < keys.size(); i++) {
                    ps.setObject(i + 1, keyValues.get(i));
                }
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        throw new SQLException("The row of the LOB is gone", "HY000");
                    }
                    return clob ? rs.getString(1) : rs.getBytes(1);
                }
            }
        }

        void write(Object value) throws SQLException {
            if (keys.isEmpty()) {
                throw new SQLException("Only a LOB selected with the primary key of its table can be written", "HY000");
            }
            try (PreparedStatement ps = db.prepareStatement("UPDATE " + table + " SET " + column + " = ?" + where())) {
                ps.setObject(1, value);
                for (int i = 0; i < keys.size(); i++) {
                    ps.setObject(i + 2, keyValues.get(i));
                }
                ps.executeUpdate();
            }
        }
    }

    private final SspHandler handler;

    LobCalls(SspHandler handler) {
        this.handler = handler;
    }

    void register() {
        handler.handle(43, this::length);
        handler.handle(44, this::position);
        handler.handle(45, this::getData);
        handler.handle(46, this::setData);
        handler.handle(49, this::truncate);
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * The locator of the BLOB or CLOB in the cursor's current row, null when it is NULL. The
     * value is read last, so wasNull tells of it.
     */
    static byte[] locator(java.sql.Connection db, ResultSet cursor, int column) throws SQLException {
        ResultSetMetaData meta = cursor.getMetaData();
        ServerLob lob = new ServerLob();
        lob.db = db;
        lob.clob = meta.getColumnType(column) == Types.CLOB;
        String schema = meta.getSchemaName(column);
        String table = meta.getTableName(column);
        lob.table = quote(schema) + "." + quote(table);
        lob.column = quote(meta.getColumnName(column));
        try (ResultSet pk = db.getMetaData().getPrimaryKeys(null, schema, table)) {
            while (pk.next()) {
                String key = pk.getString("COLUMN_NAME");
                int i = 1;
                while (i <= meta.getColumnCount()
                    && !(table.equals(meta.getTableName(i)) && key.equals(meta.getColumnName(i)))) {
                    i++;
                }
                if (i > meta.getColumnCount()) {
                    lob.keys.clear();
                    lob.keyValues.clear();
                    break;
                }
                lob.keys.add(quote(key));
                lob.keyValues.add(cursor.getObject(i));
            }
        }
        lob.fetched = lob.clob ? cursor.getString(column) : cursor.getBytes(column);
        if (lob.fetched == null) {
            return null;
        }
        // locators of closed sessions are dropped
        lobs.values().removeIf(l -> {
            try {
                return l.db.isClosed();
            } catch (SQLException e) {
                return true;
            }
        });
        int id = ids.incrementAndGet();
        lob.locator = Arrays.copyOf(ByteBuffer.allocate(4).putInt(id).array(), SessionCalls.LOB_LOCATOR_SIZE);
        lobs.put(id, lob);
        return lob.locator;
    }

    /**
     * Reads what every LOB call starts with: the context, the LOB type, the locator and, for a
     * CLOB on SSP 9, its encoding ("" for the session's), which then reads and writes its data.
     */
    private static ServerLob lob(SspCall call, boolean writes) throws Exception {
        call.readRef();
        int lobType = call.in.readSSPEnum();
        byte[] locator = call.in.readSSPBinaryType();
        ServerLob lob = lobs.get(ByteBuffer.wrap(locator).getInt());
        if (lob == null || lob.db != call.session.database || !Arrays.equals(lob.locator, locator)
            || lob.clob != (lobType == 2)) {
            throw new SQLException("Invalid LOB locator", "HY000");
        }
        if (lob.clob && call.session.sspVersion >= 9) {
            String encoding = call.in.readSSPString();
            if (!encoding.isEmpty()) {
                call.setTransliterator(UtilTransliterator.GetNewTransliterator(encoding));
            }
        }
        if (writes && call.session.sspVersion < 9) {
            throw new SQLException("Writing LOBs needs SSP 9", "HYC00");
        }
        return lob;
    }

    private static int size(Object value) {
        return value instanceof String ? ((String) value).length() : ((byte[]) value).length;
    }

    private void length(SspCall call) throws Exception {
        Object value = lob(call, false).read();
        call.plus.writeSSPIndicator(value == null ? -1 : 0);
        if (value != null) {
            call.plus.writeSSPUInt32(size(value));
        }
    }

    /** The 1-based position of the pattern from start on; 0 when not found. */
    private void position(SspCall call) throws Exception {
        ServerLob lob = lob(call, false);
        int start = call.in.readSSPUInt32();
        call.in.readSSPEnum();
        byte[] pattern = call.in.readSSPBinaryType();
        Object value = lob.read();
        call.plus.writeSSPIndicator(value == null ? -1 : 0);
        if (value == null) {
            return;
        }
        int found = -1;
        if (lob.clob) {
            found = ((String) value).indexOf(call.in.getTransliterator().decode(pattern, 0, pattern.length), start - 1);
        } else {
            byte[] b = (byte[]) value;
            for (int i = Math.max(0, start - 1); found < 0 && i + pattern.length <= b.length; i++) {
                if (Arrays.equals(b, i, i + pattern.length, pattern, 0, pattern.length)) {
                    found = i;
                }
            }
        }
        call.plus.writeSSPUInt32(found + 1);
    }

    /**
     * Up to the asked length from a 0-based offset, and whether more follows; CLOB lengths and
     * offsets count characters.
     */
    private void getData(SspCall call) throws Exception {
        ServerLob lob = lob(call, false);
        int offset = call.in.readSSPUInt32();
        int asked = call.in.readSSPInt32();
        Object value = lob.read();
        call.plus.writeSSPIndicator(value == null ? -1 : 0);
        call.plus.writeSSPBinaryType(lob.locator);
        if (value == null) {
            return;
        }
        int from = Math.min(offset, size(value));
        int n = Math.max(0, Math.min(asked, size(value) - from));
        call.plus.writeSSPInt32(from + n < size(value) ? 1 : 0);
        if (lob.clob) {
            call.plus.writeSSPString(((String) value).substring(from, from + n));
        } else {
            call.plus.writeSSPLongVarBinary((byte[]) value, from, n);
        }
    }

    /**
     * Writes the data at the 0-based offset, growing the value as needed (a CLOB with blanks, a
     * BLOB with zeros); a NULL buffer makes the value NULL.
     */
    private void setData(SspCall call) throws Exception {
        ServerLob lob = lob(call, true);
        int offset = call.in.readSSPUInt32();
        Object value = null;
        if (call.in.readSSPIndicator() != -1) {
            byte[] data = call.in.readSSPBinaryType();
            Object old = lob.read();
            if (lob.clob) {
                StringBuilder sb = new StringBuilder(old == null ? "" : (String) old);
                while (sb.length() < offset) {
                    sb.append(' ');
                }
                String s = call.in.getTransliterator().decode(data, 0, data.length);
                sb.replace(offset, Math.min(sb.length(), offset + s.length()), s);
                value = sb.toString();
            } else {
                byte[] b = old == null ? new byte[0] : (byte[]) old;
                b = Arrays.copyOf(b, Math.max(b.length, offset + data.length));
                System.arraycopy(data, 0, b, offset, data.length);
                value = b;
            }
        }
        lob.write(value);
        call.plus.writeSSPBinaryType(lob.locator);
    }

    /** Cuts the value to the new length; a longer length changes nothing. */
    private void truncate(SspCall call) throws Exception {
        ServerLob lob = lob(call, true);
        int newLength = call.in.readSSPUInt32();
        Object value = lob.read();
        if (value != null && newLength < size(value)) {
            lob.write(lob.clob ? ((String) value).substring(0, newLength) : Arrays.copyOf((byte[]) value, newLength));
        }
        call.plus.writeSSPBinaryType(lob.locator);
    }
}
