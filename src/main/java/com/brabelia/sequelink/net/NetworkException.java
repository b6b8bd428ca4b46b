/*
 * Exception carrying message text, a SQL state and a numeric code, linked to further
 * NetworkExceptions in a singly linked chain. setNextException appends to the chain's tail, and
 * toString prints each link on its own line. toSqlException copies the chain into
 * java.sql.SQLException objects and adds the driver prefix to the first one only.
 */
package com.brabelia.sequelink.net;

import java.sql.SQLException;

//==============================================================================

  public class NetworkException extends Exception

//==============================================================================
  {

    //==========================================================================
    // Constant Definitions
    //==========================================================================

    static final String MESSAGE_PREFIX = "[BrabeLia][SequeLink JDBC Driver]";
    static final String DEFAULT_STATE = "HY000";

    //==========================================================================
    // Members
    //==========================================================================

    private int code;
    private String sqlState;

    private NetworkException next;
    private NetworkException last;


    //==========================================================================
    // Public Constructors/Methods
    //==========================================================================

    public NetworkException( String textCode,String theSqlState,int theCode )
    {
      super( textCode );
      sqlState = theSqlState;
      code = theCode;
    }


    // Creates an exception with the default SQL state and no error code.
    public NetworkException( String textCode )
    {
      // Chained reason exceptions built with this constructor report state "HY000" and code 0.
      this(textCode, DEFAULT_STATE, 0);
    }
    
    public int getErrorCode()
    {
      return ( code );
    }
      
    public String getSQLState()
    {
      return ( sqlState );
    }

    public NetworkException getNextException()
    {
      return ( next );
    }

    public synchronized void setNextException(NetworkException value)
    {
      // The first append on an exception sets last to itself, so last tracks the tail and later
      // appends take constant time. last is kept only on the exception that setNextException is
      // called on, so appending through a link further down the chain does not move it.
      if (last == null) {
        last = this;
      }
      last.next = value;
      last = value;
    }

    public String toString() 
    {
      NetworkException ne = this;
      String nl = System.getProperty("line.separator");
      StringBuffer result = new StringBuffer();
      do {
        String name = ne.getClass().getName();
        String msg = ne.getMessage();
        // A null message prints only the class name, without the ": " separator.
        String s = (msg != null) ? name + ": " + msg : name;
        result.append(s);
        ne = ne.getNextException();
        if (ne != null) {
          result.append(nl);
        }
      } while (ne != null);
      return result.toString();
    } 

    public SQLException toSqlException()
    {
      // Only the head gets MESSAGE_PREFIX. SQLException.setNextException adds each copy to the end
      // of se's chain, which keeps the original order.
      SQLException se = new SQLException(MESSAGE_PREFIX+getMessage(),sqlState,code);
      NetworkException  ne = next;
      while (ne != null) {
        SQLException se2 = new SQLException(ne.getMessage(),ne.getSQLState(),ne.getErrorCode());
        se.setNextException(se2);
        ne = ne.getNextException();
      }
      return se;
    }
  }
