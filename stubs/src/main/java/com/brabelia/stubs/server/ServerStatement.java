// Part of the stand-in SequeLink server (replaces a SequeLink server's statements).
package com.brabelia.stubs.server;

import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A statement of the stand-in server: an H2 statement, the results its SQL still has to give, and
 * the open cursor with the columns the client defined. SQL with several statements separated by
 * semicolons gives one result per statement.
 */
class ServerStatement {
    /** H2 gives this precision to LONGVARCHAR, LONGVARBINARY and unbounded VARCHAR. */
    static final int LONG_PRECISION = 1000000000;

    private final java.sql.Connection db;
    private Statement statement;
    final ServerParameters parameters = new ServerParameters();
    private List<String> pending = new ArrayList<>();
    int reference;
    String sql;
    int queryTimeout;

    // the current result: 0 row count, 1 result set, 3 end
    int resultType = 3;
    int rowCount = -1;
    private ResultSet cursor;
    private ResultSetMetaData meta;
    private boolean exhausted;
    // the defined columns: position, sqlnk type, size, scale
    private List<int[]> defines;
    // the current row's long values by position
    private byte[][] longValues;

    ServerStatement(java.sql.Connection db) {
        this.db = db;
    }

    /**
     * Runs the SQL text, giving its first result.
     */
    void execute(String sql) throws SQLException {
        closeCursor();
        pending = split(sql);
        nextResult();
    }

    /**
     * Runs the next statement of the SQL text; type 3 when there is none.
     */
    void nextResult() throws SQLException {
        closeCursor();
        if (pending.isEmpty()) {
            resultType = 3;
            rowCount = -1;
            return;
        }
        if (statement == null) {
            statement = db.createStatement();
        }
        statement.setQueryTimeout(queryTimeout);
        setResult(statement.execute(pending.remove(0)));
    }

    /**
     * Runs a statement the parameters prepared, giving its result.
     */
    void execute(PreparedStatement prepared) throws SQLException {
        closeCursor();
        pending.clear();
        if (statement != null) {
            statement.close();
        }
        statement = prepared;
        prepared.setQueryTimeout(queryTimeout);
        setResult(prepared.execute());
    }

    private void setResult(boolean isResultSet) throws SQLException {
        if (isResultSet) {
            setCursor(statement.getResultSet());
        } else {
            resultType = 0;
            rowCount = statement.getUpdateCount();
        }
    }

    /**
     * Makes the rows of an H2 result set the current result, such as those of a catalog call.
     */
    void setCursor(ResultSet rows) throws SQLException {
        closeCursor();
        cursor = rows;
        meta = rows.getMetaData();
        exhausted = false;
        resultType = 1;
        rowCount = -1;
    }

