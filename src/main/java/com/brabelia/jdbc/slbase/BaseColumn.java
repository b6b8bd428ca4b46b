package com.brabelia.jdbc.slbase;

import java.sql.ResultSetMetaData;

/**
 * A result set column. It holds the column's description as ResultSetMetaData reports it; the
 * driver's column class fills these fields and decodes the values.
 */
public abstract class BaseColumn {
    /**
     * Names default to empty strings, not null, for columns whose origin is not known.
     */
    protected String columnName = ""; //$NON-NLS-1$
    protected String columnLabel = ""; //$NON-NLS-1$
    protected String tableName = ""; //$NON-NLS-1$
    protected String schemaName = ""; //$NON-NLS-1$
    protected String catalogName = ""; //$NON-NLS-1$
    protected int sqlType;
    protected String typeName = ""; //$NON-NLS-1$
    protected int precision;
    protected int scale;
    protected int displaySize;
    // java.sql.ResultSetMetaData.columnNoNulls, columnNullable or columnNullableUnknown
    protected int nullable = ResultSetMetaData.columnNullableUnknown;
    protected boolean signed;
}
