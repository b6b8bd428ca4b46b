package com.brabelia.sequelink.security;

import COM.rsa.jsafe.JSAFE_AsymmetricCipher;
import COM.rsa.jsafe.JSAFE_InputException;
import COM.rsa.jsafe.JSAFE_InvalidKeyException;
import COM.rsa.jsafe.JSAFE_InvalidUseException;
import COM.rsa.jsafe.JSAFE_PaddingException;
import COM.rsa.jsafe.JSAFE_PrivateKey;
import COM.rsa.jsafe.JSAFE_PublicKey;

import java.math.BigInteger;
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
 * Implements the Cipher API using the JSafe cryptographic provider. Note that
 * only RSA is supported by this implementation of the Cipher API.
 */
public final class JSafeRSACipher extends CipherSpi {

    /** The transformation used for the underlying JSafe cipher (raw RSA, padding is done here) */
    private static final String JSAFE_RSA_ENC_TRANS = "RSA/NoPad";
    /** The name of the JSafe device to use */
    private static final String JSAFE_DEVICE = "Java";
    
    /** Indicates the padding scheme supported by this cipher implementation */
    private static final String SUPPORTED_PADDING = "PKCS1Padding";
    /** Indicates the mode supported by this cipher implementation. ECB actually means "no mode" */
    private static final String SUPPORTED_MODE = "ECB";
    
    /** The algorithm of the keys used by this cipher implementation */
    private static final String JSAFE_RSA_KEY_ALG = "RSA";
    /** The format of the keys used by this cipher implementation */
    private static final String JSAFE_RSA_PRIVATEKEY_FORMAT = "RSAPrivateKey";
    /**
     * Used with the private format above to describe keys of this cipher.
     */
    private static final String JSAFE_RSA_PUBLICKEY_FORMAT = "RSAPublicKey";
    

    /** Instance of the JSafe cipher used by this implementation */
    private JSAFE_AsymmetricCipher realCipher;
    /** Used to store the mode of operation */
    private int mode;
    /** Used to store the input during calls to update methods */
    private byte buffer[];
    /** The size of the modulus for the current key in bytes */
    private int modulusSize;
    /** The secure random used by this implementation */
    private SecureRandom random;

    /** Used to indicate that the cipher has been initialized for encryption */
    private static final int MODE_ENCRYPTION = 1;
    /** Used to indicate that the cipher has been initialized for decryption */
    private static final int MODE_DECRYPTION = 2;
    /** Used to indicate that the cipher has been initialized for signing */
    private static final int MODE_SIGNING = 3;
    /** Used to indicate that the cipher has been initialized for verification */
    private static final int MODE_VERIFICATION = 4;
    
