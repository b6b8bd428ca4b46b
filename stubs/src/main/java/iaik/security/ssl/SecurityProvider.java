// Stand-in for iaik.security.ssl.SecurityProvider (IAIK SSL library). The JSSE-backed SSL
// stand-in takes its ciphers from JSSE, so the installed provider is kept but not consulted.
package iaik.security.ssl;

import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

public class SecurityProvider {

    public static final int CIPHER_NONE = 0;
    public static final int CIPHER_ENCRYPT = 1;

    private static SecurityProvider provider;

    public static void setSecurityProvider(SecurityProvider p) {
        provider = p;
    }

    protected Cipher getCipher(String algorithm, int mode, Key key, AlgorithmParameterSpec params,
                               SecureRandom random) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);
        if (mode != CIPHER_NONE) {
            cipher.init(mode == CIPHER_ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, params, random);
        }
        return cipher;
    }
}
