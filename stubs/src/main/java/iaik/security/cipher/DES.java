// Stand-in for iaik.security.cipher.DES (IAIK JCE): the SunJCE DES cipher behind public engine methods.
package iaik.security.cipher;

public class DES extends JdkCipher {

    public DES() {
        super("DES");
    }
}
