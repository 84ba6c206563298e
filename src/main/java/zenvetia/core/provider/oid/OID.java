package zenvetia.core.provider.oid;

import java.util.HashMap;
import java.util.Map;

/**
 * Algorithm names of this provider and their object identifiers: signature, digest, cipher and key
 * algorithms.
 */
public class OID {

    private static final String[][] TABLE = {
        { "SHA1withRSA", "1.2.840.113549.1.1.5" },
        { "SHA256withRSA", "1.2.840.113549.1.1.11" },
        { "MD5withRSA", "1.2.840.113549.1.1.4" },
        { "RSA", "1.2.840.113549.1.1.1" },
        { "MD5", "1.2.840.113549.2.5" },
        { "SHA1", "1.3.14.3.2.26" },
        { "SHA224", "2.16.840.1.101.3.4.2.4" },
        { "SHA256", "2.16.840.1.101.3.4.2.1" },
        { "SEED", "1.2.410.200004.1.4" },
        { "ARIA", "1.2.410.200046.1.1.2" },
        { "DES", "1.3.14.3.2.7" },
        { "DESede", "1.2.840.113549.3.7" },
        { "PBEWithSHA1AndSEED", "1.2.410.200004.1.15" },
    };

    private static final Map<String, String> NAMES = new HashMap<>();
    private static final Map<String, String> OIDS = new HashMap<>();

    static {
        for (String[] row : TABLE) {
            NAMES.put(row[1], row[0]);
            OIDS.put(row[0].toUpperCase(), row[1]);
        }
    }

    /** The name of the algorithm, or the identifier itself when it is unknown. */
    public static String getAlgName(String oid) {
        String name = NAMES.get(oid);
        return name != null ? name : oid;
    }

    /** The identifier of the named algorithm (any case), or null when it is unknown. */
    public static String getAlgOid(String name) {
        return name == null ? null : OIDS.get(name.toUpperCase());
    }
}
