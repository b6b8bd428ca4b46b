/*
 * Adapts an RSA JSAFE RC4 stream cipher to the JCE CipherSpi interface. The constructor obtains
 * the JSAFE cipher, and engineInit turns the key's encoded bytes into a JSAFE key and starts
 * encryption or decryption. The isEncryption flag that engineInit sets then decides whether each
 * update and doFinal calls the JSAFE encrypt or the decrypt method. JSAFE exceptions are rethrown
 * as unchecked exceptions carrying a message key and the cause's text, except a key rejected by
 * encryptInit or decryptInit, which becomes InvalidKeyException.
 */
package com.brabelia.sequelink.security;

import COM.rsa.jsafe.JSAFE_IVException;
import COM.rsa.jsafe.JSAFE_InvalidKeyException;
import COM.rsa.jsafe.JSAFE_InvalidUseException;
import COM.rsa.jsafe.JSAFE_SecretKey;
import COM.rsa.jsafe.JSAFE_SymmetricCipher;
import COM.rsa.jsafe.JSAFE_UnimplementedException;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * This cipher is RC4 and is used to obtain the RSA JSafe implementation of the
 * cipher when JSafe is placed before IAIK in the cryptographic JRE provider.
 */
public final class JSafeRC4Cipher extends CipherSpi {

    /**
     * Created once in the constructor and reused; each engineInit starts it again with the new key
     * rather than creating a new object.
     */
    private JSAFE_SymmetricCipher realCipher;
    /**
     * False until an encrypt-mode init succeeds. It is set only after the JSAFE init call returns,
     * so a failed init leaves the previous direction in place.
     */
    private boolean isEncryption;
    private static final String JSAFE_DEVICE = "Java";
    private static final String JSAFE_RC4_ALG = "RC4";
    
