// Stand-in for iaik.security.random.SeedGenerator (IAIK JCE): seeds come from SecureRandom.
package iaik.security.random;

import java.security.SecureRandom;

public abstract class SeedGenerator {

    public byte[] getSeed() {
        return SecureRandom.getSeed(20);
    }

    /** The JDK's SecureRandom seeds itself, so the default generator class is not used. */
    public static void setDefault(Class generator) {
    }
}
