// Stand-in for iaik.security.cipher.DESKeyGenerator (IAIK JCE): the SunJCE DES key generator.
package iaik.security.cipher;

public class DESKeyGenerator extends JdkKeyGenerator {

    public DESKeyGenerator() {
        super("DES");
    }
}
