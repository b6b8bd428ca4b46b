// Stand-in for iaik.security.ssl.SSLClientContext (IAIK SSL library): a JSSE client context whose
// trust manager hands the server's chain to the ChainVerifier.
package iaik.security.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SSLClientContext extends SSLContext {

    private ChainVerifier verifier = new ChainVerifier();

    public void setChainVerifier(ChainVerifier v) {
        verifier = v;
    }

    KeyManager[] keyManagers() {
        return null;
    }

    TrustManager[] trustManagers() {
        return new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("client certificates are not used");
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // The verifier gets null as the transport, where the IAIK library hands it the
                // connection's transport.
                if (!verifier.verifyChain(chain, null)) {
                    throw new CertificateException("server certificate chain rejected");
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } };
    }
}
