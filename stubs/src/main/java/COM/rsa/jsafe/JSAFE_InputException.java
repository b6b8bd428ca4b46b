// Stand-in for COM.rsa.jsafe.JSAFE_InputException (RSA JSAFE library).
package COM.rsa.jsafe;

public class JSAFE_InputException extends Exception {

    public JSAFE_InputException(String message) {
        super(message);
    }
}
