package com.brabelia.sequelink.auth;

import java.util.Properties;

/**
 * This class will be used when HUID/HPWD credentials are desired.
 *
 * This implementation implies the use of version 1 of the protocol,
 * meaning the mechanism name is "OSLogon(Huid,Hpwd)".
 */
public class HUID_HPWDContext extends HostUIDContext {


    private static final String HUID = "HUID";
    private static final String HPWD = "HPWD";

    public String getUserName() throws MGSSException {
        // Returns null until setAttribs supplies properties. A null here makes initSecContext fail
        // with NO_CRED.
        return attributes == null ? null : attributes.getProperty(HUID);
    }

    public String getPassword() throws MGSSException {
        return attributes == null ? null : attributes.getProperty(HPWD);
    }

    /**
     * Copies only HUID and HPWD, so other entries such as UID or PWD are not put in the token. A
     * null input gives a null result.
     */
    public Properties getApplicableProperties(Properties properties) {

        Properties applicableProperties = null;

        if (properties != null) {
            applicableProperties = new Properties();
            String userName = properties.getProperty(HUID);
            if (userName != null) {
                applicableProperties.put("HUID", userName);
            }
            String password = properties.getProperty(HPWD);
            if (password != null) {
                applicableProperties.put("HPWD", password);
            }

        }

        return applicableProperties;
    }
}
