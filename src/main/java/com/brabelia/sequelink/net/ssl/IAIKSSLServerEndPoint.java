package com.brabelia.sequelink.net.ssl;

import com.brabelia.sequelink.net.EndPoint;
import com.brabelia.sequelink.net.NetMessage;
import com.brabelia.sequelink.net.NetworkException;
import com.brabelia.sequelink.net.ServerEndPoint;
import com.brabelia.sequelink.security.SLCrypto;
import com.brabelia.sequelink.util.InputDialog;
import com.brabelia.sequelink.util.Port;

import iaik.asn1.ASN1;
import iaik.asn1.CodingException;
import iaik.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import iaik.pkcs.pkcs8.PrivateKeyInfo;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLServerSocket;
import iaik.security.ssl.SSLSocket;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * IAIKSSLServerEndPoint is a wrapper for an SSLServerSocket.
 * It is used like ServerSocket by servers that wish to use SSL.
 */
public class IAIKSSLServerEndPoint implements ServerEndPoint {  

    private SSLServerContext serverContext;
    private SSLServerSocket serverSocket;
    private String serverCertFile;
    private String privateKeyFile;
    private OutputStream debugStream;
    private boolean isClosed = true;

    /** 
     * Creates a secure port listener.
     * 
     * @param port is the port being requested by the client
     * @param backlog is the number of clients that we are willing to queue.
     * @param properties are key specific values.
     * @throws NetworkException if a problem is encountered while getting the server socket,
     */
    public IAIKSSLServerEndPoint(int port, int backlog, Properties properties) 
                         throws  NetworkException { 

	    // IAIK installation
	    SLCrypto.init();
	    // SSL Server Context
	    serverContext = new SSLServerContext();

	    // ciphersuite check
	    CipherSuite[] supportedSuites = IAIKSSLEndPoint.MakeSuiteList(properties.getProperty("ciphersuites"));      
	    serverContext.setEnabledCipherSuites(supportedSuites); 
	    // SSL version check
	    String sslVersions = properties.getProperty("sslversions");
	    int[] versions = IAIKSSLEndPoint.MakeVersionsList(sslVersions);
	    // Only the first two entries of the versions array are used, passed in that order.
	    serverContext.setAllowedProtocolVersions(versions[0], versions[1]);

	    // All randomness for the SSL context comes from the generator set up by SLCrypto.init().
	    serverContext.setRandomGenerator(SLCrypto.getRandom()); 
	    
	    // This must run after the cipher suites are chosen. It decides which certificate and key
	    // properties apply and sets serverCertFile and privateKeyFile, which the credential step
	    // below reads.
	    checkProperties(supportedSuites, properties);
	      
	    // creating credentials
	    if (serverCertFile != null) {
	      try {
	         CertificateFactory factory = CertificateFactory.getInstance("X.509", "IAIK");
	         
	         InputStream is = null;
	         X509Certificate[] serverCert = null;
	         try {
	            is = new FileInputStream(serverCertFile);
	            try {
	               // assume cert file contains certificate chain
	               Object[] objCerts = factory.generateCertificates(is).toArray();
	               X509Certificate[] tmp = new X509Certificate[objCerts.length];
	               // Copies the array element by element because toArray() returns Object[], and
	               // the ordering method needs an X509Certificate[].
	               for (int c = objCerts.length - 1; c >= 0; c--) {
	                  tmp[c] = (X509Certificate)objCerts[c];
	               }
	               /* order cert chain, server cert first */
	               serverCert =  orderCertificateChain(tmp);
	            }
	            catch (CertificateException e2) {
	               // not a chain, assume cert file contains single certificate
	               try {
	                  // A failed chain parse may have consumed part of the stream, so the file is
	                  // closed and reopened to parse it again from the start as a single
	                  // certificate.
	                  is.close(); 
	               }
	               catch (Exception e3) {
	               }
	               is = new FileInputStream(serverCertFile);
	               serverCert = new X509Certificate[1];
	               serverCert[0] = (X509Certificate)factory.generateCertificate(is);
	            }
	         }
	         finally {
	            try {
	               is.close(); 
	            }
	            catch (Exception e4) {
	            }
	         }
	         
	         /* server needs private key to authenticate to client */
	         PrivateKey serverKey = getPrivateKey(properties, privateKeyFile);
	         
	         // The certificate array and the key must be of the same key type. checkProperties
	         // chose both files from the same RSA or DSS property pair.
	         serverContext.addServerCredentials(serverCert, serverKey);
	         
	       }
	       catch (CertificateException ce) { 
	         // Certificate, provider and missing-file failures are all reported under the same
	         // code, 7932, with the underlying exception's message.
	         throw NetMessage.Message.getSSLNetworkException(ce.getMessage(), 7932); 
	       }
	       catch (NoSuchProviderException nsp) { 
	         throw NetMessage.Message.getSSLNetworkException(nsp.getMessage(), 7932); 
	       }
	       catch (FileNotFoundException fnf) { 
	         throw NetMessage.Message.getSSLNetworkException(fnf.getMessage(), 7932); 
	       }
	    }

	    // getting the server socket
	    try {
	      serverSocket = new SSLServerSocket(port, backlog, serverContext);
	      // isClosed starts out true and becomes false only once the listening socket exists.
	      isClosed = false;
	    } 
	    catch (IOException ioe) { 
	      throw NetMessage.Message.getSSLNetworkException(ioe.getMessage(), 7925); 
	    }

	    // turning on debugging  
	    String debugging = properties.getProperty("ssldebug");
	    // Debugging is enabled only by true (any case) or by 1.
	    if ("true".equalsIgnoreCase(debugging) || "1".equals(debugging)) {
		  // The stream is stored and applied only to sockets returned by accept(). The server
		  // socket itself never gets it.
		  setDebugStream(System.out);
	    }
  }



