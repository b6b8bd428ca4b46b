package com.brabelia.sequelink.security;

import iaik.security.ssl.IaikProvider;

import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

/**
 * IAIK provider that falls back to other providers for some ciphers.
 */
class IAIKSecurityProvider extends IaikProvider {

    private static final String IAIK = "IAIK";
    private static final String RC4  = "RC4";

    /**
     * Construct an overridden cipher from the supplied properties
     */ 
    
    protected Cipher getCipher(String algorithm, int mode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom secretRandom)                                                                     
                                             throws Exception {
                                              
        // overridden algorithm
        String override = null;

        // override "RSA/ECB/PKCS1Padding"
        if (algorithm.startsWith("RSA/ECB/PKCS1Padding")) {                                     
            // Any transformation starting with this prefix is cut to the plain name before the
            // IAIK lookup, so trailing text is dropped.
            algorithm = "RSA/ECB/PKCS1Padding";
            override = "RSA/ECB/PKCS1Padding";
        } // inserted override for RC4
        else if (algorithm.startsWith("RC4/ECB/NoPadding")) {
            // RC4 keeps its full name for the IAIK lookup, and only the fallback uses bare RC4.
            override =  RC4;
        }
            
        Cipher cipher = null;
        try {
            // IAIK is tried first. On any failure, only the two cases above fall back to the first
            // other provider that offers the override name.
            cipher = Cipher.getInstance(algorithm, IAIK);
        } catch (Exception e1) {
            if (override != null) {
                cipher = Cipher.getInstance(override);
            }
        }
        // with CIPHER_NONE only create the Cipher object 
        if (mode != CIPHER_NONE) {
            // Any mode other than CIPHER_ENCRYPT, including unknown values, decrypts.
            int iaikCipherMode = (mode == CIPHER_ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
            cipher.init(iaikCipherMode, key, paramSpec, secretRandom);
        }
        return cipher;
    }
    
}
