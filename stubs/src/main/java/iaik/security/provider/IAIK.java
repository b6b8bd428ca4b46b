// Stand-in for iaik.security.provider.IAIK (IAIK JCE provider): a provider named "IAIK" whose DES
// and triple-DES key factories and X.509 certificate factory hand their work to the JDK's.
package iaik.security.provider;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Provider;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collection;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.SecretKeyFactorySpi;

public class IAIK extends Provider {

    public IAIK() {
        // Only DES and DESede secret-key factories and an X.509 certificate factory are
        // registered, so asking this provider for any other algorithm fails, unlike the IAIK
        // provider, which also offers its own ciphers, digests and signatures.
        super("IAIK", 1.0, "Stand-in of the IAIK provider on top of the JDK providers");
        put("SecretKeyFactory.DES", DESKeyFactory.class.getName());
        put("SecretKeyFactory.DESede", TripleDESKeyFactory.class.getName());
        put("CertificateFactory.X.509", X509Factory.class.getName());
    }

    static class KeyFactory extends SecretKeyFactorySpi {
        private final SecretKeyFactory factory;

        KeyFactory(String algorithm) {
            try {
                factory = SecretKeyFactory.getInstance(algorithm, "SunJCE");
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        protected SecretKey engineGenerateSecret(KeySpec spec) throws InvalidKeySpecException {
            return factory.generateSecret(spec);
        }

        protected KeySpec engineGetKeySpec(SecretKey key, Class spec) throws InvalidKeySpecException {
            return factory.getKeySpec(key, spec);
        }

        protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
            return factory.translateKey(key);
        }
    }

    public static final class DESKeyFactory extends KeyFactory {
        public DESKeyFactory() {
            super("DES");
        }
    }

    public static final class TripleDESKeyFactory extends KeyFactory {
        public TripleDESKeyFactory() {
            super("DESede");
        }
    }

    public static final class X509Factory extends CertificateFactorySpi {
        private final CertificateFactory factory;

        public X509Factory() throws CertificateException {
            factory = CertificateFactory.getInstance("X.509");
        }

        public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
            return factory.generateCertificate(in);
        }

        public Collection engineGenerateCertificates(InputStream in) throws CertificateException {
            return factory.generateCertificates(in);
        }

        public CRL engineGenerateCRL(InputStream in) throws CRLException {
            return factory.generateCRL(in);
        }

        public Collection engineGenerateCRLs(InputStream in) throws CRLException {
            return factory.generateCRLs(in);
        }
    }
}
