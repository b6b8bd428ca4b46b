// Stand-in for iaik.security.ssl.SSLContext (IAIK SSL library): the settings shared by the client
// and server contexts, turned into a JSSE context. JDK 17 disables these old suites and TLSv1;
// the stand-in enables them again for its own process.
package iaik.security.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

public abstract class SSLContext {

    static {
        // Security.setProperty changes this for the whole JVM, not only for connections made
        // through these classes.
        Security.setProperty("jdk.tls.disabledAlgorithms", "");
    }

    private CipherSuite[] suites = new CipherSuite[0];
    private SecureRandom random;
    private int minVersion = 0x0301;
    private int maxVersion = 0x0301;

    public void setEnabledCipherSuites(CipherSuite[] s) {
        suites = s;
    }

    public void setRandomGenerator(SecureRandom r) {
        random = r;
    }

    public void setAllowedProtocolVersions(int min, int max) {
        minVersion = min;
        maxVersion = max;
    }

    abstract KeyManager[] keyManagers() throws GeneralSecurityException;

    abstract TrustManager[] trustManagers();

    javax.net.ssl.SSLContext jsse() throws IOException {
        try {
            javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
            ctx.init(keyManagers(), trustManagers(), random);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString(), e);
        }
    }

    String[] suiteNames() {
        String[] names = new String[suites.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = suites[i].name;
        }
        return names;
    }

    String[] protocols() {
        List<String> list = new ArrayList<>();
        if (minVersion <= 0x0002) {
            list.add("SSLv2Hello");
        }
        if (minVersion <= 0x0300 && maxVersion >= 0x0300) {
            list.add("SSLv3");
        }
        if (maxVersion >= 0x0301) {
            list.add("TLSv1");
        }
        return list.toArray(new String[0]);
    }
}
