// Stand-in for COM.rsa.jsafe.JSAFE_UnimplementedException (RSA JSAFE library).
package COM.rsa.jsafe;

public class JSAFE_UnimplementedException extends Exception {

    public JSAFE_UnimplementedException(String message) {
        super(message);
    }
}
