/*
 * Adds output parameters to the prepared statement: registerOutParameter records a holder, a type
 * and a scale per 1-based index, execute sends those types in place of the set ones and passes the
 * holders to the implementation statement, and the indexed get methods convert a holder's value.
 * lastOut ties wasNull to the holder read most recently. Calendar, type-map, LOB, array, URL, row
 * id and XML getters, and every method taking a parameter name, throw a not-supported exception.
 */
package com.brabelia.jdbc.slbase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * The driver's java.sql.CallableStatement. A registered parameter is sent as its registered type,
 * and its output value is read back into the value the get methods convert. Parameters are
 * addressed by index only.
 */
public class BaseCallableStatement extends BasePreparedStatement implements CallableStatement {
    /**
     * One slot per parameter index, at i - 1; a null slot means the parameter has no output
     * registration and gets no output type or value.
     */
    private BaseParameter[] outs = new BaseParameter[0];
    /**
     * Registered SQL type and scale per slot; a slot never registered holds 0 in both, which
     * execute ignores because it checks outs first.
     */
    private int[] outTypes = new int[0];
    private int[] outScales = new int[0];
    /**
     * Holder most recently returned by out; null until some indexed get passes its index check.
     */
    private BaseParameter lastOut;

    /**
     * Starts with no registered outputs; the output arrays reach a parameter's index only when
     * registerOutParameter or execute grows them.
     */
    public BaseCallableStatement(Connection connection, BaseImplStatement implStatement, String sql) throws SQLException {
        super(connection, implStatement, sql);
    }

    /**
     * Overrides the inherited grow so the output arrays follow it; Arrays.copyOf pads new slots
     * with null and 0 and keeps registrations at lower indexes.
     */
    protected void grow(int n) {
        super.grow(n);
        // A smaller or equal n leaves the three output arrays untouched, so they never shrink.
        if (n > outs.length) {
            outs = Arrays.copyOf(outs, n);
            outTypes = Arrays.copyOf(outTypes, n);
            outScales = Arrays.copyOf(outScales, n);
        }
    }

    /**
     * Index 0 or a negative index fails with error 6069 before anything changes; a larger index
     * first grows the arrays, so registering parameter 5 on a fresh statement makes all three
     * output arrays length 5.
     */
    public void registerOutParameter(int i, int sqlType, int scale) throws SQLException {
        checkOpen();
        if (i < 1) {
            throw exceptions.getException(6069, new String[] { "registerOutParameter" }); //$NON-NLS-1$
        }
        grow(i);
        // Each registration stores a new holder, so registering an index again drops any value
        // read into it by an earlier execute.
        outs[i - 1] = new BaseParameter();
        outTypes[i - 1] = sqlType;
        // Type and scale are only recorded here; nothing is checked against them until execute
        // sends them.
        outScales[i - 1] = scale;
    }

    public void registerOutParameter(int i, int sqlType) throws SQLException {
        registerOutParameter(i, sqlType, 0);
    }

    /**
     * The type name is ignored; the index and type are registered with scale 0 as in the
     * two-argument form.
     */
    public void registerOutParameter(int i, int sqlType, String typeName) throws SQLException {
        registerOutParameter(i, sqlType, 0);
    }

    public boolean execute() throws SQLException {
        // A closed statement fails here, before any output type is worked out.
        checkOpen();
        closeResults();
        // clearParameters keeps the registrations
        grow(outs.length);
        // Types and scales are cloned, after the grow above, because the loop indexes these copies
        // up to outs.length; output registrations then replace entries only in what this execution
        // sends, so parameter 2 registered as Types.VARCHAR with scale 3 gives t[1] VARCHAR and
        // s[1] 3 whatever the inherited arrays hold at index 1.
        int[] t = types.clone();
        int[] s = scales.clone();
        // Slots without a registration keep the cloned input entries.
        for (int i = 0; i < outs.length; i++) {
            if (outs[i] != null) {
                t[i] = outTypes[i];
                s[i] = outScales[i];
            }
        }
        // Passing outs hands the implementation the same holders that out later reads from.
        implStatement.executePrepared(values, outs, t, s);
        return nextResult();
    }

    /**
     * Returns the array itself, not a copy, so changes to its slots by a caller affect this
     * statement.
     */
    protected BaseParameter[] outputs() {
        return outs;
    }

    /**
     * The output value of parameter i, which the next wasNull reports on.
     */
    private BaseParameter out(int i) throws SQLException {
        checkOpen();
        // Index 0, an index past the highest registered one and an unregistered slot all fail with
        // error 6170 naming the index, and lastOut then keeps its previous holder.
        if (i < 1 || i > outs.length || outs[i - 1] == null) {
            throw exceptions.getException(6170, new String[] { Integer.toString(i) });
        }
        // lastOut moves before any conversion, so if the caller's get then fails to convert,
        // wasNull still reports on this holder.
        lastOut = outs[i - 1];
        return lastOut;
    }

