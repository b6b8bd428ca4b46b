package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.extensions.ExtTypes;
import com.brabelia.sequelink.describe.VariableDescriptor;

import java.sql.Types;

/**
 * One column of a cursor describe, read once from its descriptor row and kept in plain fields. The
 * row follows the connection's cursor describe template: [0] JDBC type, [1] type name, [2]
 * unsigned flag (0 = signed), [3] nullable, [4] precision, [5] scale, [6] column name, [7] label,
 * [8] table name, [9] display size, [10] encoding.
 */
public class SequeLinkColumnDescribe {
    private int position;
    private int maxFieldSize;
    private int jdbcType;
    private String typeName;
    private boolean isSigned;
    private int isNullable;
    private int precision;
    private int scale;
    private String columnName;
    private String label;
    private String tableName;
    private int displaySize;
    private String encoding;

    /**
     * position is the column's 1-based number in the cursor; maxFieldSize is the statement's
     * limit for character and binary values, 0 for none.
     */
    public SequeLinkColumnDescribe( VariableDescriptor[] describe, int position, int maxFieldSize ) {
        this.position = position;
        this.maxFieldSize = maxFieldSize;
        jdbcType = getInt( describe[0] );
        // national character types are reported as their plain counterparts
        if( jdbcType == ExtTypes.NCHAR ) {
            jdbcType = Types.CHAR;
        }
        else if( jdbcType == ExtTypes.NVARCHAR ) {
            jdbcType = Types.VARCHAR;
        }
        else if( jdbcType == ExtTypes.NCLOB ) {
            jdbcType = Types.LONGVARCHAR;
        }
        typeName = ( String ) describe[1].getInfo();
        // The descriptor carries an unsigned flag, so 0 means signed.
        isSigned = getInt( describe[2] ) == 0;
        // Kept as the int the server sends, not narrowed to a boolean.
        isNullable = getInt( describe[3] );
        precision = getInt( describe[4] );
        scale = getInt( describe[5] );
        columnName = ( String ) describe[6].getInfo();
        label = ( String ) describe[7].getInfo();
        tableName = ( String ) describe[8].getInfo();
        displaySize = getInt( describe[9] );
        encoding = ( String ) describe[10].getInfo();
    }

    private static int getInt( VariableDescriptor vd ) {
        // Every integer entry must be a non-null Integer; anything else fails with a cast or
        // null-pointer exception.
        return ( ( Integer ) vd.getInfo() ).intValue();
    }

    public int getPosition() {
        return position;
    }

    public int getMaxFieldSize() {
        return maxFieldSize;
    }

    public int getType() {
        return jdbcType;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isSigned() {
        return isSigned;
    }

    public int isNullable() {
        return isNullable;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getLabel() {
        return label;
    }

    public String getTableName() {
        return tableName;
    }

    public int getDisplaySize() {
        return displaySize;
    }

    public String getEncoding() {
        return encoding;
    }
}
