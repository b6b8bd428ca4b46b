/*
 * Converts a PKCS#8 private key between plain and password-encrypted encodings with IAIK, reading
 * one stream and writing the other. Every failure becomes an SLException with ERR_PKCS8.
 */
package com.brabelia.sequelink.security;

import com.brabelia.sequelink.SLException;

import iaik.asn1.ASN1;
import iaik.asn1.CodingException;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import iaik.pkcs.pkcs8.PrivateKeyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

/**
 * Uses IAIK PKCS8.
 * 
 * Performs:
 * (1) convert an PKCS8 unencrypted PrivateKey to encrypted
 * (2) convert an PKCS8 encrypted PrivateKey to unencrypted
 * 
 */

public class PKCS8 {

	private static final String NL = System.getProperty("line.separator"); //$NON-NLS-N$

	/** Disable constructor so this class cannot be instantiated. */
	private PKCS8() {
	}

	/**
	 * When decrypt is true, reads an EncryptedPrivateKeyInfo and writes the decrypted key's
	 * encoding. Otherwise, reads a plain PrivateKeyInfo and writes it encrypted under pwd. Both
	 * streams are closed after a successful write.
	 */
	public static void cryptStream(InputStream in, OutputStream os, String pwd, boolean decrypt) 
		throws SLException {
		try {
			if(decrypt) {
				EncryptedPrivateKeyInfo encryptedInfo =
					new EncryptedPrivateKeyInfo(in);

				PrivateKey pki = encryptedInfo.decrypt(pwd);
				byte[] decryptKeyBytes = pki.getEncoded();
				os.write(decryptKeyBytes);
				in.close();
				os.close();
			} else  {
				PrivateKey privatekey = inputPrivateKey(in);
				EncryptedPrivateKeyInfo secInfo = new EncryptedPrivateKeyInfo(privatekey);
				// Encrypts with the password-based SHA and three-key triple DES CBC scheme.
				secInfo.encrypt(pwd, AlgorithmID.pbeWithSHAAnd3_KeyTripleDES_CBC, null);

				byte[] encEncoded = secInfo.getEncoded();
				os.write(encEncoded);

				in.close();
				os.close();
			}
		} catch(Exception ex) {
			throw makeSLException(Message.ERR_PKCS8, ex);
		} finally {
			in = null;
			os = null;
			System.gc();
		}
	}

	/**
	 * Builds the text for msg and, when e is given, appends a line separator and e's toString. For
	 * example, code 7645 with an IOException gives the ERR_PKCS8 text on one line and the
	 * exception on the next.
	 */
	private static SLException makeSLException(int msg, Exception e) {
		String outMsg = Message.Gen.getException(msg);
		if(e != null) {
			outMsg += NL + e;
		}

		return new SLException(outMsg, msg);
	}

    private static PrivateKey inputPrivateKey(InputStream in) 
    		throws IOException, CodingException, InvalidKeyException {

        ASN1 asn1 = new ASN1(in);
        return PrivateKeyInfo.getPrivateKey(asn1.toASN1Object());
   }	
}
