/*
 * Registers a SequeLinkDriver instance when the class is initialised and, when run as a program,
 * prints the driver version. dumpDriverInfo builds the version as major.minor.buildid from
 * sequelink.properties, using ?? for any missing key, and prints it through message 6016. Any
 * exception there is swallowed, so main prints nothing if that fails.
 */
package com.brabelia.jdbc.sequelink;

import com.brabelia.jdbc.slbase.BaseMessages;
import com.brabelia.slutil.UtilResource;

import java.util.Properties;

/**
 * This class is a SequeLink JDBC Driver. 
 */

public final class SequeLinkDriver extends com.brabelia.jdbc.slbase.BaseDriver {

    void dumpDriverInfo() {
        try {
            UtilResource sr = new UtilResource(getClass(), "sequelink.properties"); //$NON-NLS-1$
            Properties props = sr.getAsProperties();
            String major = props.getProperty("driverMajorVersion", "??"); //$NON-NLS-1$ //$NON-NLS-2$
            String minor = props.getProperty("driverMinorVersion", "??"); //$NON-NLS-1$ //$NON-NLS-2$
            String bid = props.getProperty("buildid", "??"); //$NON-NLS-1$ //$NON-NLS-2$
            String productLine = "SequeLink"; //$NON-NLS-1$
            // With driverMinorVersion missing, for example, this yields major.??.buildid.
            String ver = major + "." + minor + "." + bid; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            BaseMessages bm = new BaseMessages(productLine);
            System.out.flush();
            System.out.println(bm.getMessage(6016, new String[] {ver}, false));
        } catch (Exception e) {
        }
    }

    public static void main(String[] args) {
        try {
            (new SequeLinkDriver()).dumpDriverInfo();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    static {
        registerDriver(new SequeLinkDriver());
    }
}
