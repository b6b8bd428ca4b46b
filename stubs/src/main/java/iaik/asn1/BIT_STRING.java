// Stand-in for iaik.asn1.BIT_STRING (IAIK ASN.1 library): the value is the bytes after the
// unused-bits octet.
package iaik.asn1;

import java.util.Arrays;

public class BIT_STRING extends ASN1Object {

    BIT_STRING(byte[] encoded, byte[] content) {
        super(encoded, content);
    }

    public Object getValue() {
        return Arrays.copyOfRange(content, 1, content.length);
    }
}
