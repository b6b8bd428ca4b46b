/*
 * Holds the lookup keys for this package's messages: string keys for provider and cipher names,
 * and numbered error codes used to build exception texts. One shared instance, Gen, is created
 * with the package's resource name. Callers pass these constants to its inherited getMessage and
 * getException, and SLException also carries the numeric code.
 */
package com.brabelia.sequelink.security;

public class Message extends com.brabelia.sequelink.Message {
	/**
	 * Resource name given to the base class when Gen is built; every key below is resolved against
	 * it.
	 */
	private static final String RESOURCE_NAME = "com.brabelia.sequelink.security.security"; //$NON-NLS-N$

	// Message kept in the security properties file
	public static final String PROVIDER_NAME = "provider.name"; //$NON-NLS-N$
	/**
	 * SLProvider's constructor parses this value as a double, so its text must be numeric.
	 */
	public static final String PROVIDER_VERSION = "provider.version"; //$NON-NLS-N$
	public static final String PROVIDER_INFO = "provider.info"; //$NON-NLS-N$
	public static final String BYTESWAP_CIPHER_NAME = "byteswap.cipher.name"; //$NON-NLS-N$
	public static final String DES_CIPHER_NAME = "des.cipher.name"; //$NON-NLS-N$
	public static final String DES_PADDED_CIPHER_NAME = "deswithpadding.cipher.name"; //$NON-NLS-N$
	public static final String TRIPLE_DES_CIPHER_NAME = "tripledes.cipher.name"; //$NON-NLS-N$
	public static final String TRIPLE_DES_PADDED_CIPHER_NAME = "tripledeswithpadding.cipher.name"; //$NON-NLS-N$
	public static final String SCRYPT_CIPHER_NAME = "scrypt.cipher.name"; //$NON-NLS-N$
	/**
	 * SLProvider registers the RSA and RC4 names only when a JSAFE class can be loaded.
	 */
	public static final String RSA_CIPHER_NAME = "rsa.cipher.name"; //$NON-NLS-N$
	public static final String RC4_CIPHER_NAME = "rc4.cipher.name"; //$NON-NLS-N$

	// Message kept in the message properties file
        private static final int EXCEPTION_START = 7620;
	/**
	 * Codes run consecutively from EXCEPTION_START + 1, so this one is 7621 and the last,
	 * ERR_JSAFE_RC4_DECRYPTION, is 7668. Adding new codes at the end keeps every existing number
	 * unchanged.
	 */
	public static final int ERR_CODER = EXCEPTION_START + 1;
	public static final int ERR_BYTE_SWAP_MODE = EXCEPTION_START + 2;
	public static final int ERR_BYTE_SWAP_PADDING = EXCEPTION_START + 3;
	public static final int ERR_BYTE_SWAP_PAR = EXCEPTION_START + 4;
	public static final int ERR_BYTE_SWAP_KEYSIZE = EXCEPTION_START + 5;
	public static final int ERR_BYTE_SWAP_KEY = EXCEPTION_START + 6;
	public static final int ERR_BYTE_SWAP_INPUT = EXCEPTION_START + 7;
	public static final int ERR_BYTE_SWAP_OUTPUT = EXCEPTION_START + 8;
	public static final int ERR_BYTE_SWAP_INIT = EXCEPTION_START + 9;
	public static final int ERR_DES_PROVIDER = EXCEPTION_START + 10;
	public static final int ERR_DES_ALGORITHM = EXCEPTION_START + 11;
	public static final int ERR_SCRYPT_PAR = EXCEPTION_START + 12;
	public static final int ERR_SCRYPT_INIT = EXCEPTION_START + 13;
	public static final int ERR_SCRYPT_KEY = EXCEPTION_START + 14;
	public static final int ERR_SCRYPT_RANDOM = EXCEPTION_START + 15;
	public static final int ERR_SCRYPT_MODE = EXCEPTION_START + 16;
	public static final int ERR_SCRYPT_PADDING = EXCEPTION_START + 17;
	public static final int ERR_SCRYPT_INPUT = EXCEPTION_START + 18;
	public static final int ERR_SCRYPT_OUTPUT = EXCEPTION_START + 19;
	public static final int ERR_SCRYPT_ALGORITHM = EXCEPTION_START + 20;
	public static final int ERR_SCRYPT_PROVIDER = EXCEPTION_START + 21;
	public static final int ERR_SCRYPT_ERROR_INIT = EXCEPTION_START + 22;
	public static final int ERR_SCRYPT_ENCRYPTION = EXCEPTION_START + 23;
	public static final int ERR_SCRYPT_DECRYPTION = EXCEPTION_START + 24;
	/**
	 * PKCS8 uses this code for any failure while converting a key, with the cause appended.
	 */
	public static final int ERR_PKCS8 = EXCEPTION_START + 25;
	public static final int ERR_JSAFE_RSA_CIPHER = EXCEPTION_START + 26;
	public static final int ERR_JSAFE_RSA_PRIVATEKEY = EXCEPTION_START + 27;
	/**
	 * JSafeRSAPublicKey raises this inside a RuntimeException when JSAFE cannot create or read a
	 * key, passing the cause text as the argument.
	 */
	public static final int ERR_JSAFE_RSA_PUBLICKEY = EXCEPTION_START + 28;
	public static final int ERR_JSAFE_RSA_ENCRYPTION = EXCEPTION_START + 29;
	public static final int ERR_JSAFE_RSA_DECRYPTION = EXCEPTION_START + 30;
	public static final int ERR_JSAFE_RSA_PARAM = EXCEPTION_START + 31;
	public static final int ERR_JSAFE_RSA_INVALID_PRIVATEKEY = EXCEPTION_START + 32;
	public static final int ERR_JSAFE_RSA_INVALID_PUBLICKEY = EXCEPTION_START + 33;
	public static final int ERR_JSAFE_OP_MODE = EXCEPTION_START + 34;
	public static final int ERR_JSAFE_RSA_MODE = EXCEPTION_START + 35;
	public static final int ERR_JSAFE_RSA_PADDING = EXCEPTION_START + 36;
	public static final int ERR_JSAFE_RSA_PUBLICKEY_SPEC = EXCEPTION_START + 37;
	public static final int ERR_JSAFE_RSA_PRIVATEKEY_SPEC = EXCEPTION_START + 38;
	public static final int ERR_JSAFE_RSA_NO_JSAFE_KEY = EXCEPTION_START + 39;
	public static final int ERR_JSAFE_RSA_PKCS8 = EXCEPTION_START + 40;
	public static final int ERR_JSAFE_RSA_PKCS8_2 = EXCEPTION_START + 41;
	/**
	 * JSafeRSAPublicKey uses this code for an X.509 encoding of the wrong shape, and the _2 code
	 * below for an ASN.1 decoding error together with its text.
	 */
	public static final int ERR_JSAFE_RSA_X509 = EXCEPTION_START + 42;
	public static final int ERR_JSAFE_RSA_X509_2 = EXCEPTION_START + 43;
	public static final int ERR_JSAFE_PADDING = EXCEPTION_START + 44;
	public static final int ERR_JSAFE_RC4_CIPHER = EXCEPTION_START + 45;
	public static final int ERR_JSAFE_RC4_INIT = EXCEPTION_START + 46;
	public static final int ERR_JSAFE_RC4_ENCRYPTION = EXCEPTION_START + 47;
	public static final int ERR_JSAFE_RC4_DECRYPTION = EXCEPTION_START + 48;

	/**
	 * Single shared instance; the private constructor below keeps it the only one.
	 */
	public static final Message Gen = new Message();

	private Message() {
		super(RESOURCE_NAME);
	}
}
