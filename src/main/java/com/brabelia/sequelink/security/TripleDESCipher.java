/*
 * JCE cipher engine for triple DES that forwards every engine call unchanged to a private instance
 * of IAIK's TripleDES, returning its result or exception. SLProvider maps the configured triple
 * DES cipher name to this class, so JCE builds it through the public no-argument constructor. All
 * state, such as key, mode, padding and IV, lives in the wrapped instance.
 */
package com.brabelia.sequelink.security;

import iaik.security.cipher.TripleDES;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public final class TripleDESCipher extends CipherSpi {
    // Implementation class meant to be instantiated by JCE.

    // for now this is implemented using IAIK TripleDES
    private TripleDESCipher.MyCipherSpi realCipher = new MyCipherSpi();

    /**
     * Adds nothing to TripleDES, so the wrapper behaves exactly as IAIK's class does.
     */
    private static class MyCipherSpi extends TripleDES {
        // nothing is overridden.
    }

    public TripleDESCipher() { }

    /**
     * Ends the operation, processing the input together with any data buffered by earlier update
     * calls, as the CipherSpi contract requires.
     */
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
        return realCipher.engineDoFinal(input, inputOffset, inputLen);
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        return realCipher.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
    }

    protected int engineGetBlockSize() {
        return realCipher.engineGetBlockSize();
    }

    protected byte[] engineGetIV() { 
        return realCipher.engineGetIV();
    }

    protected int engineGetOutputSize(int inputLen) {
        return realCipher.engineGetOutputSize(inputLen);
    }

    protected AlgorithmParameters engineGetParameters() {
        return realCipher.engineGetParameters();
    }

    /**
     * Must be called before update or doFinal; JCE calls engineSetMode and engineSetPadding before
     * this when the transformation names them.
     */
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        realCipher.engineInit(opmode, key, params, random);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        realCipher.engineInit(opmode, key, params, random);
    }

    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        realCipher.engineInit(opmode, key, random);
    }

    /**
     * Reached when a transformation names a mode; an unsupported name surfaces as IAIK's
     * NoSuchAlgorithmException.
     */
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        realCipher.engineSetMode(mode);
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        realCipher.engineSetPadding(padding);
    }

    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        return realCipher.engineUpdate(input, inputOffset, inputLen);
    }

    /**
     * Writes into output starting at outputOffset; a buffer too small for the result throws
     * ShortBufferException.
     */
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
        return realCipher.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
    }
}
