// Stand-in for iaik.asn1.CodingException (IAIK ASN.1 library): malformed DER.
package iaik.asn1;

public class CodingException extends Exception {

    public CodingException(String message) {
        super(message);
    }
}
