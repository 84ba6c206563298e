/*
 * Holds a PKCS#1 RSAPrivateKey. The constructor decodes it, keeps its first nine INTEGERs in v by
 * position and keeps a copy of the input bytes. Each getter returns one slot of v, and getEncoded
 * wraps the kept bytes in a PKCS#8 PrivateKeyInfo.
 */
package zenvetia.core.provider.rsa;

import java.math.BigInteger;
import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Integer;
import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.x509.AlgorithmId;
import zenvetia.core.provider.oid.OID;

/**
 * An RSA private key with its CRT values, read from a PKCS#1 RSAPrivateKey; encoded as PKCS#8.
 */
public class RSAPrivateCrtKey implements java.security.interfaces.RSAPrivateCrtKey {

    private static final long serialVersionUID = 1L;

    private final byte[] pkcs1;
    /**
     * Slots follow the PKCS#1 order: 0 version, 1 n, 2 e, 3 d, 4 p, 5 q, 6 dP, 7 dQ, 8 qInv.
     */
    private final BigInteger[] v = new BigInteger[9];

    /** From RSAPrivateKey ::= SEQUENCE { version, n, e, d, p, q, dP, dQ, qInv, ... }. */
    public RSAPrivateCrtKey(byte[] pkcs1) throws Asn1Exception {
        Asn1 key = Asn1.decode(pkcs1);
        Vector c = key instanceof Sequence ? ((Sequence) key).getComponents() : null;
        // Components after the ninth, such as otherPrimeInfos, are accepted and ignored.
        if (c == null || c.size() < 9)
            throw new Asn1Exception("Not a PKCS#1 RSAPrivateKey");
        for (int i = 0; i < 9; i++) {
            if (!(c.get(i) instanceof Integer))
                throw new Asn1Exception("Not a PKCS#1 RSAPrivateKey");
            v[i] = ((Integer) c.get(i)).getBigInteger();
        }
        // The bytes are copied only after all nine values parse, and getEncoded reuses them
        // unchanged.
        this.pkcs1 = pkcs1.clone();
    }

    public BigInteger getModulus() {
        return v[1];
    }

    public BigInteger getPublicExponent() {
        return v[2];
    }

    public BigInteger getPrivateExponent() {
        return v[3];
    }

    public BigInteger getPrimeP() {
        return v[4];
    }

    public BigInteger getPrimeQ() {
        return v[5];
    }

    public BigInteger getPrimeExponentP() {
        return v[6];
    }

    public BigInteger getPrimeExponentQ() {
        return v[7];
    }

    public BigInteger getCrtCoefficient() {
        return v[8];
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        // PrivateKeyInfo ::= SEQUENCE { version 0, the RSA AlgorithmIdentifier, the PKCS#1 bytes
        // as an OCTET STRING }, rebuilt on each call.
        Sequence info = new Sequence();
        info.add(new Integer(0));
        info.add(new AlgorithmId(OID.getAlgOid("RSA"), null));
        info.add(new OctetString(pkcs1));
        return info.encode();
    }
}
