package com.brabelia.sequelink.cert;

import com.brabelia.sequelink.net.NetMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Principal;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/** AcceptNoneCertificateChecker
 *  A class that throws a <CODE>java.lang.SecurityException</CODE> every 
 *  time is called.
 */
public class AcceptNoneCertificateChecker implements CertificateCheckerInterface {

    public void checkCertificate(byte[][] certs) throws SecurityException {
        String subject = null;
        /* If a cert chain was provided, try to get the subject dn.  */
        if (certs == null) {
            subject = NetMessage.Message.getMessage("ssl.nocert");
        } else {
            try {
                /* Create an X509Certificate object */
                byte[] rawcert = certs[0];
                InputStream bis = new ByteArrayInputStream(rawcert);
                // This needs the IAIK provider installed. Without it the lookup fails, and the
                // exception text is reported instead of a subject.
                CertificateFactory cf = CertificateFactory.getInstance("X.509", "IAIK");
                X509Certificate cert = (X509Certificate) cf.generateCertificate(bis);
                bis.close();

                Principal principal = cert.getSubjectDN();
                subject = principal.getName();
            } catch (Exception e) {
                subject = e.toString();
            }
        }
        // Every path ends here, so no chain is ever accepted.
        throw new SecurityException(
            NetMessage.Message.getMessage("ssl.certrejected", subject));
    }
}