  /**
   * Establishes a connection initiated by a client.
   * @return an SSLEndPoint accepting the secure data stream.
   * @throws NetworkException if it encounters a problem establishing the end 
   *         point.
   */
  public EndPoint accept() throws NetworkException {
  	try {
  	  	SSLSocket endPoint = (SSLSocket) serverSocket.accept(); 
  	  	if (debugStream != null)
  			endPoint.setDebugStream(debugStream);
	  	try {
			return new IAIKSSLEndPoint(endPoint);
		} 
		catch (NetworkException e) {
			// The accepted socket is closed if wrapping it fails, so no connection is left open
			// with no owner.
			try {endPoint.close();}
			catch(Exception e2) {}
			// The original NetworkException is rethrown unchanged. A failure while closing the
			// socket is ignored.
			throw e;
		}
	}
	catch (IOException ioe) { 
	  throw NetMessage.Message.getSSLNetworkException(ioe.getMessage(), 7927); 
	}
	catch (NullPointerException ne) { 
	  throw NetMessage.Message.getSSLNetworkException(ne.toString(), 7921); 
	}
  }
  
  /**
   * Closes this server connection
   * @throws NetworkException if it encounters a problem closing the connection.
   */
  public synchronized void close() throws NetworkException {
    try {
      // isClosed becomes true only if closing succeeds. After an IOException it still reports the
      // socket as open.
      serverSocket.close();
      isClosed = true;
    }
    catch (IOException ioe) { 
      throw NetMessage.Message.getSSLNetworkException(ioe.getMessage(), 7926); 
    }
    catch (NullPointerException ne) { 
        throw NetMessage.Message.getSSLNetworkException(ne.toString(), 7921); 
    }
  }

  /**
   * @return whether the underlying SSL server socket has been closed.
  **/
  public synchronized boolean isClosed() {
	return isClosed;
  }

  /**
   * Sets the debug output stream for the accepted SSL sockets.
   * @param ds OutputStream.
   * @throws NetworkException if it encounters a problem setting the debug 
   * stream.
   */
  public void setDebugStream(OutputStream ds) throws NetworkException {
    this.debugStream = ds;
  }
     

