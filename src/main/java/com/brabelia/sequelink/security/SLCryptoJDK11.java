/*
 * Registers each given provider directly with Security, on runtimes where SLCrypto picks the JDK
 * 1.1 path.
 */
package com.brabelia.sequelink.security;

import java.security.Provider;
import java.security.Security;

final class SLCryptoJDK11 extends SLCrypto {
	protected void addProviders(Provider[] providers) {
		for(int i=0; i < providers.length; i++) {
			Security.addProvider(providers[i]);
		}
	}
}
