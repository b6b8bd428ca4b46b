package com.brabelia.sequelink.auth;

import com.brabelia.sequelink.ssp.Message;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Providers are kept in property order. Both create methods search them in that order, so earlier
 * providers win.
 */
public class MGSSFactory {

    /** Array of providers. */
    private Vector providers = new Vector();

    /**
    * This will create a factory with the authentication provider(s)
    * named by the properties auth.provider.1, auth.provider.2, ...
    * Each must be an MGSSProvider class which will provide the
    * appropriate mechanism.
     * @param props
     * @throws SQLException
     */
    public MGSSFactory(Properties props) throws SQLException {

        // Instantiate & store the MGSSProviders specified in the properties
        int i = 1;
        // The numbering must be contiguous from 1, and the first missing number ends the scan.
        // With auth.provider.1 and auth.provider.3 set but no auth.provider.2, only the first is
        // loaded.
        while (true) {
            String prvClassName = props.getProperty("auth.provider." + i);
            if (prvClassName == null) {
                break;
            }

            Class prvClass = null;
            try {
                prvClass = Class.forName(prvClassName);
            } catch (ClassNotFoundException e) {
                // A missing class ends the scan silently and ignores later entries. If it is the
                // first entry, the check below throws 7832.
                break;
            } catch (Exception e) {
                // Other load failures are chained under SQLState 08001.
                SQLException e2 = Message.Gen.getSqlException(7830);
                e2.setNextException(new SQLException(e.toString(), "08001"));
                throw e2;
            }

            // The type is checked before instantiation, so a wrong class reports 7831 and not a
            // ClassCastException.
            if (!MGSSProvider.class.isAssignableFrom(prvClass)) {
                throw Message.Gen.getSqlException(7831, prvClassName);
            }

            MGSSProvider provider = null;
            try {
                // The class needs an accessible no-argument constructor. Any failure is chained
                // under SQLState 08001.
                provider = (MGSSProvider) prvClass.newInstance();
            } catch (Exception e) {
                SQLException e2 = Message.Gen.getSqlException(7851);
                e2.setNextException(new SQLException(e.toString(), "08001"));
                throw e2;
            }

            providers.addElement(provider);
            i++;
        }

        // Make sure we have at least one provider.
        if (providers.size() == 0) {
            // An empty or missing auth.provider.1 ends here.
            throw Message.Gen.getSqlException(7832);
        }
    }

   /**
    * This method will create a MGSSHandle from this factory. The user
    * can then do specific authentication on this handle.
    * <p>
    * @param mech requested mech type
    * @return MGSSHandle handle with requested authentication mechanism
    * @throws MGSSException if no provider supports the mechanism
    */

    public synchronized MGSSHandle create(String mech)
            throws MGSSException {
        // Throws BAD_MECH when no provider supports the name. The array form returns null in that
        // case.
        Enumeration enumeration = providers.elements();
        while (enumeration.hasMoreElements()) {
            MGSSProvider provider = (MGSSProvider) enumeration.nextElement();
            if (provider.isMechSupported(mech)) {
                return (new MGSSHandle(provider, mech));
            }
        }
        throw new MGSSException(MGSSException.BAD_MECH);
    }

   /**
    * This method will create a MGSSHandle from this factory. The user
    * can then do specific authentication on this handle.
    * <p>
    * @param mechs requested mech types
     * @return handle for the first supported mechanism, or null if none is supported
    * @throws MGSSException
    */
    public synchronized MGSSHandle create(String[] mechs)
            throws MGSSException {

        // Go through all of the providers, seeking one that supports
        // a mechanism in the array of mechs passed in.
        MGSSHandle handle = null;

        Enumeration enumeration = providers.elements();

        // Providers form the outer loop, so provider order outranks the caller's order of
        // mechanisms. The first provider supporting any listed mechanism is used, with the
        // earliest of those mechanisms in the caller's array.
        outerloop:
        while (enumeration.hasMoreElements()) {
            MGSSProvider provider = (MGSSProvider) enumeration.nextElement();

            // Is there anything at all in this provider that will work?
            if (provider.isMechSupported(mechs)) {

                // Does the provider support any of the mechanisms in the
                // array of mechs passed in?
                int nr = mechs.length;
                for (int i=0; i<nr; i++) {
                    if (provider.isMechSupported(mechs[i])) {

                        // Create a handle using this mech
                        handle = new MGSSHandle(provider, mechs[i]);
                        break outerloop;
                    }
                }
            }
        }

        // null when no provider supports any of the mechanisms.
        return handle;
    }
}
