/*
 * Answers JDBC column-metadata queries from a BaseColumns description. Every per-column method
 * first passes its 1-based index through the private accessor `get`, which checks the index
 * against the column count. The SQL type code decides case sensitivity, searchability and the Java
 * class name reported for getObject. Auto-increment, currency and the writability answers are
 * fixed: every column reports read-only and not writable.
 */
package com.brabelia.jdbc.slbase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The driver's java.sql.ResultSetMetaData, read from the description its columns hold.
 */
public class BaseResultSetMetaData implements ResultSetMetaData {
    /**
     * Column descriptions, looked up with the JDBC index unchanged, so index 1 is the first
     * column.
     */
    private BaseColumns columns;
    /**
     * Builds the SQLExceptions thrown here: numbered driver errors and not-supported errors.
     */
    private BaseExceptions exceptions;

    public BaseResultSetMetaData(BaseColumns columns, BaseExceptions exceptions) {
        this.columns = columns;
        this.exceptions = exceptions;
    }

    /**
     * Checks the index against columns.count(0) before the lookup, so a bad index becomes an
     * SQLException carrying the index as its message argument. With 3 columns, indexes 0 and 4
     * throw and 1 to 3 pass.
     */
    private BaseColumn get(int column) throws SQLException {
        if (column < 1 || column > columns.count(0)) {
            throw exceptions.getException(6142, new String[] { Integer.toString(column) });
        }
        return columns.get(column);
    }

    public int getColumnCount() throws SQLException {
        return columns.count(0);
    }

    public String getColumnName(int column) throws SQLException {
        return get(column).columnName;
    }

    public String getColumnLabel(int column) throws SQLException {
        return get(column).columnLabel;
    }

    public String getTableName(int column) throws SQLException {
        return get(column).tableName;
    }

    public String getSchemaName(int column) throws SQLException {
        return get(column).schemaName;
    }

    public String getCatalogName(int column) throws SQLException {
        return get(column).catalogName;
    }

    public int getColumnType(int column) throws SQLException {
        return get(column).sqlType;
    }

    public String getColumnTypeName(int column) throws SQLException {
        return get(column).typeName;
    }

    public int getPrecision(int column) throws SQLException {
        return get(column).precision;
    }

    public int getScale(int column) throws SQLException {
        return get(column).scale;
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        return get(column).displaySize;
    }

    public int isNullable(int column) throws SQLException {
        return get(column).nullable;
    }

    public boolean isSigned(int column) throws SQLException {
        return get(column).signed;
    }

    /**
     * The `get` call only checks the index, so a bad index still throws even though the answer is
     * fixed. The same holds for the other fixed-answer methods below.
     */
    public boolean isAutoIncrement(int column) throws SQLException {
        get(column);
        return false;
    }

    /**
     * Character data compares with case; the description carries no collation.
     */
    public boolean isCaseSensitive(int column) throws SQLException {
        // Only the three listed type codes answer true; any other code falls to the default and
        // answers false.
        switch (get(column).sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return true;
            default:
                return false;
        }
    }

    public boolean isSearchable(int column) throws SQLException {
        // LONGVARBINARY is the only type reported as unsearchable; every other code, BLOB and CLOB
        // included, answers true.
        return get(column).sqlType != Types.LONGVARBINARY;
    }

    public boolean isCurrency(int column) throws SQLException {
        get(column);
        return false;
    }

    public boolean isReadOnly(int column) throws SQLException {
        get(column);
        return true;
    }

    public boolean isWritable(int column) throws SQLException {
        get(column);
        return false;
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        get(column);
        return false;
    }

    /**
     * The class getObject returns for the column's type.
     */
    public String getColumnClassName(int column) throws SQLException {
        // TINYINT and SMALLINT report Integer, not Byte or Short. The binary types report
        // byte[].class.getName(), which is "[B". Any code not listed, such as CHAR, falls to the
        // default, java.lang.String.
        switch (get(column).sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.class.getName();
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.class.getName();
            case Types.BIGINT:
                return Long.class.getName();
            case Types.REAL:
                return Float.class.getName();
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.class.getName();
            case Types.NUMERIC:
            case Types.DECIMAL:
                return java.math.BigDecimal.class.getName();
            case Types.DATE:
                return java.sql.Date.class.getName();
            case Types.TIME:
                return java.sql.Time.class.getName();
            case Types.TIMESTAMP:
                return java.sql.Timestamp.class.getName();
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return byte[].class.getName();
            case Types.BLOB:
                return java.sql.Blob.class.getName();
            case Types.CLOB:
                return java.sql.Clob.class.getName();
            default:
                return String.class.getName();
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only interfaces or classes this object itself is an instance of can be unwrapped;
        // anything else is a not-supported error rather than a delegated lookup.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw exceptions.getNotSupported("unwrap"); //$NON-NLS-1$
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
