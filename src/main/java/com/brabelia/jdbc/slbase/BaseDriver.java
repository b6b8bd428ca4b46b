package com.brabelia.jdbc.slbase;

import com.brabelia.slutil.UtilDebug;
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
        // A failed registration is dropped here, so the driver is then simply not listed with
        // DriverManager.
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
        }
    }

    private int getVersion(String key) {
        try {
            // The file is looked up beside the runtime class, so a subclass reads its own. A
            // missing file, a missing key (a null value fails parseInt) or a non-numeric value all
            // give 0.
            return Integer.parseInt(new UtilResource(getClass(), VERSION_RESOURCE).getAsProperties().getProperty(key));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The product line is the driver class's name without "Driver" (SequeLinkDriver: SequeLink).
     */
    private String getProductLine() {
        String name = getClass().getSimpleName();
        // Assumes the simple name ends in "Driver". A name shorter than six characters throws
        // StringIndexOutOfBoundsException.
        return name.substring(0, name.length() - "Driver".length()); //$NON-NLS-1$
    }

    /**
     * Parses the URL of the sub-protocol named by the product line in lower case
     * (jdbc:sequelink://host:port;name=value...); null for any other URL.
     */
    private BaseConnectionProperties parse(String url, Properties info, BaseExceptions exceptions)
            throws SQLException {
        return BaseConnectionProperties.Parse(getProductLine().toLowerCase(), url, info, exceptions);
    }

    /**
     * Creates the connection class beside the driver class: SequeLinkDriver makes
     * SequeLinkConnection.
     */
    private BaseConnection newConnection() throws SQLException {
        String name = getClass().getName();
        // Only the trailing "Driver" is swapped, so the connection class must live in the same
        // package as the driver.
        name = name.substring(0, name.length() - "Driver".length()) + "Connection"; //$NON-NLS-1$ //$NON-NLS-2$
        try {
            // Needs an accessible no-argument constructor. Any reflective failure becomes an
            // SQLException with state HY000.
            return (BaseConnection) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SQLException(e.toString(), "HY000", e); //$NON-NLS-1$
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        BaseExceptions exceptions = new BaseExceptions(new BaseMessages(getProductLine()));
        BaseConnectionProperties props = parse(url, info, exceptions);
        // Returning null tells DriverManager the URL belongs to another driver, so it can try the
        // next one.
        if (props == null) {
            return null;
        }
        BaseConnection con = newConnection();
        BaseDriverPropertyInfos infos = con.getPropertyInfo();
        // The properties are checked against this connection class's own descriptions before
        // anything is opened.
        props.validate(infos, exceptions);
        con.open(props, exceptions, setupDebugging(props));
        return con;
    }

    public boolean acceptsURL(String url) throws SQLException {
        // No info is passed: parsing here only decides whether the URL is ours.
        return parse(url, null, new BaseExceptions(new BaseMessages(getProductLine()))) != null;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        BaseConnectionProperties props = parse(url, info, new BaseExceptions(new BaseMessages(getProductLine())));
        if (props == null) {
            // A foreign URL yields an empty array, not null.
            return new DriverPropertyInfo[0];
        }
        return newConnection().getPropertyInfo().getDriverPropertyInfo(props);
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

    /**
     * Returns the debug helper for a connection with these properties. No property selects
     * debugging, so every connection gets a plain one.
     */
    public static UtilDebug setupDebugging(BaseConnectionProperties properties) {
        return new UtilDebug();
    }
}
