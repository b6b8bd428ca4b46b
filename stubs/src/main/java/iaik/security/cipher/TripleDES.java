// Stand-in for iaik.security.cipher.TripleDES (IAIK JCE): the SunJCE DESede cipher behind public engine methods.
package iaik.security.cipher;

public class TripleDES extends JdkCipher {

    public TripleDES() {
        super("DESede");
    }
}
