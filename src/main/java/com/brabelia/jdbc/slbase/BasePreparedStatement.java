/*
 * Keeps the parameters in three parallel arrays indexed by parameter number minus one: the value,
 * the JDBC type it is sent as, and the scale. The constructor translates the SQL and hands it to
 * the impl statement's prepare. Each set call fills one slot, growing the arrays as needed, and
 * execute passes all three arrays to executePrepared. addBatch saves a copy of the current values.
 * executeBatch sends the saved sets with the types and scales captured at the batch's first
 * addBatch, then empties the batch whether or not it succeeded.
 */
package com.brabelia.jdbc.slbase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The driver's java.sql.PreparedStatement. Each set method gives its parameter a new value and
 * the JDBC type that goes with the value's Java type; the driver sends the value as that type.
 * Call escapes in the SQL are translated to native calls before it is prepared.
 */
public class BasePreparedStatement extends BaseStatement implements PreparedStatement {
    /**
     * A slot for a parameter that was never set holds null, which executePrepared takes as a
     * parameter with no input value; its type and scale are 0.
     */
    protected BaseParameter[] values = new BaseParameter[0];
    protected int[] types = new int[0];
    protected int[] scales = new int[0];
    /**
     * Each entry is a copy of the values array as it stood at addBatch. Because a later set call
     * stores a new BaseParameter rather than changing the old one, the saved sets keep their
     * values.
     */
    private ArrayList<BaseParameter[]> batch = new ArrayList<BaseParameter[]>();
    /**
     * Captured when the first set of a batch is added. They stay after the batch is emptied, until
     * the next first addBatch replaces them.
     */
    private int[] batchTypes;
    private int[] batchScales;

    public BasePreparedStatement(Connection connection, BaseImplStatement implStatement, String sql) throws SQLException {
        super(connection, implStatement);
        // Escapes are translated before the text reaches the server. With an impl statement that
        // keeps the default prepare, this constructor throws the not-supported exception.
        implStatement.prepare(BaseSQLParser.nativeSQL(sql, exceptions));
    }

    /**
     * Makes room for n parameters.
     */
    protected void grow(int n) {
        // The arrays only grow, and copyOf keeps the existing entries while filling new ones with
        // null or 0. Setting parameter 3 first, for example, gives length 3 with slots 1 and 2
        // empty.
        if (n > values.length) {
            values = Arrays.copyOf(values, n);
            types = Arrays.copyOf(types, n);
            scales = Arrays.copyOf(scales, n);
        }
    }

    /**
     * Returns a new value for parameter i, which is sent as the JDBC type.
     */
    protected BaseParameter set(int i, int type, int scale) throws SQLException {
        // Parameter numbers are 1-based; no upper bound is checked here, because the arrays grow
        // to fit i.
        checkOpen();
        if (i < 1) {
            throw exceptions.getException(6069, new String[] { "set" }); //$NON-NLS-1$
        }
        grow(i);
        // A fresh BaseParameter replaces any earlier one, so a set already saved by addBatch is
        // left as it was.
        values[i - 1] = new BaseParameter();
        types[i - 1] = type;
        scales[i - 1] = scale;
        return values[i - 1];
    }

    public boolean execute() throws SQLException {
        checkOpen();
        closeResults();
        // out is null because a plain prepared statement receives no output values. nextResult
        // then moves to the first result, and its answer is what execute returns.
        implStatement.executePrepared(values, null, types, scales);
        return nextResult();
    }

    public ResultSet executeQuery() throws SQLException {
        // When the first result is an update count, this fails with 6145 instead of returning no
        // result set.
        if (!execute()) {
            throw exceptions.getException(6145);
        }
        return resultSet;
    }

    public int executeUpdate() throws SQLException {
        // When the first result is a result set, this fails with 6146; a negative update count is
        // reported as 0.
        if (execute()) {
            throw exceptions.getException(6146);
        }
        return updateCount < 0 ? 0 : updateCount;
    }

