/*
 * Presents one query result to JDBC callers as a cursor that only moves forward and cannot change
 * rows, on top of a BaseImplResultSet that fetches the rows and a BaseColumns that describes them.
 * A caller must get true from next() before any offered value getter works. Each of those getters
 * goes through getData, which checks the open state, the column index and the cursor position,
 * then asks the impl for the value in a chosen BaseData kind; BaseData converts it, with the
 * shared BaseExceptions to report errors. The fields row, afterLast, wasNull and closed are the
 * state these methods share. Label getters turn the label into an index with findColumn and reuse
 * the index getters, and close passes the end of the cursor to the impl and, when the cursor is
 * closed now, tells the owning statement.
 */
package com.brabelia.jdbc.slbase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * The driver's java.sql.ResultSet: forward-only and read-only. Each getter asks the impl result
 * set for the column's value as a BaseData kind and converts it with BaseData. The update,
 * positioning and LOB methods the protocol does not offer throw SQLFeatureNotSupportedException.
 */
public class BaseResultSet implements ResultSet {
    /**
     * The owning statement, or null; getStatement returns it as is, and getFetchSize and close
     * consult it only when it is present.
     */
    protected BaseStatement statement;
    /**
     * Holds the cursor: next, getData, warnings and close are all passed on to it.
     */
    protected BaseImplResultSet implResultSet;
    protected BaseExceptions exceptions;
    /**
     * Column descriptions taken once from the impl at construction and reused for the index range
     * check, the sqlType lookup in getObject, label lookup and metadata.
     */
    protected BaseColumns columns;
    /**
     * The statement's max field size, read once in the constructor, so a later change on the
     * statement does not reach this result set; it stays 0 when there is no statement. getString
     * and getBytes pass it on to BaseData with the value.
     */
    private int maxFieldSize;
    /**
     * Number of rows next() has moved onto, 0 before the first row; it is not advanced by the
     * failing call, so after three rows and a false next() it stays 3.
     */
    private int row;
    /**
     * Set once next() finds no more rows and never cleared, since the cursor cannot move back.
     */
    private boolean afterLast;
    /**
     * Null flag of the last value read through getData; a getter that throws before the read
     * leaves the earlier flag in place.
     */
    private boolean wasNull;
    /**
     * Set by the first close; most methods then refuse to work through checkOpen.
     */
    private boolean closed;

    /**
     * statement is null for a result set that no Statement made, such as a catalog result; closing
     * it closes its impl statement.
     */
    public BaseResultSet(BaseStatement statement, BaseImplResultSet implResultSet, BaseExceptions exceptions) throws SQLException {
        this.statement = statement;
        this.implResultSet = implResultSet;
        this.exceptions = exceptions;
        columns = implResultSet.getColumns();
        if (statement != null) {
            maxFieldSize = statement.getMaxFieldSize();
        }
    }

    /**
     * Guard run first by most public methods, so a closed result set raises the exception numbered
     * 6009 instead of reaching the impl; close and isClosed skip it and keep working after close.
     */
    private void checkOpen() throws SQLException {
        if (closed) {
            throw exceptions.getException(6009);
        }
    }

    /**
     * Builds, but does not throw, the not-supported exception naming the JDBC method; callers
     * write throw with what it returns, so the compiler sees that those methods end there even
     * when they declare a return type.
     */
    private SQLException notSupported(String method) {
        return exceptions.getNotSupported(method);
    }

    /**
     * Returns the value of the current row's column as the kind, and records whether it was null.
     */
    protected BaseData getData(int column, int kind) throws SQLException {
        // The checks run in a fixed order, closed first, then the column range, then the cursor
        // position, so a bad index on a closed result set reports the closed state.
        checkOpen();
        // Valid indexes are 1 through columns.count(0); with 3 columns, index 0 or 4 raises the
        // exception numbered 6142 with the index as text.
        if (column < 1 || column > columns.count(0)) {
            throw exceptions.getException(6142, new String[] { Integer.toString(column) });
        }
        // Values exist only on a current row: row is 0 before the first successful next() and
        // afterLast is set once the rows run out, and both raise 6144.
        if (row == 0 || afterLast) {
            throw exceptions.getException(6144);
        }
        // The kind tells the impl which representation to produce; the caller then converts it to
        // the Java type through the matching BaseData method.
        BaseData data = implResultSet.getData(column, kind);
        // Recorded before returning, so wasNull() answers for this read even though the caller
        // converts the value afterwards.
        wasNull = data.isNull();
        return data;
    }

