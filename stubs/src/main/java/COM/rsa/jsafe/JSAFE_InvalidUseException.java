// Stand-in for COM.rsa.jsafe.JSAFE_InvalidUseException (RSA JSAFE library).
package COM.rsa.jsafe;

public class JSAFE_InvalidUseException extends Exception {

    public JSAFE_InvalidUseException(String message) {
        super(message);
    }
}
