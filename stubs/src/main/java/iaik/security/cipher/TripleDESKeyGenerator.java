// Stand-in for iaik.security.cipher.TripleDESKeyGenerator (IAIK JCE): the SunJCE DESede key generator.
package iaik.security.cipher;

public class TripleDESKeyGenerator extends JdkKeyGenerator {

    public TripleDESKeyGenerator() {
        super("DESede");
    }
}