    /**
     * The values of a batch are sent as the types of its first set.
     */
    public void addBatch() throws SQLException {
        checkOpen();
        // Only the first addBatch of a batch fixes the types and scales. Sets added later are sent
        // as these types, even if their set calls chose others.
        if (batch.isEmpty()) {
            batchTypes = types.clone();
            batchScales = scales.clone();
        }
        // Each set is cut or padded to the first set's parameter count. For example, if the first
        // set had 2 parameters, a third parameter set later is dropped, and a set with only 1
        // sends null for parameter 2.
        batch.add(Arrays.copyOf(values, batchTypes.length));
    }

    /**
     * The values that receive the output parameters; null when there are none.
     */
    protected BaseParameter[] outputs() {
        // executeBatch passes this array to the impl statement. Here it is always null, so a batch
        // receives no output values unless a subclass returns an array.
        return null;
    }

    public void clearBatch() throws SQLException {
        checkOpen();
        batch.clear();
    }

    public int[] executeBatch() throws SQLException {
        checkOpen();
        closeResults();
        // An empty batch returns no counts and never reaches the impl statement.
        if (batch.isEmpty()) {
            return new int[0];
        }
        try {
            return implStatement.executeBatch(batch, outputs(), batchTypes, batchScales);
        } finally {
            batch.clear();
        }
    }

    public void clearParameters() throws SQLException {
        checkOpen();
        // Every parameter becomes unset until it is set again. A batch started after this captures
        // only the types of the parameters set since.
        values = new BaseParameter[0];
        types = new int[0];
        scales = new int[0];
    }

    /**
     * The metadata comes from the impl statement, whose default refuses with the not-supported
     * exception.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException {
        checkOpen();
        return implStatement.getParameterMetaData();
    }

    /**
     * The columns are known only once the statement has run.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return null;
    }

    /**
     * The value is null and is sent as the given type. The form with typeName below ignores the
     * name.
     */
    public void setNull(int i, int sqlType) throws SQLException {
        set(i, sqlType, 0).setNull(0);
    }

    public void setNull(int i, int sqlType, String typeName) throws SQLException {
        setNull(i, sqlType);
    }

    public void setBoolean(int i, boolean x) throws SQLException {
        set(i, Types.BOOLEAN, 0).setBoolean(x);
    }

    public void setByte(int i, byte x) throws SQLException {
        set(i, Types.TINYINT, 0).setByte(x);
    }

    public void setShort(int i, short x) throws SQLException {
        set(i, Types.SMALLINT, 0).setShort(x);
    }

    public void setInt(int i, int x) throws SQLException {
        set(i, Types.INTEGER, 0).setInteger(x);
    }

    public void setLong(int i, long x) throws SQLException {
        set(i, Types.BIGINT, 0).setLong(x);
    }

    public void setFloat(int i, float x) throws SQLException {
        set(i, Types.REAL, 0).setFloat(x);
    }

    public void setDouble(int i, double x) throws SQLException {
        set(i, Types.DOUBLE, 0).setDouble(x);
    }

    /**
     * The scale sent is the value's own: 12.50 goes as NUMERIC with scale 2, and null goes with
     * scale 0.
     */
    public void setBigDecimal(int i, BigDecimal x) throws SQLException {
        set(i, Types.NUMERIC, x == null ? 0 : x.scale()).setBigDecimal(x);
    }

    public void setString(int i, String x) throws SQLException {
        set(i, Types.VARCHAR, 0).setString(x);
    }

    /**
     * The national form takes the same path and is sent as VARCHAR.
     */
    public void setNString(int i, String x) throws SQLException {
        setString(i, x);
    }

    public void setBytes(int i, byte[] x) throws SQLException {
        set(i, Types.VARBINARY, 0).setBytes(x);
    }

    public void setDate(int i, Date x) throws SQLException {
        set(i, Types.DATE, 0).setDate(x);
    }

    public void setTime(int i, Time x) throws SQLException {
        set(i, Types.TIME, 0).setTime(x);
    }

