/*
 * Checks the library's own JCE provider. It covers DES and triple-DES key generation, a triple-DES
 * key factory, CBC and RC4 round trips, and RSA with keys rebuilt through the provider's key
 * factory and cross-checked against the JDK's RSA. A second test encrypts a PKCS#8 private key
 * under a passphrase, decrypts it back, and expects a wrong passphrase to fail with the PKCS8
 * error code.
 */
package com.brabelia.sequelink.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brabelia.sequelink.SLException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class SecurityTest {

    /**
     * Thirteen bytes, not a multiple of the 8-byte DES block, so the padded modes must add and
     * strip padding.
     */
    private static final byte[] TEXT = "thirteen byte".getBytes();

    /**
     * A fresh 1024-bit pair from the JDK's default RSA generator, not from the provider under
     * test.
     */
    private static KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /**
     * iv selects init with a fixed eight-byte IV; encryption and decryption use the same IV, so
     * CBC round trips come back equal.
     */
    private static byte[] crypt(String transformation, SLProvider provider, int mode, Key key, byte[] in, boolean iv)
            throws Exception {
        Cipher cipher = Cipher.getInstance(transformation, provider);
        if (iv) {
            cipher.init(mode, key, new IvParameterSpec(new byte[8]));
        } else {
            cipher.init(mode, key);
        }
        return cipher.doFinal(in);
    }

    /**
     * Encrypts with one key and decrypts with the other; the cipher text must differ from the text
     * and decrypt back to it byte for byte.
     */
    private static void roundTrip(String transformation, SLProvider provider, Key encrypt, Key decrypt, boolean iv)
            throws Exception {
        byte[] cipherText = crypt(transformation, provider, Cipher.ENCRYPT_MODE, encrypt, TEXT, iv);
        assertFalse(Arrays.equals(TEXT, cipherText), transformation);
        assertArrayEquals(TEXT, crypt(transformation, provider, Cipher.DECRYPT_MODE, decrypt, cipherText, iv), transformation);
    }

    @Test
    void providerCiphersAndKeyGenerators() throws Exception {
        SLProvider provider = new SLProvider();
        Key des = KeyGenerator.getInstance("DES", provider).generateKey();
        // DES keys are 8 bytes and triple-DES keys 24, parity bits included.
        assertEquals(8, des.getEncoded().length);
        Key tripleDes = KeyGenerator.getInstance("DESede", provider).generateKey();
        assertEquals(24, tripleDes.getEncoded().length);
        // Rebuilding a triple-DES key from its own bytes through the provider's factory must give
        // the same bytes.
        assertArrayEquals(tripleDes.getEncoded(), SecretKeyFactory.getInstance("DESede", provider)
            .generateSecret(new DESedeKeySpec(tripleDes.getEncoded())).getEncoded());
        roundTrip("DES/CBC/PKCS5Padding", provider, des, des, true);
        roundTrip("DESede/CBC/PKCS5Padding", provider, tripleDes, tripleDes, true);
        // RC4 is a stream cipher, so it runs without an IV or padding.
        Key rc4 = new SecretKeySpec("an RC4 key".getBytes(), "RC4");
        roundTrip("RC4", provider, rc4, rc4, false);

        KeyPair pair = rsaKeyPair();
        KeyFactory factory = KeyFactory.getInstance("RSA", provider);
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        RSAPrivateKey priv = (RSAPrivateKey) pair.getPrivate();
        // Only modulus and exponent are passed, so the provider's factory must build working keys
        // from the bare parameters.
        Key publicKey = factory.generatePublic(new RSAPublicKeySpec(pub.getModulus(), pub.getPublicExponent()));
        Key privateKey = factory.generatePrivate(new RSAPrivateKeySpec(priv.getModulus(), priv.getPrivateExponent()));
        roundTrip("RSA/ECB/PKCS1Padding", provider, publicKey, privateKey, false);
        // the JDK decrypts what this provider's RSA encrypted
        byte[] cipherText = crypt("RSA/ECB/PKCS1Padding", provider, Cipher.ENCRYPT_MODE, publicKey, TEXT, false);
        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        jdk.init(Cipher.DECRYPT_MODE, priv);
        assertArrayEquals(TEXT, jdk.doFinal(cipherText));
    }

    @Test
    void pkcs8EncryptAndDecrypt() throws Exception {
        // The JDK's PKCS#8 encoding of a fresh private key; the last cryptStream argument is false
        // to encrypt and true to decrypt.
        byte[] plain = rsaKeyPair().getPrivate().getEncoded();
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        PKCS8.cryptStream(new ByteArrayInputStream(plain), encrypted, "pass word", false);
        ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        PKCS8.cryptStream(new ByteArrayInputStream(encrypted.toByteArray()), decrypted, "pass word", true);
        assertArrayEquals(plain, decrypted.toByteArray());

        // Decrypting with the wrong passphrase throws with vendor code ERR_PKCS8 instead of
        // writing out bad key bytes.
        SLException e = assertThrows(SLException.class, () -> PKCS8.cryptStream(
            new ByteArrayInputStream(encrypted.toByteArray()), new ByteArrayOutputStream(), "wrong", true));
        assertEquals(Message.ERR_PKCS8, e.getVendorCode());
    }
}
