// Stand-in for iaik.security.ssl.SSLServerSocket (IAIK SSL library): a java.net.ServerSocket that
// hands every call to a JSSE server socket and wraps what it accepts as an SSLSocket.
package iaik.security.ssl;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Methods not overridden, like getLocalPort, see an unbound base socket, giving -1.
 */
public class SSLServerSocket extends ServerSocket {

    private final javax.net.ssl.SSLServerSocket socket;

    public SSLServerSocket(int port, int backlog, SSLServerContext context) throws IOException {
        socket = (javax.net.ssl.SSLServerSocket) context.jsse().getServerSocketFactory().createServerSocket(port, backlog);
        try {
            socket.setEnabledProtocols(context.protocols());
            socket.setEnabledCipherSuites(context.suiteNames());
        } catch (IllegalArgumentException e) {
            // a suite or protocol this JDK does not have
            socket.close();
            throw new IOException(e.getMessage(), e);
        }
    }

    public Socket accept() throws IOException {
        return new SSLSocket((javax.net.ssl.SSLSocket) socket.accept());
    }

    public void close() throws IOException {
        socket.close();
    }
}
