// Stand-in for iaik.asn1.SEQUENCE (IAIK ASN.1 library).
package iaik.asn1;

import java.util.List;

public class SEQUENCE extends ASN1Object {

    private final List<ASN1Object> components;

    SEQUENCE(byte[] encoded, byte[] content, List<ASN1Object> components) {
        super(encoded, content);
        this.components = components;
    }

    public ASN1Object getComponentAt(int index) {
        return components.get(index);
    }
}
