package com.brabelia.jdbc.slbase;

import com.brabelia.slutil.UtilResource;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The generic JDBC driver. The product's driver class names its own resources: the versions come
 * from the sequelink.properties beside it.
 */
public class BaseDriver implements Driver {
    private static final String VERSION_RESOURCE = "sequelink.properties"; //$NON-NLS-1$

    /**
     * Registers the driver with the DriverManager.
     */
    protected static void registerDriver(BaseDriver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
        }
    }

    private int getVersion(String key) {
        try {
            return Integer.parseInt(new UtilResource(getClass(), VERSION_RESOURCE).getAsProperties().getProperty(key));
        } catch (Exception e) {
            return 0;
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        return null;
    }

    public boolean acceptsURL(String url) throws SQLException {
        return false;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return getVersion("driverMajorVersion"); //$NON-NLS-1$
    }

    public int getMinorVersion() {
        return getVersion("driverMinorVersion"); //$NON-NLS-1$
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
