/*
 * Widens the parent's property filter so that NEWPWD is kept along with UID and PWD.
 */
package com.brabelia.sequelink.auth;

import java.util.Properties;

public class UID_PWD_NPWDContext extends UID_PWDContext {

   public UID_PWD_NPWDContext() {
   }

    public Properties getApplicableProperties(Properties properties) {

        String uid;
        String pwd;
        String newpwd;
        Properties result = null;

        // Same rules as the parent: null input returns null, and each missing key is left out of
        // the new Properties.
        if (properties != null) {
            result = new Properties();
            if ((uid = properties.getProperty("UID")) != null)
                result.put("UID", uid);
            if ((pwd = properties.getProperty("PWD")) != null)
                result.put("PWD", pwd);
            if ((newpwd = properties.getProperty("NEWPWD")) != null)
                result.put("NEWPWD", newpwd);
        }

        return result;

    }

}
