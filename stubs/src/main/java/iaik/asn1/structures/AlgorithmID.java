// Stand-in for iaik.asn1.structures.AlgorithmID (IAIK ASN.1 library): an algorithm by its JCE name.
package iaik.asn1.structures;

public class AlgorithmID {

    public static final AlgorithmID pbeWithSHAAnd3_KeyTripleDES_CBC = new AlgorithmID("PBEWithSHA1AndDESede");

    private final String jceName;

    private AlgorithmID(String jceName) {
        this.jceName = jceName;
    }

    public String getJceName() {
        return jceName;
    }
}
