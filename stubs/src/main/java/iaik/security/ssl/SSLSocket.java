// Stand-in for iaik.security.ssl.SSLSocket (IAIK SSL library): a java.net.Socket that hands every
// call to a JSSE socket.
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class SSLSocket extends Socket implements SSLTransport {

    /**
     * Only the overridden methods reach the JSSE socket; other Socket methods, such as isConnected
     * or shutdownOutput, act on this object's own base socket, which is never connected.
     */
    private final javax.net.ssl.SSLSocket socket;

    public SSLSocket(String host, int port, SSLClientContext context) throws IOException {
        this((javax.net.ssl.SSLSocket) context.jsse().getSocketFactory().createSocket(host, port));
        try {
            socket.setEnabledProtocols(context.protocols());
            socket.setEnabledCipherSuites(context.suiteNames());
        } catch (IllegalArgumentException e) {
            // a suite or protocol this JDK does not have
            socket.close();
            throw new IOException(e.getMessage(), e);
        }
    }

    SSLSocket(javax.net.ssl.SSLSocket socket) {
        this.socket = socket;
    }

    public void startHandshake() throws IOException {
        socket.startHandshake();
    }

    /** Debug output of the handshake is JSSE's (javax.net.debug); nothing is written here. */
    public void setDebugStream(OutputStream out) {
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }

    public int getPort() {
        return socket.getPort();
    }

    public InetAddress getLocalAddress() {
        return socket.getLocalAddress();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
        socket.setTcpNoDelay(on);
    }

    public void setSoTimeout(int timeout) throws SocketException {
        socket.setSoTimeout(timeout);
    }

    public void close() throws IOException {
        socket.close();
    }
}
