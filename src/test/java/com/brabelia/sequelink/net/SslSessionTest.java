/*
 * Runs TestPeer's echo round trip over the ssl protocol, with a single 3DES suite on both sides
 * and the certificate and key from the test resources. One test checks that a checker accepting
 * every chain lets the session through, while leaving the checker unset makes the handshake fail.
 * The other test loads a passphrase-encrypted private key, first with the passphrase in the server
 * settings and then typed on standard input.
 */
package com.brabelia.sequelink.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabelia.sequelink.cert.CertificateCheckerInterface;
import com.brabelia.sequelink.security.PKCS8;
import com.brabelia.stubs.server.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** Sessions over the ssl protocol; the server has a 1024-bit RSA test key and certificate. */
class SslSessionTest {

    /**
     * Client and server both offer only this suite, so the handshake has no other to pick.
     */
    static final String SUITE = "SSL_RSA_WITH_3DES_EDE_CBC_SHA";

    /** A certificate checker that accepts every chain. */
    public static class AcceptAll implements CertificateCheckerInterface {
        public void checkCertificate(byte[][] certs) {
        }
    }

    /**
     * Resolves a resource next to this class to a file path, for settings that take file names.
     */
    private static String resource(String name) {
        return SslSessionTest.class.getResource(name).getPath();
    }

    private static Properties serverProperties(String key) {
        Properties p = new Properties();
        p.setProperty("ciphersuites", SUITE);
        p.setProperty("RSA_certificate", resource("server-cert.der"));
        p.setProperty("RSA_privatekey", key);
        return p;
    }

    private static void roundTrip(Properties serverProperties, String checker) throws Exception {
        TestPeer peer = new TestPeer(0);
        try (StandInServer server = new StandInServer("ssl", 0, serverProperties, peer)) {
            peer.port = server.getPort();
            peer.protocol = "ssl";
            peer.cipherSuites = SUITE;
            peer.certificateCheck = checker;
            // Five bytes: "ACK" plus "SL".
            byte[] accept = new byte[5];
            Session session = peer.attach("SL".getBytes(), accept);
            assertEquals("ACKSL", new String(accept));
            assertEquals("LSS", new String(TestPeer.call(session, "SSL".getBytes())));
            session.detach();
        }
    }

    @Test
    void sslSessionAndRefusingChecker() throws Exception {
        // An unencrypted key file is paired with an empty passphrase.
        Properties plainKey = serverProperties(resource("server-key.der"));
        plainKey.setProperty("passphrase", "");
        roundTrip(plainKey, AcceptAll.class.getName());
        NetworkException e = assertThrows(NetworkException.class, () -> roundTrip(plainKey, null));
        // AcceptNoneCertificateChecker refuses; the client's checker drops its text, so the
        // handshake fails with 7955 and the reason of the rejected chain
        assertEquals(2318, e.getErrorCode());
        NetworkException handshake = e.getNextException().getNextException();
        assertEquals(7955, handshake.getErrorCode());
        assertTrue(handshake.getNextException().getMessage().contains("rejected"));
    }

    @Test
    void encryptedKeyFromSettingAndConsole() throws Exception {
        File key = File.createTempFile("key", ".p8");
        try (InputStream in = SslSessionTest.class.getResourceAsStream("server-key.der")) {
            // Encrypts the key resource into a temp file under the passphrase secret; false
            // selects encryption, as in the PKCS8 round trip of SecurityTest.
            PKCS8.cryptStream(in, new FileOutputStream(key), "secret", false);
        }
        Properties withPassphrase = serverProperties(key.getPath());
        withPassphrase.setProperty("passphrase", "secret");
        roundTrip(withPassphrase, AcceptAll.class.getName());

        Properties console = serverProperties(key.getPath());
        // With the dialog off, the server reads the passphrase from standard input, where an empty
        // line comes before it.
        console.setProperty("passphrasedialog", "NO");
        InputStream stdin = System.in;
        System.setIn(new ByteArrayInputStream("\nsecret\n".getBytes()));
        try {
            roundTrip(console, AcceptAll.class.getName());
        } finally {
            // System.in is global to the JVM, so it is restored even if the round trip fails.
            System.setIn(stdin);
            key.delete();
        }
    }
}
