// Stand-in for COM.rsa.jsafe.JSAFE_SecretKey (RSA JSAFE library): an RC4 key for the JDK's ARCFOUR.
package COM.rsa.jsafe;

import javax.crypto.spec.SecretKeySpec;

public class JSAFE_SecretKey {

    SecretKeySpec key;

    public static JSAFE_SecretKey getInstance(String algorithm, String device) throws JSAFE_UnimplementedException {
        // Only RC4 keys are accepted here, unlike the library's other symmetric algorithms.
        if (!"RC4".equals(algorithm)) {
            throw new JSAFE_UnimplementedException(algorithm);
        }
        return new JSAFE_SecretKey();
    }

    public void setKeyData(byte[][] data) throws JSAFE_InvalidKeyException {
        if (data == null || data.length == 0 || data[0] == null || data[0].length == 0) {
            throw new JSAFE_InvalidKeyException("empty RC4 key");
        }
        key = new SecretKeySpec(data[0], "ARCFOUR");
    }
}
