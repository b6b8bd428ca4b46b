package com.brabelia.jdbc.extensions;

import java.sql.SQLException;

/**
 * The SequeLink extensions to the JDBC Connection.
 */
public interface SlExtensionInterface {

    /**
    * Unlocks an embedded connection with the OEM id.
    * @param password the OEM id
    * @throws SQLException if the server refuses it.
    */
    void setOemId(String password) throws SQLException;

    /**
    * Sets the id of the client application on the server.
    * @param applicationId the new application id
    * @throws SQLException if the call fails.
    */
    void setApplicationId(String applicationId) throws SQLException;

    /**
    * Like setOemId, but answers false where setOemId throws.
    * @param password the OEM id
    * @return true when the connection is unlocked
    * @throws SQLException if the call fails.
    */
    boolean unlock(String password) throws SQLException;
}