    public void setTimestamp(int i, Timestamp x) throws SQLException {
        set(i, Types.TIMESTAMP, 0).setTimestamp(x);
    }

    /**
     * Streams are read to their end when the statement runs.
     */
    public void setAsciiStream(int i, InputStream x) throws SQLException {
        set(i, Types.LONGVARCHAR, 0).setASCIIStream(x);
    }

    /**
     * The length arguments of the stream setters are ignored; the stream is read as in the form
     * without a length.
     */
    public void setAsciiStream(int i, InputStream x, int length) throws SQLException {
        setAsciiStream(i, x);
    }

    public void setAsciiStream(int i, InputStream x, long length) throws SQLException {
        setAsciiStream(i, x);
    }

    public void setBinaryStream(int i, InputStream x) throws SQLException {
        set(i, Types.LONGVARBINARY, 0).setBinaryStream(x);
    }

    public void setBinaryStream(int i, InputStream x, int length) throws SQLException {
        setBinaryStream(i, x);
    }

    public void setBinaryStream(int i, InputStream x, long length) throws SQLException {
        setBinaryStream(i, x);
    }

    public void setCharacterStream(int i, Reader x) throws SQLException {
        set(i, Types.LONGVARCHAR, 0).setCharacterStreamReader(x);
    }

    public void setCharacterStream(int i, Reader x, int length) throws SQLException {
        setCharacterStream(i, x);
    }

    public void setCharacterStream(int i, Reader x, long length) throws SQLException {
        setCharacterStream(i, x);
    }

    /**
     * The national forms go through the plain character-stream path, so they are sent as
     * LONGVARCHAR.
     */
    public void setNCharacterStream(int i, Reader x) throws SQLException {
        setCharacterStream(i, x);
    }

    public void setNCharacterStream(int i, Reader x, long length) throws SQLException {
        setCharacterStream(i, x);
    }

    public void setObject(int i, Object x) throws SQLException {
        // A null has no Java type to choose a JDBC type from, so it goes as Types.NULL.
        if (x == null) {
            setNull(i, Types.NULL);
        } else if (x instanceof String) {
            setString(i, (String) x);
        } else if (x instanceof BigDecimal) {
            setBigDecimal(i, (BigDecimal) x);
        } else if (x instanceof Integer || x instanceof Short || x instanceof Byte) {
            setInt(i, ((Number) x).intValue());
        } else if (x instanceof Long) {
            setLong(i, (Long) x);
        } else if (x instanceof Float) {
            setFloat(i, (Float) x);
        } else if (x instanceof Double) {
            setDouble(i, (Double) x);
        } else if (x instanceof Boolean) {
            setBoolean(i, (Boolean) x);
        } else if (x instanceof byte[]) {
            setBytes(i, (byte[]) x);
        } else if (x instanceof Date) {
            setDate(i, (Date) x);
        } else if (x instanceof Time) {
            setTime(i, (Time) x);
        } else if (x instanceof Timestamp) {
            setTimestamp(i, (Timestamp) x);
        } else if (x instanceof InputStream) {
            setBinaryStream(i, (InputStream) x);
        } else if (x instanceof Reader) {
            setCharacterStream(i, (Reader) x);
        } else {
            // Any InputStream is taken as binary and any Reader as characters. Other types, such
            // as a plain java.util.Date or a Blob, are refused.
            throw exceptions.getNotSupported("setObject"); //$NON-NLS-1$
        }
    }

    /**
     * The value is sent as the target type.
     */
    public void setObject(int i, Object x, int targetSqlType) throws SQLException {
        // setObject has already rejected i below 1 and grown the arrays to i, so slot i-1 exists
        // here. Only the type is replaced; the value keeps the form setObject gave it, and so does
        // the scale.
        setObject(i, x);
        types[i - 1] = targetSqlType;
    }

    public void setObject(int i, Object x, int targetSqlType, int scale) throws SQLException {
        setObject(i, x, targetSqlType);
        // The given scale replaces the one setObject chose, such as a BigDecimal's own scale.
        scales[i - 1] = scale;
    }

