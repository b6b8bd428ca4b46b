package com.brabelia.jdbc.extensions;

/**
* <code>ExtTypes</code> is a set of SQL type codes which may identify this or that
* extension. They encompass all the types not found in the JDBC specification.
*/
public class ExtTypes {

    /**
     * A class field without modifiers is package-private, unlike the interface copies of
     * footprint, so code outside this package cannot read it. The public type codes below are
     * compile-time constants, copied into callers when they compile.
     */
    static final String footprint = "$Revision:   1.0  $";

    /**
    * Identifies a SQL type which indicates that the associated column's data type
    * is the national character type CHAR.
    * This type differs from the <code>java.sql.Types.CHAR</code> in that
    * values with it are always encoded in the Unicode character set.
    */
    public static final int NCHAR = -8;

    /**
    * Identifies a SQL type which indicates that the associated column's data type
    * is the national character type VARCHAR.
    * This type differs from the <code>java.sql.Types.VARCHAR</code> in that
    * values with it are always encoded in the Unicode character set.
    */
    public static final int NVARCHAR = -9;

    /**
    * Identifies a SQL type which indicates that the associated column's data type
    * is the national character type CLOB.
    * This type differs from the <code>java.sql.Types.CLOB</code> in that
    * values with it are always encoded in the Unicode character set.
    */
    public static final int NCLOB = -10;
}
