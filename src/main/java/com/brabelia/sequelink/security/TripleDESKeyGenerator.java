package com.brabelia.sequelink.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/** 
 * Triple DES key generator that delegates every call to a private subclass of
 * {@link iaik.security.cipher.TripleDESKeyGenerator}. The subclass is kept as a member field and exposes the parent's
 * protected engine methods, so each method overridden here simply calls the corresponding method of the parent.
 */
public final class TripleDESKeyGenerator extends KeyGeneratorSpi {

    // ##############################################################################
    // MEMBERS

    /*
     * Generator whose methods are called from this class.
     */
    private MyKeyGeneratorSpi realKeyGenerator;

    // ##############################################################################
    // CONSTRUCTORS

    /**
     * Constructs a new instance and creates the generator that all calls are delegated to.
     */
    public TripleDESKeyGenerator() {
        // One delegate per instance, created eagerly, so every engine call below always has a
        // non-null target and init state lives in that delegate.
        this.realKeyGenerator = new MyKeyGeneratorSpi();
    }

    // ##############################################################################
    // METHODS

    /*
     * @see javax.crypto.KeyGeneratorSpi#engineGenerateKey()
     */
    protected SecretKey engineGenerateKey() {
        // Key generation uses whatever state the most recent init call left in the same delegate,
        // so init and generate must go through this one instance.
        return this.realKeyGenerator.myEngineGenerateKey();
    }

    /*
     * @see javax.crypto.KeyGeneratorSpi#engineInit(java.security.spec.AlgorithmParameterSpec,
     * java.security.SecureRandom)
     */
    protected void engineInit( AlgorithmParameterSpec params,
                               SecureRandom random ) throws InvalidAlgorithmParameterException {
        // Parameter validation is left to the parent; its InvalidAlgorithmParameterException
        // propagates unchanged to the KeyGenerator caller.
        this.realKeyGenerator.myEngineInit(params, random);

    }

    /*
     * @see javax.crypto.KeyGeneratorSpi#engineInit(int,java.security.SecureRandom)
     */
    protected void engineInit( int keysize,
                               SecureRandom random ) {
        // The key size is passed through as given, so which sizes are accepted and what happens on
        // an unsupported one is decided by the parent.
        this.realKeyGenerator.myEngineInit(keysize, random);
    }

    /*
     * @see javax.crypto.KeyGeneratorSpi#engineInit(java.security.SecureRandom)
     */
    protected void engineInit( SecureRandom random ) {
        this.realKeyGenerator.myEngineInit(random);
    }

    // ##############################################################################
    // INNER CLASSES

    private static class MyKeyGeneratorSpi extends iaik.security.cipher.TripleDESKeyGenerator {
        /*
         * Constructs a new instance. No action taken; the methods of this class are simply wrappers around the protected
         * methods of the parent.
         */
        MyKeyGeneratorSpi() {
        }

        // @see iaik.security.cipher.TripleDESKeyGenerator#engineGenerateKey()
        SecretKey myEngineGenerateKey() {
            // The wrapper exists because engine methods are protected; a nested subclass can call
            // them on itself, while the outer class cannot call them on a separate instance.
            return engineGenerateKey();
        }

        // @see iaik.security.cipher.TripleDESKeyGenerator#engineInit(java.security.spec.AlgorithmParameterSpec,
        // java.security.SecureRandom)
        void myEngineInit( AlgorithmParameterSpec params,
                           SecureRandom random ) throws InvalidAlgorithmParameterException {
            engineInit(params, random);
        }

        // @see iaik.security.cipher.TripleDESKeyGenerator#engineInit(int,java.security.SecureRandom)
        void myEngineInit( int keysize,
                           SecureRandom random ) {
            engineInit(keysize, random);
        }

        // @see iaik.security.cipher.TripleDESKeyGenerator#engineInit(java.security.SecureRandom)
        void myEngineInit( SecureRandom random ) {
            // The unqualified call binds to the parent's protected engineInit, not to the outer
            // class, since this nested class extends the parent.
            engineInit(random);
        }
    }
}