    /**
     * Construct a new instance of this Cipher implementation. Initialize the
     * underlying JSafe implementation.
     */
    public JSafeRSACipher() {
            try {
                this.realCipher = JSAFE_AsymmetricCipher.getInstance(JSAFE_RSA_ENC_TRANS,
                    JSAFE_DEVICE);
            } catch (Exception e) {
                throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_CIPHER, e.toString()));
            }
    }

    /**
     * All buffered input is processed in one RSA operation here. A mode still 0 (never
     * initialized) matches no case and returns null. Block type 2 is used for public-key
     * encryption and type 1 for private-key signing.
     */
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                        throws IllegalBlockSizeException, BadPaddingException {

        addInput(input, inputOffset, inputLen);

        byte retVal[] = null;
        
        switch (mode) {
            case MODE_ENCRYPTION:
                retVal = encrypt((byte) 2, true);
                break;
            case MODE_DECRYPTION:
                retVal = decrypt((byte) 2, true);
                break;
            case MODE_SIGNING:
                retVal = encrypt((byte) 1, false);
                break;
            case MODE_VERIFICATION:
                retVal = decrypt((byte) 1, false);
                break;
        }

        // Clear the buffered input so the cipher can be used again
        buffer = null;
       
        return retVal;
    }
    
    /**
     * The caller must leave result.length bytes free from outputOffset; no ShortBufferException is
     * raised before the copy.
     */
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
                                byte[] output, int outputOffset)
                        throws ShortBufferException, IllegalBlockSizeException,
                               BadPaddingException {

        byte result[] = engineDoFinal(input, inputOffset, inputLen);
        System.arraycopy(result, 0, output, outputOffset, result.length);
        return result.length;
    }
    
    protected int engineGetBlockSize() {
        // This is the JSafe input block size, not modulusSize; encrypt and decrypt left-pad to
        // this length.
        return realCipher.getInputBlockSize();
    }

    protected byte[] engineGetIV() {
        return null;
    }
    
    protected int engineGetOutputSize(int inputLen) {
        return realCipher.getOutputBufferSize(inputLen);
    }
    
    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    protected void engineInit(int opmode, Key key,
                              AlgorithmParameterSpec params, SecureRandom random)
                        throws InvalidKeyException,
                               InvalidAlgorithmParameterException {
        engineInit(opmode, key, random);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params,
                              SecureRandom random)
                        throws InvalidKeyException,
                               InvalidAlgorithmParameterException {
        engineInit(opmode, key, random);
    }
    
    /**
     * The operation depends on both opmode and key type. ENCRYPT_MODE with a private key signs,
     * and DECRYPT_MODE with a public key verifies. Only JSafeRSAPublicKey and JSafeRSAPrivateKey
     * are accepted.
     */
    protected void engineInit(int opmode, Key key, SecureRandom random)
                        throws InvalidKeyException {

        // Drops any input left over from a previous operation.
        buffer = null;
        this.random = (random != null) ? random : new SecureRandom();

        switch (opmode) {
            case Cipher.ENCRYPT_MODE:
                try {
                    if (key instanceof JSafeRSAPublicKey) {
                        // get a JSafe public key
                        JSAFE_PublicKey jSafePublicKey = ((JSafeRSAPublicKey) key).getJSafePublicKey();
                        // Initialize and set state to indicate encrypting
                        realCipher.encryptInit(jSafePublicKey, null);
                        // Private-key operations use decryptInit and public-key operations use
                        // encryptInit, whatever the JCE mode.
                        mode = MODE_ENCRYPTION;
                        // Store the size of the modulus
                        modulusSize = getModulusSize(((JSafeRSAPublicKey) key).getModulus());
                        
                    } else if (key instanceof JSafeRSAPrivateKey) {
                        // get a JSafe private key
                        JSAFE_PrivateKey jSafePrivateKey = ((JSafeRSAPrivateKey) key).getJSafePrivateKey();
                        // Initialize and set state to indicate signing
                        realCipher.decryptInit(jSafePrivateKey);
                        mode = MODE_SIGNING;
                        // Store the size of the modulus
                        modulusSize = getModulusSize(((JSafeRSAPrivateKey) key).getModulus());
                        
                    } else {
                        throw new InvalidKeyException(Message.Gen.getException(Message.ERR_JSAFE_RSA_NO_JSAFE_KEY));                        
                    }
                } catch (JSAFE_InvalidUseException e) {
                    // This should not happen, therefore build a custom exception
                    throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_CIPHER, e.toString()));
                } catch (JSAFE_InvalidKeyException e) {
                    throw new InvalidKeyException(Message.Gen.getException(Message.ERR_JSAFE_RSA_INVALID_PUBLICKEY, e.toString()));
                }

                break;

            case Cipher.DECRYPT_MODE:
                try {
                    if (key instanceof JSafeRSAPrivateKey) {
                        // get a JSafe private key
                        JSAFE_PrivateKey jSafePrivateKey = ((JSafeRSAPrivateKey) key).getJSafePrivateKey();
                        // Initialize and set state to indicate decrypting
                        realCipher.decryptInit(jSafePrivateKey);
                        mode = MODE_DECRYPTION;
                        // Store the size of the modulus
                        modulusSize = getModulusSize(((JSafeRSAPrivateKey) key).getModulus());
                        
                    } else if (key instanceof JSafeRSAPublicKey) {
                        // get a JSafe public key
                        JSAFE_PublicKey jSafePublicKey = ((JSafeRSAPublicKey) key).getJSafePublicKey();
                        // Initialize and set state to indicate verifying with enc
                        realCipher.encryptInit(jSafePublicKey, null);
                        mode = MODE_VERIFICATION;
                        // Store the size of the modulus
                        modulusSize = getModulusSize(((JSafeRSAPublicKey) key).getModulus());
                        
                    } else {
                        throw new InvalidKeyException(Message.Gen.getException(Message.ERR_JSAFE_RSA_NO_JSAFE_KEY));                        
                    }
                } catch (JSAFE_InvalidUseException e) {
                    // This should not happen, therefore build a custom exception
                    throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_CIPHER, e.toString()));
                } catch (JSAFE_InvalidKeyException e) {
                    throw new InvalidKeyException(Message.Gen.getException(Message.ERR_JSAFE_RSA_INVALID_PRIVATEKEY, e.toString()));
                }

                break;
            default:
                throw new IllegalArgumentException(Message.Gen.getException(Message.ERR_JSAFE_OP_MODE));
        }
    }
    
    protected void engineSetMode(String mode)
                        throws NoSuchAlgorithmException {
        // Exact, case-sensitive match; null also fails.
        if ( ! SUPPORTED_MODE.equals(mode)) {
            throw new NoSuchAlgorithmException(Message.Gen.getException(Message.ERR_JSAFE_RSA_MODE, mode));
        }
    }

    protected void engineSetPadding(String padding)
                        throws NoSuchPaddingException {
        // Exact, case-sensitive match; only "PKCS1Padding" passes.
        if ( ! SUPPORTED_PADDING.equals(padding)) {
            throw new NoSuchPaddingException(Message.Gen.getException(Message.ERR_JSAFE_RSA_PADDING, padding));
        }
    }
    
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {

        // For RSA, update simply stores the input since we cannot do any
        // intermediate cryptographic work with it until we have all of it
        
        addInput(input, inputOffset, inputLen);
        // Nothing is output until doFinal, so an empty array is returned.
        return new byte[] {};
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
                               byte[] output, int outputOffset)
            throws ShortBufferException {

        // For RSA, update simply stores the input since we cannot do any
        // intermediate cryptographic work with it until we have all of it

        addInput(input, inputOffset, inputLen);
        // No bytes are written to output until doFinal.
        return 0;
    }
    
    //*************************************************
    //START helper methods 

    /**
     * Decrypts buffered input data and removes the PKCS1 padding of the
     * given block type.
     *
     * @param pad Indicates if block type 1 or 2 padding is expected
     * @param isDecryption true to use the cipher's decrypt operation,
     *        false to use its encrypt operation (verification)
     * @return byte[] Decrypted output
     * @exception BadPaddingException Thrown when padding is incorrect
     */
    private byte[] decrypt(byte pad, boolean isDecryption) throws BadPaddingException {
        try {
            // Prepare ciphertext for decryption (pad with leading zeros if necessary)
            byte ciphertext[] = new byte[realCipher.getInputBlockSize()];
            // Example: a block size of 128 and 127 buffered bytes copy to positions 1 to 127,
            // leaving position 0 zero. Input longer than the block size gives a negative offset,
            // and arraycopy throws.
            System.arraycopy(buffer, 0, ciphertext,
                             ciphertext.length - buffer.length, buffer.length);
            // Decrypt the cipher text, encrypting if necessary.
            byte p1[] = null;
            byte p2[] = null;
            if (isDecryption) {
                // Use decryptUpdate and decryptFinal
                p1 = realCipher.decryptUpdate(ciphertext, 0, ciphertext.length);
                // The reinit below lets the same key serve the next doFinal without another
                // engineInit.
                p2 = realCipher.decryptFinal();
                
                // Reinitialize the cipher so it can be used again.
                realCipher.decryptReInit();
            } else {
                // Use encryptUpdate and encryptFinal
                p1 = realCipher.encryptUpdate(ciphertext, 0, ciphertext.length);
                p2 = realCipher.encryptFinal();
                
                // Reinitialize the cipher so it can be used again.
                realCipher.encryptReInit();
            }
            // buffer now holds the raw padded block, which may lack its leading 00 byte.
            buffer = new byte[p1.length+p2.length];
            System.arraycopy(p1, 0, buffer, 0, p1.length);
            System.arraycopy(p2, 0, buffer, p1.length, p2.length);

            // Remove padding and return the plaintext (without any leading zeros)
            return removePKCS1Padding(pad, buffer);
        } catch (JSAFE_InvalidUseException e) {
            // This should not happen, therefore build a custom exception
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_ENCRYPTION, e.toString()));
        } catch (JSAFE_InputException e) {
            // This should not happen, therefore build a custom exception
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_ENCRYPTION, e.toString()));
        } catch (JSAFE_PaddingException e) {
            // This should not happen, therefore build a custom exception
            throw new BadPaddingException(Message.Gen.getException(Message.ERR_JSAFE_RSA_ENCRYPTION, e.toString()));
        }
    }

    /**
     * Adds the PKCS1 padding of the given block type to the buffered input
     * data and encrypts it.
     *
     * @param pad Indicates if block type 1 or 2 padding should be used
     * @param isEncryption true to use the cipher's encrypt operation,
     *        false to use its decrypt operation (signing)
     * @return byte[] Encrypted output
     * @exception BadPaddingException Thrown when padding is incorrect
     */
    private byte[] encrypt(byte pad, boolean isEncryption)
                    throws BadPaddingException {
        try {
            // Add the PKCS1 Padding (the output will be the size of the modulus)
            buffer = addPKCS1Padding(pad, buffer, modulusSize, random);

            // Prepare plaintext for encryption (pad with leading zeros if necessary)
            byte plaintext[] = new byte[realCipher.getInputBlockSize()];
            // Block sizes here are modulusSize from the key and the JSafe input block size; if the
            // first is shorter, zeros fill the front.
            System.arraycopy(buffer, 0, plaintext,
                             plaintext.length - buffer.length, buffer.length);

            // Encrypt the plaintext, decrypting if necessary.
            byte p1[] = null;
            byte p2[] = null;
            if (isEncryption) {
                // Use encryptUpdate and encryptFinal
                p1 = realCipher.encryptUpdate(plaintext, 0, plaintext.length);
                p2 = realCipher.encryptFinal();
                // Reinitialize the cipher so it can be used again.
                realCipher.encryptReInit();
            } else {
                // Use decryptUpdate and decryptFinal
                p1 = realCipher.decryptUpdate(plaintext, 0, plaintext.length);
                p2 = realCipher.decryptFinal();
                // Reinitialize the cipher so it can be used again.
                realCipher.decryptReInit();
            }
            byte ciphertext[] = new byte[p1.length+p2.length];
            System.arraycopy(p1, 0, ciphertext, 0, p1.length);
            System.arraycopy(p2, 0, ciphertext, p1.length, p2.length);

            // Remove leading zeros
            return removeLeadingZeros(ciphertext);
        } catch (JSAFE_InvalidUseException e) {
            // This should not happen, therefore build a custom exception
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_ENCRYPTION, e.toString()));
        } catch (JSAFE_InputException e) {
            // This should not happen, therefore build a custom exception
            throw new RuntimeException(Message.Gen.getException(Message.ERR_JSAFE_RSA_ENCRYPTION, e.toString()));
        } catch (JSAFE_PaddingException e) {
            // This should not happen, therefore build a custom exception
            throw new BadPaddingException(Message.Gen.getException(Message.ERR_JSAFE_RSA_ENCRYPTION, e.toString()));
        }
    }
    
    /**
     * Adds input data to the cipher's buffer.
     * @param input The input buffer
     * @param inputOffset The offset in the input buffer
     * @param inputLen The len of the data to store
     */
    private void addInput(byte[] input, int inputOffset, int inputLen) {

        // Input is copied, so callers may reuse their array after update. Each call after the
        // first reallocates the whole buffer.
        if (buffer == null) {
            buffer = new byte[inputLen];
            System.arraycopy(input, inputOffset, buffer, 0, inputLen);
        } else {
            // Create an enlarged copy of the buffer
            byte tempBuffer[] = new byte[buffer.length+inputLen];
            System.arraycopy(buffer, 0, tempBuffer, 0, buffer.length);
            // Copy the new input to the end of the buffer
            System.arraycopy(input, inputOffset, tempBuffer, buffer.length, inputLen);
            // Save the buffer
            buffer = tempBuffer;
        }
    }

    /**
     * Returns the size of the modulus in bytes
     * @param modulus The modulus
     * @return Modulus size in bytes
     */
    private static int getModulusSize(BigInteger modulus) {
        // Example: a 1024-bit modulus gives (1024+1)/8 = 128 bytes.
        return (modulus.bitLength()+1)/8;
    }

    /**
     * Adds the PKCS1 Padding.
     * @param type The block type to be used when adding the padding
     * @param message Contains the bytes to build a block around
     * @param blocklen The length of the block to be generated
     * @param rand Source of the random padding bytes for block type 2
     * @return A block containing the message padded according to PKCS#1
     */
    private static byte[] addPKCS1Padding(byte type, byte[] message, int blocklen,
                                          SecureRandom rand) {
        // Layout: 00 | type | padding | 00 | message. The separator byte before the message is
        // never written and stays 0 from array creation. Example: blocklen 128 and a 20-byte
        // message give padding at 2..106, the separator at 107 and the message at 108..127.
        byte block[] = new byte[blocklen];

        block[0] = 0x00;
        block[1] = type;

        if (type == 1) {
            // Just add the padding before the specified block
            for (int i = 0; i < blocklen-3-message.length; i++) {
                block[2+i] = (byte)0xFF;
            }
        } else {
            // Generate some random bytes, changing any 0s to non-zero values;
            // this will then be added to the block
            byte padding[] = new byte[blocklen-3-message.length];
            
            // Generate the random padding
            rand.nextBytes(padding);
            // Make every byte non-zero
            for (int i = 0; i < padding.length; i++) {
                // Setting the low bit makes every padding byte non-zero, so the first zero after
                // the type byte is always the separator.
                padding[i] |= 0x01;
            }
            System.arraycopy(padding, 0, block, 2, padding.length);
        }
        System.arraycopy(message, 0, block, blocklen-message.length, message.length);

        return block;
    }

    /**
     * Removes the PKCS1 Padding from the specified block of data.
     * @param type The block type expected in the padding
     * @param data Bytes to have padding removed from
     * @return The original message without padding
     */
    private static byte[] removePKCS1Padding(byte type, byte[] data) throws BadPaddingException {
        // Leading zeros are skipped because the block may arrive with or without its initial 00
        // byte.
        int index = 0;

        // Find the first non-zero byte
        while (index < data.length && data[index] == 0x00) index++;
        if (index >= data.length) {
            throw new BadPaddingException(Message.Gen.getException(Message.ERR_JSAFE_PADDING, new Object[] {new Byte(type)}));
        }
        
        // Check to make sure padding is the correct type
        if (data[index++] != type) {
            throw new BadPaddingException(Message.Gen.getException(Message.ERR_JSAFE_PADDING, new Object[] {new Byte(type)}));
        }
        
        // Find the next 0 byte
        while (index < data.length && data[index] != 0x00) index++;
        if (index >= data.length) {
            throw new BadPaddingException(Message.Gen.getException(Message.ERR_JSAFE_PADDING, new Object[] {new Byte(type)}));
        }

        // Take the remaining bytes after the padding and copy them to the message
        byte message[] = new byte[data.length-index-1];
        System.arraycopy(data, index+1, message, 0, message.length);

        return message;
    }
    
    /**
     * Removes leading zeros from the specified block of data.
     * @param data Bytes to have leading zeros removed from
     * @return The original message without leading zeros
     */
    private static byte[] removeLeadingZeros(byte[] data) {
        int index = 0;

        // Find the first non-zero byte
        while (index < data.length && data[index] == 0x00) index++;
        // All-zero or empty data gives an empty array.
        byte retVal[] = new byte[data.length-index];
        System.arraycopy(data, index, retVal, 0, data.length-index);
        return retVal;
    }
    
    //END helper methods
    //*************************************************
    
}
