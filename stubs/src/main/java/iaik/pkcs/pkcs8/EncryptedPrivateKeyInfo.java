// Stand-in for iaik.pkcs.pkcs8.EncryptedPrivateKeyInfo (IAIK PKCS library): PBE-encrypted PKCS#8
// keys through javax.crypto.EncryptedPrivateKeyInfo and the SunJCE PBE ciphers.
package iaik.pkcs.pkcs8;

import iaik.asn1.CodingException;
import iaik.asn1.structures.AlgorithmID;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class EncryptedPrivateKeyInfo {

    private static final int ITERATIONS = 2048;

    private PrivateKey key;
    private javax.crypto.EncryptedPrivateKeyInfo info;

    public EncryptedPrivateKeyInfo(InputStream in) throws IOException, CodingException {
        info = new javax.crypto.EncryptedPrivateKeyInfo(in.readAllBytes());
    }

    public EncryptedPrivateKeyInfo(PrivateKey key) {
        this.key = key;
    }

    private static SecretKey passwordKey(String algorithm, String password) throws GeneralSecurityException {
        return SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(password.toCharArray()));
    }

    public PrivateKey decrypt(String password) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(info.getAlgName());
        cipher.init(Cipher.DECRYPT_MODE, passwordKey(info.getAlgName(), password), info.getAlgParameters());
        return PrivateKeyInfo.getPrivateKey(info.getKeySpec(cipher).getEncoded());
    }

    public void encrypt(String password, AlgorithmID algorithm, SecureRandom random) throws NoSuchAlgorithmException {
        try {
            byte[] salt = new byte[8];
            (random != null ? random : new SecureRandom()).nextBytes(salt);
            Cipher cipher = Cipher.getInstance(algorithm.getJceName());
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey(algorithm.getJceName(), password),
                new PBEParameterSpec(salt, ITERATIONS));
            info = new javax.crypto.EncryptedPrivateKeyInfo(cipher.getParameters(), cipher.doFinal(key.getEncoded()));
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new NoSuchAlgorithmException(e.toString(), e);
        }
    }

    public byte[] getEncoded() {
        try {
            return info.getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
