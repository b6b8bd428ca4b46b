// Stand-in for iaik.security.ssl.SSLServerContext (IAIK SSL library): a JSSE server context whose
// credentials are kept in an in-memory key store.
package iaik.security.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;

public class SSLServerContext extends SSLContext {

    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();

    private X509Certificate[] chain;
    private PrivateKey key;

    public void addServerCredentials(X509Certificate[] chainServerFirst, PrivateKey privateKey) {
        // Each call replaces the chain and key from any earlier call, so one credential is kept,
        // unlike the IAIK context, which collects credentials for several key types.
        chain = chainServerFirst;
        key = privateKey;
    }

    KeyManager[] keyManagers() throws GeneralSecurityException {
        if (key == null) {
            return null;
        }
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("server", key, STORE_PASSWORD, chain);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(store, STORE_PASSWORD);
            return kmf.getKeyManagers();
        } catch (java.io.IOException e) {
            throw new GeneralSecurityException(e);
        }
    }

    TrustManager[] trustManagers() {
        return null;
    }
}
