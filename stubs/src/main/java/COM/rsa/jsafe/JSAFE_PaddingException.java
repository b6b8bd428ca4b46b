// Stand-in for COM.rsa.jsafe.JSAFE_PaddingException (RSA JSAFE library).
package COM.rsa.jsafe;

public class JSAFE_PaddingException extends Exception {

    public JSAFE_PaddingException(String message) {
        super(message);
    }
}
