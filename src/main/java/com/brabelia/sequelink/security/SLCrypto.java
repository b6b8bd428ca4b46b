package com.brabelia.sequelink.security;

import com.brabelia.sequelink.util.JDKVersionChecker;

import iaik.security.provider.IAIK;
import iaik.security.random.AutoSeedGenerator;
import iaik.security.random.MetaSeedGenerator;
import iaik.security.random.SecRandom;
import iaik.security.random.SeedGenerator;
import iaik.security.ssl.SecurityProvider;
import iaik.security.ssl.SessionManager;

import java.security.Provider;
import java.security.SecureRandom;

/**
 * Security functionality is provided by supplying the IAIK security provider.
 * <b>NOTE</b> The provider must be initialized by a call to {@link #init} before it may be used.
 */
public abstract class SLCrypto {
	/**
	 * The subclass is chosen once, in the static initializer, by the running JDK. Constructing it
	 * registers the IAIK provider and installs the IAIK SSL security provider.
	 */
	private static SLCrypto oneAndOnly;
	private static boolean prngSet = false;
	private static SecureRandom random;

	// will be initialized the first time it is needed
	static Class metaSeedGeneratorClass;

	static {
		if(JDKVersionChecker.isJava2()) {
			oneAndOnly = new SLCryptoJava2();
		} else {
			oneAndOnly = new SLCryptoJDK11();
		}
	}

	protected SLCrypto() {

		addProviders(new Provider[] {new IAIK()});
		SecurityProvider.setSecurityProvider(new IAIKSecurityProvider());
		SessionManager.setDefault(null);
	}

	/** This MUST be called before a secure random number generator can be used. */
	public static synchronized void init() {
		if(!prngSet) {
			setRandom();
		}
	}

	/**
	 * Initializes the secure random number generator only if initRandom is true,
	 * so the cost of initializing it can be deferred.
	 */
	public static synchronized void init(boolean initRandom) {
		if(!prngSet && initRandom) {
			setRandom();
		}
	}

	/**
	 * Order matters: the seed is given to MetaSeedGenerator before that class becomes the default
	 * seed generator, and both happen before the default SecRandom is obtained.
	 */
	private static void setRandom() {
		SeedGenerator sg = new AutoSeedGenerator();
		byte[] seed = sg.getSeed();

		MetaSeedGenerator.setSeed(seed);

		if(metaSeedGeneratorClass == null) {
			metaSeedGeneratorClass = classForName("iaik.security.random.MetaSeedGenerator");
		}

		SeedGenerator.setDefault(metaSeedGeneratorClass);
		random = SecRandom.getDefault();
		// Set last, so getRandom keeps throwing until the generator exists.
		prngSet = true;
	}

	/**
	 * Throws IllegalStateException until init() or init(true) has run.
	 */
	public static synchronized SecureRandom getRandom() throws IllegalStateException {
		if (!prngSet) {
			throw new IllegalStateException();
		}
		return oneAndOnly.random;
	}

	protected abstract void addProviders(Provider[] providers);

	/**
	 * A missing class becomes NoClassDefFoundError, so callers need no checked handling.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	} // classForName
}
