package com.brabelia.sequelink.net.ssl;

import com.brabelia.sequelink.cert.AcceptNoneCertificateChecker;
import com.brabelia.sequelink.cert.CertificateCheckerInterface;
import com.brabelia.sequelink.net.EndPoint;
import com.brabelia.sequelink.net.NetMessage;
import com.brabelia.sequelink.net.NetworkException;
import com.brabelia.sequelink.security.SLCrypto;

import iaik.security.ssl.ChainVerifier;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLSocket;
import iaik.security.ssl.SSLTransport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Client end point over an IAIK SSL socket; the constructors leave the socket connected and the
 * handshake finished, or throw a NetworkException.
 */
public class IAIKSSLEndPoint implements EndPoint  {

    // Client side SSL Context
    private SSLClientContext clientContext;
    /**
     * Assigned only in the constructors; the accessors treat null as a missing connection.
     */
    private SSLSocket socket;

    public IAIKSSLEndPoint(String host, int port, Properties properties)
        throws NetworkException {
        SLCrypto.init();
        clientContext = new SSLClientContext();
        // We need to initialize the ChainVerifier for the SSL Context.
        // Instantiate a callback functions to check whether the certificates
        // the server sent are authorized/can be accepted.
        // Get the name of the certificate checker class to use, and pass it
        // to Checker.
        String className = properties.getProperty("certificatecheck");
        // The verifier is installed before the socket exists because the handshake calls it; a
        // null class name selects a checker that rejects every chain.
        clientContext.setChainVerifier( new Checker(className) );

        // Create list and set enabled cipher suites.
        CipherSuite[] suiteslist = MakeSuiteList(properties.getProperty("ciphersuites"));
        clientContext.setEnabledCipherSuites(suiteslist);

        // Set Random Generator
        clientContext.setRandomGenerator(SLCrypto.getRandom());

        // Set allowed protocols.
        int maxmin[] = MakeVersionsList(properties.getProperty("sslversions"));
        clientContext.setAllowedProtocolVersions(maxmin[0], maxmin[1]);

        // Finally, Create the socket
        try {
            // The context must be fully configured before this point, since the socket is built
            // from it and the handshake in startHandshake uses its suites, versions and verifier.
            this.socket = new SSLSocket(host, port, clientContext);
        } catch (UnknownHostException e) {
            throw NetMessage.Message.getSSLNetworkException(e.toString(), 
                7622);
        } catch (ConnectException e) {
            throw NetMessage.Message.getSSLNetworkException(e.toString(), 
                7627);
        } catch (NoRouteToHostException e) {
            throw NetMessage.Message.getSSLNetworkException(e.toString(), 
                7628);
        } catch (IOException e) {
            throw NetMessage.Message.getSSLNetworkException(e.toString(), 
                7925);
        }

        // Runs before the handshake, so a failure here closes a socket that has not yet negotiated
        // anything.
        try {
            socket.setTcpNoDelay(true);
        } catch (SocketException e) {
            NetworkException ne = NetMessage.Message.getSSLNetworkException(e.toString(), 
                7631);
            // Close socket...
            try {
                socket.close();
            } catch (Exception ignore) {}
            throw ne;
        }

        // Set before the handshake so the handshake itself is traced; a missing property counts as
        // off because the constant is the receiver.
        String debug = properties.getProperty("ssldebug");
        if (("true").equalsIgnoreCase(debug) || ("1").equals(debug)) {
            setDebugStream(System.out);
        }

        // Now that the socket is initialized using the properties we have been
        // given, perform the SSL handshake.
        try {
            // On failure the socket is closed before rethrowing, so a failed handshake leaves no
            // open connection behind.
            socket.startHandshake();
        } catch (IOException e) {
            // Looks like we have run into trouble. close the connection and throw the
            // Throwable.
            NetworkException ne = NetMessage.Message.getSSLNetworkException(e.getMessage(), 
                7955);
            // Close socket...
            try {
                socket.close();
            } catch (Exception ignore) {}
            throw ne;
        }
    }
    public IAIKSSLEndPoint(InetAddress addr, int port, Properties 
    properties) throws NetworkException {
        // The numeric address is passed as the host, so no second name lookup is needed; a null
        // address throws NullPointerException.
        this(addr.getHostAddress(), port, properties);
    }
    /**
     * Wraps a caller-supplied socket without building a client context; on handshake failure the
     * socket is not closed here, so the caller still owns it.
     */
    public IAIKSSLEndPoint(SSLSocket input) throws NetworkException {

        // We were passed in a started SSLSocket, but, just to be sure
        this.socket = input;
        try {
            this.socket.startHandshake();
        } catch (IOException e) {
            // Looks like we have run into trouble. Throw the Throwable.
             throw NetMessage.Message.getSSLNetworkException(e.getMessage(), 
                7955);
       }
    }
    /**
     * A null socket is reported as the same error code as an I/O failure.
     */
    public InputStream getInputStream()
    throws NetworkException {
        try {
            return socket.getInputStream();
        } catch (IOException ioe) {
            throw NetMessage.Message.getSSLNetworkException(
                7921);
        } catch (NullPointerException npe) {
            // This will handle NullPointerExceptions when socket has been 
            // cleared.
            throw NetMessage.Message.getSSLNetworkException(
                7921);
        }
    }
    public OutputStream getOutputStream()
    throws NetworkException {
        try {
            return socket.getOutputStream();
        } catch (IOException ioe) {
            throw NetMessage.Message.getSSLNetworkException(
                7921);
        } catch (NullPointerException npe) {
            throw NetMessage.Message.getSSLNetworkException(
                7921);
        }
    }
    /**
     * With a null socket the address getters return null and the port getters return 0 instead of
     * throwing.
     */
    public InetAddress getInetAddress() {
        try {
            return socket.getInetAddress();
        } catch (NullPointerException npe) {
            return null;
        }
    }
    public int getPort() {
        try {
            return socket.getPort();
        } catch (NullPointerException npe) {
            return 0;
        }
    }
    public InetAddress getLocalAddress() {
        try {
            return socket.getLocalAddress();
        } catch (NullPointerException npe) {
            return null;
        }
    }
    public int getLocalPort() {
        try {
            return socket.getLocalPort();
        } catch (NullPointerException npe) {
            return 0;
        }
    }
    public void setTimeout(int timeLimit)
    throws NetworkException {
        try {
            // The limit is in seconds and is converted to milliseconds, e.g. 30 becomes 30000;
            // values above 2147483 overflow the int product.
            socket.setSoTimeout(timeLimit * 1000);
        } catch (SocketException e) {
            // Rethrow our NetworkException
             throw NetMessage.Message.getSSLNetworkException(e.toString(), 
                7632);
        }
    }
    public void close()
    throws NetworkException {
        try {
            socket.close();
        } catch (IOException e) {
            throw NetMessage.Message.getSSLNetworkException(e.getMessage(), 
                7926);
        } catch (NullPointerException e) {
            // A null socket is reported with the same code the stream getters use for it.
            throw NetMessage.Message.getSSLNetworkException(e.toString(),
                7921);
        }
    }
    public void setDebugStream(OutputStream out)
    throws NetworkException {
        // No null guard here, unlike the other accessors.
        socket.setDebugStream(out);
    }

