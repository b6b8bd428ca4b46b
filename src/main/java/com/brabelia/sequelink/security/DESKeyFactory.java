/*
 * Builds DES secret keys and key specs by borrowing a key factory from the IAIK provider. The
 * constructor registers that provider just long enough to look the factory up. After that, the
 * three engine methods forward to the factory object it got.
 */
package com.brabelia.sequelink.security;

import iaik.security.provider.IAIK;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.SecretKeyFactorySpi;

/**
 * DES key factory that delegates to the IAIK implementation.  The IAIK
 * provider is registered while the delegate is obtained and removed again
 * if it was not installed before.
 */
public final class DESKeyFactory extends SecretKeyFactorySpi {

    private SecretKeyFactory realKeyFactory;
    private static final String PROVIDER_NAME = "IAIK";
    private static final String KEY_FACTORY_NAME = "DES";
    
    public DESKeyFactory() {
        boolean providerAdded = false;
        // Security.addProvider returns -1 when a provider of that name is already installed, so
        // providerAdded is true only if this constructor added it.
        int provSpot = Security.addProvider(new IAIK());
        if (provSpot != -1) {
            providerAdded = true;
        }
        try {
            // Lookup failures become unchecked exceptions carrying a message key and the cause's
            // message, so constructing the factory can fail at run time.
            realKeyFactory = SecretKeyFactory.getInstance(KEY_FACTORY_NAME, PROVIDER_NAME);
        } catch (NoSuchProviderException e) {
            throw new RuntimeException(Message.Gen.getException(Message.ERR_DES_PROVIDER, e.getMessage()));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(Message.Gen.getException(Message.ERR_DES_ALGORITHM, e.getMessage()));
        }
        // Only a provider that this constructor added is removed; one installed earlier stays. The
        // factory object already obtained is kept and used afterwards without a new lookup.
        if (providerAdded) {
            Security.removeProvider(PROVIDER_NAME);
        }
    }
    
    protected SecretKey engineGenerateSecret(KeySpec ky) throws InvalidKeySpecException {
        return realKeyFactory.generateSecret(ky);
    }
    
    protected KeySpec engineGetKeySpec(SecretKey sky, Class cls) throws InvalidKeySpecException {
        return realKeyFactory.getKeySpec(sky, cls);
    }
    
    protected SecretKey engineTranslateKey(SecretKey sky) throws InvalidKeyException {
        return realKeyFactory.translateKey(sky);
    }
    
}
