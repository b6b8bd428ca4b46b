/*
 * Wraps an RSA public key as a java.security RSAPublicKey while holding a JSAFE key object built
 * from the same modulus and exponent. Each constructor fills the two BigInteger fields first, then
 * hands their byte forms to a new JSAFE key. The getters read the fields, while getEncoded and
 * getJSafePublicKey use the JSAFE object. JSAFE failures surface as unchecked RuntimeExceptions
 * carrying the ERR_JSAFE_RSA_PUBLICKEY message.
 */
package com.brabelia.sequelink.security;

import COM.rsa.jsafe.JSAFE_InvalidKeyException;
import COM.rsa.jsafe.JSAFE_PublicKey;
import COM.rsa.jsafe.JSAFE_UnimplementedException;

import iaik.asn1.ASN1;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

final class JSafeRSAPublicKey implements RSAPublicKey {

	// Some constants
	private static final String JSAFE_RSA_PUBLICKEY_FORMAT = "RSAPublicKey";
	/**
	 * Format requested from the JSAFE key in getEncoded, which differs from the format used to set
	 * the key.
	 */
	private static final String JSAFE_RSA_ENC_PUBLICKEY_FORMAT = "RSAPublicKeyBER";
	private static final String JSAFE_RSA_KEY_ALG = "RSA";
	private static final String JSAFE_DEVICE = "Java";
	private JSAFE_PublicKey publicKey;
	private BigInteger modulus;
	private BigInteger publicExponent;

    /**
     * The spec's modulus and exponent are stored unchanged, with no range check.
     */
    JSafeRSAPublicKey(RSAPublicKeySpec spec) {
        modulus = spec.getModulus();
        publicExponent = spec.getPublicExponent();
        try {
            publicKey = JSAFE_PublicKey.getInstance(JSAFE_RSA_KEY_ALG, JSAFE_DEVICE);
            // Key data for this format is a two-element array: modulus first, then exponent, each
            // in BigInteger's big-endian two's-complement form. For example, an exponent of 65537
            // gives the three bytes 01 00 01.
            byte[][] keyData = new byte[2][];
            keyData[0] = modulus.toByteArray();
            keyData[1] = publicExponent.toByteArray();
            publicKey.setKeyData(JSAFE_RSA_PUBLICKEY_FORMAT, keyData);
        } catch (JSAFE_UnimplementedException e) {
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PUBLICKEY, e.toString()));
        } catch (JSAFE_InvalidKeyException e) {
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PUBLICKEY, e.toString()));
        }
    }
    
    /**
     * Accepts a DER SubjectPublicKeyInfo. Element 1 of the outer SEQUENCE must be a BIT_STRING
     * whose bytes parse as a SEQUENCE of two INTEGERs, modulus then exponent. Element 0, the
     * algorithm identifier, is not inspected. A wrong shape throws InvalidKeySpecException with
     * ERR_JSAFE_RSA_X509, and an ASN.1 decoding error gives ERR_JSAFE_RSA_X509_2 with the cause
     * text.
     */
    JSafeRSAPublicKey(X509EncodedKeySpec spec) throws InvalidKeySpecException {
        try {
            ASN1 asnParser = new ASN1(spec.getEncoded());
            Object obj = asnParser.toASN1Object();
            if (!(obj instanceof SEQUENCE))
            	throw new InvalidKeySpecException(Message.Gen.getException(Message.ERR_JSAFE_RSA_X509));

            Object keyObj = ((SEQUENCE)obj).getComponentAt(1);
            if (!(keyObj instanceof BIT_STRING))
            	throw new InvalidKeySpecException(Message.Gen.getException(Message.ERR_JSAFE_RSA_X509));

            Object keyBytes = ((BIT_STRING)keyObj).getValue();
            // The bit string's content is itself an encoded structure, so it is parsed a second
            // time.
            asnParser = new ASN1((byte[])keyBytes);
            obj = asnParser.toASN1Object();

            if (!(obj instanceof SEQUENCE))
            	throw new InvalidKeySpecException(Message.Gen.getException(Message.ERR_JSAFE_RSA_X509));

            Object mObj = ((SEQUENCE)obj).getComponentAt(0);
            Object eObj = ((SEQUENCE)obj).getComponentAt(1);

            if (!(mObj instanceof INTEGER) || !(eObj instanceof INTEGER))
            	throw new InvalidKeySpecException(Message.Gen.getException(Message.ERR_JSAFE_RSA_X509));

            modulus = (BigInteger)((INTEGER)mObj).getValue();
            publicExponent = (BigInteger)((INTEGER)eObj).getValue();

            // Same JSAFE setup as the spec constructor, reached only after both integers have been
            // read.
            publicKey = JSAFE_PublicKey.getInstance(JSAFE_RSA_KEY_ALG, JSAFE_DEVICE);
            byte[][] keyData = new byte[2][];
            keyData[0] = modulus.toByteArray();
            keyData[1] = publicExponent.toByteArray();
            publicKey.setKeyData(JSAFE_RSA_PUBLICKEY_FORMAT, keyData);

        } catch (CodingException e) {
        	throw new InvalidKeySpecException(Message.Gen.getException(Message.ERR_JSAFE_RSA_X509_2, e.toString()));
        } catch (JSAFE_UnimplementedException e) {
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PUBLICKEY, e.toString()));
        } catch (JSAFE_InvalidKeyException e) {
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PUBLICKEY, e.toString()));
        }
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    public String getAlgorithm() {
        return JSAFE_RSA_KEY_ALG;
    }

    /**
     * Reports X.509 for every key, whichever constructor built it.
     */
    public String getFormat() {
        return "X.509";
    }

    /**
     * Bytes come from the JSAFE key in the BER public key format, and only the first element of
     * the returned array is used.
     */
    public byte[] getEncoded() {
        try {
            return publicKey.getKeyData(JSAFE_RSA_ENC_PUBLICKEY_FORMAT)[0];
        } catch (JSAFE_UnimplementedException e) {
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PUBLICKEY, e.toString()));
        }
    }

    // JSAFE specific Method
    JSAFE_PublicKey getJSafePublicKey() {
        // Returns the stored JSAFE object itself, for JSAFE-based code in this package.
        return publicKey;
    }
}
