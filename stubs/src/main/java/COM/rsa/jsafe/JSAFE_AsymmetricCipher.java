// Stand-in for COM.rsa.jsafe.JSAFE_AsymmetricCipher (RSA JSAFE library): raw RSA without padding
// ("RSA/NoPad"), handed to the JDK's RSA/ECB/NoPadding cipher. Encrypt uses a public key, decrypt
// a private key.
package COM.rsa.jsafe;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class JSAFE_AsymmetricCipher {

    private BigInteger modulus;
    private Cipher cipher;
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();

    public static JSAFE_AsymmetricCipher getInstance(String transformation, String device) throws JSAFE_UnimplementedException {
        // Any transformation but RSA/NoPad throws JSAFE_UnimplementedException in this stub, while
        // the library also offers padded RSA transformations.
        if (!"RSA/NoPad".equals(transformation)) {
            throw new JSAFE_UnimplementedException(transformation);
        }
        return new JSAFE_AsymmetricCipher();
    }

    private void init(int mode, BigInteger n, BigInteger e) throws JSAFE_InvalidKeyException {
        if (n == null || e == null) {
            throw new JSAFE_InvalidKeyException("no key data");
        }
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(mode, mode == Cipher.ENCRYPT_MODE
                ? kf.generatePublic(new RSAPublicKeySpec(n, e))
                : kf.generatePrivate(new RSAPrivateKeySpec(n, e)));
        } catch (GeneralSecurityException x) {
            throw new JSAFE_InvalidKeyException(x.toString());
        }
        modulus = n;
        input.reset();
    }

    public void encryptInit(JSAFE_PublicKey key, SecureRandom random) throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
        init(Cipher.ENCRYPT_MODE, key.modulus, key.exponent);
    }

    public void decryptInit(JSAFE_PrivateKey key) throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
        init(Cipher.DECRYPT_MODE, key.modulus, key.exponent);
    }

    /** The modulus length in bytes. */
    public int getInputBlockSize() {
        return (modulus.bitLength() + 7) / 8;
    }

    public int getOutputBufferSize(int inputLen) {
        return getInputBlockSize();
    }

    private byte[] update(byte[] in, int off, int len) throws JSAFE_InvalidUseException {
        if (modulus == null) {
            throw new JSAFE_InvalidUseException("not initialized");
        }
        input.write(in, off, len);
        return new byte[0];
    }

    private byte[] doFinal() throws JSAFE_InvalidUseException, JSAFE_InputException {
        if (modulus == null) {
            throw new JSAFE_InvalidUseException("not initialized");
        }
        byte[] in = input.toByteArray();
        input.reset();
        try {
            return cipher.doFinal(in);
        } catch (GeneralSecurityException x) {
            throw new JSAFE_InputException(x.toString());
        }
    }

    public byte[] encryptUpdate(byte[] in, int off, int len) throws JSAFE_InvalidUseException, JSAFE_InputException {
        return update(in, off, len);
    }

    public byte[] encryptFinal() throws JSAFE_InvalidUseException, JSAFE_PaddingException, JSAFE_InputException {
        return doFinal();
    }

    public void encryptReInit() throws JSAFE_InvalidUseException {
        input.reset();
    }

    public byte[] decryptUpdate(byte[] in, int off, int len) throws JSAFE_InvalidUseException, JSAFE_InputException {
        return update(in, off, len);
    }

    public byte[] decryptFinal() throws JSAFE_InvalidUseException, JSAFE_PaddingException, JSAFE_InputException {
        return doFinal();
    }

    public void decryptReInit() throws JSAFE_InvalidUseException {
        input.reset();
    }
}
