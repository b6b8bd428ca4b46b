// Part of the stand-ins for iaik.security.cipher.DESKeyGenerator and TripleDESKeyGenerator (IAIK
// JCE): a KeyGeneratorSpi that hands the work to the SunJCE key generator of the same algorithm.
package iaik.security.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public abstract class JdkKeyGenerator extends KeyGeneratorSpi {

    private final KeyGenerator generator;

    JdkKeyGenerator(String algorithm) {
        try {
            generator = KeyGenerator.getInstance(algorithm, "SunJCE");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected SecretKey engineGenerateKey() {
        return generator.generateKey();
    }

    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        generator.init(params, random);
    }

    protected void engineInit(int keysize, SecureRandom random) {
        generator.init(keysize, random);
    }

    protected void engineInit(SecureRandom random) {
        generator.init(random);
    }
}
