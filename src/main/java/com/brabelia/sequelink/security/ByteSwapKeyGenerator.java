package com.brabelia.sequelink.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Generates a 2 byte key to scramble a byte stream.  This is extremely
 * weak security; it only makes it impractical to view data without
 * special decoding.
 * <p>
 * Only initialization with a <code>SecureRandom</code> is supported; the
 * other initialization methods throw an exception.
 */
public class ByteSwapKeyGenerator extends KeyGeneratorSpi {

	/**
	 * Null until engineInit(SecureRandom) is called; engineInit also accepts null, and
	 * engineGenerateKey then creates its own SecureRandom.
	 */
	private SecureRandom random;
	
	protected void engineInit(SecureRandom sr) {
		this.random = sr;
	}
	
	protected void engineInit(final AlgorithmParameterSpec aps,
	                          SecureRandom sr)
					throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(Message.Gen.getException(Message.ERR_BYTE_SWAP_PAR));
	}

	protected void engineInit(int i, SecureRandom sr) {
		throw new InvalidParameterException(Message.Gen.getException(Message.ERR_BYTE_SWAP_KEYSIZE));
	}

	/**
	 * The key is always exactly 2 random bytes, so there are 65536 possible keys.
	 */
	protected SecretKey engineGenerateKey() {
		if (random == null) {
			random = new SecureRandom();
		}
		byte[] key = new byte[2];
		random.nextBytes(key);
		return new ByteSwapKey(key);
	}
	
}
