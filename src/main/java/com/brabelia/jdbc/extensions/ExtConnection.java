package com.brabelia.jdbc.extensions;

import java.sql.SQLException;

/**
* The extensions to the JDBC Connection as requested by some user.
*/
public interface ExtConnection {

    /**
     * Interface fields are implicitly public, static and final, so this is a compile-time
     * constant. Any class that reads it gets the value copied in when it is compiled, and must be
     * recompiled to see a change.
     */
    static final String footprint = "$Revision:   1.0  $";

    /**
    * Set the client's application name.
    * @param appName the name of the client application
    * @throws SQLException if there is a transport error.
    */
    void setClientApplicationName(String appName) throws SQLException;

    /**
    * Gets the client's application name.
    * @return the name of the client application
    * @throws SQLException if there is a transport error.
    */
    String getClientApplicationName() throws SQLException;

    /**
    * Set the client's host name.
    * @param hostName the name of the client host
    * @throws SQLException if there is a transport error.
    */
    void setClientHostName(String hostName) throws SQLException;

    /**
    * Gets the client's host name.
    * @return the name of the client host
    * @throws SQLException if there is a transport error.
    */
    String getClientHostName() throws SQLException;

    /**
    * Set the client's username.
    * @param user the name of the client user
    * @throws SQLException if there is a transport error.
    */
    void setClientUser(String user) throws SQLException;

    /**
    * Gets the client's user name.
    * @return the name of the client user name
    * @throws SQLException if there is a transport error.
    */
    String getClientUser() throws SQLException;

    /**
    * Set the client's accounting info.
    * @param info the client accounting information
    * @throws SQLException if there is a transport error.
    */
    void setClientAccountingInfo(String info) throws SQLException;

    /**
    * Gets the client's accounting info.
    * @return the client accounting information
    * @throws SQLException if there is a transport error.
    */
    String getClientAccountingInfo() throws SQLException;
}
