// Stand-in for iaik.security.ssl.ChainVerifier (IAIK SSL library): the client context's trust
// manager asks it about the server's chain; this base accepts every chain.
package iaik.security.ssl;

import java.security.cert.X509Certificate;

public class ChainVerifier {

    public boolean verifyChain(X509Certificate[] chain, SSLTransport transport) {
        return true;
    }
}