    /**
     * Helper method to convert a comma delimited list of strings into a list of
     *     cipher suites the SSLSocket will accept.
     *
     * @param input comma delimited list of strings
     * @return array of cipher suites
     */
    static CipherSuite[] MakeSuiteList(String input)
    throws NetworkException {
        // A null or empty list throws 7931, so a caller must always name at least one suite.
        if ((input != null) && (input.compareTo("") != 0)) {
            // There is a list we must count the number of entries in the list
            // Create an array of the correct size and fill it.
            StringTokenizer st = new StringTokenizer(input, ",");
            Vector v = new Vector();
            while (st.hasMoreElements()) {
                v.addElement((String)st.nextElement());
            }

            int size = v.size();
            // Reached when the input holds only commas, such as ",,", because StringTokenizer
            // skips empty fields.
            if (size == 0) {
                throw NetMessage.Message.getSSLNetworkException(
                    7931);
            }

            // Create the suite list.
            CipherSuite ret[] = new CipherSuite[v.size()];
            // Output order follows input order and duplicates are kept; the first unmapped name
            // aborts the whole list.
            for (int i = 0; i < size; i++) {
                String suite = (String)v.elementAt(i);

                if ("SSL_DH_anon_WITH_3DES_EDE_CBC_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_DH_anon_WITH_3DES_EDE_CBC_SHA;
                } else 
                if ("SSL_DH_anon_WITH_DES_CBC_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_DH_anon_WITH_DES_CBC_SHA;
                } else 
                if ("SSL_DH_anon_WITH_RC4_128_MD5".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_DH_anon_WITH_RC4_MD5;
                } else 
                if ("SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA;
                } else 
                if ("SSL_DHE_DSS_WITH_DES_CBC_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_DHE_DSS_WITH_DES_CBC_SHA;
                } else 
                if ("SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA;
                } else 
                if ("SSL_DHE_RSA_WITH_DES_CBC_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_DHE_RSA_WITH_DES_CBC_SHA;
                } else 
                if ("SSL_RSA_WITH_3DES_EDE_CBC_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA;
                } else 
                if ("SSL_RSA_WITH_DES_CBC_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_RSA_WITH_DES_CBC_SHA;
                } else 
                if ("SSL_RSA_WITH_RC4_128_MD5".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_RSA_WITH_RC4_128_MD5;
                } else 
                if ("SSL_RSA_WITH_RC4_128_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_RSA_WITH_RC4_128_SHA;
                } else 
                if ("SSL_DHE_DSS_WITH_RC4_128_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_DHE_DSS_WITH_RC4_128_SHA;
                } else 
                if ("SSL_DH_anon_EXPORT_WITH_RC4_40_MD5".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_DH_anon_EXPORT_WITH_RC4_40_MD5;
                } else 
                if ("SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA;
                } else 
                if ("SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA;
                } else 
                if ("SSL_RSA_EXPORT_WITH_DES40_CBC_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA;
                } else 
                if ("SSL_RSA_EXPORT_WITH_RC4_40_MD5".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5;
                } else 
                if ("SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA;
                } else 
                if ("SSL_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA;
                } else 
                if ("SSL_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA;
                } else 
                if ("SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA;
                } else 
                if ("SSL_RSA_EXPORT1024_WITH_RC4_56_SHA".equalsIgnoreCase(suite)) {
                    ret[i] = CipherSuite.SSL_RSA_EXPORT1024_WITH_RC4_56_SHA;
                } else {
                    // looks like they specified some weird cipher...
                    if (("SSL_NULL_WITH_NULL_NULL".equalsIgnoreCase(suite)) ||
                        ("SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5".equalsIgnoreCase(suite)) ||
                        ("SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA".equalsIgnoreCase(suite)) ||
                        ("SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA".equalsIgnoreCase(suite)) ||
                        ("SSL_DH_DSS_WITH_DES_CBC_SHA".equalsIgnoreCase(suite)) ||
                        ("SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA".equalsIgnoreCase(suite)) ||
                        ("SSL_DH_RSA_WITH_DES_CBC_SHA".equalsIgnoreCase(suite)) ||
                        ("SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA".equalsIgnoreCase(suite)) ||
                        ("SSL_RSA_WITH_NULL_MD5".equalsIgnoreCase(suite)) ||
                        ("SSL_RSA_WITH_NULL_SHA".equalsIgnoreCase(suite)) ||
                        ("SSL_RSA_WITH_IDEA_CBC_SHA".equalsIgnoreCase(suite)) ||
                        ("SSL_FORTEZZA_DMS_WITH_NULL_SHA".equalsIgnoreCase(suite)) ||
                        ("SSL_FORTEZZA_DMS_WITH_FORTEZZA_CBC_SHA".equalsIgnoreCase(suite)) ||
                        ("SSL_FORTEZZA_DMS_WITH_RC4_128_SHA".equalsIgnoreCase(suite))) {
                        // We know about the suite, but it is not supported here.
                        throw NetMessage.Message.getSSLNetworkException(
                            7929, suite);
                    } else {
                        //...but it simply isn't a Cipher suite we know about
                        throw NetMessage.Message.getSSLNetworkException(
                            7930, suite);
                    }
                }
            }
            return ret;
        } else {
            // There was no list. Throw the exception
            throw NetMessage.Message.getSSLNetworkException(
                7931);
        }
    }

