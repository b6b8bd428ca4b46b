/*
 * JCE secret key factory that delegates every call to IAIK's DESede SecretKeyFactory, obtained
 * once when this factory is built.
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

public final class TripleDESKeyFactory extends SecretKeyFactorySpi {
    private static final String PROVIDER_NAME = "IAIK"; //$NON-NLS-N$
    private static final String KEY_FACTORY_NAME = "DESede"; //$NON-NLS-N$

    private SecretKeyFactory realKeyFactory;

    public TripleDESKeyFactory() {
        // Security.addProvider returns -1 when a provider of that name is already installed, so
        // this flag records whether this call added IAIK.
        boolean alreadyInstalled = Security.addProvider(new IAIK()) == -1;
        try {
            // Requesting the IAIK provider by name requires it to be installed at this moment,
            // which is why it is added first.
            realKeyFactory = SecretKeyFactory.getInstance(KEY_FACTORY_NAME, PROVIDER_NAME);
        } catch(NoSuchProviderException e) {
            throw new RuntimeException(Message.Gen.getException(Message.ERR_DES_PROVIDER, e.getMessage()));
        } catch(NoSuchAlgorithmException e) {
            throw new RuntimeException(Message.Gen.getException(Message.ERR_DES_ALGORITHM, e.getMessage()));
        }
        
        // can't uninstall a provider if it was already installed somewhere else
        if (!alreadyInstalled) {
        	// Only a provider this constructor added is removed again, so an installation made
        	// elsewhere stays in place; the factory obtained above is kept.
        	Security.removeProvider(PROVIDER_NAME);
        }
    }

    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        return realKeyFactory.generateSecret(keySpec);
    }

    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
        return realKeyFactory.getKeySpec(key, keySpec);
    }

    protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
        return realKeyFactory.translateKey(key);
    }
}
