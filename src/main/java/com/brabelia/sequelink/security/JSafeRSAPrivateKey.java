package com.brabelia.sequelink.security;

import COM.rsa.jsafe.JSAFE_InvalidKeyException;
import COM.rsa.jsafe.JSAFE_PrivateKey;
import COM.rsa.jsafe.JSAFE_UnimplementedException;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Implements a RSA private key.
 */
final class JSafeRSAPrivateKey implements RSAPrivateKey {

    /** The format of the RSA private keys used by this key factory */
    private static final String JSAFE_RSA_PRIVATEKEY_FORMAT = "RSAPrivateKey";
    
    /** The BER encoded format of the RSA private keys used by this key factory */
    private static final String JSAFE_RSA_ENC_PRIVATEKEY_FORMAT = "RSAPrivateKeyBER";
    
    /** The algorithm name for RSA keys used by this key factory */
    private static final String JSAFE_RSA_KEY_ALG = "RSA";
    
    /** The name of the device to use for JSafe */
    private static final String JSAFE_DEVICE = "Java";

    /** JSafe private key used for this key, uses the JSafe RSA algorithm */
    private JSAFE_PrivateKey privateKey;
    
    /** The modulus for this key */
    private BigInteger modulus;
    
    /** The private exponent for this key */
    private BigInteger privateExponent;

