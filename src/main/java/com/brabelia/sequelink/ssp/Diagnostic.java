package com.brabelia.sequelink.ssp;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The <code>Diagnostic</code> objects are used to pass error information
 * from the server to the client or to propagate inter-component errors 
 * inside the JDBC driver.  At points where the driver interfaces with the
 * external JDBC application, the errors are converted to <code>SQLExceptions</code>.
 *
 */

public class Diagnostic {
	// Error Codes for exceptions in the distributed application
    
    /**
     * Indicates that a JDBC driver method cannot do what is asked of it.
     * 
     */
	final static int SQLE_CLIENTCORE                = 7361;
    /**
     * The codes below run from 7361 to 7370; SQLE_INVALID_SSP_VERSION shares the base value.
     */
    final static int SQLE_INVALID_SSP_VERSION       = SQLE_CLIENTCORE;    
    final static int SQLE_SERVER_INVALID_CONTEXT    = SQLE_CLIENTCORE+1;
    final static int SQLE_SERVER_EXIT               = SQLE_CLIENTCORE+2;
    final static int SQLE_WRITE_STREAM              = SQLE_CLIENTCORE+3;
    final static int SQLE_READ_STREAM               = SQLE_CLIENTCORE+4;
    final static int SQLE_UNEXPECTED_VALUE          = SQLE_CLIENTCORE+5;
    final static int SQLE_GETDIAGNOSTICS_FAILED     = SQLE_CLIENTCORE+6;
    public final static int SQLE_SIGNED_INT             = SQLE_CLIENTCORE+7;
    public final static int SQLE_BAD_SQLTYPE            = SQLE_CLIENTCORE+8;
    final static int SQLE_CNV_DIAGNOSTIC            = SQLE_CLIENTCORE+9;
    
    //Message keys used to retrieve exception message.
    private final static String INT_CORE_ERR = "err.core.int"; //$NON-NLS-1$

	Diagnostic next;
	String message;
	int errorCode, component, type, function;
	int rowNumber, columnNumber;
	String sqlState;

    /**
     * Create a new <code>SQLException</code> from an 
	 * internal code indicating 
     * an error in the MM SL core JDBC driver.
	 * @param code The internal code for the error.
	 * @return a <code>java.sql.SQLException</code>
	 */
    public static SQLException ClientCoreError(int code) {
		// The message text is the same for every code; only the vendor code tells the errors
		// apart.
		String jdbcMessage = "[BrabeLia][SequeLink JDBC Driver]"+Message.Gen.getMessage(INT_CORE_ERR); //$NON-NLS-1$
        return new SQLException(jdbcMessage, "HY000", code); //$NON-NLS-1$
    }
    /**
     * Create a new <code>SQLException</code> from an 
	 * internal code indicating 
     * an error in the MM SL core JDBC driver and a <code>String</code> with 
     * more information.
     * @param code The internal code for the error.
     * @param msg More information about the error.
     * @return a <code>java.sql.SQLException</code> object.
     */
    public static SQLException ClientCoreError(int code, String msg) {
		String jdbcMessage = "[BrabeLia][SequeLink JDBC Driver]"+Message.Gen.getMessage(INT_CORE_ERR); //$NON-NLS-1$
        SQLException ex = new SQLException(jdbcMessage, "HY000", code); //$NON-NLS-1$
		return Message.Gen.addMessageToSQLException(ex, msg);
    }

    Diagnostic() {
    }

	/**
	 * Chain another <code>Diagnostic</code> object to this one.
	 * @param d A <code>Diagnostic</code> object.
	 */
	public void add(Diagnostic d) {
		// Recursion appends at the tail, so diagnostics keep arrival order; long chains recurse
		// deeply.
		if (next == null)
			next = d;
		else
			next.add(d);
	}

	/**
	 * Converts an SQL <code>Diagnostic</code>
	 * to an SQL <code>Exception</code>.
	 * @return an <code>SQLException</code>
	 */
	public SQLException toSQLException() {
		// convert rewrites message and sqlState in place, so calling it twice prefixes again and
		// may strip a second bracket group.
		convert(true);
		return new SQLException(message, sqlState, errorCode);
	}

	/**
	 * Converts an SQL <code>Diagnostic</code>
	 * to an SQL <code>Warning</code> and chains to it the warnings of the chained diagnostics.
	 * @return an <code>SQLWarning</code>
	 */
	public SQLWarning toSQLWarning() {
		convert(false);
		SQLWarning w = new SQLWarning(message, sqlState, errorCode);
		// Chained diagnostics become chained warnings in the same order.
		if (next != null)
			w.setNextWarning(next.toSQLWarning());
		return w;
	}

	/**
	* Extract the SQL state from the message and, for exceptions,
	* prepend identifying strings to the error message.
	*/
	
	private void convert(boolean exception) {
		sqlState = "HY000";  //$NON-NLS-1$
		//if message is in the format of [operation status code]errmsg then strip the SQL_STATE from the msg
		String	insert;
		// A message like "[42S02]Table missing" yields state 42S02 and text "Table missing";
		// otherwise state stays HY000. A null message throws here.
		if(message.length() >= 7 && message.charAt(0) == '[' && message.charAt(6) == ']') { //$NON-NLS-1$ //$NON-NLS-2$
				sqlState = message.substring(1,6);
				message = message.substring(7);//strip off sqlState from front of message
		}
	
		// Only a single trailing newline is removed.
		if (message.endsWith("\n")) //$NON-NLS-1$
			message = message.substring(0, message.length()-1);
		//prepend the message with component string
		switch (component) {
		// Components 3 to 5 are tagged as server errors, 6 gets no tag, others get "[???]".
		case 3:
		case 4:
		case 5:
			insert = "[SequeLink Server]"; //$NON-NLS-1$
			break;
		case 6:
			insert = ""; //miscellaneous //$NON-NLS-1$
			break;
		default:
			insert = "[???]"; //unknown //$NON-NLS-1$
		}
		
		// Only exceptions get the driver and component prefix; warnings keep the bare text.
		if(exception){
			message="[BrabeLia][SequeLink JDBC Driver]"+insert+message;//$NON-NLS-1$
		}
	}
}
