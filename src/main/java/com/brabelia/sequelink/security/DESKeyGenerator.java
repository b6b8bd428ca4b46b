/*
 * Generates DES keys by forwarding each KeyGeneratorSpi engine call to an IAIK DES key generator
 * held in one private delegate. Key size and the source of randomness are handled by that
 * delegate.
 */
package com.brabelia.sequelink.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * DES key generator that delegates to the IAIK implementation.
 */
public final class DESKeyGenerator extends KeyGeneratorSpi {

    /**
     * The IAIK class shares this class's simple name, hence the qualified name. Its engine methods
     * are protected, so this subclass wraps each in a package-private method that the outer class
     * can call.
     */
    private static class MyKeyGeneratorSpi extends iaik.security.cipher.DESKeyGenerator {
        
        SecretKey myEngineGenerateKey() {
            return engineGenerateKey();
        }
        
        void myEngineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            engineInit(params, random);
        }
        
        void myEngineInit(int keysize, SecureRandom random) {
            engineInit(keysize, random);
        }
        
        void myEngineInit(SecureRandom random) {
            engineInit(random);
        }
    }

    /**
     * There is one delegate per generator: init calls configure it, and later generateKey calls
     * use that setup.
     */
    private MyKeyGeneratorSpi realKeyGenerator = new MyKeyGeneratorSpi();

    /**
     * @see javax.crypto.KeyGeneratorSpi#engineGenerateKey()
     */
    protected SecretKey engineGenerateKey() {
        // The rules on init order and on an unset random source are the delegate's.
        return realKeyGenerator.myEngineGenerateKey();
    }

    /**
     * @see javax.crypto.KeyGeneratorSpi#engineInit(AlgorithmParameterSpec,
     *      SecureRandom)
     */
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        realKeyGenerator.myEngineInit(params, random);
    }

    /**
     * @see javax.crypto.KeyGeneratorSpi#engineInit(int, SecureRandom)
     */
    protected void engineInit(int keysize, SecureRandom random) {
        realKeyGenerator.myEngineInit(keysize, random);
    }

    /**
     * @see javax.crypto.KeyGeneratorSpi#engineInit(SecureRandom)
     */
    protected void engineInit(SecureRandom random) {
        realKeyGenerator.myEngineInit(random);
    }



}
