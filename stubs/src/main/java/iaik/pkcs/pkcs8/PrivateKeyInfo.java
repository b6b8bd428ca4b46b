// Stand-in for iaik.pkcs.pkcs8.PrivateKeyInfo (IAIK PKCS library): a PKCS#8 PrivateKeyInfo turned
// into a JDK private key.
package iaik.pkcs.pkcs8;

import iaik.asn1.ASN1Object;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class PrivateKeyInfo {

    private static final String[] ALGORITHMS = { "RSA", "DSA", "EC" };

    public static PrivateKey getPrivateKey(ASN1Object info) throws InvalidKeyException {
        return getPrivateKey(info.getEncoded());
    }

    static PrivateKey getPrivateKey(byte[] der) throws InvalidKeyException {
        for (int i = 0; i < ALGORITHMS.length; i++) {
            try {
                return KeyFactory.getInstance(ALGORITHMS[i]).generatePrivate(new PKCS8EncodedKeySpec(der));
            } catch (Exception e) {
                // try the next key algorithm
            }
        }
        throw new InvalidKeyException("not a PKCS#8 private key of a known algorithm");
    }
}