    public JSafeRC4Cipher() {
        try {
            // Any failure to get the RC4 cipher for the Java device becomes a RuntimeException, so
            // the class cannot be constructed without JSAFE RC4 available.
            realCipher = JSAFE_SymmetricCipher.getInstance(JSAFE_RC4_ALG, JSAFE_DEVICE);
        } catch (Exception e) {
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_CIPHER, e.toString()));
        } 
    }
    
    /**
     * Calls the same JSAFE update methods as engineUpdate instead of a finishing call, so doFinal
     * and update behave alike, and nothing here resets the cipher.
     */
    protected byte[] engineDoFinal( byte[] input, int inputOffset, int inputLen ) throws IllegalBlockSizeException, BadPaddingException {
        byte output[] = null;
        if (isEncryption) {
            try {
                output = realCipher.encryptUpdate(input, inputOffset, inputLen);
            } catch (JSAFE_InvalidUseException e1) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_ENCRYPTION, e1.toString()));
            } catch (JSAFE_IVException e1) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_ENCRYPTION, e1.toString()));
            }
        } else {
            try {
                output = realCipher.decryptUpdate(input, inputOffset, inputLen);
            } catch (JSAFE_InvalidUseException e1) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_DECRYPTION, e1.toString()));
            } catch (JSAFE_IVException e1) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_DECRYPTION, e1.toString()));
            }
        }
        return output;
    }
    
    /**
     * Writes into output starting at outputOffset and returns the byte count reported by the JSAFE
     * call.
     */
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        int returnValue = 0;
        if (isEncryption) {
            try {
                returnValue = realCipher.encryptUpdate(input, inputOffset, inputLen, output, outputOffset);
            } catch (JSAFE_InvalidUseException e1) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_ENCRYPTION, e1.toString()));
            } catch (JSAFE_IVException e1) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_ENCRYPTION, e1.toString())); 
            }
        } else {
            try {
                returnValue = realCipher.decryptUpdate(input, inputOffset, inputLen, output, outputOffset);
            } catch (JSAFE_InvalidUseException e1) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_DECRYPTION, e1.toString()));                
            } catch (JSAFE_IVException e1) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_DECRYPTION, e1.toString()));    
            }
        }
        return returnValue;
    }

    /**
     * Zero is the CipherSpi value for a cipher that is not a block cipher, as RC4 works on a byte
     * stream.
     */
    protected int engineGetBlockSize() {
        return 0;
    }
    
    /**
     * RC4 takes no IV, so there is none to report.
     */
    protected byte[] engineGetIV() {
        return null;
    }
    
    protected int engineGetOutputSize(int inputLen) {
        return 0;
    }
    
    /**
     * No algorithm parameters are kept, and the parameters passed to init are ignored.
     */
    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    /**
     * The parameter spec is dropped; only the mode and the key matter to this cipher.
     */
    protected void engineInit( int opmode, 
                               Key key, 
                               AlgorithmParameterSpec paramSpec, 
                               SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        engineInit(opmode, key, random);
    }

    protected void engineInit( int opmode, 
                               Key key, 
                               AlgorithmParameters params, 
                               SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        engineInit(opmode, key, random);
    }

    protected void engineInit( int opmode, 
                               Key key, 
                               SecureRandom random) throws InvalidKeyException {
        try {
            // The key's encoded bytes are converted before the mode is checked, so a bad mode is
            // found only after the key has been built.
            JSAFE_SecretKey jsecretKey = getJSafeRC4Key(key.getEncoded());
            switch (opmode) {
                case Cipher.ENCRYPT_MODE : 
                    // encryptInit gets null instead of a random source, and the random argument of
                    // this method is not used.
                    realCipher.encryptInit(jsecretKey, null);
                    isEncryption = true; 
                break;
                case Cipher.DECRYPT_MODE : 
                    realCipher.decryptInit(jsecretKey);
                    isEncryption = false; 
                break;
                default:
                    // Any mode other than encrypt or decrypt, such as wrap or unwrap, is refused.
                    throw new IllegalArgumentException(Message.Gen.getException(Message.ERR_JSAFE_OP_MODE));
            }
        } catch (JSAFE_InvalidUseException e1) {
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_INIT, e1.toString()));
        } catch (JSAFE_InvalidKeyException e1) {
            // Only a key rejected by the JSAFE init call is reported as the checked
            // InvalidKeyException; other JSAFE failures here are unchecked.
            throw new InvalidKeyException(Message.Gen.getException(Message.ERR_JSAFE_RC4_INIT, e1.toString()));
        } catch (JSAFE_IVException e1) {
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_INIT, e1.toString()));    
        }
    }

    /**
     * Any mode name is accepted and ignored.
     */
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        // No operation;
    }

    /**
     * Any padding name is accepted and ignored.
     */
    protected void engineSetPadding(String padding) throws NoSuchPaddingException  {
        // No operation;
    }

    /**
     * While isEncryption is still false, for example before any init, this takes the decrypt
     * branch.
     */
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        byte[] output = null;
        if (isEncryption) {
            try {
                output = realCipher.encryptUpdate(input, inputOffset, inputLen);
            } catch (JSAFE_InvalidUseException e1) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_ENCRYPTION, e1.toString()));
            } catch (JSAFE_IVException e1) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_ENCRYPTION, e1.toString()));
            }
        } else {
            try {
                output = realCipher.decryptUpdate(input, inputOffset, inputLen);
            } catch (JSAFE_InvalidUseException e1) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_DECRYPTION, e1.toString()));
            } catch (JSAFE_IVException e1) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_DECRYPTION, e1.toString()));
            }
        }
        return output;
    }

    /**
     * Buffer form of the update, with the same choice of direction and the same exception mapping
     * as the array form.
     */
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
        int returnValue = 0;
        if (isEncryption) {
            try {
                returnValue = realCipher.encryptUpdate(input, inputOffset, inputLen, output, outputOffset);
            } catch (JSAFE_InvalidUseException e) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_ENCRYPTION, e.toString()));
            } catch (JSAFE_IVException e) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_ENCRYPTION, e.toString()));
            }
        } else {
            try {
                returnValue = realCipher.decryptUpdate(input, inputOffset, inputLen, output, outputOffset);
            } catch (JSAFE_InvalidUseException e) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_DECRYPTION, e.toString()));
            } catch (JSAFE_IVException e) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_DECRYPTION, e.toString()));
            }
        }
        return returnValue;
    }
    
    /**
     * Builds a JSAFE RC4 key from the raw bytes; setKeyData takes an array of byte arrays, here
     * with the single key array as its only element. Failures here are unchecked, unlike the
     * InvalidKeyException path in engineInit.
     */
    private static JSAFE_SecretKey getJSafeRC4Key(final byte[] theKey) {
        JSAFE_SecretKey key = null;
        try {
            key = JSAFE_SecretKey.getInstance(JSAFE_RC4_ALG, JSAFE_DEVICE);
            key.setKeyData(new byte[][] { theKey });
        } catch (JSAFE_InvalidKeyException e2) {
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_INIT, e2.toString()));
        } catch (JSAFE_UnimplementedException e2) {
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RC4_INIT, e2.toString()));
        }
        return key;
    }

    
}
