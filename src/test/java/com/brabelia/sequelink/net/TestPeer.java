/*
 * Plays both ends of the transport tests: it supplies the network attributes a client Session
 * reads, and it is the server's request handler. Tests set its fields, the port once the server
 * has bound, then call attach and call. The server calls connect, request, cancel and closed on
 * the same object, so the latch fields and cancelledId are shared between the test thread and
 * server threads.
 */
package com.brabelia.sequelink.net;

import com.brabelia.stubs.server.Connection;
import com.brabelia.stubs.server.RequestHandler;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The client side of the transport tests (the attributes a Session reads) and an echo-like
 * handler for the stand-in server: ACCEPT user data is "ACK" plus the CONNECT user data, a reply
 * is the request reversed. CONNECT user data "E", type, key switches encryption on.
 */
class TestPeer implements NetAttributes, RequestHandler {

    String protocol = "socket";
    int port;
    String cipherSuites;
    String certificateCheck;
    String logFile;

    /** Set to make requests wait until a cancel arrives. */
    CountDownLatch inRequest;
    /**
     * Counted down by the first cancel; with inRequest set, a request waits on it for up to 10
     * seconds, and once it is open later requests pass at once.
     */
    final CountDownLatch cancelled = new CountDownLatch(1);
    /**
     * Volatile because a server thread writes it and the test thread reads it.
     */
    volatile int cancelledId;

    TestPeer(int port) {
        this.port = port;
    }

    /**
     * Writes the connect user data to the session's output stream, attaches, and reads up to the
     * caller's buffer length of accept data into it.
     */
    Session attach(byte[] userData, byte[] accept) throws Exception {
        Session session = new Session();
        session.setNetAttributes(this);
        NetOutputStream out = session.getNetOutputStream();
        out.write(userData, 0, userData.length);
        NetInputStream in = session.attach(out);
        in.read(accept, 0, accept.length);
        return session;
    }

    /**
     * Sizes the reply buffer from available() right after reply returns, so it reads only what the
     * stream reports as ready at that point.
     */
    static byte[] call(Session session, byte[] request) throws Exception {
        NetOutputStream out = session.getNetOutputStream();
        out.write(request, 0, request.length);
        session.request(out);
        NetInputStream in = session.reply();
        byte[] reply = new byte[in.available()];
        in.read(reply, 0, reply.length);
        in.close();
        return reply;
    }

    public byte[] connect(Connection connection, byte[] userData) throws Exception {
        // A lone 'E' does not switch encryption on; a type byte must follow, and the key is
        // everything after it, possibly empty.
        if (userData.length > 1 && userData[0] == 'E') {
            connection.setEncryption(userData[1], Arrays.copyOfRange(userData, 2, userData.length));
        }
        // copyOf pads the three ACK bytes with zeros to the full length, and arraycopy fills the
        // rest with the user data; empty data yields just "ACK".
        byte[] accept = Arrays.copyOf("ACK".getBytes(), 3 + userData.length);
        System.arraycopy(userData, 0, accept, 3, userData.length);
        return accept;
    }

    public byte[] request(Connection connection, byte[] payload) throws Exception {
        if (inRequest != null) {
            inRequest.countDown();
            cancelled.await(10, TimeUnit.SECONDS);
        }
        // Reverses the payload, so PING comes back as GNIP.
        byte[] reply = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            reply[i] = payload[payload.length - 1 - i];
        }
        return reply;
    }

    public void cancel(Connection connection, int requestId) {
        cancelledId = requestId;
        cancelled.countDown();
    }

    public void closed(Connection connection) {
    }

    public String getServerName() { return "localhost"; }
    public int getPortNumberAsInt() { return port; }
    public String getNetworkProtocol() { return protocol; }
    public String getCipherSuites() { return cipherSuites; }
    public String getCertificateCheck() { return certificateCheck; }
    public String getSequeLinkLogFile() { return logFile; }
    public String getIIOPObjectKey() { return null; }
    public String getIIOPOperationTarget() { return null; }
    public String getSSLDebug() { return null; }
    public String getSSLVersions() { return null; }
}
