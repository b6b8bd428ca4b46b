// Stand-in for iaik.security.ssl.SSLTransport (IAIK SSL library): marker type only.
package iaik.security.ssl;

public interface SSLTransport {
}
