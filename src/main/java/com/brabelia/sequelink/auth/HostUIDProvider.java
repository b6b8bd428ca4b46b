/*
 * Supplies the four OS logon mechanisms and maps a mechanism name, case-insensitively, to the
 * context class that handles it, with empty credentials. getSecContext fails with BAD_MECH for any
 * other name. Both isMechSupported methods accept exactly the same four names as getSecContext and
 * the supportedMechanisms array, so all of these must be kept in step when a mechanism is added.
 */
package com.brabelia.sequelink.auth;

/**
 * This provider supplies the OS logon mechanisms.
 */
public class HostUIDProvider implements MGSSProvider {

    public static final String UID_PWD = "OSLogon(Uid,Pwd)";
    public static final String HUID_HPWD = "OSLogon(Huid,Hpwd)";
    public static final String UID_PWD_NEWPWD = "OSLogon(Uid,Pwd,Npwd)";
    public static final String HUID_HPWD_NEWPWD = "OSLogon(Huid,Hpwd,Npwd)";
    public static final String UID = "UID";
    public static final String PWD = "PWD";
    public static final String HUID = "HUID";
    public static final String HPWD = "HPWD";
    public static final String NEWPWD = "NEWPWD";
    public static final int VERSION = 1;
    /**
     * MINVERSION and MAXVERSION bound the version HostUIDContext accepts in the server's reply;
     * with both at 1, only version 1 passes.
     */
    public static final int MINVERSION = 1;
    public static final int MAXVERSION = 1;

    private static final String[] supportedMechanisms = {
        UID_PWD,
        HUID_HPWD,
        UID_PWD_NEWPWD,
        HUID_HPWD_NEWPWD
    };

    public MGSSCredential acquireCredential(StringBuffer service_desc,
                                            String desired_name,
                                            int credential_usage)
            throws MGSSException {
        return new EmptyCredential();
    }

    public MGSSContext getSecContext(String mechType,
                                     int contextUsage)
        throws MGSSException {

        // With equalsIgnoreCase, "oslogon(uid,pwd)" selects the same context as
        // "OSLogon(Uid,Pwd)"; a null mechType matches nothing and ends in BAD_MECH.
        if (UID_PWD.equalsIgnoreCase(mechType)) {
            return new UID_PWDContext();
        } else if (HUID_HPWD.equalsIgnoreCase(mechType)) {
            return new HUID_HPWDContext();
       } else if (UID_PWD_NEWPWD.equalsIgnoreCase(mechType)) {
            return new UID_PWD_NPWDContext();
       } else if (HUID_HPWD_NEWPWD.equalsIgnoreCase(mechType)) {
            return new HUID_HPWD_NPWDContext();
        }
        throw new MGSSException(MGSSException.BAD_MECH);
    }
    
    public String[] getMechs() throws MGSSException {
        // Returns the shared static array itself, so a caller that writes into it changes the list
        // for every later caller.
        return supportedMechanisms;
    }
    
    public boolean isMechSupported(String mechType) throws MGSSException {
        if (UID_PWD.equalsIgnoreCase(mechType) ||
            HUID_HPWD.equalsIgnoreCase(mechType) ||
            UID_PWD_NEWPWD.equalsIgnoreCase(mechType) ||
            HUID_HPWD_NEWPWD.equalsIgnoreCase(mechType)) {
            return true;
        }
        return false;
    }
    
    public boolean isMechSupported(String[] mechTypes) throws MGSSException {
        // A null array throws NullPointerException here; null entries fail every comparison.
        int numMechs = mechTypes.length;
        for (int i = 0; i < numMechs; i++) {
            if (UID_PWD.equalsIgnoreCase(mechTypes[i]) ||
            HUID_HPWD.equalsIgnoreCase(mechTypes[i]) ||
            UID_PWD_NEWPWD.equalsIgnoreCase(mechTypes[i]) ||
            HUID_HPWD_NEWPWD.equalsIgnoreCase(mechTypes[i])) {
                return true;
            } 
        }
        return false;
    }
}
