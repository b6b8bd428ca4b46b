package com.brabelia.sequelink.auth;

import java.util.Properties;

/**
 * This class will be used when HUID/HPWD credentials with a new
 * password are desired.
 *
 * This implementation implies the use of version 1 of the protocol,
 * meaning the mechanism name is "OSLogon(Huid,Hpwd,Npwd)".
 */
public class HUID_HPWD_NPWDContext extends HUID_HPWDContext {

    /**
     * Same as the parent, plus NEWPWD. The provider constants hold the same key strings as the
     * parent's literals. The user name and password checks still use the inherited HUID and HPWD
     * lookups. A null input gives null.
     */
    public Properties getApplicableProperties(Properties properties) {

        Properties applicableProperties = null;

        if (properties != null) {
            applicableProperties = new Properties();
            String userName = properties.getProperty(HostUIDProvider.HUID);
            if (userName != null) {
                applicableProperties.put(HostUIDProvider.HUID, userName);
            }
            String password = properties.getProperty(HostUIDProvider.HPWD);
            if (password != null) {
                applicableProperties.put(HostUIDProvider.HPWD, password);
            }
            String newpwd = properties.getProperty(HostUIDProvider.NEWPWD);
            if (newpwd != null) {
                applicableProperties.put(HostUIDProvider.NEWPWD, newpwd);
            }

        }

        return applicableProperties;
    }
}
