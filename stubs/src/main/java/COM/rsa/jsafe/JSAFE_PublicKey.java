// Stand-in for COM.rsa.jsafe.JSAFE_PublicKey (RSA JSAFE library): an RSA public key as modulus
// and exponent; its X.509 encoding comes from the JDK's RSA KeyFactory.
package COM.rsa.jsafe;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;

public class JSAFE_PublicKey {

    BigInteger modulus;
    BigInteger exponent;

    public static JSAFE_PublicKey getInstance(String algorithm, String device) throws JSAFE_UnimplementedException {
        // Any algorithm but RSA throws JSAFE_UnimplementedException in this stub, unlike the
        // library.
        if (!"RSA".equals(algorithm)) {
            throw new JSAFE_UnimplementedException(algorithm);
        }
        return new JSAFE_PublicKey();
    }

    public void setKeyData(String format, byte[][] data) throws JSAFE_InvalidKeyException {
        if (!"RSAPublicKey".equals(format) || data == null || data.length < 2) {
            throw new JSAFE_InvalidKeyException(format);
        }
        modulus = new BigInteger(1, data[0]);
        exponent = new BigInteger(1, data[1]);
    }

    public byte[][] getKeyData(String format) throws JSAFE_UnimplementedException {
        if ("RSAPublicKey".equals(format)) {
            return new byte[][] { modulus.toByteArray(), exponent.toByteArray() };
        }
        if ("RSAPublicKeyBER".equals(format)) {
            try {
                return new byte[][] { KeyFactory.getInstance("RSA")
                    .generatePublic(new RSAPublicKeySpec(modulus, exponent)).getEncoded() };
            } catch (Exception e) {
                throw new JSAFE_UnimplementedException(e.toString());
            }
        }
        throw new JSAFE_UnimplementedException(format);
    }
}
