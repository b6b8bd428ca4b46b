// Stand-in for iaik.security.ssl.SessionManager (IAIK SSL library): session caching is left to
// JSSE, so setting the default manager has no effect.
package iaik.security.ssl;

public class SessionManager {

    public static void setDefault(SessionManager manager) {
    }
}
