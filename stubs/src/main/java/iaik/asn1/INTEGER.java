// Stand-in for iaik.asn1.INTEGER (IAIK ASN.1 library): the value is a BigInteger.
package iaik.asn1;

import java.math.BigInteger;

public class INTEGER extends ASN1Object {

    INTEGER(byte[] encoded, byte[] content) {
        super(encoded, content);
    }

    public Object getValue() {
        return new BigInteger(content);
    }
}
