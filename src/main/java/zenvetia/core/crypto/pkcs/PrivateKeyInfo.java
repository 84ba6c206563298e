/*
 * Decodes a PKCS#8 key from DER, checks its shape and exposes the algorithm and the inner key
 * octets; any layout it does not accept raises Asn1Exception.
 */
package zenvetia.core.crypto.pkcs;

import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Integer;
import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.x509.AlgorithmId;

/**
 * PKCS#8 PrivateKeyInfo ::= SEQUENCE { version INTEGER, privateKeyAlgorithm AlgorithmIdentifier,
 * privateKey OCTET STRING, attributes [0] OPTIONAL }.
 */
public class PrivateKeyInfo {

    private final AlgorithmId algorithm;
    private final byte[] encodedKey;

    public PrivateKeyInfo(byte[] der) throws Asn1Exception {
        Asn1 info = Asn1.decode(der);
        Vector c = info instanceof Sequence ? ((Sequence) info).getComponents() : null;
        // Only the types of version and privateKey are checked, and any components after index 2,
        // such as attributes, are ignored.
        if (c == null || c.size() < 3 || !(c.get(0) instanceof Integer) || !(c.get(2) instanceof OctetString))
            throw new Asn1Exception("Not a PKCS#8 PrivateKeyInfo");
        // The AlgorithmIdentifier is re-encoded and decoded again by AlgorithmId, which needs an
        // Oid as its first component.
        algorithm = new AlgorithmId(((Asn1) c.get(1)).encode());
        // getOctets returns a copy of the decoded octets.
        encodedKey = ((OctetString) c.get(2)).getOctets();
    }

    public AlgorithmId getAlgorithm() {
        return algorithm;
    }

    /** The privateKey octets: for RSA, the PKCS#1 RSAPrivateKey. */
    public byte[] getEncodedKey() {
        return encodedKey;
    }
}
