/*
 * Builds JSafe-backed RSA key objects for the JCA KeyFactory API. Each generate method picks a key
 * constructor by the runtime type of the spec and throws InvalidKeySpecException for any other
 * type. Private keys accept one more encoding than public keys. Spec extraction and key
 * translation both return null.
 */
package com.brabelia.sequelink.security;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Software Based implementation of a KeyFactory.
 */
public final class JSafeRSAKeyFactory extends KeyFactorySpi {

    /**
     * Construct a new instance of this KeyFactory implementation.
     */
    public JSafeRSAKeyFactory() {
    }

    /**
     * Returns null whatever key or spec class is passed, so callers get no spec back.
     */
    protected KeySpec engineGetKeySpec(Key key, Class keySpec)
                            throws InvalidKeySpecException {
        // Currently not implemented.
        return null;
    }

 
    /**
     * Returns null for any key; no conversion into a JSafe key takes place.
     */
    protected Key engineTranslateKey(Key key)
                         throws InvalidKeyException {
        // Currently not implemented.
        return null;
    }

    
    protected PublicKey engineGeneratePublic(KeySpec keySpec)
                            throws InvalidKeySpecException {
        
        if (keySpec instanceof RSAPublicKeySpec) {
            return new JSafeRSAPublicKey((RSAPublicKeySpec) keySpec);
            
        } else if (keySpec instanceof X509EncodedKeySpec) {
            return new JSafeRSAPublicKey((X509EncodedKeySpec) keySpec);
            
        } else {

            throw new InvalidKeySpecException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PUBLICKEY_SPEC));
        }
    }
    
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
                            throws InvalidKeySpecException {
        
        if (keySpec instanceof RSAPrivateKeySpec) {
            // This constructor sets the modulus and private exponent into a new JSafe key; JSafe
            // failures there surface as RuntimeException, not InvalidKeySpecException.
            return new JSafeRSAPrivateKey((RSAPrivateKeySpec) keySpec);
            
        } else if (keySpec instanceof X509EncodedKeySpec) {
            return new JSafeRSAPrivateKey((X509EncodedKeySpec) keySpec);
            
        } else if (keySpec instanceof PKCS8EncodedKeySpec) {
            // The PKCS#8 constructor walks the ASN.1 structure itself and reports a malformed
            // encoding as InvalidKeySpecException.
            return new JSafeRSAPrivateKey((PKCS8EncodedKeySpec) keySpec);
            
        } else {

            throw new InvalidKeySpecException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PRIVATEKEY_SPEC));
        }
    }
}
