/*
 * Signs and verifies with RSA. init checks the key and creates a new digest named by the subclass,
 * and engineUpdate feeds that digest. engineSign or engineVerify then builds the DigestInfo from
 * the finished digest and runs the JDK RSA cipher on it. Signing encrypts the DigestInfo, while
 * verifying decrypts the signature and compares the result with it.
 */
package zenvetia.core.provider.rsa;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAKey;
import java.util.Arrays;

import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.x509.AlgorithmId;
import zenvetia.core.javax.crypto.MessageDigest;
import zenvetia.core.javax.crypto.SignatureSpi;
import zenvetia.core.provider.ZenveTia;
import zenvetia.core.provider.oid.OID;

/**
 * RSA signatures with PKCS#1 v1.5 encoding: this provider's digest of the message in a
 * DigestInfo, under the RSA operation of the JDK's "RSA/ECB/PKCS1Padding" (block type 1 with a
 * private key).
 */
public abstract class RSASignature extends SignatureSpi {

    private final String digestName;
    private MessageDigest md;
    private Key key;

    protected RSASignature(String digestName) {
        this.digestName = digestName;
    }

    /**
     * Each subclass only fixes the digest name, which digestInfo also looks up in the OID table
     * for its identifier.
     */
    public static final class SHA1 extends RSASignature {
        public SHA1() {
            super("SHA1");
        }
    }

    public static final class SHA256 extends RSASignature {
        public SHA256() {
            super("SHA256");
        }
    }

    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        init(privateKey);
    }

    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        init(publicKey);
    }

    private void init(Key rsaKey) throws InvalidKeyException {
        if (!(rsaKey instanceof RSAKey))
            throw new InvalidKeyException("Not an RSA key");
        try {
            // A fresh digest on every init drops any data left from an earlier, unfinished
            // operation.
            md = MessageDigest.getInstance(digestName, ZenveTia.NAME);
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e.getMessage());
        }
        key = rsaKey;
    }

    protected void engineUpdate(byte[] input, int offset, int len) {
        md.update(input, offset, len);
    }

    private byte[] digestInfo() {
        // DigestInfo ::= SEQUENCE { digestAlgorithm, digest OCTET STRING }. Calling it finishes
        // the message digest.
        Sequence info = new Sequence();
        info.add(new AlgorithmId(OID.getAlgOid(digestName), null));
        info.add(new OctetString(md.digest()));
        return info.encode();
    }

    protected byte[] engineSign() throws SignatureException {
        try {
            javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
            return rsa.doFinal(digestInfo());
        } catch (GeneralSecurityException e) {
            throw new SignatureException(e.getMessage());
        }
    }

    protected boolean engineVerify(byte[] signature) throws SignatureException {
        // The expected DigestInfo is built before the RSA call, so the message digest is finished
        // even when the signature fails to decrypt.
        byte[] expected = digestInfo();
        try {
            javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(javax.crypto.Cipher.DECRYPT_MODE, key);
            // The whole DigestInfo is compared byte for byte, so the signer's encoding of the
            // algorithm identifier must match this one exactly.
            return Arrays.equals(expected, rsa.doFinal(signature));
        } catch (GeneralSecurityException e) {
            // Any failure, such as a bad padding block or a wrong length, gives false rather than
            // an exception.
            return false;
        }
    }
}
