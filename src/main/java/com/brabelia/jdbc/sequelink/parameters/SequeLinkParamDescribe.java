/*
 * Builds a fixed snapshot of one statement parameter's metadata from an array of variable
 * descriptors, read by slot: 0 type, 1 type name, 2 signedness flag, 3 nullability, 4 length, 5
 * scale, 6 mode and 7 encoding. The constructor reads these slots through the private underscore
 * helpers and then drops the array, so the public getters return only cached fields. Precision
 * depends on the already computed JDBC type, so _getType has to run before _getPrecision.
 * getTypeClassName maps that same type to a Java class name.
 */
package com.brabelia.jdbc.sequelink.parameters;

import com.brabelia.jdbc.extensions.ExtTypes;
import com.brabelia.sequelink.describe.VariableDescriptor;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public class SequeLinkParamDescribe {
    /**
     * Held only while the constructor runs and cleared at its end, so the private helpers that
     * read it work only during construction.
     */
    private VariableDescriptor[] describe;
    private int mode;
    private int sqlPosition;
    private int jdbcType;
    private String typeName;
    private int precision;
    private int scale;
    private int isNullable;
    private boolean isSigned;
    private String encoding;
    /**
     * When true, NUMERIC and DECIMAL precision is the raw descriptor length, with no adjustment
     * for sign or scale.
     */
    private boolean isBadDescribeParam54;
    
    public SequeLinkParamDescribe( VariableDescriptor[] describe, int sqlPosition, boolean isBadDescribeParam54 )  {
        this.sqlPosition = sqlPosition;
        this.describe = describe;
        this.isBadDescribeParam54 = isBadDescribeParam54;

        // Must come first, because _getPrecision switches on jdbcType; while jdbcType is still 0
        // it falls to the default case and yields a precision of 0.
        jdbcType = _getType();
        encoding = _getEncoding();
        precision = _getPrecision();
        scale = _getScale();
        typeName = _getTypeName();
        isNullable = _isNullable();
        isSigned = _isSigned();
        mode = _getMode();

        // Drops the descriptor array once every derived value is cached in a field.
        this.describe = null;
    } 

    public int getType() {
        return jdbcType;
    }
    
    public String getEncoding() {
        return encoding;
    }

    public int getPosition() {
        return sqlPosition;
    } 

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Returns the integer code from descriptor slot 3 unchanged, not a boolean.
     */
    public int isNullable() {
        return isNullable;
    }

    /**
     * This returns the value computed by _isSigned, which is true when describe[2] holds 0.
     */
    public boolean isSigned() {
        return isSigned;
    }

    public int getMode() {
        return mode;
    }
    
    /**
     * TINYINT and SMALLINT both map to Integer and binary types to the literal "byte[]"; national
     * types were already folded into CHAR, VARCHAR or LONGVARCHAR, so they map to String, and any
     * unlisted type yields an empty string.
     */
    public String getTypeClassName() {
		String className;
		switch( jdbcType ) {
		case Types.BIT:
			className = Boolean.class.getName();
			break;

		case Types.TINYINT:
			className = Integer.class.getName();
			break;

		case Types.SMALLINT:
		case Types.INTEGER:
			className = Integer.class.getName();
			break;

		case Types.BIGINT:
			className = Long.class.getName();
			break;

		case Types.REAL:
			className = Float.class.getName();
			break;

		case Types.FLOAT:
		case Types.DOUBLE:
			className = Double.class.getName();
			break;

		case Types.NUMERIC:
		case Types.DECIMAL:
			className = BigDecimal.class.getName();
			break;

		case Types.DATE:
			className = Date.class.getName();
			break;

		case Types.TIME:
			className = Time.class.getName();
			break;

		case Types.TIMESTAMP:
			className = Timestamp.class.getName();
			break;

		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			className = String.class.getName();
			break;

		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			className = "byte[]";
			break;

		case Types.CLOB:
			className = Clob.class.getName();
			break;
			
		case Types.BLOB:
			className = Blob.class.getName();
			break;

		default:
			className = "";
			break;

		}
		return className;
	}
    
    /**
     * The descriptor length is used as the precision for timestamp, character and binary types,
     * and as the starting value for NUMERIC and DECIMAL.
     */
    private int _getLength()  {
        return ( ( Integer ) describe[4].getInfo() ).intValue();
    }
    
    /**
     * The driver's national types ExtTypes.NCHAR, NVARCHAR and NCLOB (-8, -9 and -10) are reported
     * as CHAR, VARCHAR and LONGVARCHAR.
     */
    private int _getType()  {
        int type = ( (Integer ) describe[0].getInfo() ).intValue();
        // national character types are reported as their plain counterparts
        if( type == ExtTypes.NCHAR ) {
            type = Types.CHAR;
        }
        else if( type == ExtTypes.NVARCHAR ) {
            type = Types.VARCHAR;
        }
        else if( type == ExtTypes.NCLOB ) {
            type = Types.LONGVARCHAR;        
        }
        return type;
    }

    private String _getTypeName() {
        return ( String ) describe[1].getInfo();
    }

    /**
     * Fixed digit counts are used for integer, floating, date and time types, the descriptor
     * length for the others, and 0 for types not listed.
     */
    private int _getPrecision() {
        int length;
        switch( jdbcType ) {
        case Types.BIT:
            length = 1;
            break;

        case Types.TINYINT:
            length = 3;
            break;

        case Types.SMALLINT:
            length = 5;
            break;

        case Types.INTEGER:
            length = 10;
            break;

        case Types.BIGINT:
            // Signed BIGINT gets 19 digits and unsigned BIGINT gets 20.
            length = _isSigned() ? 19 : 20;
            break;

        case Types.REAL:
            length = 7;
            break;

        case Types.FLOAT:
        case Types.DOUBLE:
            length = 15;
            break;

        // Worked example for descriptor length 12: with scale 2 the result is 10 when signed and
        // 11 when unsigned; with scale 0 it is 11 when signed and 12 when unsigned; with a
        // negative scale it is 11 either way.
        case Types.NUMERIC:
        case Types.DECIMAL:
            length = _getLength();
            if( !isBadDescribeParam54 ) {
	            int d = _getScale();
	            
	            if( d > 0 ) {
	                length = _isSigned() ? length - 2 : length - 1;
	            } else if( d == 0 ) {
	                length = _isSigned() ? length - 1 : length;
	            } else if( d < 0 ) {
	                length = length - 1;                
	            }
            }
            break;

        case Types.DATE:
            length = 10;
            break;

        case Types.TIME:
            length = 8;
            break;

        case Types.TIMESTAMP:
            length = _getLength();
            break;

        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            length = _getLength();
            break;

        default:
            length = 0;
            break;
        }

        return length;    
    }

    private int _getScale()  {
        return ( ( Integer ) describe[5].getInfo() ).intValue();
    }

    private int _isNullable() {
        return ( ( Integer ) describe[3].getInfo() ).intValue();
    }
    
    /**
     * Any nonzero value in slot 2 counts as unsigned.
     */
    private boolean _isSigned() {
        return ( ( Integer ) describe[2].getInfo() ).intValue() == 0 ? true : false; 
    }

    private String _getEncoding() {
        return ( String ) describe[7].getInfo();
    }

    /**
     * The mode slot is returned unchanged by getMode.
     */
    private int _getMode() {
        return ( ( Integer ) describe[6].getInfo() ).intValue();
    }

}
