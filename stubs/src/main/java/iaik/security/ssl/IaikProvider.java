// Stand-in for iaik.security.ssl.IaikProvider (IAIK SSL library): the default security provider.
package iaik.security.ssl;

public class IaikProvider extends SecurityProvider {
}