    /**
     * Helper method to convert a comma delimited list of strings into a list of
     *     protocol versions the SSLSocket will accept.
     *
     * @param input comma delimited list of strings
     * @return array of ints
     */
    static int[] MakeVersionsList(String input)
    throws NetworkException {
        // Index 0 is the lowest allowed version and index 1 the highest; both start as TLS 1.0
        // (0x0301).
        int[] ret = {0x0301, 0x0301};
        
        // Only a null input gets the default; an empty string is parsed and rejected.
        if (input == null) {
            // If nothing specified, return the default values that will
            // allow only TLS v1.0 to be performed.
            return ret;
        }

        
        // There is a list. See what versions are named
        boolean ssl2 = false;
        boolean ssl3 = false;
        boolean tls1 = false;
 
        // Tokens are not trimmed, so "ssl3, tls1" fails on " tls1"; repeated names are harmless,
        // and an empty string yields no tokens and throws below.
        StringTokenizer st = new StringTokenizer(input, ",");
        while (st.hasMoreElements()) {
            String token = (String)st.nextElement();
            if (token.equalsIgnoreCase("ssl2")) {
                ssl2 = true;
            } else if (token.equalsIgnoreCase("ssl3")) {
                ssl3 = true;
            } else if (token.equalsIgnoreCase("tls1")) {
                tls1 = true;
            } else {
                // They used a protocol version we don't know about.
                throw NetMessage.Message.getSSLNetworkException(
                    7921);
            }
        }

        // Only contiguous ranges are accepted, so "ssl2,tls1" without "ssl3" throws; for example
        // "ssl3,tls1" yields the range {0x0300, 0x0301}.
        if ((ssl2) && (!ssl3) && (!tls1)) {
            ret[0] = 0x0002; ret[1] = 0x0002;
        } else if ((ssl2) && (ssl3) && (!tls1)) {
            ret[0] = 0x0002; ret[1] = 0x0300;
        } else if ((ssl2) && (ssl3) && (tls1)) {
            ret[0] = 0x0002; ret[1] = 0x0301;
        } else if((!ssl2) && (ssl3) && (!tls1)) {
            ret[0] = 0x0300; ret[1] = 0x0300;
        } else if((!ssl2) && (ssl3) && (tls1)) {
            ret[0] = 0x0300; ret[1] = 0x0301;
        } else if((!ssl2) && (!ssl3) && (tls1)) {
            ret[0] = 0x0301; ret[1] = 0x0301;
        } else {
            throw NetMessage.Message.getSSLNetworkException(
                7921);
        }
        return ret;
    }