    public boolean wasNull() throws SQLException {
        checkOpen();
        // Only the last indexed get counts: getString on 1 followed by getInt on 2 leaves wasNull
        // reporting on parameter 2, and with no get yet it answers false.
        return lastOut != null && lastOut.isNull();
    }

    /**
     * Each indexed getter converts the holder's value, reporting conversion failures through the
     * statement's exceptions.
     */
    public String getString(int i) throws SQLException {
        return out(i).getString(exceptions);
    }

    /**
     * National character values are read the same way as plain strings.
     */
    public String getNString(int i) throws SQLException {
        return getString(i);
    }

    /**
     * getBoolean through getDouble all go through out, so each can raise 6170 for an unregistered
     * index before any conversion.
     */
    public boolean getBoolean(int i) throws SQLException {
        return out(i).getBoolean(exceptions);
    }

    public byte getByte(int i) throws SQLException {
        return out(i).getByte(exceptions);
    }

    public short getShort(int i) throws SQLException {
        return out(i).getShort(exceptions);
    }

    public int getInt(int i) throws SQLException {
        return out(i).getInt(exceptions);
    }

    public long getLong(int i) throws SQLException {
        return out(i).getLong(exceptions);
    }

    public float getFloat(int i) throws SQLException {
        return out(i).getFloat(exceptions);
    }

    public double getDouble(int i) throws SQLException {
        return out(i).getDouble(exceptions);
    }

    public BigDecimal getBigDecimal(int i) throws SQLException {
        return out(i).getBigDecimal(exceptions);
    }

    public BigDecimal getBigDecimal(int i, int scale) throws SQLException {
        BigDecimal value = getBigDecimal(i);
        // A null value stays null; otherwise HALF_UP rounds to the requested scale, so 2.345 with
        // scale 2 gives 2.35 and 2.5 with scale 3 gives 2.500.
        return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
    }

    public byte[] getBytes(int i) throws SQLException {
        return out(i).getBytes(0, exceptions);
    }

    /**
     * Date, time and timestamp values come back as converted by the holder, without any Calendar
     * adjustment.
     */
    public Date getDate(int i) throws SQLException {
        return out(i).getDate(exceptions);
    }

    public Time getTime(int i) throws SQLException {
        return out(i).getTime(exceptions);
    }

    public Timestamp getTimestamp(int i) throws SQLException {
        return out(i).getTimestamp(exceptions);
    }

    public Object getObject(int i) throws SQLException {
        return out(i).getObject(exceptions);
    }

    public Reader getCharacterStream(int i) throws SQLException {
        return out(i).getCharacterStream(exceptions);
    }

    /**
     * As for getNString, the national form returns the plain character stream.
     */
    public Reader getNCharacterStream(int i) throws SQLException {
        return getCharacterStream(i);
    }