  /*
   * Verifies the existence of properties needed for
   * authenticating this server to the client: the server certificates,
   * its corresponding private keys,  and pass phrase or dialog.
   */
  private void checkProperties(CipherSuite[] suites, Properties prop) 
        throws NetworkException {
      
      	CipherSuiteList RSA_suite = new CipherSuiteList(CipherSuite.CS_RSA);
      	RSA_suite.add(CipherSuite.CS_RSA_EXPORT);
      	RSA_suite.add(CipherSuite.CS_RSA_EXPORT1024);
      	RSA_suite.add(CipherSuite.CS_RSA_WITH_NULL);
      	CipherSuiteList DSA_suite = new CipherSuiteList(CipherSuite.CS_DHE_DSS);
      	DSA_suite.add(CipherSuite.CS_DHE_DSS_EXPORT);
      	DSA_suite.add(CipherSuite.CS_DHE_DSS_EXPORT1024); 
        boolean RSA = false;
        boolean DSS = false;
        // Scans from the end of the suite list and stops at the first RSA or DSS suite it finds.
        // That one suite alone decides which certificate and key properties are required.
        for (int s = suites.length - 1; s >= 0; s--) {
         	if (DSA_suite.contains(suites[s])) {
      			DSS = true;
      			break; 
      		}
      		else if (RSA_suite.contains(suites[s])) {
    			RSA = true;
      			break;
      		}
      	}    
        if (RSA && DSS) {
    	    throw NetMessage.Message.getSSLNetworkException(7940);
      	} 
        if (DSS) { 
      	    String DSS_cert = prop.getProperty("DSS_certificate");
      	    // An empty string counts as missing here, but in the checks that forbid the other key
      	    // type's properties, any non-null value fails, even an empty one.
      	    if ((DSS_cert == null) || ("".compareTo(DSS_cert) == 0)) { 
      	    	throw NetMessage.Message.getSSLNetworkException(7942); 
      	    }
      	    String DSS_key = prop.getProperty("DSS_privatekey");
      	    if ((DSS_key == null) || ("".compareTo(DSS_key) == 0)) { 
      	        throw NetMessage.Message.getSSLNetworkException(7943); 
      	    }
      	    // RSA properties should be null
		    String str = prop.getProperty("RSA_certificate");
	      	if (str != null) { 
	            throw NetMessage.Message.getSSLNetworkException(7946); 
	      	}
      	    str = prop.getProperty("RSA_privatekey");
	      	if (str != null) { 
		        throw NetMessage.Message.getSSLNetworkException(7947); 
	      	}
      	  	// DSS_certificate, DSS_private_key
      		serverCertFile = prop.getProperty("DSS_certificate");
      		privateKeyFile = prop.getProperty("DSS_privatekey");
        }
        else if (RSA) {
       	    String RSA_cert = prop.getProperty("RSA_certificate");
      	    if ((RSA_cert == null) || ("".compareTo(RSA_cert) == 0)) { 
      	        throw NetMessage.Message.getSSLNetworkException(7944); 
      	    }
      	    String RSA_key = prop.getProperty("RSA_privatekey");
      	    if ((RSA_key == null) || ("".compareTo(RSA_key) == 0)) { 
      	        throw NetMessage.Message.getSSLNetworkException(7945); 
      	    }
      	    // DSS properties should be null
		    String str = prop.getProperty("DSS_certificate");
	      	if (str != null) { 
	            throw NetMessage.Message.getSSLNetworkException(7948); 
	      	}
      	    str = prop.getProperty("DSS_privatekey");
	      	if (str != null) { 
		        throw NetMessage.Message.getSSLNetworkException(7949); 
	      	}
	      	// RSA_certificate, RSA_private_key
      		serverCertFile = prop.getProperty("RSA_certificate");
      		privateKeyFile = prop.getProperty("RSA_privatekey");
      	}
      	else {
      		// Server cert and private key files not needed
		    String str = prop.getProperty("RSA_certificate");
	      	if (str != null) { 
	            throw NetMessage.Message.getSSLNetworkException(7946); 
	      	}
		    str = prop.getProperty("RSA_privatekey");
	      	if (str != null) { 
	            throw NetMessage.Message.getSSLNetworkException(7947); 
	      	}
		    str = prop.getProperty("DSS_certificate");
	      	if (str != null) { 
	            throw NetMessage.Message.getSSLNetworkException(7948); 
	      	}
      	    str = prop.getProperty("DSS_privatekey");
	      	if (str != null) { 
		        throw NetMessage.Message.getSSLNetworkException(7949); 
	      	}
      	    // With no server credentials there is no private key to unlock, so both passphrase
      	    // properties are rejected.
      	    str = prop.getProperty("passphrasedialog");
      	    if (str != null) { 
      	    	throw NetMessage.Message.getSSLNetworkException(7950); 
      	    }
      	    str = prop.getProperty("passphrase");
      	    if (str != null) { 
      	    	throw NetMessage.Message.getSSLNetworkException(7951); 
      	    }
      		serverCertFile = null;
      		privateKeyFile = null;
      	}
      	// A passphrase given directly and a passphrase dialog setting cannot both be present,
      	// whatever key type was selected.
      	if ((prop.getProperty("passphrase") != null) && 
      		  (prop.getProperty("passphrasedialog") != null)) {
      	    throw NetMessage.Message.getSSLNetworkException(7952);
      	}
   	}


