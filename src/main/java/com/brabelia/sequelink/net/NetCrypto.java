/*
 * Sets up a matching encrypt and decrypt pair for one of three type codes and a key, then turns
 * each whole message buffer into cipher text, or back, with a single call. The constructor checks
 * the key length for the type before anything else. It converts every setup failure into a
 * NetworkException with a message code, so callers see one exception type. Byte swap uses its own
 * cipher class, while the DES types use javax.crypto ciphers from SLProvider; whether the
 * encryptor field is null tells later calls which pair was built.
 */
package com.brabelia.sequelink.net;

import com.brabelia.sequelink.security.ByteSwapCipher;
import com.brabelia.sequelink.security.ByteSwapKey;
import com.brabelia.sequelink.security.Message;
import com.brabelia.sequelink.security.SLProvider;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the payload of one session message at a time, in place.
 * The type codes below are shared by the connect code and the server.
 */
public class NetCrypto {

    /** Byte-swap substitution, key of 2 bytes. */
    public static final int BYTESWAP  = 1;
    /** DES in CBC mode with PKCS#5 padding and a zero IV, key of 8 bytes. */
    public static final int DES       = 2;
    /** Triple DES in CBC mode with PKCS#5 padding and a zero IV, key of 24 bytes. */
    public static final int TRIPLEDES = 3;

    /**
     * Only one pair is ever set: the swap pair for BYTESWAP, the Cipher pair for the DES types.
     */
    private ByteSwapCipher swapEncryptor;
    private ByteSwapCipher swapDecryptor;
    private Cipher encryptor;
    private Cipher decryptor;

    public NetCrypto(int type, byte[] key) throws NetworkException
    {
        String name;
        String transformation;
        switch (type) {
            case BYTESWAP:
                if (key == null || key.length != 2) {
                    throw NetMessage.Message.getNetworkException(NetMessage.CRYPTO_BYTESWAP_KEY);
                }
                try {
                    ByteSwapKey swapKey = new ByteSwapKey(key);
                    swapEncryptor = new ByteSwapCipher(Cipher.ENCRYPT_MODE, swapKey);
                    swapDecryptor = new ByteSwapCipher(Cipher.DECRYPT_MODE, swapKey);
                } catch (GeneralSecurityException e) {
                    throw NetMessage.Message.getNetworkException(NetMessage.CRYPTO_BYTESWAP_KEY);
                }
                // Returning here leaves encryptor and decryptor null, which the other methods read
                // as the byte-swap case.
                return;
            case DES:
                if (key == null || key.length != 8) {
                    throw NetMessage.Message.getNetworkException(NetMessage.CRYPTO_DES_KEY);
                }
                // Both strings come from the message resources: name is the key algorithm for
                // SecretKeySpec, and transformation is the full cipher string for
                // Cipher.getInstance.
                name = Message.Gen.getMessage(Message.DES_CIPHER_NAME);
                transformation = Message.Gen.getMessage(Message.DES_PADDED_CIPHER_NAME);
                break;
            case TRIPLEDES:
                if (key == null || key.length != 24) {
                    throw NetMessage.Message.getNetworkException(NetMessage.CRYPTO_3DES_KEY);
                }
                name = Message.Gen.getMessage(Message.TRIPLE_DES_CIPHER_NAME);
                transformation = Message.Gen.getMessage(Message.TRIPLE_DES_PADDED_CIPHER_NAME);
                break;
            default:
                throw NetMessage.Message.getNetworkException(NetMessage.CRYPTO_UNKNOWN_ALG, String.valueOf(type));
        }
        SLProvider provider;
        try {
            // A provider failure surfaces as a RuntimeException and is reported with its text.
            provider = new SLProvider();
        } catch (RuntimeException e) {
            throw NetMessage.Message.getNetworkException(NetMessage.CRYPTO_PROVIDER, e.toString());
        }
        SecretKeySpec secretKey = new SecretKeySpec(key, name);
        // Both ciphers share this IV. Since doFinal returns a Cipher to its initialized state,
        // every message starts from the same IV and can be decrypted on its own.
        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
        try {
            // Separate objects for each direction keep the chaining state of one from affecting
            // the other.
            encryptor = Cipher.getInstance(transformation, provider);
            decryptor = Cipher.getInstance(transformation, provider);
            encryptor.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            decryptor.init(Cipher.DECRYPT_MODE, secretKey, iv);
        } catch (NoSuchAlgorithmException e) {
            throw NetMessage.Message.getNetworkException(NetMessage.CRYPTO_ALG, e.toString());
        } catch (NoSuchPaddingException e) {
            throw NetMessage.Message.getNetworkException(NetMessage.CRYPTO_PADDING, e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            throw NetMessage.Message.getNetworkException(NetMessage.CRYPTO_IV, e.toString());
        } catch (GeneralSecurityException e) {
            // Any other failure, such as a key that init rejects, is reported as a bad key for the
            // chosen type.
            throw NetMessage.Message.getNetworkException(
                type == DES ? NetMessage.CRYPTO_DES_KEY : NetMessage.CRYPTO_3DES_KEY);
        }
    }

    public int getEncryptionOutputSize(int len)
    {
        // Lets the caller size the out buffer before encrypting; with PKCS#5 padding over 8-byte
        // blocks, 10 bytes of input need 16.
        return encryptor == null ? swapEncryptor.getOutputSize(len) : encryptor.getOutputSize(len);
    }

    public int getDecryptionOutputSize(int len)
    {
        return decryptor == null ? swapDecryptor.getOutputSize(len) : decryptor.getOutputSize(len);
    }

    /** Returns the length of the cipher text written at out[outOff]. */
    public int encrypt(byte[] in, int inOff, int len, byte[] out, int outOff) throws NetworkException
    {
        try {
            if (encryptor == null) {
                return swapEncryptor.doFinal(in, inOff, len, out, outOff);
            }
            // doFinal processes the whole message in one step; a too-small out buffer raises
            // ShortBufferException, which is reported as an encryption error.
            return encryptor.doFinal(in, inOff, len, out, outOff);
        } catch (GeneralSecurityException e) {
            throw NetMessage.Message.getNetworkException(NetMessage.CRYPTO_ENC_ERR, e.toString());
        }
    }

    /** Returns the length of the plain text written at out[outOff]. */
    public int decrypt(byte[] in, int inOff, int len, byte[] out, int outOff) throws NetworkException
    {
        try {
            if (decryptor == null) {
                return swapDecryptor.doFinal(in, inOff, len, out, outOff);
            }
            // Wrong padding after decryption, a sign of a mismatched key or damaged data, throws a
            // GeneralSecurityException that becomes a decryption error.
            return decryptor.doFinal(in, inOff, len, out, outOff);
        } catch (GeneralSecurityException e) {
            throw NetMessage.Message.getNetworkException(NetMessage.CRYPTO_DEC_ERR, e.toString());
        }
    }
}
