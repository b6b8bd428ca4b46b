// Stand-in for COM.rsa.jsafe.JSAFE_SymmetricCipher (RSA JSAFE library): RC4 through the JDK's ARCFOUR.
package COM.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;

public class JSAFE_SymmetricCipher {

    private Cipher cipher;

    public static JSAFE_SymmetricCipher getInstance(String algorithm, String device) throws JSAFE_UnimplementedException {
        // Any algorithm but RC4 throws JSAFE_UnimplementedException in this stub, while the
        // library also offers block ciphers.
        if (!"RC4".equals(algorithm)) {
            throw new JSAFE_UnimplementedException(algorithm);
        }
        return new JSAFE_SymmetricCipher();
    }

    private void init(int mode, JSAFE_SecretKey key) throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
        if (key == null || key.key == null) {
            throw new JSAFE_InvalidKeyException("no key");
        }
        try {
            cipher = Cipher.getInstance("ARCFOUR");
            cipher.init(mode, key.key);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidUseException(e.toString());
        }
    }

    public void encryptInit(JSAFE_SecretKey key, SecureRandom random)
            throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException, JSAFE_IVException {
        init(Cipher.ENCRYPT_MODE, key);
    }

    public void decryptInit(JSAFE_SecretKey key)
            throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException, JSAFE_IVException {
        init(Cipher.DECRYPT_MODE, key);
    }

    private byte[] update(byte[] in, int off, int len) throws JSAFE_InvalidUseException {
        if (cipher == null) {
            throw new JSAFE_InvalidUseException("not initialized");
        }
        byte[] out = cipher.update(in, off, len);
        return out == null ? new byte[0] : out;
    }

    private int update(byte[] in, int off, int len, byte[] out, int outOff) throws JSAFE_InvalidUseException {
        if (cipher == null) {
            throw new JSAFE_InvalidUseException("not initialized");
        }
        try {
            return cipher.update(in, off, len, out, outOff);
        } catch (ShortBufferException e) {
            throw new JSAFE_InvalidUseException(e.toString());
        }
    }

    public byte[] encryptUpdate(byte[] in, int off, int len) throws JSAFE_InvalidUseException, JSAFE_IVException {
        return update(in, off, len);
    }

    public int encryptUpdate(byte[] in, int off, int len, byte[] out, int outOff) throws JSAFE_InvalidUseException, JSAFE_IVException {
        return update(in, off, len, out, outOff);
    }

    public byte[] decryptUpdate(byte[] in, int off, int len) throws JSAFE_InvalidUseException, JSAFE_IVException {
        return update(in, off, len);
    }

    public int decryptUpdate(byte[] in, int off, int len, byte[] out, int outOff) throws JSAFE_InvalidUseException, JSAFE_IVException {
        return update(in, off, len, out, outOff);
    }
}
