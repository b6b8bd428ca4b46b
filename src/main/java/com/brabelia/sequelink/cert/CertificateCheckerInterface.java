package com.brabelia.sequelink.cert;

/** CertificateCheckerInterface
 *  This is an interface for use by a SequeLink class that wishes to
 *  do custom checking of certificate chains.
 *  <P>
 *  This interface has one method:
 *  <UL>
 *  <LI>public abstract void checkCertificate(byte[][] certs)
 *      throws java.lang.SecurityException;
 */
public interface CertificateCheckerInterface {

    /**
     * Checks the certificate for validity and throws or returns void,
     *     based on whether the certificate passed the check.
     *
     * @param certs the certificate chain
     * @exception SecurityException Throws a <code>java.lang.SecurityException</code>
     *     if the cert is invalid.
     */
    void checkCertificate(byte[][] certs) throws SecurityException;
}