    /**
     * Checks the certificate chain for validity and returns whether it
     *     passed the check.
     *
     * @param certChain X509Certificate the certificate chain
     * @param certChecker The class used to check a certificate.
     * @return true if the certificate checker accepted the chain (or the
     *     absence of a chain).
     */
    private boolean checkServerCertificate(X509Certificate[] certChain, 
    CertificateCheckerInterface certChecker) {
        // Convert the cert chain to a byte[][], since the method
        //     checkCertificate does not know about X509Certificate.
        //     If no chain was given, the checker receives null and decides.
        byte[][] chain = null;
        // Index i of the byte chain holds the encoding of certChain[i], so the checker sees the
        // server's order unchanged.
        if (certChain != null) {
            chain = new byte[certChain.length][];
            for (int i = 0; i < certChain.length; i++) {
                try {
                    chain[i] = certChain[i].getEncoded();
                } catch (CertificateEncodingException cee) {
                    // One certificate that cannot be encoded rejects the whole chain without
                    // consulting the checker.
                    return false;
                }
            }
        }

        try {
            // call the specific cert checker.
            certChecker.checkCertificate(chain);
        } catch (SecurityException e) {
            // Only a SecurityException means rejection; the chain is accepted only when the
            // checker returns normally, and other runtime exceptions propagate.
            return false;
        }
        return true;
    }

    /**
     * We need to extend the <code>ChainVerifier</code> so that when <code>
     *     verifyChain()</code> is called, we can return the 
     *     appropriate value.
     */
    public class Checker extends ChainVerifier {

        private CertificateCheckerInterface certChecker;

        /**
         * If <CODE>className</CODE> is <CODE>null</CODE> the
         *     <code>AcceptNoneCertificateChecker</code> is used, which always
         *     throws a <code>java.lang.SecurityException</code>.
         */
        public Checker(String className) 
        throws NetworkException {

            if (className == null) {
                certChecker = new AcceptNoneCertificateChecker();
            } else {
                try {
                    // The named class needs a public no-argument constructor; one that does not
                    // implement CertificateCheckerInterface raises ClassCastException, which is
                    // not mapped to a NetworkException.
                    Class certCheckerClass = Class.forName(className);
                    certChecker = (CertificateCheckerInterface)certCheckerClass.newInstance();
                } catch (ClassNotFoundException cnfe) {
                    throw NetMessage.Message.getSSLNetworkException(
                        cnfe.getMessage(), 
                        7934);
                } catch (InstantiationException ie) {
                    throw NetMessage.Message.getSSLNetworkException(
                        ie.getMessage(), 
                        7934);
                } catch (IllegalAccessException iae) {
                    throw NetMessage.Message.getSSLNetworkException(
                        iae.getMessage(), 
                        7934);
                }
            }
        }

        /**
         * Checks the certificate chain for validity and returns whether
         *     the certificate passed the check.
         *
         * @param certChain X509Certificate the certificate chain
         * @param sslTransport SSLTransport that the certificate came across on.
         * @return true if it is valid.
         */
        public boolean verifyChain(X509Certificate[] certChain, 
        SSLTransport sslTransport) {
            // The transport argument is not consulted; the decision depends only on the chain and
            // the configured checker.
            return checkServerCertificate(certChain, certChecker);
        }

        /**
         * Public reference method to the CertificateChecker instance created
         * in the constructor.
         * @return an instance of a class that implements CertificateCheckerInterface.
         */
        public CertificateCheckerInterface getCertificateChecker() {
            return certChecker;
        }
    }
}
