// Stand-in for COM.rsa.jsafe.JSAFE_PrivateKey (RSA JSAFE library): an RSA private key as modulus
// and private exponent; its PKCS#8 encoding comes from the JDK's RSA KeyFactory.
package COM.rsa.jsafe;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Arrays;

public class JSAFE_PrivateKey {

    BigInteger modulus;
    BigInteger exponent;

    public static JSAFE_PrivateKey getInstance(String algorithm, String device) throws JSAFE_UnimplementedException {
        // Any algorithm but RSA throws JSAFE_UnimplementedException in this stub, while the
        // library also offers other private key types.
        if (!"RSA".equals(algorithm)) {
            throw new JSAFE_UnimplementedException(algorithm);
        }
        return new JSAFE_PrivateKey();
    }

    /** Reads a PKCS#8 encoded RSA key starting at offset. */
    public static JSAFE_PrivateKey getInstance(byte[] ber, int offset, String device) throws JSAFE_UnimplementedException {
        try {
            RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Arrays.copyOfRange(ber, offset, ber.length)));
            JSAFE_PrivateKey result = new JSAFE_PrivateKey();
            result.modulus = key.getModulus();
            result.exponent = key.getPrivateExponent();
            return result;
        } catch (Exception e) {
            throw new JSAFE_UnimplementedException(e.toString());
        }
    }

    public void setKeyData(String format, byte[][] data) throws JSAFE_InvalidKeyException {
        if (!"RSAPrivateKey".equals(format) || data == null || data.length < 2) {
            throw new JSAFE_InvalidKeyException(format);
        }
        modulus = new BigInteger(1, data[0]);
        exponent = new BigInteger(1, data[1]);
    }

    public byte[][] getKeyData(String format) throws JSAFE_UnimplementedException {
        if ("RSAPrivateKey".equals(format)) {
            return new byte[][] { modulus.toByteArray(), exponent.toByteArray() };
        }
        if ("RSAPrivateKeyBER".equals(format)) {
            try {
                return new byte[][] { KeyFactory.getInstance("RSA")
                    .generatePrivate(new RSAPrivateKeySpec(modulus, exponent)).getEncoded() };
            } catch (Exception e) {
                throw new JSAFE_UnimplementedException(e.toString());
            }
        }
        throw new JSAFE_UnimplementedException(format);
    }
}
