// Stand-in for iaik.asn1.ASN1Object (IAIK ASN.1 library): one DER element; types the stand-in does
// not know are kept as this base with their content bytes as value.
package iaik.asn1;

public class ASN1Object {

    /** The whole DER encoding of the element. */
    final byte[] encoded;
    /** The content octets. */
    final byte[] content;

    ASN1Object(byte[] encoded, byte[] content) {
        this.encoded = encoded;
        this.content = content;
    }

    public Object getValue() {
        return content;
    }

    /** The whole DER encoding (used by the PKCS#8 stand-in). */
    public byte[] getEncoded() {
        return encoded.clone();
    }
}