    /**
     * Splits at semicolons outside quotes; empty statements are dropped.
     */
    static List<String> split(String sql) {
        List<String> parts = new ArrayList<>();
        char quote = 0;
        int start = 0;
        for (int i = 0; i <= sql.length(); i++) {
            char c = i < sql.length() ? sql.charAt(i) : ';';
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == ';') {
                String part = sql.substring(start, Math.min(i, sql.length())).trim();
                if (!part.isEmpty()) {
                    parts.add(part);
                }
                start = i + 1;
            }
        }
        return parts;
    }

    void closeCursor() throws SQLException {
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
        meta = null;
        defines = null;
        longValues = null;
    }

    void close() throws SQLException {
        closeCursor();
        pending.clear();
        if (statement != null) {
            statement.close();
        }
    }

    void cancel() throws SQLException {
        Statement s = statement;
        if (s != null) {
            s.cancel();
        }
    }

    /**
     * The JDBC type the client is told: long data of a table column is LONGVARCHAR or
     * LONGVARBINARY.
     */
    int getType(int column) throws SQLException {
        int type = meta.getColumnType(column);
        if (meta.getPrecision(column) >= LONG_PRECISION && !meta.getTableName(column).isEmpty()) {
            if (type == Types.VARCHAR) {
                return Types.LONGVARCHAR;
            }
            if (type == Types.VARBINARY) {
                return Types.LONGVARBINARY;
            }
        }
        return type;
    }

    /**
     * The cursor describe: a row per column with the values the client's template asks for, by
     * id: 1 JDBC type, 2 type name, 3 unsigned flag, 4 nullable, 5 precision, 6 scale, 8
     * encoding, 9 name, 10 label, 11 table, 12 display size.
     */
    void writeDescribe(SspOutputStream out, int[][] template) throws IOException, UtilException, SQLException {
        int n = cursor == null ? 0 : meta.getColumnCount();
        out.writeSSPInt32(n);
        for (int i = 1; i <= n; i++) {
            for (int[] entry : template) {
                Object value = describe(i, entry[0]);
                if (entry[1] == 3) {
                    out.writeSSPFullInt32((Integer) value);
                } else {
                    out.writeSSPString((String) value);
                }
            }
        }
    }

    private Object describe(int column, int id) throws SQLException {
        switch (id) {
            case 1:
                return getType(column);
            case 2:
                return meta.getColumnTypeName(column);
            case 3:
                return meta.isSigned(column) ? 0 : 1;
            case 4:
                return meta.isNullable(column);
            case 5:
                return meta.getPrecision(column);
            case 6:
                return meta.getScale(column);
            case 8:
                return ""; // the session's own
            case 9:
                return meta.getColumnName(column);
            case 10:
                return meta.getColumnLabel(column);
            case 11:
                return meta.getTableName(column);
            case 12:
                return meta.getColumnDisplaySize(column);
            default:
                throw new SQLException("Unknown describe item " + id, "HY000");
        }
    }

    /**
     * Reads the column or parameter definitions: position, sqlnk type, JDBC type, direction, size,
     * name, precision, scale. Parameters have a direction (2 in, 5 out, 6 both), columns 0.
     */
    void readDefine(SspInputStream in) throws IOException, UtilException {
        int n = in.readSSPFullInt32();
        List<int[]> read = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int position = in.readSSPInt32();
            int sqlnkType = in.readSSPEnum();
            int type = in.readSSPEnum();
            int io = in.readSSPEnum();
            int size = in.readSSPInt32();
            in.readSSPString();
            in.readSSPInt32();
            int scale = in.readSSPInt32();
            read.add(new int[] { position, sqlnkType, size, scale, type, io });
        }
        if (n > 0 && read.get(0)[5] != 0) {
            parameters.define(read);
        } else {
            defines = read;
        }
    }

    /**
     * Reads up to n rows of the defined columns. Returns the row values; a value cut to its
     * defined size adds the warning 01004.
     */
    List<Object[]> fetch(int n, List<SQLWarning> warnings) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        longValues = null;
        if (cursor == null || defines == null) {
            exhausted = true;
            return rows;
        }
        while (rows.size() < n && !exhausted) {
            if (!cursor.next()) {
                exhausted = true;
                break;
            }
            Object[] row = new Object[defines.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = getValue(defines.get(i), warnings);
            }
            rows.add(row);
        }
        return rows;
    }

    boolean isExhausted() {
        return exhausted;
    }

    private Object getValue(int[] define, List<SQLWarning> warnings) throws SQLException {
        int column = define[0];
        Object value;
        switch (define[1]) {
            case 3:
                value = cursor.getInt(column);
                break;
            case 4:
                String s = cursor.getString(column);
                if (s != null && define[2] > 0 && s.length() > define[2]) {
                    s = s.substring(0, define[2]);
                    truncated(warnings);
                }
                value = s;
                break;
            case 5:
                byte[] b = cursor.getBytes(column);
                if (b != null && define[2] > 0 && b.length > define[2]) {
                    b = java.util.Arrays.copyOf(b, define[2]);
                    truncated(warnings);
                }
                value = b;
                break;
            case 6:
                value = cursor.getFloat(column);
                break;
            case 7:
                value = cursor.getDouble(column);
                break;
            case 8:
                value = cursor.getObject(column, LocalTime.class);
                break;
            case 9:
                value = cursor.getObject(column, LocalDate.class);
                break;
            case 10:
                value = cursor.getTimestamp(column);
                break;
            case 12:
                value = LobCalls.locator(db, cursor, column);
                break;
            default:
                value = cursor.getBigDecimal(column);
        }
        return cursor.wasNull() ? null : value;
    }

    private static void truncated(List<SQLWarning> warnings) {
        if (warnings.isEmpty()) {
            warnings.add(new SQLWarning("String data, right truncated", "01004"));
        }
    }

    /**
     * Writes one row: each defined column's indicator and value in its sqlnk type's format.
     */
    void writeRow(SspOutputStream out, Object[] row) throws IOException, UtilException {
        for (int i = 0; i < row.length; i++) {
            writeValue(out, defines.get(i), row[i]);
        }
    }

    /**
     * Writes a value's indicator and the value in the format of its definition's sqlnk type.
     */
    static void writeValue(SspOutputStream out, int[] define, Object v) throws IOException, UtilException {
        out.writeSSPIndicator(v == null ? -1 : 0);
        if (v == null) {
            return;
        }
        switch (define[1]) {
            case 3:
                out.writeSSPFullInt32((Integer) v);
                break;
            case 4:
                out.writeSSPString((String) v);
                break;
            case 5:
            case 12:
                out.writeSSPBinaryType((byte[]) v);
                break;
            case 6:
                out.writeSSPRealType((Float) v);
                break;
            case 7:
                out.writeSSPFloatType((Double) v);
                break;
            case 8:
                LocalTime t = (LocalTime) v;
                out.writeSSPInt8(t.getHour());
                out.writeSSPInt8(t.getMinute());
                out.writeSSPInt8(t.getSecond());
                break;
            case 9:
                LocalDate d = (LocalDate) v;
                out.writeSSPInt16(d.getYear());
                out.writeSSPInt8(d.getMonthValue());
                out.writeSSPInt8(d.getDayOfMonth());
                break;
            case 10:
                Timestamp ts = (Timestamp) v;
                out.writeSSPInt16(ts.getYear() + 1900);
                out.writeSSPInt8(ts.getMonth() + 1);
                out.writeSSPInt8(ts.getDate());
                out.writeSSPInt8(ts.getHours());
                out.writeSSPInt8(ts.getMinutes());
                out.writeSSPInt8(ts.getSeconds());
                out.writeSSPFullInt32(ts.getNanos());
                break;
            default:
                out.writeSSPBcdType((BigDecimal) v, define[3]);
        }
    }

    /**
     * The long value of the current row's column as bytes (characters in the connection's
     * encoding); null for NULL.
     */
    byte[] getLongValue(int position, SspOutputStream out) throws SQLException, UtilException {
        if (longValues == null) {
            longValues = new byte[meta.getColumnCount() + 1][];
        }
        if (longValues[position] == null) {
            if (getType(position) == Types.LONGVARBINARY) {
                longValues[position] = cursor.getBytes(position);
            } else {
                String s = cursor.getString(position);
                longValues[position] = s == null ? null : out.getTransliterator().encode(s);
            }
        }
        return longValues[position];
    }

}
