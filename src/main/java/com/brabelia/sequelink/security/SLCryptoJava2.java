/*
 * Registers each given provider with Security inside AccessController.doPrivileged, so the
 * registration is checked against this code's own permissions rather than its callers'.
 */
package com.brabelia.sequelink.security;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;

final class SLCryptoJava2 extends SLCrypto {
	protected void addProviders(final Provider[] providers) {

		AccessController.doPrivileged(
			new PrivilegedAction() {
				public Object run() {
					for(int i=0; i < providers.length; i++) {
						Security.addProvider(providers[i]);
					}
					return null;
				}
			}
		);
	}
}
