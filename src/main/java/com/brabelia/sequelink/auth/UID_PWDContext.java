/*
 * Reads the user name and password from the inherited attributes under the keys UID and PWD,
 * returning null when none are set, and filters a Properties object down to those two keys.
 */
package com.brabelia.sequelink.auth;

import java.util.Properties;

public class UID_PWDContext extends HostUIDContext {

   private static final String UID = "UID";
   private static final String PWD = "PWD";

   public String getUserName() throws MGSSException {
      return (attributes == null ? null : attributes.getProperty(UID));
   }

   public String getPassword() throws MGSSException {
      return (attributes == null ? null : attributes.getProperty(PWD));
   }

    public Properties getApplicableProperties(Properties properties) {

        String uid;
        String pwd;
        Properties result = null;

        // Null input gives null. Otherwise the result is a new, possibly empty, Properties holding
        // only the keys found, and values that come from defaults are copied in as plain entries.
        if (properties != null) {
            result = new Properties();
            if ((uid = properties.getProperty(UID)) != null)
                result.put(UID, uid);
            if ((pwd = properties.getProperty(PWD)) != null)
                result.put(PWD, pwd);
        }

        return result;

    }

}