    /**
     * Construct a new instance of a RSA private key from a private key spec.
     * Create a JSafe private key from the private key spec, which contains
     * the private exponent and modulus of the key.
     */
    JSafeRSAPrivateKey(RSAPrivateKeySpec keySpec) {
        
        // Extract modulus and private exponent from the spec
        this.modulus = keySpec.getModulus();
        this.privateExponent = keySpec.getPrivateExponent();

        // Create a JSafe version of the private key 
        try {
            this.privateKey = JSAFE_PrivateKey.getInstance(JSAFE_RSA_KEY_ALG,
                                                           JSAFE_DEVICE);
            // The order is modulus, then private exponent, matching the order read back from
            // getKeyData in the X.509 constructor. toByteArray is signed two's complement, so a
            // value with its top bit set gains a leading zero byte: 128 becomes {0x00, 0x80}.
            byte data[][] = {this.modulus.toByteArray(), 
                             this.privateExponent.toByteArray()};
            this.privateKey.setKeyData(JSAFE_RSA_PRIVATEKEY_FORMAT, data);
        } catch (JSAFE_UnimplementedException e) {
            // This should not happen, therefore build a custom exception
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PRIVATEKEY, e.toString()));
        } catch (JSAFE_InvalidKeyException e) {
            // Key data that JSafe rejects reaches the caller as an unchecked RuntimeException, not
            // as InvalidKeySpecException.
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PRIVATEKEY, e.toString()));
        }
    }

    /**
     * Construct a new instance of a RSA private key from a X.509 encoded key spec.
     * Create a JSafe private key from the X.509 encoding. Extract the
     * private exponent and modulus for getting methods.
     * @param keySpec X.509 encoding
     */
    JSafeRSAPrivateKey(X509EncodedKeySpec keySpec)
                         throws InvalidKeySpecException {

        // Extract modulus and private exponent from the spec
        try {
            // Unlike the other constructors, JSafe parses the whole encoding from offset 0.
            // Modulus and exponent are then taken from the parsed key rather than supplied by the
            // caller.
            this.privateKey = JSAFE_PrivateKey.getInstance(keySpec.getEncoded(),
                                                         0,
                                                         JSAFE_DEVICE);

            // Get the private key data: modulus and private exponent
            byte data[][] = this.privateKey.getKeyData(JSAFE_RSA_PRIVATEKEY_FORMAT);
            // BigInteger(byte[]) reads the bytes as signed two's complement, so {0x80} gives -128
            // while {0x00, 0x80} gives 128.
            this.modulus = new BigInteger(data[0]);
            this.privateExponent = new BigInteger(data[1]);

        } catch (JSAFE_UnimplementedException e) {
            // This should not happen, therefore build a custom exception
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PRIVATEKEY, e.toString()));
        }
    }

    /**
     * Construct a new instance of a RSA private key from a PKCS8 encoded key spec.
     * Create a JSafe private key from the PKCS8 encoding. Extract the
     * private exponent and modulus for getting methods.
     * @param keySpec PKCS8 encoding
     */
    JSafeRSAPrivateKey(PKCS8EncodedKeySpec keySpec)
                         throws InvalidKeySpecException {

        // Extract modulus and private exponent from the spec
        try {
            // A PKCS#8 structure is SEQUENCE {version, algorithm, privateKey OCTET STRING}, so the
            // RSA key sits at index 2.
            ASN1Object asn = new ASN1(keySpec.getEncoded()).toASN1Object();
            if (!(asn instanceof SEQUENCE)) {
                throw new InvalidKeySpecException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PKCS8));
            }
            SEQUENCE seq = (SEQUENCE) asn;
            ASN1Object octetString = seq.getComponentAt(2);
            if (octetString instanceof OCTET_STRING) {
                // The inner RSA key is SEQUENCE {version, modulus, publicExponent,
                // privateExponent, ...}. That is why the modulus is read at index 1 and the
                // private exponent at index 3.
                asn = new ASN1(((OCTET_STRING) octetString).getWholeValue()).toASN1Object();
                if (!(asn instanceof SEQUENCE)) {
                    throw new InvalidKeySpecException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PKCS8));
                }
                seq = (SEQUENCE) asn;
                Object modulusObj = seq.getComponentAt(1);
                Object exponentObj = seq.getComponentAt(3);
                if (modulusObj instanceof INTEGER && exponentObj instanceof INTEGER) {
                    // getValue returns Object, so the cast ties this code to the ASN.1 library
                    // handing back a BigInteger.
                    this.modulus = (BigInteger) ((INTEGER) modulusObj).getValue();
                    this.privateExponent = (BigInteger) ((INTEGER) exponentObj).getValue();
                } else {
                    throw new InvalidKeySpecException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PKCS8));
                }
            } else {
                throw new InvalidKeySpecException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PKCS8));
            }

            // Create a JSafe version of the private key 
            this.privateKey = JSAFE_PrivateKey.getInstance(JSAFE_RSA_KEY_ALG,
                                                           JSAFE_DEVICE);
            byte data[][] = {this.modulus.toByteArray(), 
                             this.privateExponent.toByteArray()};
            this.privateKey.setKeyData(JSAFE_RSA_PRIVATEKEY_FORMAT, data);
            
        } catch (JSAFE_InvalidKeyException e) {
            // This should not happen, therefore build a custom exception
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PRIVATEKEY, e.toString()));
        } catch (iaik.asn1.CodingException e) {
            // Malformed input becomes InvalidKeySpecException, while JSafe failures above become
            // RuntimeException.
            throw new InvalidKeySpecException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PKCS8_2, e.toString()));
        } catch (IOException e) {
            throw new InvalidKeySpecException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PKCS8_2, e.toString()));
        } catch (JSAFE_UnimplementedException e) {
            // This should not happen, therefore build a custom exception
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PRIVATEKEY, e.toString()));
        }
    }

    /**
     * Every constructor either sets modulus and privateExponent or throws, so these getters never
     * see a half-built key.
     */
    public BigInteger getModulus() {
        return this.modulus;
    }

    public BigInteger getPrivateExponent() {
        return this.privateExponent;
    }
    
    public String getAlgorithm() {
        return JSAFE_RSA_KEY_ALG;
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        try {
            // The encoding is the first element of whatever JSafe returns for its BER format.
            return this.privateKey.getKeyData(JSAFE_RSA_ENC_PRIVATEKEY_FORMAT)[0];
        } catch (JSAFE_UnimplementedException e) {
            // This should not happen, therefore build a custom exception
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PRIVATEKEY, e.toString()));
        }
    }

    /**
     * Return the internal JSafe private key.
     * @return JSAFE_PrivateKey JSafe version of this key
     */
    JSAFE_PrivateKey getJSafePrivateKey() {
        // This is the instance the key holds, not a copy, so every caller shares it.
        return this.privateKey;
    }    
}
