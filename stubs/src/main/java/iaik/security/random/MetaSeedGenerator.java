// Stand-in for iaik.security.random.MetaSeedGenerator (IAIK JCE): the seed is handed to the
// random generator that SecRandom gives out.
package iaik.security.random;

public class MetaSeedGenerator extends SeedGenerator {

    public static void setSeed(byte[] seed) {
        SecRandom.getDefault().setSeed(seed);
    }
}