    /**
     * The Calendar forms of the date and time setters are refused; the forms without a Calendar
     * are taken.
     */
    public void setDate(int i, Date x, Calendar cal) throws SQLException {
        throw exceptions.getNotSupported("setDate"); //$NON-NLS-1$
    }

    public void setTime(int i, Time x, Calendar cal) throws SQLException {
        throw exceptions.getNotSupported("setTime"); //$NON-NLS-1$
    }

    public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException {
        throw exceptions.getNotSupported("setTimestamp"); //$NON-NLS-1$
    }

    public void setUnicodeStream(int i, InputStream x, int length) throws SQLException {
        throw exceptions.getNotSupported("setUnicodeStream"); //$NON-NLS-1$
    }

    public void setRef(int i, Ref x) throws SQLException {
        throw exceptions.getNotSupported("setRef"); //$NON-NLS-1$
    }

    /**
     * The Blob's data goes as a stream, read when the statement runs.
     */
    public void setBlob(int i, Blob x) throws SQLException {
        set(i, Types.BLOB, 0).setBinaryStream(x == null ? null : x.getBinaryStream());
    }

    /**
     * Only a Blob object is taken. A raw stream can still be sent with setBinaryStream, as
     * LONGVARBINARY.
     */
    public void setBlob(int i, InputStream x) throws SQLException {
        throw exceptions.getNotSupported("setBlob"); //$NON-NLS-1$
    }

    public void setBlob(int i, InputStream x, long length) throws SQLException {
        throw exceptions.getNotSupported("setBlob"); //$NON-NLS-1$
    }

    /**
     * The Clob's reader is fetched now and read when the statement runs; a null Clob leaves a null
     * reader.
     */
    public void setClob(int i, Clob x) throws SQLException {
        set(i, Types.CLOB, 0).setCharacterStreamReader(x == null ? null : x.getCharacterStream());
    }

    public void setClob(int i, Reader x) throws SQLException {
        throw exceptions.getNotSupported("setClob"); //$NON-NLS-1$
    }

    public void setClob(int i, Reader x, long length) throws SQLException {
        throw exceptions.getNotSupported("setClob"); //$NON-NLS-1$
    }

    public void setNClob(int i, NClob x) throws SQLException {
        throw exceptions.getNotSupported("setNClob"); //$NON-NLS-1$
    }

    public void setNClob(int i, Reader x) throws SQLException {
        throw exceptions.getNotSupported("setNClob"); //$NON-NLS-1$
    }

    public void setNClob(int i, Reader x, long length) throws SQLException {
        throw exceptions.getNotSupported("setNClob"); //$NON-NLS-1$
    }

    public void setArray(int i, Array x) throws SQLException {
        throw exceptions.getNotSupported("setArray"); //$NON-NLS-1$
    }

    public void setURL(int i, URL x) throws SQLException {
        throw exceptions.getNotSupported("setURL"); //$NON-NLS-1$
    }

    public void setRowId(int i, RowId x) throws SQLException {
        throw exceptions.getNotSupported("setRowId"); //$NON-NLS-1$
    }

    public void setSQLXML(int i, SQLXML x) throws SQLException {
        throw exceptions.getNotSupported("setSQLXML"); //$NON-NLS-1$
    }

    /**
     * A prepared statement runs only its own SQL.
     */
    public boolean execute(String sql) throws SQLException {
        throw exceptions.getNotSupported("execute(String)"); //$NON-NLS-1$
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        throw exceptions.getNotSupported("executeQuery(String)"); //$NON-NLS-1$
    }

    public int executeUpdate(String sql) throws SQLException {
        throw exceptions.getNotSupported("executeUpdate(String)"); //$NON-NLS-1$
    }

    /**
     * A batch here is a list of parameter sets added by addBatch(), not of SQL texts.
     */
    public void addBatch(String sql) throws SQLException {
        throw exceptions.getNotSupported("addBatch(String)"); //$NON-NLS-1$
    }
}