    /**
     * Moves the impl cursor one row; a two-row result gives true, true, then false, and the false
     * call marks afterLast.
     */
    public boolean next() throws SQLException {
        checkOpen();
        // Once past the end the impl is not asked again, so repeated calls keep returning false.
        if (afterLast) {
            return false;
        }
        if (implResultSet.next()) {
            // row counts only successful moves, which is what getRow and isFirst report.
            row++;
            return true;
        }
        afterLast = true;
        return false;
    }

    /**
     * The public close always closes the cursor now and, when there is a statement, notifies it.
     */
    public void close() throws SQLException {
        close(true);
    }

    /**
     * With closeCursor the cursor is closed at the server now. A statement closes its result set
     * without it when its next request ends the cursor anyway.
     */
    void close(boolean closeCursor) throws SQLException {
        // A second close, whether from the caller or from the statement, does nothing.
        if (closed) {
            return;
        }
        // Marked closed before the impl is closed, so if the impl's close throws, the result set
        // still counts as closed and later calls fail in checkOpen instead of retrying the close.
        closed = true;
        implResultSet.close(closeCursor);
        // Only a close that ends the cursor now calls resultSetClosed; close(false) and a result
        // set without a statement skip it.
        if (statement != null && closeCursor) {
            statement.resultSetClosed(this);
        }
    }

    /**
     * Works after close too, since it does not call checkOpen.
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Reports the flag from the most recent getData; before any getter it is false.
     */
    public boolean wasNull() throws SQLException {
        checkOpen();
        return wasNull;
    }

    public int findColumn(String label) throws SQLException {
        checkOpen();
        // columns.find gives 0 for a label it does not know, and that 0 becomes the exception
        // numbered 6147 naming the label.
        int column = columns.find(label);
        if (column == 0) {
            throw exceptions.getException(6147, new String[] { label });
        }
        return column;
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        // A new metadata object is built on each call over the same cached columns.
        return new BaseResultSetMetaData(columns, exceptions);
    }

    public Statement getStatement() throws SQLException {
        checkOpen();
        // Null for a result set made without a statement.
        return statement;
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        // Warnings are held by the impl, so clearWarnings below clears the same warnings this
        // returns.
        return implResultSet.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        checkOpen();
        implResultSet.clearWarnings();
    }

    public int getRow() throws SQLException {
        checkOpen();
        // Reports 0 once past the end; for three rows getRow gives 1, 2, 3 during iteration and 0
        // after the fourth next() returns false.
        return afterLast ? 0 : row;
    }

    public boolean isFirst() throws SQLException {
        checkOpen();
        // True only while on the first row: before next() row is 0, and after a one-row result
        // ends afterLast is set, so both give false.
        return row == 1 && !afterLast;
    }

    public boolean isAfterLast() throws SQLException {
        checkOpen();
        // row > 0 keeps an empty result from counting as after the last row: with no rows the
        // first next() sets afterLast while row stays 0, so this returns false.
        return afterLast && row > 0;
    }

    public int getType() throws SQLException {
        checkOpen();
        // Fixed answer, as the cursor has no move but next().
        return TYPE_FORWARD_ONLY;
    }

    public int getConcurrency() throws SQLException {
        checkOpen();
        // Fixed answer; every update method below throws.
        return CONCUR_READ_ONLY;
    }

    public int getHoldability() throws SQLException {
        checkOpen();
        // Fixed answer; nothing here changes with commits.
        return CLOSE_CURSORS_AT_COMMIT;
    }

    public void setFetchDirection(int direction) throws SQLException {
        checkOpen();
        // Only FETCH_FORWARD is accepted, and then nothing changes; any other direction raises the
        // not-supported exception.
        if (direction != FETCH_FORWARD) {
            throw notSupported("setFetchDirection"); //$NON-NLS-1$
        }
    }

    public int getFetchDirection() throws SQLException {
        checkOpen();
        // Always FETCH_FORWARD, the only direction setFetchDirection accepts.
        return FETCH_FORWARD;
    }

