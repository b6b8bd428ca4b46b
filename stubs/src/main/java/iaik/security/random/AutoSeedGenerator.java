// Stand-in for iaik.security.random.AutoSeedGenerator (IAIK JCE).
package iaik.security.random;

public class AutoSeedGenerator extends SeedGenerator {
}
