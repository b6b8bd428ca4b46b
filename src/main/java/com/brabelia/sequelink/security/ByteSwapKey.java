package com.brabelia.sequelink.security;

import javax.crypto.SecretKey;

/**
 * Encapsulates a byte swap key and presents it as a <code>SecretKey</code>.
 */
public class ByteSwapKey implements SecretKey {

	// This is the actual key used for this cipher.
	private Integer keyObject;

	private byte[] key;

	/**
	 * Get whether the instance of the ByteSwapKey is equal to another ByteSwapKey.
	 * @param obj The object to compare.
	 * @return <code>true</code> if the ByteSwapKey is equal to the other key.
	 */
	public boolean equals(Object obj) {
		// Keys compare by their 16-bit value only, which matches hashCode.
		return obj instanceof ByteSwapKey && keyObject.equals(((ByteSwapKey) obj).keyObject);
	}

	/**
	 * Get the hash code of the key.
	 * @return The hash code of the underlying integer of the key.
	 */
	public int hashCode() {
		return keyObject.hashCode();
	}

	/**
	 * Construct a key from the supplied 2 byte sequence.
	 * @param key A byte array of 2 bytes
	 */
	public ByteSwapKey(byte key[]) {
		// Translate into a 2 byte integer.
		int firstByte = key[0] < 0 ? key[0] + 256 : key[0];
		// Adding 256 to a negative byte gives its unsigned value 0..255, so (byte)0x92, which is
		// -110, becomes 146.
		int secondByte = key[1] < 0 ? key[1] + 256 : key[1];
		// The first byte is the low half: {0x34, (byte)0x92} gives 0x9234 = 37428, always within
		// 0..65535. The array needs at least two bytes, and any extra bytes are ignored.
		keyObject = new Integer((secondByte << 8) + firstByte);
		// Copies the two bytes, so later changes to the caller's array leave this key unchanged.
		this.key = new byte[2];
		this.key[0] = key[0];
		this.key[1] = key[1];
	}
	
	/**
	 * Get the algorithm name of this key.
	 */
	public String getAlgorithm() {
		return Message.Gen.getMessage("byteswap.cipher.name");
	}
	
	/**
	 * Get the format in which the key is encoded.  For this version of the key
	 * it is always null.
	 */
	public String getFormat() {
		return null;
	}
	
	/**
	 * Get the two raw key bytes.
	 */
	public byte[] getEncoded() {
		return key;
	}
	
	/**
	 * Get the key as an int.
	 * @return the key index
	 */
	int getKey() {
		return keyObject.intValue();
	}
}
