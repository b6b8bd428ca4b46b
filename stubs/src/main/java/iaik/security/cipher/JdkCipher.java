// Part of the stand-ins for iaik.security.cipher.DES and TripleDES (IAIK JCE): a CipherSpi with
// public engine methods that hands the work to the SunJCE cipher of the same algorithm.
package iaik.security.cipher;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public abstract class JdkCipher extends CipherSpi {

    private final String algorithm;
    private String mode = "ECB";
    private String padding = "PKCS5Padding";
    private Cipher cipher;

    JdkCipher(String algorithm) {
        this.algorithm = algorithm;
    }

    private Cipher create(Key key) throws InvalidKeyException {
        try {
            cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding, "SunJCE");
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e.toString(), e);
        }
        return cipher;
    }

    private Key jdkKey(Key key) {
        return new SecretKeySpec(key.getEncoded(), algorithm);
    }

    public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
        return cipher.doFinal(input, inputOffset, inputLen);
    }

    public int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        return cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
    }

    public int engineGetBlockSize() {
        return 8;
    }

    public byte[] engineGetIV() {
        return cipher == null ? null : cipher.getIV();
    }

    public int engineGetOutputSize(int inputLen) {
        return cipher.getOutputSize(inputLen);
    }

    public AlgorithmParameters engineGetParameters() {
        return cipher == null ? null : cipher.getParameters();
    }

    public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        create(key).init(opmode, jdkKey(key), params, random);
    }

    public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        create(key).init(opmode, jdkKey(key), params, random);
    }

    public void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        create(key).init(opmode, jdkKey(key), random);
    }

    /**
     * Any mode or padding name is stored without a check, and an unknown one fails only at the
     * next init, as an InvalidKeyException from create, where a CipherSpi by its contract throws
     * NoSuchAlgorithmException or NoSuchPaddingException from these setters.
     */
    public void engineSetMode(String mode) {
        this.mode = mode;
    }

    public void engineSetPadding(String padding) {
        this.padding = padding;
    }

    public byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        return cipher.update(input, inputOffset, inputLen);
    }

    public int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
        return cipher.update(input, inputOffset, inputLen, output, outputOffset);
    }
}
