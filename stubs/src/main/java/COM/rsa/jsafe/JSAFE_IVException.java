// Stand-in for COM.rsa.jsafe.JSAFE_IVException (RSA JSAFE library).
package COM.rsa.jsafe;

public class JSAFE_IVException extends Exception {

    public JSAFE_IVException(String message) {
        super(message);
    }
}
