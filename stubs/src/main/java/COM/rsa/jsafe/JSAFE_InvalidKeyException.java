// Stand-in for COM.rsa.jsafe.JSAFE_InvalidKeyException (RSA JSAFE library).
package COM.rsa.jsafe;

public class JSAFE_InvalidKeyException extends Exception {

    public JSAFE_InvalidKeyException(String message) {
        super(message);
    }
}
