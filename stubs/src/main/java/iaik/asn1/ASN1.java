// Stand-in for iaik.asn1.ASN1 (IAIK ASN.1 library): a small DER reader for SEQUENCE, INTEGER,
// BIT STRING and OCTET STRING; other elements are kept unparsed.
package iaik.asn1;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes one DER element, given as bytes or read off a stream, into a tree of ASN1Object values
 * for toASN1Object; SEQUENCE content is decoded element by element, and indefinite lengths are
 * rejected.
 */
public class ASN1 {

    private final ASN1Object object;

    public ASN1(byte[] der) throws CodingException {
        int[] pos = { 0 };
        object = parse(der, pos, der.length);
    }

    /** Reads exactly one DER element from the stream. */
    public ASN1(InputStream in) throws IOException, CodingException {
        DataInputStream din = new DataInputStream(in);
        // Tag, length bytes and content are gathered again so the element is parsed as in the
        // array form.
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int tag = din.read();
        if (tag < 0) {
            throw new EOFException();
        }
        head.write(tag);
        int len = din.readUnsignedByte();
        head.write(len);
        if (len > 0x80) {
            int n = len & 0x7F;
            len = 0;
            for (int i = 0; i < n; i++) {
                int b = din.readUnsignedByte();
                head.write(b);
                len = (len << 8) | b;
            }
        } else if (len == 0x80) {
            throw new CodingException("indefinite length");
        }
        byte[] content = new byte[len];
        din.readFully(content);
        head.write(content);
        byte[] der = head.toByteArray();
        object = parse(der, new int[] { 0 }, der.length);
    }

    public ASN1Object toASN1Object() {
        return object;
    }

    private static ASN1Object parse(byte[] der, int[] pos, int end) throws CodingException {
        int start = pos[0];
        if (start + 2 > end) {
            throw new CodingException("truncated DER");
        }
        int tag = der[start] & 0xFF;
        int p = start + 1;
        int len = der[p++] & 0xFF;
        if (len > 0x80) {
            int n = len & 0x7F;
            len = 0;
            for (int i = 0; i < n && p < end; i++) {
                len = (len << 8) | (der[p++] & 0xFF);
            }
        } else if (len == 0x80) {
            throw new CodingException("indefinite length");
        }
        if (len < 0 || p + len > end) {
            throw new CodingException("truncated DER");
        }
        byte[] encoded = Arrays.copyOfRange(der, start, p + len);
        byte[] content = Arrays.copyOfRange(der, p, p + len);
        pos[0] = p + len;
        switch (tag) {
            case 0x30:
                List<ASN1Object> components = new ArrayList<>();
                int[] inner = { p };
                while (inner[0] < p + len) {
                    components.add(parse(der, inner, p + len));
                }
                return new SEQUENCE(encoded, content, components);
            case 0x02:
                return new INTEGER(encoded, content);
            case 0x03:
                return new BIT_STRING(encoded, content);
            case 0x04:
                return new OCTET_STRING(encoded, content);
            default:
                return new ASN1Object(encoded, content);
        }
    }
}
