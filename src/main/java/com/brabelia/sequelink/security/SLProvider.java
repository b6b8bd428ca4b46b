/*
 * Security provider whose name, version and info come from the message resources, and which maps
 * cipher, key generator and key factory names to classes in this package. The RSA and RC4 ciphers
 * and the RSA key factory are mapped only when a JSAFE class loads. Entries are gathered in a
 * Properties object, then copied in by a runtime-specific helper chosen once when the class loads.
 */
package com.brabelia.sequelink.security;

import com.brabelia.sequelink.util.JDKVersionChecker;

import java.security.Provider;
import java.util.Properties;

/**
 * This provider registers the crypto components in this security package.
 */
public final class SLProvider extends Provider {
    // Generic
 	protected final String DESName = Message.Gen.getMessage(Message.DES_CIPHER_NAME);
 	/**
 	 * Service names are read from the resources as each instance is built. Each entry key is the
 	 * service type, a dot, then this name.
 	 */
 	protected final String tripleDESName = Message.Gen.getMessage(Message.TRIPLE_DES_CIPHER_NAME);
	protected final String RSAName = Message.Gen.getMessage(Message.RSA_CIPHER_NAME);
	protected final String RC4Name = Message.Gen.getMessage(Message.RC4_CIPHER_NAME);

	private static SLProvider_VMActions vmActions;
	static {
		if (JDKVersionChecker.isJava2()) {
			vmActions = new SLProvider_VMActionsJava2();
		} else {
			vmActions = new SLProvider_VMActionsJDK11();
		}
	}

	public SLProvider() {
		// The version text is parsed with Double.valueOf, so a non-numeric resource value throws
		// NumberFormatException here.
		super(Message.Gen.getMessage(Message.PROVIDER_NAME),
				Double.valueOf(Message.Gen.getMessage(Message.PROVIDER_VERSION)).doubleValue(),
				Message.Gen.getMessage(Message.PROVIDER_INFO));

		boolean checkJSafe = checkJSafe();

		Properties properties = new Properties();
		properties.put("Cipher." + DESName, "com.brabelia.sequelink.security.DESCipher"); //$NON-NLS-N$
		properties.put("Cipher." + tripleDESName, "com.brabelia.sequelink.security.TripleDESCipher"); //$NON-NLS-N$
		
		if(checkJSafe) {
			properties.put("Cipher." + RSAName, "com.brabelia.sequelink.security.JSafeRSACipher"); //$NON-NLS-N$
			properties.put("Cipher." + RC4Name, "com.brabelia.sequelink.security.JSafeRC4Cipher"); //$NON-NLS-N$
		}
		properties.put("KeyGenerator." + DESName, "com.brabelia.sequelink.security.DESKeyGenerator"); //$NON-NLS-N$
		properties.put("KeyGenerator." + tripleDESName, "com.brabelia.sequelink.security.TripleDESKeyGenerator"); //$NON-NLS-N$
		properties.put("SecretKeyFactory." + DESName, "com.brabelia.sequelink.security.DESKeyFactory"); //$NON-NLS-N$
		properties.put("SecretKeyFactory." + tripleDESName, "com.brabelia.sequelink.security.TripleDESKeyFactory"); //$NON-NLS-N$
		if(checkJSafe) {
			properties.put("KeyFactory." + RSAName, "com.brabelia.sequelink.security.JSafeRSAKeyFactory"); //$NON-NLS-N$
		}
		vmActions.addProperties(properties, this);
	}

	/**
	 * Loading one JSAFE class stands for the whole library; if that class is missing, the JSAFE
	 * services are simply left out.
	 */
	private boolean checkJSafe() {
		try {
			Class.forName("COM.rsa.jsafe.JSAFE_AsymmetricCipher"); //$NON-NLS-N$
			return true;
		} catch(ClassNotFoundException e) {
			return false;
		}
	}
}
