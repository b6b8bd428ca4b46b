/*
 * Supplies credentials and security contexts by mechanism name and lists supported mechanisms;
 * MGSSHandle draws on it for its handshake.
 */
package com.brabelia.sequelink.auth;

public interface MGSSProvider {
   MGSSCredential acquireCredential(StringBuffer principalName, String mechname, int flags) throws MGSSException;
   MGSSContext getSecContext(String mechname, int type) throws MGSSException;
   String[] getMechs() throws MGSSException;
   boolean isMechSupported(String mech) throws MGSSException;
   boolean isMechSupported(String[] mechs) throws MGSSException;
}
