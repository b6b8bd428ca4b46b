// Stand-in for iaik.security.ssl.SecurityProvider (IAIK SSL library). The JSSE-backed SSL
// stand-in takes its ciphers from JSSE, so the installed provider is not consulted.
package iaik.security.ssl;

public class SecurityProvider {

    public static final int CIPHER_NONE = 0;
    public static final int CIPHER_ENCRYPT = 1;

    public static void setSecurityProvider(SecurityProvider p) {
    }
}
