// Stand-in for iaik.security.ssl.CipherSuiteList (IAIK SSL library): a plain list of suites.
package iaik.security.ssl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CipherSuiteList {

    private final List<CipherSuite> suites = new ArrayList<>();

    public CipherSuiteList(CipherSuite[] s) {
        add(s);
    }

    public void add(CipherSuite[] s) {
        suites.addAll(Arrays.asList(s));
    }

    public boolean contains(CipherSuite s) {
        return suites.contains(s);
    }
}
