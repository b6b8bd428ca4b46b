package com.brabelia.jdbc.sequelink;

import com.brabelia.jdbc.extensions.SlExtensionInterface;
import com.brabelia.jdbc.slbase.BaseConnectionProperties;
import com.brabelia.jdbc.slbase.BaseDriverPropertyInfos;
import com.brabelia.jdbc.slbase.BaseImplConnection;
import com.brabelia.jdbc.slbase.BaseImplDatabaseMetaData;
import com.brabelia.sequelink.jdbc.ConnectAttributes;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;

/**
 * This class is SequeLink JDBC Connection.
 */

public final class SequeLinkConnection extends com.brabelia.jdbc.slbase.BaseConnection implements SlExtensionInterface {

    //stores the SequeLinkImplDatabaseMetaData object. It may be null.
    SequeLinkImplDatabaseMetaData implDmd;

    //stores the first SequeLinkImplConnection created for this connection.
    SequeLinkImplConnection implCon;

    ConnectAttributes ca;
    DriverPropertyInfo[] dpis;

    /**
    * Sets the properties required by SequeLink.
    * @param bdpi An object to write to.
    */
    protected void getImplPropertyInfo(BaseDriverPropertyInfos bdpi) {
        int i;
        // If the property list cannot be fetched, nothing is added to bdpi and the exception is
        // dropped.
        ca = new ConnectAttributes();
        try {
            dpis = ca.getPropertyInfo();
        } catch (SQLException se) {
            return;
        }
        for (i = 0; i < dpis.length; i++) {
            DriverPropertyInfo dpi = dpis[i];
            bdpi.put( 
                dpi.name,
                dpi.description,
                dpi.value,
                dpi.choices, // May be null
                dpi.required);
        }
    }

    /**
    * Creates a new SequeLinkImplConnection. Stores it if none is stored yet and returns it.
    * @param props Connection Properties
    * @return ImplConnection returns a new SequeLinkImplConnection object
    * @throws SQLException is thrown
    */
    protected BaseImplConnection createImplConnection(BaseConnectionProperties props) throws SQLException {
        ca = new ConnectAttributes();
        SequeLinkImplConnection c;

        c = new SequeLinkImplConnection(this);
        // Only the first impl connection is kept. doUnlock, setOemId, setApplicationId and unlock
        // all act on it, never on later ones.
        if (implCon == null) {
            implCon = c;
        }
        return c;
    }

    /**
    * Returns the stored SequeLinkImplDatabaseMetaData.
    * @param props Connection Properties
    * @return ImplDatabaseMetaData the stored SequeLinkImplDatabaseMetaData object, may be null
    * @throws SQLException is thrown
    */
    public BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties props) throws SQLException {
        // Creates nothing and returns the stored field, so callers get null until implDmd is
        // assigned.
        return implDmd;
    }

    /**
     * Return the SequeLinkImplConnection object.
     */
    public SequeLinkImplConnection getImplConnection() {
        return implCon;
    }

    /**
    * Calls the doUnlock method of SequeLinkImplConnection.
    * @throws SQLException the exception
    */
    protected void doUnlock() throws SQLException {
        // implCon stays null until createImplConnection has run, so calling this earlier throws
        // NullPointerException. The same holds for the methods below.
        implCon.doUnlock();
    }

    /**
    * Calls the setOemId method of SequeLinkImplConnection.
    * @param password the Password
    * @throws SQLException if the call fails.
    */
    public void setOemId(String password) throws SQLException {
        // Acts only while lockedEmbedding is set. The flag is cleared only after setOemId
        // succeeds, so a failed call leaves it locked and may be retried.
        if (lockedEmbedding) {
            implCon.setOemId(password);
            lockedEmbedding = false;
        }
    }

    /**
    * Calls the setApplicationId method of SequeLinkImplConnection.
    * @param applicationId the new application id
    * @throws SQLException if the call fails.
    */
    public void setApplicationId(String applicationId) throws SQLException {
        implCon.setApplicationId(applicationId);
    }


    /**
     * Same as setOemId, but a failure returns false instead of throwing. Returns true when the
     * connection is already unlocked.
     */
    public boolean unlock(String password) throws SQLException {
        if (lockedEmbedding) {
            try {
                implCon.setOemId(password);
            } catch (SQLException se) {
                // any failure is reported as false
                return false;
            }
            lockedEmbedding = false;
        }
        return true;
    }

}
