package com.brabelia.sequelink;

import com.brabelia.sequelink.compat.Jdk;

import java.sql.SQLException;
import java.util.Properties;

/**
 * A SequeLinkProperties object is a Properties object initialized from the properties file slje.properties. Property values
 * can be retrieved by doing gets with the property name.
 */

public class SequeLinkProperties extends Properties {

    private static final String FILENAME = "slje.properties"; //$NON-NLS-1$

    /**
     * A single shared instance, loaded from slje.properties on first use.
     */
    private static SequeLinkProperties properties;

    /**
     * <p>
     * Constructor for SequeLinkProperties that calls the initProperties to read in the properties file.
     * </p>
     */
    private SequeLinkProperties() throws SQLException {
        Jdk.getInstance().initProperties(this, FILENAME);
    }

    /**
     * <p>
     * If the SequeLinkProperties object has not been instantiated then instantiate it.
     * </p>
     *
     * @return SequeLinkProperties object.
     */
    public static SequeLinkProperties getInstance() throws SQLException {
        // The check and the assignment are not synchronized, so concurrent first calls may each
        // load the file and one instance replaces the other. If loading throws, nothing is stored
        // and the next call tries again.
        if (properties == null) {
            properties = new SequeLinkProperties();
        }
        return properties;
    }
}
