// Stand-in for iaik.asn1.OCTET_STRING (IAIK ASN.1 library).
package iaik.asn1;

import java.io.IOException;

public class OCTET_STRING extends ASN1Object {

    OCTET_STRING(byte[] encoded, byte[] content) {
        super(encoded, content);
    }

    public byte[] getWholeValue() throws IOException {
        return content.clone();
    }
}