    /**
     * Conversions to a chosen class or through a type map throw not supported, as do the Ref, LOB,
     * Array, URL, RowId and SQLXML getters below.
     */
    public <T> T getObject(int i, Class<T> type) throws SQLException {
        throw exceptions.getNotSupported("getObject"); //$NON-NLS-1$
    }

    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
        throw exceptions.getNotSupported("getObject"); //$NON-NLS-1$
    }

    /**
     * The Calendar forms throw instead of ignoring the Calendar and calling the plain getter.
     */
    public Date getDate(int i, Calendar cal) throws SQLException {
        throw exceptions.getNotSupported("getDate"); //$NON-NLS-1$
    }

    public Time getTime(int i, Calendar cal) throws SQLException {
        throw exceptions.getNotSupported("getTime"); //$NON-NLS-1$
    }

    public Timestamp getTimestamp(int i, Calendar cal) throws SQLException {
        throw exceptions.getNotSupported("getTimestamp"); //$NON-NLS-1$
    }

    public Ref getRef(int i) throws SQLException {
        throw exceptions.getNotSupported("getRef"); //$NON-NLS-1$
    }

    /**
     * getBlob and getClob throw here even though result set columns of those types are read as
     * Blob and Clob.
     */
    public Blob getBlob(int i) throws SQLException {
        throw exceptions.getNotSupported("getBlob"); //$NON-NLS-1$
    }

    public Clob getClob(int i) throws SQLException {
        throw exceptions.getNotSupported("getClob"); //$NON-NLS-1$
    }

    public NClob getNClob(int i) throws SQLException {
        throw exceptions.getNotSupported("getNClob"); //$NON-NLS-1$
    }

    public Array getArray(int i) throws SQLException {
        throw exceptions.getNotSupported("getArray"); //$NON-NLS-1$
    }

    public URL getURL(int i) throws SQLException {
        throw exceptions.getNotSupported("getURL"); //$NON-NLS-1$
    }

    public RowId getRowId(int i) throws SQLException {
        throw exceptions.getNotSupported("getRowId"); //$NON-NLS-1$
    }

    public SQLXML getSQLXML(int i) throws SQLException {
        throw exceptions.getNotSupported("getSQLXML"); //$NON-NLS-1$
    }

    // Parameters by name

    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        // Like registration, every named setter and getter below throws before touching any state,
        // so a call sequence mixing names and indexes fails at its first named call.
        throw exceptions.getNotSupported("registerOutParameter"); //$NON-NLS-1$
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        throw exceptions.getNotSupported("registerOutParameter"); //$NON-NLS-1$
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        throw exceptions.getNotSupported("registerOutParameter"); //$NON-NLS-1$
    }

    public void setURL(String parameterName, URL x) throws SQLException {
        throw exceptions.getNotSupported("setURL"); //$NON-NLS-1$
    }

    public void setNull(String parameterName, int sqlType) throws SQLException {
        throw exceptions.getNotSupported("setNull"); //$NON-NLS-1$
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        throw exceptions.getNotSupported("setBoolean"); //$NON-NLS-1$
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        throw exceptions.getNotSupported("setByte"); //$NON-NLS-1$
    }

    public void setShort(String parameterName, short x) throws SQLException {
        throw exceptions.getNotSupported("setShort"); //$NON-NLS-1$
    }

    public void setInt(String parameterName, int x) throws SQLException {
        throw exceptions.getNotSupported("setInt"); //$NON-NLS-1$
    }

    public void setLong(String parameterName, long x) throws SQLException {
        throw exceptions.getNotSupported("setLong"); //$NON-NLS-1$
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        throw exceptions.getNotSupported("setFloat"); //$NON-NLS-1$
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        throw exceptions.getNotSupported("setDouble"); //$NON-NLS-1$
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        throw exceptions.getNotSupported("setBigDecimal"); //$NON-NLS-1$
    }

    public void setString(String parameterName, String x) throws SQLException {
        throw exceptions.getNotSupported("setString"); //$NON-NLS-1$
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        throw exceptions.getNotSupported("setBytes"); //$NON-NLS-1$
    }

    public void setDate(String parameterName, Date x) throws SQLException {
        throw exceptions.getNotSupported("setDate"); //$NON-NLS-1$
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        throw exceptions.getNotSupported("setTime"); //$NON-NLS-1$
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        throw exceptions.getNotSupported("setTimestamp"); //$NON-NLS-1$
    }

    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        throw exceptions.getNotSupported("setAsciiStream"); //$NON-NLS-1$
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        throw exceptions.getNotSupported("setBinaryStream"); //$NON-NLS-1$
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        throw exceptions.getNotSupported("setObject"); //$NON-NLS-1$
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        throw exceptions.getNotSupported("setObject"); //$NON-NLS-1$
    }

    /**
     * Each setObject form by name throws, whatever target type or scale is passed.
     */
    public void setObject(String parameterName, Object x) throws SQLException {
        throw exceptions.getNotSupported("setObject"); //$NON-NLS-1$
    }

    public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
        throw exceptions.getNotSupported("setCharacterStream"); //$NON-NLS-1$
    }

    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        throw exceptions.getNotSupported("setDate"); //$NON-NLS-1$
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        throw exceptions.getNotSupported("setTime"); //$NON-NLS-1$
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        throw exceptions.getNotSupported("setTimestamp"); //$NON-NLS-1$
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        throw exceptions.getNotSupported("setNull"); //$NON-NLS-1$
    }

    /**
     * Named getters fail the same way and never call out, so wasNull still answers for the last
     * indexed get.
     */
    public String getString(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getString"); //$NON-NLS-1$
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getBoolean"); //$NON-NLS-1$
    }

    public byte getByte(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getByte"); //$NON-NLS-1$
    }

    public short getShort(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getShort"); //$NON-NLS-1$
    }

    public int getInt(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getInt"); //$NON-NLS-1$
    }

    public long getLong(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getLong"); //$NON-NLS-1$
    }

    public float getFloat(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getFloat"); //$NON-NLS-1$
    }

    public double getDouble(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getDouble"); //$NON-NLS-1$
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getBytes"); //$NON-NLS-1$
    }

    public Date getDate(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getDate"); //$NON-NLS-1$
    }

    public Time getTime(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getTime"); //$NON-NLS-1$
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getTimestamp"); //$NON-NLS-1$
    }

    public Object getObject(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getObject"); //$NON-NLS-1$
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getBigDecimal"); //$NON-NLS-1$
    }

    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        throw exceptions.getNotSupported("getObject"); //$NON-NLS-1$
    }

    public Ref getRef(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getRef"); //$NON-NLS-1$
    }

    public Blob getBlob(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getBlob"); //$NON-NLS-1$
    }

    public Clob getClob(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getClob"); //$NON-NLS-1$
    }

    public Array getArray(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getArray"); //$NON-NLS-1$
    }

    /**
     * Calendar forms by name are refused like the indexed ones.
     */
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        throw exceptions.getNotSupported("getDate"); //$NON-NLS-1$
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        throw exceptions.getNotSupported("getTime"); //$NON-NLS-1$
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        throw exceptions.getNotSupported("getTimestamp"); //$NON-NLS-1$
    }

    public URL getURL(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getURL"); //$NON-NLS-1$
    }

    public RowId getRowId(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getRowId"); //$NON-NLS-1$
    }

    /**
     * The named setters for row ids, national strings, readers and LOB values are refused too.
     */
    public void setRowId(String parameterName, RowId x) throws SQLException {
        throw exceptions.getNotSupported("setRowId"); //$NON-NLS-1$
    }

    public void setNString(String parameterName, String x) throws SQLException {
        throw exceptions.getNotSupported("setNString"); //$NON-NLS-1$
    }

    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        throw exceptions.getNotSupported("setNCharacterStream"); //$NON-NLS-1$
    }

    public void setNClob(String parameterName, NClob x) throws SQLException {
        throw exceptions.getNotSupported("setNClob"); //$NON-NLS-1$
    }

    public void setClob(String parameterName, Reader x, long length) throws SQLException {
        throw exceptions.getNotSupported("setClob"); //$NON-NLS-1$
    }

    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        throw exceptions.getNotSupported("setBlob"); //$NON-NLS-1$
    }

    public void setNClob(String parameterName, Reader x, long length) throws SQLException {
        throw exceptions.getNotSupported("setNClob"); //$NON-NLS-1$
    }

    public NClob getNClob(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getNClob"); //$NON-NLS-1$
    }

    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        throw exceptions.getNotSupported("setSQLXML"); //$NON-NLS-1$
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getSQLXML"); //$NON-NLS-1$
    }

    public String getNString(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getNString"); //$NON-NLS-1$
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getNCharacterStream"); //$NON-NLS-1$
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        throw exceptions.getNotSupported("getCharacterStream"); //$NON-NLS-1$
    }

    /**
     * setBlob and setClob by name throw whether given a Blob, a Clob, a stream or a reader, with
     * or without a length.
     */
    public void setBlob(String parameterName, Blob x) throws SQLException {
        throw exceptions.getNotSupported("setBlob"); //$NON-NLS-1$
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        throw exceptions.getNotSupported("setClob"); //$NON-NLS-1$
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        throw exceptions.getNotSupported("setAsciiStream"); //$NON-NLS-1$
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        throw exceptions.getNotSupported("setBinaryStream"); //$NON-NLS-1$
    }

    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        throw exceptions.getNotSupported("setCharacterStream"); //$NON-NLS-1$
    }

    /**
     * The stream setters without a length also throw by name.
     */
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        throw exceptions.getNotSupported("setAsciiStream"); //$NON-NLS-1$
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        throw exceptions.getNotSupported("setBinaryStream"); //$NON-NLS-1$
    }

    public void setCharacterStream(String parameterName, Reader x) throws SQLException {
        throw exceptions.getNotSupported("setCharacterStream"); //$NON-NLS-1$
    }

    public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
        throw exceptions.getNotSupported("setNCharacterStream"); //$NON-NLS-1$
    }

    public void setClob(String parameterName, Reader x) throws SQLException {
        throw exceptions.getNotSupported("setClob"); //$NON-NLS-1$
    }

    public void setBlob(String parameterName, InputStream x) throws SQLException {
        throw exceptions.getNotSupported("setBlob"); //$NON-NLS-1$
    }

    public void setNClob(String parameterName, Reader x) throws SQLException {
        throw exceptions.getNotSupported("setNClob"); //$NON-NLS-1$
    }

    /**
     * The last getter by name, converting to a given class, throws like its indexed counterpart.
     */
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        throw exceptions.getNotSupported("getObject"); //$NON-NLS-1$
    }
}
