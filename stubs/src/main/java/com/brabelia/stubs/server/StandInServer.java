// Part of the stand-in SequeLink server (replaces a SequeLink server's listener).
package com.brabelia.stubs.server;

import com.brabelia.sequelink.net.EndPoint;
import com.brabelia.sequelink.net.EndPointGenerator;
import com.brabelia.sequelink.net.NetworkException;
import com.brabelia.sequelink.net.ServerEndPoint;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in SequeLink server: listens through the project's own server end points ("socket",
 * or "ssl" with the end point's properties) and hands every session to a {@link RequestHandler}.
 * <p>
 * Command line: {@code StandInServer port [protocol] [property=value ...]}, where the properties
 * are those of the SSL server end point (ciphersuites, RSA_certificate, RSA_privatekey,
 * DSS_certificate, DSS_privatekey, passphrase, passphrasedialog, sslversions); the handler is an
 * {@link SspHandler}.
 */
public class StandInServer implements AutoCloseable {

    private final RequestHandler handler;
    private final ServerEndPoint listener;
    private final int port;
    private final AtomicInteger keys = new AtomicInteger();
    private final Map<ByteBuffer, Connection> sessions = new ConcurrentHashMap<>();
    private final Map<Connection, Boolean> open = new ConcurrentHashMap<>();

    /** Listens on the port (0: a free port, found on the loopback interface). */
    public StandInServer(String protocol, int port, Properties properties, RequestHandler handler)
            throws NetworkException, IOException {
        if (port == 0) {
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = probe.getLocalPort();
            }
        }
        this.port = port;
        this.handler = handler;
        listener = EndPointGenerator.MakeServerEndPoint(protocol, port, 50, properties);
        Thread thread = new Thread(this::listen, "stand-in server " + port);
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return port;
    }

    RequestHandler getHandler() {
        return handler;
    }

    private void listen() {
        while (!listener.isClosed()) {
            EndPoint endPoint;
            try {
                endPoint = listener.accept();
            } catch (NetworkException e) {
                // a failed handshake, or the listener was closed
                continue;
            }
            int key = keys.incrementAndGet();
            Connection connection = new Connection(this, endPoint, ByteBuffer.allocate(4).putInt(key).array());
            open.put(connection, Boolean.TRUE);
            Thread thread = new Thread(() -> serve(connection), "stand-in session " + key);
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void serve(Connection connection) {
        try {
            connection.run();
        } catch (NetworkException | IOException e) {
            // the client went away or sent what this server cannot read: the session ends
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            open.remove(connection);
            connection.close();
        }
    }

    void register(Connection connection) {
        sessions.put(ByteBuffer.wrap(connection.getSessionKey()), connection);
    }

    /** Returns true when the connection was a registered session. */
    boolean unregister(Connection connection) {
        return sessions.remove(ByteBuffer.wrap(connection.getSessionKey()), connection);
    }

    Connection find(byte[] sessionKey) {
        return sessions.get(ByteBuffer.wrap(sessionKey));
    }

    /** Stops listening and closes every open connection. */
    public void close() throws NetworkException {
        listener.close();
        for (Connection connection : open.keySet()) {
            connection.close();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StandInServer port [socket|ssl] [property=value ...]");
            System.exit(2);
        }
        Properties properties = new Properties();
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            properties.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        StandInServer server = new StandInServer(args.length > 1 ? args[1] : "socket",
            Integer.parseInt(args[0]), properties, new SspHandler());
        System.out.println("stand-in server listening on port " + server.getPort());
        Thread.currentThread().join();
    }
}
