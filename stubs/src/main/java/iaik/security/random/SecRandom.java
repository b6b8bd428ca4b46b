// Stand-in for iaik.security.random.SecRandom (IAIK JCE): the JDK's SecureRandom.
package iaik.security.random;

import java.security.SecureRandom;

public class SecRandom {

    private static final SecureRandom DEFAULT = new SecureRandom();

    public static SecureRandom getDefault() {
        return DEFAULT;
    }
}
