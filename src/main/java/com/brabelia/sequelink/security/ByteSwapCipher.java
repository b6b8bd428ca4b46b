package com.brabelia.sequelink.security;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;

/**
 * A simple byte swap cipher.  The key is a single integer that seeds a
 * pseudorandom number generator; the generated values shuffle the byte values
 * 0..255 into a substitution table so that every input byte maps to exactly
 * one output byte.
 */
public class ByteSwapCipher {

	// Implementation uses the following scheme:
	// --- Generate 256 values with a linear congruential generator seeded by the key.
	// --- Build a table of sequential elements 0, 1, 2, ... 255.
	// --- Swap element I of the table with element [value I % 256] of the table.
	// --- The resulting table is the bijection needed; decryption uses its inverse.

	/**
	 * Multiplier of the pseudorandom number generator.
	 */
	private static final int MULTIPLIER = 205;

	/**
	 * Increment of the pseudorandom number generator.
	 */
	private static final int INCREMENT = 29573;

	/**
	 * Modulus of the pseudorandom number generator.
	 */
	private static final int MODULUS = 139968;

	/**
	 * Determines whether this is an encryption or decryption.
	 */
	private boolean isEncryption;

	/**
	 * Substitution table giving the output value for each input byte value.
	 */
	private int mappingTable[] = new int[256];

	/**
	 * This is true once the mapping table has been built.
	 */
	private boolean isInitialized;
	
	/**
	 * Construct a byte swap cipher according to some specification.
	 * @param opMode The operation mode of the cipher.  Valid values are
	 * Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE.
	 * @param key The byte swap key to use.
	 * @exception java.security.InvalidKeyException if the key is not a valid
	 * byteswap key.
	 */
	public ByteSwapCipher(int opMode, Key key) throws InvalidKeyException {
		switch (opMode) {
			case Cipher.ENCRYPT_MODE : isEncryption = true; break;
			case Cipher.DECRYPT_MODE : isEncryption = false; break;
			default : throw new IllegalArgumentException(Message.Gen.getException(Message.ERR_BYTE_SWAP_MODE));
		}
		if (!(key instanceof ByteSwapKey)) {
			throw new InvalidKeyException(Message.Gen.getException(Message.ERR_BYTE_SWAP_KEY));
		}
		// This must run after the switch, because the table is built as the forward or the inverse
		// map depending on isEncryption. The direction is fixed for the object's lifetime.
		generateMappingTable(((ByteSwapKey)key).getKey());
		isInitialized = true;

	}
	
	/**
	 * Get the output size for some amount of inputted data from the stream.
	 * This is a byte swap so it is always 1:1
	 * @param inputLength int containing the length of the input
	 * @return The output size.
	 */
	public int getOutputSize(int inputLength) {
		return inputLength;
	}
	
	/**
	 * Encrypt or decrypt some data in a single operation.
	 * @param input The input bytes to be transformed.
	 * @param offset The offset into the bytes to be transformed.
	 * @param length The length of the data to be transformed.
	 * @return output The output bytes from the algorithm.
	 */
	public byte[] doFinal(byte input[], int offset, int length) {
		if (length < 0) {
			throw new IllegalArgumentException(Message.Gen.getException(Message.ERR_BYTE_SWAP_INPUT));
		}
		// A length of 0 gives an empty array, and the inner call writes nothing.
		byte output[] = new byte[length];
		try {
			doFinal(input, offset, length, output, 0);
		} catch (ShortBufferException e) {
			// Will never happen, it is right size.
		}
		return output;
	}
	
	/**
	 * Encrypt or decrypt some data and place in an output buffer.
	 * @param input The input bytes to be transformed.
	 * @param inoff The offset into the input bytes.
	 * @param inlen The length of the input stream.
	 * @param output The output buffer.
	 * @param outoff The offset into the output buffer in which to place output.
	 * @return The number of bytes written to the output buffer.
	 * @throws ShortBufferException never; an output buffer that is too small
	 * causes an IllegalArgumentException.
	 */
	public int doFinal(byte[] input, int inoff, int inlen, byte[] output, int outoff) throws ShortBufferException {
		if (!isInitialized) {
			throw new IllegalStateException(Message.Gen.getException(Message.ERR_BYTE_SWAP_INIT));
		}
		// inoff + inlen must not exceed input.length. Beyond that, the loop throws
		// ArrayIndexOutOfBoundsException after writing the earlier bytes.
		if (input == null || inoff < 0 || inlen < 0) {
			throw new IllegalArgumentException(Message.Gen.getException(Message.ERR_BYTE_SWAP_INPUT));
		}
		if (output == null || outoff < 0 || outoff + inlen > output.length) {
			throw new IllegalArgumentException(Message.Gen.getException(Message.ERR_BYTE_SWAP_OUTPUT));
		}
		int end = inlen + inoff;
		for (int i = inoff, j = outoff; i < end; i++, j++) {
			int tmp = input[i];
			// Java bytes are signed, so values are shifted into 0..255 to index the table. For
			// example, byte -1 becomes index 255.
			if (tmp < 0) {
				tmp += 256;
			}
			// The narrowing cast maps table values 128..255 back to negative bytes. For example,
			// 200 is stored as -56.
			output[j] = (byte)mappingTable[tmp];
		}
		return inlen;
	}

	/**
	 * Build the mapping table from the key seed.
	 */
	private void generateMappingTable(int key) {
		int workingKey;
		int workingTable[] = new int[256];
		int rvector[] = new int[256];

		// Generates 256 seeds and matches 1:1 to it's index in the array.
		workingKey = key;
		for (int i = 0; i <= 255; i++) {
			// Java's % keeps the sign of the dividend. If the first value is negative (a key below
			// -144, or 205 * key wrapping past the int range), swapIndex is negative and the
			// shuffle throws. After the first step, values stay in 0..139967, and 205 * 139967 +
			// 29573 fits in an int. With key 0, the first value is 29573.
			workingKey = (MULTIPLIER * workingKey + INCREMENT) % MODULUS;
			rvector[i] = workingKey;
			workingTable[i] = i;
		}

		// Shuffle the identity table using the generated values.
		for (int i = 0; i <= 255; i++) {
			// With key 0, 29573 % 256 = 133, so element 0 swaps with element 133. Swaps only move
			// entries around, so the table stays a permutation of 0..255 and always has an
			// inverse.
			int swapIndex = rvector[i] % 256;
			int tmp = workingTable[i];
			workingTable[i] = workingTable[swapIndex];
			workingTable[swapIndex] = tmp;
		}
		
		if (isEncryption) {
			// Copy the key exactly.
			System.arraycopy(workingTable, 0, mappingTable, 0, 256);
		} else {
			// Build the inverse of the mapping table; this becomes the
			// decrypting map.
			for (int i = 0; i <= 255; i++) {
				// The inverse swaps index and value. If encryption maps 0 to 133, decryption maps
				// 133 back to 0.
				mappingTable[workingTable[i]] = i;
			}
		}
	}

}