  /*
  * Zeros out the given byte array. 
  */
  private void erasePrivateKey(byte[] privateKey) {
    if (privateKey != null) { 
        // zero out all info
        for (int b = 0; b < privateKey.length; b++) { privateKey[b] = 0; }
    }
  }



  /**
   * Gets the private key from the given file.  If a pass phrase is configured or
   * entered by the user, the private key file is decrypted with it.
   *
   * @param properties are key specific values.
   * @param keyfile is the name of the private keyfile.
   *
   * @return the accessed private key.
   * @throws NetworkException if there is trouble getting the key from the given file.
   */
  private PrivateKey getPrivateKey(Properties properties, String keyfile) throws NetworkException {
    try {
        String passphrase = getPassphrase(properties);
        PrivateKey privateKey = null;
        // A non-null passphrase means the file holds an EncryptedPrivateKeyInfo. Otherwise it must
        // be a plain PrivateKeyInfo.
        if (passphrase != null) {
    	    // encrypted private key
            InputStream fis = null;
            try {
        	    fis = new FileInputStream(keyfile);
        	    EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(fis);
        	    privateKey = epki.decrypt(passphrase);
        	    fis.close();
            }
            finally {
        	    // The passphrase reference is dropped even when decryption fails.
        	    passphrase = null;
        	    System.gc();
            }
        }
        else {
    	    InputStream fis = new FileInputStream(keyfile);
    	    ASN1 private_keyASN = new ASN1(fis);
    	    privateKey = PrivateKeyInfo.getPrivateKey(private_keyASN.toASN1Object());
            fis.close();
            // Only the unencrypted path checks for a null key. A failed decrypt reaches the caller
            // through the security exceptions instead.
            if (privateKey == null) {
    	        throw NetMessage.Message.getSSLNetworkException(7938); 
            }
        }
        return privateKey;
    }
    catch (CodingException ce) { 
     	ce.printStackTrace();
    	throw NetMessage.Message.getSSLNetworkException(ce.getMessage(), 7939); 
    }
    catch (NoSuchAlgorithmException nsa) { 
         nsa.printStackTrace();
    	 throw NetMessage.Message.getSSLNetworkException(nsa.getMessage(), 7939); 
    }
    catch (InvalidKeyException ike) { 
         ike.printStackTrace();
    	throw NetMessage.Message.getSSLNetworkException(ike.getMessage(), 7939); 
    }
    catch (GeneralSecurityException ge) { 
         ge.printStackTrace();
    	 throw NetMessage.Message.getSSLNetworkException(ge.getMessage(), 7939); 
    }
    catch (IOException ioe) { 
         /* the stored private key file is unreadable */ 
         throw NetMessage.Message.getSSLNetworkException(ioe.getMessage(), 7939); 
    }
  }



