/*
 * Tests the client session transport against a local server whose handler is a TestPeer, which
 * echoes connect data and reverses each request. The tests cover a plain round trip, decoding of
 * hand-built IIOP and SPDU messages, a connect to a closed port, cancelling a request in progress,
 * the traffic log, payload encryption and rejected key lengths. One TestPeer supplies the
 * session's attributes and also serves as the server handler; its port is copied from the server
 * after the server binds an ephemeral port.
 */
package com.brabelia.sequelink.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabelia.stubs.server.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class SessionTest {

    @Test
    void socketSessionRoundTrip() throws Exception {
        TestPeer peer = new TestPeer(0);
        try (StandInServer server = new StandInServer("socket", 0, new Properties(), peer)) {
            peer.port = server.getPort();
            // Sized for "ACK" plus the five bytes of HELLO, 8 in all.
            byte[] accept = new byte[8];
            Session session = peer.attach("HELLO".getBytes(), accept);
            assertEquals("ACKHELLO", new String(accept));
            assertEquals("GNIP", new String(TestPeer.call(session, "PING".getBytes())));
            assertEquals("OG", new String(TestPeer.call(session, "GO".getBytes())));
            session.detach();
        }
    }

    @Test
    void decodersReadWhatWasSent() throws Exception {
        // Encodes a little-endian request, then decodes it in two steps on the same stream: the
        // first decoder's result is handed to a second decoder, which reads the rest.
        IIOPRequest request = new IIOPRequest(7, 5, "key".getBytes(), "op".getBytes());
        request.setLittleEndian();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        request.encode(out);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        IIOP decoded = new IIOPDecoder(in, new IIOPDecoder(in).getIIOP()).getIIOP();
        assertEquals(7, decoded.getRequestId());
        assertEquals("op", new String(decoded.getOperation()));
        // A hand-built little-endian reply with the protocol id and message type kMSG_REPLY; the
        // decoder reports its last field, 200, as the data length.
        ByteBuffer reply = ByteBuffer.allocate(29).order(ByteOrder.LITTLE_ENDIAN).put(IIOP.protoId)
            .put(new byte[] { 1, 1, 1, IIOP.kMSG_REPLY }).putInt(17).putInt(0).putInt(7).putInt(0).putInt(200);
        in = new ByteArrayInputStream(reply.array());
        assertEquals(200, new IIOPDecoder(in, new IIOPDecoder(in).getIIOP()).getIIOP().getDataLen());

        // Accept data without selector bytes decodes to an empty called selector, not to null.
        byte[] noSelectors = { 0x07, 0, 0x08, 0, 0x09, 0, 0 };
        SPDUAccept accept = new SPDUAcceptDecoder(new SPDU(SPDU.kACCEPT), new ByteArrayInputStream(noSelectors)).getSPDUAccept();
        assertEquals(0, accept.getCalledSelector().length);
    }

    @Test
    void nothingListening() throws Exception {
        // Binds an ephemeral port and closes it at once, so the attach below finds nothing
        // listening there.
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // The failure arrives as a chain of three exceptions; the test checks each vendor code and
        // the outer SQLSTATE 08001.
        NetworkException e = assertThrows(NetworkException.class,
            () -> new TestPeer(port).attach(new byte[0], new byte[0]));
        assertEquals(2306, e.getErrorCode());
        assertEquals("08001", e.getSQLState());
        assertEquals(7771, e.getNextException().getErrorCode());
        assertEquals(7627, e.getNextException().getNextException().getErrorCode());
    }

    @Test
    void cancelOnSecondConnection() throws Exception {
        TestPeer peer = new TestPeer(0);
        // With inRequest set, the handler signals when the request arrives and then holds it until
        // a cancel comes in.
        peer.inRequest = new CountDownLatch(1);
        try (StandInServer server = new StandInServer("socket", 0, new Properties(), peer)) {
            peer.port = server.getPort();
            Session session = peer.attach(new byte[0], new byte[3]);
            // The slow call runs on its own thread because it blocks until the cancel reaches the
            // handler.
            FutureTask<byte[]> call = new FutureTask<>(() -> TestPeer.call(session, "SLOW".getBytes()));
            new Thread(call).start();
            assertTrue(peer.inRequest.await(10, TimeUnit.SECONDS));
            // Retries every 10 ms, giving up after about a hundred tries or at once on any other
            // error code.
            for (int tries = 0; ; tries++) {
                try {
                    session.cancel();
                    break;
                } catch (NetworkException e) {
                    // 2209 until the request thread has marked its request as pending
                    if (e.getErrorCode() != 2209 || tries > 100) {
                        throw e;
                    }
                    Thread.sleep(10);
                }
            }
            // The handler received the cancel for request id 3, then let the held request finish
            // with the reversed payload.
            assertEquals(3, peer.cancelledId);
            assertEquals("WOLS", new String(call.get(10, TimeUnit.SECONDS)));
            session.detach();
        }
    }

    /** Runs one request with the traffic log on; returns the logged hex, whitespace removed. */
    private static String loggedCall(int cryptoType, byte[] key, String request, String reply) throws Exception {
        TestPeer peer = new TestPeer(0);
        File log = File.createTempFile("slx", ".log");
        peer.logFile = log.getPath();
        try (StandInServer server = new StandInServer("socket", 0, new Properties(), peer)) {
            peer.port = server.getPort();
            byte[] connect = new byte[0];
            // Connect data made of "E", the type byte and the key makes the handler turn
            // encryption on at connect; the client turns it on after attach, before it sends the
            // request.
            if (key != null) {
                connect = new byte[2 + key.length];
                connect[0] = 'E';
                connect[1] = (byte) cryptoType;
                System.arraycopy(key, 0, connect, 2, key.length);
            }
            Session session = peer.attach(connect, new byte[3]);
            if (key != null) {
                session.setEncryption(cryptoType, key);
            }
            assertEquals(reply, new String(TestPeer.call(session, request.getBytes())));
            session.detach();
        }
        String text = new String(Files.readAllBytes(log.toPath()));
        log.delete();
        // A usable log starts with its header and holds both a write and a read section.
        assertTrue(text.startsWith("SLX Client Log") && text.contains("*** Write ***") && text.contains("*** Read ***"));
        return text.replaceAll("\\s", "");
    }

    private static String hex(String s) {
        return HexFormat.of().withUpperCase().formatHex(s.getBytes());
    }

    @Test
    void trafficLog() throws Exception {
        String log = loggedCall(0, null, "PING", "GNIP");
        // The write section opens with GIOP, and each payload appears in hex right after the byte
        // F7.
        assertTrue(log.contains("*Write***" + hex("GIOP")));
        assertTrue(log.contains("F7" + hex("PING")));
        assertTrue(log.contains("F7" + hex("GNIP")));
    }

    @Test
    void encryptedPayloads() throws Exception {
        // Each type gets a random key of the length it accepts, 2 bytes for the byte swap and 24
        // for triple DES, and neither plaintext may show up in the log.
        int[] types = { NetCrypto.BYTESWAP, NetCrypto.TRIPLEDES };
        int[] keyLengths = { 2, 24 };
        for (int i = 0; i < types.length; i++) {
            byte[] key = new byte[keyLengths[i]];
            new SecureRandom().nextBytes(key);
            String log = loggedCall(types[i], key, "SECRET PAYLOAD", "DAOLYAP TERCES");
            assertFalse(log.contains(hex("SECRET")), "type " + types[i]);
            assertFalse(log.contains(hex("TERCES")), "type " + types[i]);
        }
    }

    @Test
    void wrongKeyLengths() {
        // Each row holds a crypto type, a key length it refuses and the expected vendor code; a
        // bare Session checks the length without any connection.
        int[][] cases = { { NetCrypto.DES, 7, 7874 }, { NetCrypto.TRIPLEDES, 16, 7875 }, { NetCrypto.BYTESWAP, 3, 7880 } };
        for (int[] c : cases) {
            NetworkException e = assertThrows(NetworkException.class,
                () -> new Session().setEncryption(c[0], new byte[c[1]]));
            assertEquals(c[2], e.getErrorCode());
        }
    }
}
