package com.brabelia.sequelink.jdbc;

import com.brabelia.sequelink.SequeLinkProperties;
import com.brabelia.sequelink.ssp.Message;

import java.sql.Connection;
import java.sql.SQLException;

public class Utils {
//-------------------------------------------------------------------------------------------------
// Constants
//-------------------------------------------------------------------------------------------------

	/** Name of the BUILDID property */
	private static final String BUILDID = "BUILDID";

	/** Copyright string for SequeLink for JDBC */
	static final String COPYRIGHT =
		"Acme SequeLink\u00AE for JDBC, Rev. " +
		GetMajorVersion()   + "." + GetMinorVersion() + "." + GetBuildId() + "\n" +
		"Copyright (c) 2003 Acme Software, Inc." + "\n" +
		"All rights reserved.";

	/** Recource Type CHAR */
	private static final Integer CHAR = new Integer(1);
	
	/** Recource Type VARCHAR */
	private static final Integer VARCHAR = new Integer(12);
	
	/** Recource Type LONGVARCHAR */
	private static final Integer LONGVARCHAR = new Integer(-1);
	
	/** Recource Type NUMERIC */
	private static final Integer NUMERIC = new Integer(2);
	
	/** Recource Type DECIMAL */
	private static final Integer DECIMAL = new Integer(3);
	
	/** Recource Type BIT */
	private static final Integer BIT = new Integer(-7);

	/** Recource Type TINYINT */
	private static final Integer TINYINT = new Integer(-6);
	
	/** Recource Type SMALLINT */
	private static final Integer SMALLINT = new Integer(5);
	
	/** Recource Type INTEGER */
	private static final Integer INTEGER = new Integer(4);
	
	/** Recource Type BIGINT */
	private static final Integer BIGINT = new Integer(-5);
	
	/** Recource Type REAL */
	private static final Integer REAL = new Integer(7);
	
	/** Recource Type FLOAT */
	private static final Integer FLOAT = new Integer(6);
	
	/** Recource Type DOUBLE */
	private static final Integer DOUBLE = new Integer(8);
	
	/** Recource Type BINARY */
	private static final Integer BINARY = new Integer(-2);
	
	/** Recource Type VARBINARY */
	private static final Integer VARBINARY = new Integer(-3);

	/** Recource Type LONGVARBINARY */
	private static final Integer LONGVARBINARY = new Integer(-4);
	
	/** Recource Type DATE */
	private static final Integer DATE = new Integer(91);
	
	/** Recource Type TIME */
	private static final Integer TIME = new Integer(92);
	
	/** Recource Type TIMESTAMP */
	private static final Integer TIMESTAMP = new Integer(93);

//-------------------------------------------------------------------------------------------------
// Methods
//-------------------------------------------------------------------------------------------------
	
	static String GetCopyright()
	{
		return COPYRIGHT;
	}
	
	static int GetMajorVersion()
	{
		return 5;
	}

	static int GetMinorVersion()
	{
		return 2;
	}
	
	static String GetBuildId()
	{
		try {
			return SequeLinkProperties.getInstance().getProperty(BUILDID);
		} catch (SQLException e) {
			return "????";
		}
	}
	
//-------------------------------------------------------------------------------------------------
// Static Methods
//-------------------------------------------------------------------------------------------------
	/**
	 * Transforms a Resource type int to a string
	 *
	 * @param type		  RsrcField type as an int
	 *
	 * @return String	  type in readable form.
	*/
	static String RsrvcTypeToString(int type)
	{
		// The codes match the java.sql.Types values, e.g. 12 is VARCHAR and 93 is TIMESTAMP. Any
		// code not listed yields "???" instead of an exception.
		switch (type)
		{
			case 1:			return "CHAR"; 
			case 12:		return "VARCHAR"; 
			case -1:		return "LONGVARCHAR";
			case 2:			return "NUMERIC";
			case 3:			return "DECIMAL";
			case -7: 		return "BIT"; 
			case -6: 		return "TINYINT"; 
			case 5:    		return "SMALLINT";
			case 4: 		return "INTEGER"; 
			case -5: 		return "BIGINT"; 
			case 7:    		return "REAL";
			case 6:   		return "FLOAT";
			case 8:  		return "DOUBLE";
			case -2:  		return "BINARY";
			case -3:		return "VARBINARY";
			case -4:		return "LONGVARBINARY";
			case 91:		return "DATE";
			case 92:		return "TIME";
			case 93:		return "TIMESTAMP";
		}
		return "???";
	}
//-------------------------------------------------------------------------------------------------
// Static Methods
//-------------------------------------------------------------------------------------------------
	/**
	 * Transforms a Java txn level int to a native one.
	 *
	 * @param level	int	jdbc transaction code
	 *
	 * @return	int	native code
	 *
	 * @exception SQLException
	 */
	public static int JdbcToNativeTxnIsolation(int level) throws SQLException
    {
        // The native codes are bit values 0, 1, 2, 4 and 8, so READ_COMMITTED (JDBC 2) maps to 2
        // and REPEATABLE_READ (JDBC 4) maps to 4. Any other level throws and names "level" in the
        // message.
        switch (level) {

			case Connection.TRANSACTION_NONE:
        		return 0;

            case Connection.TRANSACTION_READ_UNCOMMITTED:
        		return 1;

			case Connection.TRANSACTION_READ_COMMITTED:
                return 2;

            case Connection.TRANSACTION_REPEATABLE_READ:
				return 4;

			case Connection.TRANSACTION_SERIALIZABLE:
				return 8;

            default:
                throw Message.Gen.getSqlException(7393, "level");
        }
    }
//-------------------------------------------------------------------------------------------------
// Static Methods
//-------------------------------------------------------------------------------------------------
	/**
	* Transforms a native txn int to Jdbc.
	*
	* @param level  native transaction value
    *
	* @return	int	JDBC transaction value
	*
	* @exception SQLException
	*/
	public static int NativeToJdbcTxnIsolation(int level) throws SQLException
	{
		// This is the inverse of JdbcToNativeTxnIsolation. Only the exact values 0, 1, 2, 4 and 8
		// are accepted; a combined bit value such as 3 falls through and throws.
		switch (level)
		{
			case 0:
				return Connection.TRANSACTION_NONE;

            case 1:
                return Connection.TRANSACTION_READ_UNCOMMITTED;

            case 2:
                return Connection.TRANSACTION_READ_COMMITTED;

			case 4:
                return Connection.TRANSACTION_REPEATABLE_READ;

            case 8:
                return Connection.TRANSACTION_SERIALIZABLE;
		}

		throw Message.Gen.getSqlException(7398);
	}
  	
//-------------------------------------------------------------------------------------------------
// main
//-------------------------------------------------------------------------------------------------

	public static void main(String args[])
	{
        System.out.println();
        System.out.println(GetCopyright());
        System.out.println();
	}

}