  /*
   * Gets the private key passphrase from the given properties. If no passphrase exists
   * as a property, the passphrase is gathered from the user, either on the
   * console or through a dialog.
   */
  private String getPassphrase(Properties prop) throws NetworkException {
    String passphrase = prop.getProperty("passphrase");
    if (passphrase != null) {
    	// An empty passphrase property means the key file is not encrypted. The null return makes
    	// getPrivateKey read a plain PKCS#8 key.
    	if ("".equalsIgnoreCase(passphrase)) { return null; }
    	return passphrase;
    }
    // assume a passphrase is required
    boolean noDialog = "NO".equalsIgnoreCase(prop.getProperty("passphrasedialog"));
    if (noDialog) { 
	    System.out.println(NetMessage.Message.getMessage("comline.epph"));
	  	BufferedReader stdIn = new BufferedReader (new InputStreamReader (System.in));
	  	try {
	        // Prompts again for every empty line. At end of input passphrase stays null, and the
	        // check at the end of the method turns that into error 7956.
	        while (passphrase == null || passphrase.length() == 0) {
	            if (passphrase != null) {
	    	        System.out.println(NetMessage.Message.getMessage("comline.reepph"));
                }
	            passphrase = stdIn.readLine();
	            // end of input, no passphrase available
	            if (passphrase == null) {
	                break;
	            }
        	}
        	stdIn.close();
        }
        catch (IOException ioe) { 
            throw NetMessage.Message.getSSLNetworkException(ioe.getMessage(), 7937); 
        }
        finally {
		    System.gc();
        }
	    // Prints blank lines to scroll the typed passphrase off the visible console.
	    for (int i = 0; i < 50; i++) { System.out.println(); }
    } 
    else {
	    System.out.println(NetMessage.Message.getMessage("comline.epphid"));
	    Port p = new Port(); 
	    InputDialog d = new InputDialog(p, NetMessage.Message.getMessage("dialog.title"), NetMessage.Message.getMessage("dialog.message"), true);
	    try {
	        // Blocks until the dialog sends its result through the Port. A null result also ends
	        // in error 7956.
	        passphrase = (String)p.recv();
	    }
	    catch (InterruptedException ie) {
            throw NetMessage.Message.getSSLNetworkException(ie.toString(), 7954);
	    }
	    finally {
	    	d.destroy(); d = null;
		    System.gc();
        }
    }
    if (passphrase == null) {
	    throw NetMessage.Message.getSSLNetworkException(7956);
    }
    return passphrase;
  }




  /* Method: orderCertificateChain
   * ------------------------------
   * This algorithm should work with any order of the X509Certificates
   * in an array. The certificate that issued no other certificate of the
   * chain is the first element of the returned array, followed in order
   * by the certificates of its issuers.
   * This algorithm assumes no unresolved reference to a certificate
   * that does not exist.
   */
  private static X509Certificate[] orderCertificateChain(X509Certificate[] chain)
     throws NetworkException {
    // The end certificate is the one whose subject is the issuer of no other certificate in the
    // array. For an array [CA, server, intermediate], where intermediate is issued by CA and
    // server by intermediate, index 1 is chosen.
    int end = -1;
    for (int i = 0; i < chain.length; i++) {
      Principal me = chain[i].getSubjectDN();
      int k = 0;
      for (k = 0; k < chain.length; k++) {
        // Skipping i == k means a self-signed certificate does not count as issuing itself.
        if (i == k)
          continue;
        Principal myIssuer = chain[k].getIssuerDN();
        if (me.equals(myIssuer)) {
          break;
        }
      }
      if (k >= chain.length) {
        // i did not issue any certificates in the chain -> i am the end certificate
        end = i;
        break;
      }
    }
    // No end certificate is found when every subject issues some other member, for example in a
    // loop of two certificates that issued each other.
    if (end < 0) {
        throw NetMessage.Message.getSSLNetworkException(7957);
    }
    X509Certificate[] result = new X509Certificate[chain.length];
    result[0] = chain[end];
    // Entries are set to null as they are used, so the caller's array is emptied by this method
    // and no certificate can be placed twice.
    chain[end] = null;
    Principal issuer = result[0].getIssuerDN();
    // Follows issuer links one step per slot. Every certificate must be reached exactly once, so
    // an array holding an unrelated extra certificate or a broken link throws 7957.
    for (int cnt = 1; cnt < chain.length; cnt++) {
      boolean found = false;
      for (int i = 0; i < chain.length; i++) {
        if (chain[i] == null) {
          continue;
        }
        if (issuer.equals(chain[i].getSubjectDN())) {
          result[cnt] = chain[i];
          issuer = chain[i].getIssuerDN();
          chain [i] = null;
          found = true;
          break;
        }
      }
      if (!found) {
        throw NetMessage.Message.getSSLNetworkException(7957);
      }
    }
    return result;
  }



}