    /**
     * The fetch size is the statement's; a result set keeps its block size.
     */
    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
    }

    public int getFetchSize() throws SQLException {
        checkOpen();
        // With no statement there is no fetch size to report, so 0 is returned.
        return statement == null ? 0 : statement.getFetchSize();
    }

    public String getCursorName() throws SQLException {
        // Not offered, and unlike most methods it throws without checking whether the result set
        // is open.
        throw notSupported("getCursorName"); //$NON-NLS-1$
    }

    /**
     * Long character columns are asked as a Reader, since their own kind gives an ASCII stream;
     * BIGINT and boolean columns give their JDBC classes.
     */
    public Object getObject(int column) throws SQLException {
        // The type is looked up only for a valid index; for a bad one sqlType becomes 0 and
        // getData below raises the range error, so columns.get never sees an out-of-range index.
        int sqlType = (column < 1 || column > columns.count(0)) ? 0 : columns.get(column).sqlType;
        // Every column type other than LONGVARCHAR is asked with kind 0.
        BaseData data = getData(column, sqlType == Types.LONGVARCHAR ? BaseData.CHARACTERSTREAM : 0);
        // Null is returned before the switch, so getLong and getBoolean never see a null value.
        if (data.isNull()) {
            return null;
        }
        // For example, a BIGINT column yields a Long and a BIT or BOOLEAN column a Boolean; any
        // other type returns what BaseData.getObject produces.
        switch (sqlType) {
            case Types.BIGINT:
                return Long.valueOf(data.getLong(exceptions));
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.valueOf(data.getBoolean(exceptions));
            default:
                return data.getObject(exceptions);
        }
    }

    public String getString(int column) throws SQLException {
        // Reads the STRING kind and passes maxFieldSize with it.
        return getData(column, BaseData.STRING).getString(maxFieldSize, exceptions);
    }

    public byte[] getBytes(int column) throws SQLException {
        // Same path as getString but with the BYTES kind.
        return getData(column, BaseData.BYTES).getBytes(maxFieldSize, exceptions);
    }

    public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
        // The scale is applied after reading, with HALF_UP rounding: with scale 2, 2.345 becomes
        // 2.35, -2.345 becomes -2.35 and 2.344 becomes 2.34, while 1.5 becomes 1.50; a SQL NULL
        // stays null.
        BigDecimal value = getBigDecimal(column);
        return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
    }

    public <T> T getObject(int column, Class<T> type) throws SQLException {
        // The typed getObject is not offered, by index or, after findColumn, by label.
        throw notSupported("getObject"); //$NON-NLS-1$
    }

    public Object getObject(int column, Map<String, Class<?>> map) throws SQLException {
        // A null or empty type map asks for no custom mapping, so the plain getObject serves it; a
        // map with entries is not offered.
        if (map == null || map.isEmpty()) {
            return getObject(column);
        }
        throw notSupported("getObject"); //$NON-NLS-1$
    }

    public Date getDate(int column, Calendar cal) throws SQLException {
        return getDate(column);
    }

    public Time getTime(int column, Calendar cal) throws SQLException {
        return getTime(column);
    }

    public Timestamp getTimestamp(int column, Calendar cal) throws SQLException {
        return getTimestamp(column);
    }

    public InputStream getUnicodeStream(int column) throws SQLException {
        // Not offered; the by-label form below still resolves the label first.
        throw notSupported("getUnicodeStream"); //$NON-NLS-1$
    }

    public boolean getBoolean(int column) throws SQLException {
        // Booleans are read in the INTEGER kind, and BaseData.getBoolean turns that into true or
        // false.
        return getData(column, BaseData.INTEGER).getBoolean(exceptions);
    }

    public byte getByte(int column) throws SQLException {
        // getByte, getShort and getInt all read the INTEGER kind and leave the conversion to the
        // byte, short or int to BaseData, which reports a value it cannot convert through
        // exceptions.
        return getData(column, BaseData.INTEGER).getByte(exceptions);
    }

    public short getShort(int column) throws SQLException {
        return getData(column, BaseData.INTEGER).getShort(exceptions);
    }

    public int getInt(int column) throws SQLException {
        return getData(column, BaseData.INTEGER).getInt(exceptions);
    }

    public long getLong(int column) throws SQLException {
        // getLong reads the BIGDECIMAL kind rather than INTEGER, and BaseData produces the long
        // from that.
        return getData(column, BaseData.BIGDECIMAL).getLong(exceptions);
    }

    public float getFloat(int column) throws SQLException {
        // The FLOAT and DOUBLE kinds match the Java types returned.
        return getData(column, BaseData.FLOAT).getFloat(exceptions);
    }

    public double getDouble(int column) throws SQLException {
        return getData(column, BaseData.DOUBLE).getDouble(exceptions);
    }

    public BigDecimal getBigDecimal(int column) throws SQLException {
        // getBigDecimal(column, scale) above builds on this getter, so a change here changes both.
        return getData(column, BaseData.BIGDECIMAL).getBigDecimal(exceptions);
    }

    public Date getDate(int column) throws SQLException {
        // Date, time and timestamp each have their own kind; the Calendar overloads above return
        // what these return.
        return getData(column, BaseData.DATE).getDate(exceptions);
    }

    public Time getTime(int column) throws SQLException {
        return getData(column, BaseData.TIME).getTime(exceptions);
    }

    public Timestamp getTimestamp(int column) throws SQLException {
        return getData(column, BaseData.TIMESTAMP).getTimestamp(exceptions);
    }

    public InputStream getAsciiStream(int column) throws SQLException {
        // Each stream getter asks for its own stream kind, ASCII, binary or character, and
        // BaseData returns the matching stream.
        return getData(column, BaseData.ASCIISTREAM).getAsciiStream(exceptions);
    }

    public InputStream getBinaryStream(int column) throws SQLException {
        return getData(column, BaseData.BINARYSTREAM).getBinaryStream(exceptions);
    }

    public Reader getCharacterStream(int column) throws SQLException {
        return getData(column, BaseData.CHARACTERSTREAM).getCharacterStream(exceptions);
    }

    public String getNString(int column) throws SQLException {
        // The national character getters share the plain paths, so getNString gets the same STRING
        // kind and maxFieldSize as getString.
        return getString(column);
    }

    public Reader getNCharacterStream(int column) throws SQLException {
        return getCharacterStream(column);
    }

    public String getString(String label) throws SQLException {
        // Each by-label getter runs findColumn first, so a closed result set reports 6009 and an
        // unknown label 6147 before the column and position checks of getData.
        return getString(findColumn(label));
    }

    public boolean getBoolean(String label) throws SQLException {
        return getBoolean(findColumn(label));
    }

    public byte getByte(String label) throws SQLException {
        return getByte(findColumn(label));
    }

    public short getShort(String label) throws SQLException {
        return getShort(findColumn(label));
    }

    public int getInt(String label) throws SQLException {
        return getInt(findColumn(label));
    }

    public long getLong(String label) throws SQLException {
        return getLong(findColumn(label));
    }

    public float getFloat(String label) throws SQLException {
        return getFloat(findColumn(label));
    }

    public double getDouble(String label) throws SQLException {
        return getDouble(findColumn(label));
    }

    public BigDecimal getBigDecimal(String label) throws SQLException {
        return getBigDecimal(findColumn(label));
    }

    public byte[] getBytes(String label) throws SQLException {
        return getBytes(findColumn(label));
    }

    public Date getDate(String label) throws SQLException {
        return getDate(findColumn(label));
    }

    public Time getTime(String label) throws SQLException {
        return getTime(findColumn(label));
    }

    public Timestamp getTimestamp(String label) throws SQLException {
        return getTimestamp(findColumn(label));
    }

    public InputStream getAsciiStream(String label) throws SQLException {
        return getAsciiStream(findColumn(label));
    }

    public InputStream getUnicodeStream(String label) throws SQLException {
        // The label is resolved before the not-supported index form is reached, so an unknown
        // label raises 6147 instead of the not-supported exception.
        return getUnicodeStream(findColumn(label));
    }

    public InputStream getBinaryStream(String label) throws SQLException {
        return getBinaryStream(findColumn(label));
    }

    public Object getObject(String label) throws SQLException {
        return getObject(findColumn(label));
    }

    public Reader getCharacterStream(String label) throws SQLException {
        return getCharacterStream(findColumn(label));
    }

    public String getNString(String label) throws SQLException {
        return getNString(findColumn(label));
    }

    public Reader getNCharacterStream(String label) throws SQLException {
        return getNCharacterStream(findColumn(label));
    }

    public Ref getRef(String label) throws SQLException {
        // Ref, Array, URL, NClob, SQLXML and RowId by label follow the same order: the label must
        // exist before the not-supported error is raised.
        return getRef(findColumn(label));
    }

    public Blob getBlob(String label) throws SQLException {
        return getBlob(findColumn(label));
    }

    public Clob getClob(String label) throws SQLException {
        return getClob(findColumn(label));
    }

    public Array getArray(String label) throws SQLException {
        return getArray(findColumn(label));
    }

    public URL getURL(String label) throws SQLException {
        return getURL(findColumn(label));
    }

    public NClob getNClob(String label) throws SQLException {
        return getNClob(findColumn(label));
    }

    public SQLXML getSQLXML(String label) throws SQLException {
        return getSQLXML(findColumn(label));
    }

    public RowId getRowId(String label) throws SQLException {
        return getRowId(findColumn(label));
    }

    public BigDecimal getBigDecimal(String label, int scale) throws SQLException {
        // The scale is passed unchanged to the index form, which does the rounding.
        return getBigDecimal(findColumn(label), scale);
    }

    public Date getDate(String label, Calendar cal) throws SQLException {
        return getDate(findColumn(label), cal);
    }

    public Time getTime(String label, Calendar cal) throws SQLException {
        return getTime(findColumn(label), cal);
    }

    public Timestamp getTimestamp(String label, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(label), cal);
    }

    public Object getObject(String label, Map<String, Class<?>> map) throws SQLException {
        // The map is passed on, so a null or empty map still reads a plain value.
        return getObject(findColumn(label), map);
    }

    public <T> T getObject(String label, Class<T> type) throws SQLException {
        return getObject(findColumn(label), type);
    }

    public Ref getRef(int column) throws SQLException {
        throw notSupported("getRef"); //$NON-NLS-1$
    }

    public Blob getBlob(int column) throws SQLException {
        // Blob and Clob are offered through their own kinds, while Ref, Array, URL, NClob, SQLXML
        // and RowId are not.
        return getData(column, BaseData.BLOB).getBlob(exceptions);
    }

    public Clob getClob(int column) throws SQLException {
        return getData(column, BaseData.CLOB).getClob(exceptions);
    }

    public Array getArray(int column) throws SQLException {
        throw notSupported("getArray"); //$NON-NLS-1$
    }

    public URL getURL(int column) throws SQLException {
        throw notSupported("getURL"); //$NON-NLS-1$
    }

    public NClob getNClob(int column) throws SQLException {
        throw notSupported("getNClob"); //$NON-NLS-1$
    }

    public SQLXML getSQLXML(int column) throws SQLException {
        throw notSupported("getSQLXML"); //$NON-NLS-1$
    }

    public RowId getRowId(int column) throws SQLException {
        throw notSupported("getRowId"); //$NON-NLS-1$
    }

    public boolean isBeforeFirst() throws SQLException {
        // Positioning queries and moves other than next() are not offered; they throw without
        // calling checkOpen, so a closed result set gives the not-supported error here.
        throw notSupported("isBeforeFirst"); //$NON-NLS-1$
    }

    public boolean isLast() throws SQLException {
        throw notSupported("isLast"); //$NON-NLS-1$
    }

    public void beforeFirst() throws SQLException {
        throw notSupported("beforeFirst"); //$NON-NLS-1$
    }

    public void afterLast() throws SQLException {
        throw notSupported("afterLast"); //$NON-NLS-1$
    }

    public boolean first() throws SQLException {
        throw notSupported("first"); //$NON-NLS-1$
    }

    public boolean last() throws SQLException {
        throw notSupported("last"); //$NON-NLS-1$
    }

    public boolean absolute(int row) throws SQLException {
        throw notSupported("absolute"); //$NON-NLS-1$
    }

    public boolean relative(int rows) throws SQLException {
        throw notSupported("relative"); //$NON-NLS-1$
    }

    public boolean previous() throws SQLException {
        throw notSupported("previous"); //$NON-NLS-1$
    }

    public boolean rowUpdated() throws SQLException {
        // Row change queries and row edits are not offered, since rows cannot be updated.
        throw notSupported("rowUpdated"); //$NON-NLS-1$
    }

    public boolean rowInserted() throws SQLException {
        throw notSupported("rowInserted"); //$NON-NLS-1$
    }

    public boolean rowDeleted() throws SQLException {
        throw notSupported("rowDeleted"); //$NON-NLS-1$
    }

    public void insertRow() throws SQLException {
        throw notSupported("insertRow"); //$NON-NLS-1$
    }

    public void updateRow() throws SQLException {
        throw notSupported("updateRow"); //$NON-NLS-1$
    }

    public void deleteRow() throws SQLException {
        throw notSupported("deleteRow"); //$NON-NLS-1$
    }

    public void refreshRow() throws SQLException {
        throw notSupported("refreshRow"); //$NON-NLS-1$
    }

    public void cancelRowUpdates() throws SQLException {
        throw notSupported("cancelRowUpdates"); //$NON-NLS-1$
    }

    public void moveToInsertRow() throws SQLException {
        throw notSupported("moveToInsertRow"); //$NON-NLS-1$
    }

    public void moveToCurrentRow() throws SQLException {
        throw notSupported("moveToCurrentRow"); //$NON-NLS-1$
    }

    public void updateNull(int column) throws SQLException {
        // Every update method throws at once, by index or by label; labels are not looked up, so a
        // known or unknown label gives the same not-supported error.
        throw notSupported("updateNull"); //$NON-NLS-1$
    }

    public void updateNull(String label) throws SQLException {
        throw notSupported("updateNull"); //$NON-NLS-1$
    }

    public void updateBoolean(int column, boolean x) throws SQLException {
        throw notSupported("updateBoolean"); //$NON-NLS-1$
    }

    public void updateBoolean(String label, boolean x) throws SQLException {
        throw notSupported("updateBoolean"); //$NON-NLS-1$
    }

    public void updateByte(int column, byte x) throws SQLException {
        throw notSupported("updateByte"); //$NON-NLS-1$
    }

    public void updateByte(String label, byte x) throws SQLException {
        throw notSupported("updateByte"); //$NON-NLS-1$
    }

    public void updateShort(int column, short x) throws SQLException {
        throw notSupported("updateShort"); //$NON-NLS-1$
    }

    public void updateShort(String label, short x) throws SQLException {
        throw notSupported("updateShort"); //$NON-NLS-1$
    }

    public void updateInt(int column, int x) throws SQLException {
        throw notSupported("updateInt"); //$NON-NLS-1$
    }

    public void updateInt(String label, int x) throws SQLException {
        throw notSupported("updateInt"); //$NON-NLS-1$
    }

    public void updateLong(int column, long x) throws SQLException {
        throw notSupported("updateLong"); //$NON-NLS-1$
    }

    public void updateLong(String label, long x) throws SQLException {
        throw notSupported("updateLong"); //$NON-NLS-1$
    }

    public void updateFloat(int column, float x) throws SQLException {
        throw notSupported("updateFloat"); //$NON-NLS-1$
    }

    public void updateFloat(String label, float x) throws SQLException {
        throw notSupported("updateFloat"); //$NON-NLS-1$
    }

    public void updateDouble(int column, double x) throws SQLException {
        throw notSupported("updateDouble"); //$NON-NLS-1$
    }

    public void updateDouble(String label, double x) throws SQLException {
        throw notSupported("updateDouble"); //$NON-NLS-1$
    }

    public void updateBigDecimal(int column, BigDecimal x) throws SQLException {
        throw notSupported("updateBigDecimal"); //$NON-NLS-1$
    }

    public void updateBigDecimal(String label, BigDecimal x) throws SQLException {
        throw notSupported("updateBigDecimal"); //$NON-NLS-1$
    }

    public void updateString(int column, String x) throws SQLException {
        throw notSupported("updateString"); //$NON-NLS-1$
    }

    public void updateString(String label, String x) throws SQLException {
        throw notSupported("updateString"); //$NON-NLS-1$
    }

    public void updateBytes(int column, byte[] x) throws SQLException {
        throw notSupported("updateBytes"); //$NON-NLS-1$
    }

    public void updateBytes(String label, byte[] x) throws SQLException {
        throw notSupported("updateBytes"); //$NON-NLS-1$
    }

    public void updateDate(int column, Date x) throws SQLException {
        throw notSupported("updateDate"); //$NON-NLS-1$
    }

    public void updateDate(String label, Date x) throws SQLException {
        throw notSupported("updateDate"); //$NON-NLS-1$
    }

    public void updateTime(int column, Time x) throws SQLException {
        throw notSupported("updateTime"); //$NON-NLS-1$
    }

    public void updateTime(String label, Time x) throws SQLException {
        throw notSupported("updateTime"); //$NON-NLS-1$
    }

    public void updateTimestamp(int column, Timestamp x) throws SQLException {
        throw notSupported("updateTimestamp"); //$NON-NLS-1$
    }

    public void updateTimestamp(String label, Timestamp x) throws SQLException {
        throw notSupported("updateTimestamp"); //$NON-NLS-1$
    }

    public void updateAsciiStream(int column, InputStream x, int length) throws SQLException {
        throw notSupported("updateAsciiStream"); //$NON-NLS-1$
    }

    public void updateAsciiStream(String label, InputStream x, int length) throws SQLException {
        throw notSupported("updateAsciiStream"); //$NON-NLS-1$
    }

    public void updateBinaryStream(int column, InputStream x, int length) throws SQLException {
        throw notSupported("updateBinaryStream"); //$NON-NLS-1$
    }

    public void updateBinaryStream(String label, InputStream x, int length) throws SQLException {
        throw notSupported("updateBinaryStream"); //$NON-NLS-1$
    }

    public void updateCharacterStream(int column, Reader x, int length) throws SQLException {
        throw notSupported("updateCharacterStream"); //$NON-NLS-1$
    }

    public void updateCharacterStream(String label, Reader x, int length) throws SQLException {
        throw notSupported("updateCharacterStream"); //$NON-NLS-1$
    }

    public void updateObject(int column, Object x, int scale) throws SQLException {
        throw notSupported("updateObject"); //$NON-NLS-1$
    }

    public void updateObject(String label, Object x, int scale) throws SQLException {
        throw notSupported("updateObject"); //$NON-NLS-1$
    }

    public void updateObject(int column, Object x) throws SQLException {
        throw notSupported("updateObject"); //$NON-NLS-1$
    }

    public void updateObject(String label, Object x) throws SQLException {
        throw notSupported("updateObject"); //$NON-NLS-1$
    }

    public void updateRef(int column, Ref x) throws SQLException {
        throw notSupported("updateRef"); //$NON-NLS-1$
    }

    public void updateRef(String label, Ref x) throws SQLException {
        throw notSupported("updateRef"); //$NON-NLS-1$
    }

    public void updateBlob(int column, Blob x) throws SQLException {
        throw notSupported("updateBlob"); //$NON-NLS-1$
    }

    public void updateBlob(String label, Blob x) throws SQLException {
        throw notSupported("updateBlob"); //$NON-NLS-1$
    }

    public void updateClob(int column, Clob x) throws SQLException {
        throw notSupported("updateClob"); //$NON-NLS-1$
    }

    public void updateClob(String label, Clob x) throws SQLException {
        throw notSupported("updateClob"); //$NON-NLS-1$
    }

    public void updateArray(int column, Array x) throws SQLException {
        throw notSupported("updateArray"); //$NON-NLS-1$
    }

    public void updateArray(String label, Array x) throws SQLException {
        throw notSupported("updateArray"); //$NON-NLS-1$
    }

    public void updateRowId(int column, RowId x) throws SQLException {
        throw notSupported("updateRowId"); //$NON-NLS-1$
    }

    public void updateRowId(String label, RowId x) throws SQLException {
        throw notSupported("updateRowId"); //$NON-NLS-1$
    }

    public void updateNString(int column, String x) throws SQLException {
        throw notSupported("updateNString"); //$NON-NLS-1$
    }

    public void updateNString(String label, String x) throws SQLException {
        throw notSupported("updateNString"); //$NON-NLS-1$
    }

    public void updateNClob(int column, NClob x) throws SQLException {
        throw notSupported("updateNClob"); //$NON-NLS-1$
    }

    public void updateNClob(String label, NClob x) throws SQLException {
        throw notSupported("updateNClob"); //$NON-NLS-1$
    }

    public void updateSQLXML(int column, SQLXML x) throws SQLException {
        throw notSupported("updateSQLXML"); //$NON-NLS-1$
    }

    public void updateSQLXML(String label, SQLXML x) throws SQLException {
        throw notSupported("updateSQLXML"); //$NON-NLS-1$
    }

    public void updateNCharacterStream(int column, Reader x, long length) throws SQLException {
        throw notSupported("updateNCharacterStream"); //$NON-NLS-1$
    }

    public void updateNCharacterStream(String label, Reader x, long length) throws SQLException {
        throw notSupported("updateNCharacterStream"); //$NON-NLS-1$
    }

    public void updateNCharacterStream(int column, Reader x) throws SQLException {
        throw notSupported("updateNCharacterStream"); //$NON-NLS-1$
    }

    public void updateNCharacterStream(String label, Reader x) throws SQLException {
        throw notSupported("updateNCharacterStream"); //$NON-NLS-1$
    }

    /**
     * The int-length, long-length and no-length stream update forms all throw alike.
     */
    public void updateAsciiStream(int column, InputStream x, long length) throws SQLException {
        throw notSupported("updateAsciiStream"); //$NON-NLS-1$
    }

    public void updateAsciiStream(String label, InputStream x, long length) throws SQLException {
        throw notSupported("updateAsciiStream"); //$NON-NLS-1$
    }

    public void updateBinaryStream(int column, InputStream x, long length) throws SQLException {
        throw notSupported("updateBinaryStream"); //$NON-NLS-1$
    }

    public void updateBinaryStream(String label, InputStream x, long length) throws SQLException {
        throw notSupported("updateBinaryStream"); //$NON-NLS-1$
    }

    public void updateCharacterStream(int column, Reader x, long length) throws SQLException {
        throw notSupported("updateCharacterStream"); //$NON-NLS-1$
    }

    public void updateCharacterStream(String label, Reader x, long length) throws SQLException {
        throw notSupported("updateCharacterStream"); //$NON-NLS-1$
    }

    public void updateBlob(int column, InputStream x, long length) throws SQLException {
        throw notSupported("updateBlob"); //$NON-NLS-1$
    }

    public void updateBlob(String label, InputStream x, long length) throws SQLException {
        throw notSupported("updateBlob"); //$NON-NLS-1$
    }

    public void updateClob(int column, Reader x, long length) throws SQLException {
        throw notSupported("updateClob"); //$NON-NLS-1$
    }

    public void updateClob(String label, Reader x, long length) throws SQLException {
        throw notSupported("updateClob"); //$NON-NLS-1$
    }

    public void updateNClob(int column, Reader x, long length) throws SQLException {
        throw notSupported("updateNClob"); //$NON-NLS-1$
    }

    public void updateNClob(String label, Reader x, long length) throws SQLException {
        throw notSupported("updateNClob"); //$NON-NLS-1$
    }

    public void updateAsciiStream(int column, InputStream x) throws SQLException {
        throw notSupported("updateAsciiStream"); //$NON-NLS-1$
    }

    public void updateAsciiStream(String label, InputStream x) throws SQLException {
        throw notSupported("updateAsciiStream"); //$NON-NLS-1$
    }

    public void updateBinaryStream(int column, InputStream x) throws SQLException {
        throw notSupported("updateBinaryStream"); //$NON-NLS-1$
    }

    public void updateBinaryStream(String label, InputStream x) throws SQLException {
        throw notSupported("updateBinaryStream"); //$NON-NLS-1$
    }

    public void updateCharacterStream(int column, Reader x) throws SQLException {
        throw notSupported("updateCharacterStream"); //$NON-NLS-1$
    }

    public void updateCharacterStream(String label, Reader x) throws SQLException {
        throw notSupported("updateCharacterStream"); //$NON-NLS-1$
    }

    public void updateBlob(int column, InputStream x) throws SQLException {
        throw notSupported("updateBlob"); //$NON-NLS-1$
    }

    public void updateBlob(String label, InputStream x) throws SQLException {
        throw notSupported("updateBlob"); //$NON-NLS-1$
    }

    public void updateClob(int column, Reader x) throws SQLException {
        throw notSupported("updateClob"); //$NON-NLS-1$
    }

    public void updateClob(String label, Reader x) throws SQLException {
        throw notSupported("updateClob"); //$NON-NLS-1$
    }

    public void updateNClob(int column, Reader x) throws SQLException {
        throw notSupported("updateNClob"); //$NON-NLS-1$
    }

    public void updateNClob(String label, Reader x) throws SQLException {
        throw notSupported("updateNClob"); //$NON-NLS-1$
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Unwrapping succeeds only to a type this object already is, such as ResultSet or
        // BaseResultSet, and returns the object itself; any other type raises the not-supported
        // exception.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw notSupported("unwrap"); //$NON-NLS-1$
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Agrees with unwrap: true exactly when unwrap would return instead of throwing.
        return iface.isInstance(this);
    }
}
