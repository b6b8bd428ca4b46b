package com.brabelia.jdbc.extensions;

import java.sql.SQLException;

/**
* Extensions to the <code>DatabaseMetaData</code> interface.
*/
public interface ExtDatabaseMetaData {

    /**
     * Implicitly public, static and final. Each length getter below returns 0 for "no limit or not
     * known", so a caller must not treat 0 as a limit that rejects every value.
     */
    static final String footprint = "$Revision:   1.0  $";

    /**
    * Retrieves the maximum number of bytes you can send for client application name.
    * @return max client application name length in bytes; a result of zero 
    *  means that there is no limit or the limit is not known.
    * @throws SQLException if there is a transport error.
    */
    int getClientApplicationNameLength() throws SQLException;

    /**
    * Retrieves the maximum number of bytes you can send for client host name.
    * @return max client host name length in bytes; a result of zero
    *  means that there is no limit or the limit is not known.
    * @throws SQLException if there is a transport error.
    */
    int getClientHostNameLength() throws SQLException;

    /**
    * Retrieves the maximum number of bytes you can send for client user's name.
    * @return max client user's name length in bytes; a result of zero
    *  means that there is no limit or the limit is not known.
    * @throws SQLException if there is a transport error.
    */
    int getClientUserLength() throws SQLException;

    /**
    * Retrieves the maximum number of bytes you can send for client accounting info.
    * @return max client accounting info length in bytes; a result of zero
    *  means that there is no limit or the limit is not known.
    * @throws SQLException if there is a transport error.
    */
    int getClientAccountingInfoLength() throws SQLException;
}
