package zenvetia.core.crypto.pkcs;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import zenvetia.core.javax.crypto.MessageDigest;
import zenvetia.core.javax.crypto.spec.PBEParameterSpec;

/**
 * The PKCS#12 key derivation (RFC 7292 appendix B.2) for key material (ID 1) over the given
 * digest. The password is the key's encoded bytes read as UTF-8, used as a BMPString with its
 * two-byte terminator. The result is DERIVED_LENGTH bytes: enough for a DES, SEED or DESede key
 * and the bytes 16..19 that PBECipher2 hashes into its IV.
 */
public class PKCS12KeyDeriver {

    public static final int DERIVED_LENGTH = 24;

    /** SHA-1 and the other digests of this provider take 64-byte blocks. */
    private static final int V = 64;

    private final MessageDigest md;

    public PKCS12KeyDeriver(MessageDigest md) {
        this.md = md;
    }

    public byte[] deriveKey(Key key, AlgorithmParameterSpec spec)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (key == null || key.getEncoded() == null)
            throw new InvalidKeyException("No password");
        if (!(spec instanceof PBEParameterSpec))
            throw new InvalidAlgorithmParameterException("PBEParameterSpec expected");
        PBEParameterSpec pbe = (PBEParameterSpec) spec;
        String password = new String(key.getEncoded(), StandardCharsets.UTF_8);
        byte[] p = (password + "\0").getBytes(StandardCharsets.UTF_16BE);
        byte[] s = pbe.getSalt();

        byte[] d = new byte[V];
        Arrays.fill(d, (byte) 1);
        byte[] i = new byte[fill(s.length) + fill(p.length)];
        for (int k = 0; k < fill(s.length); k++)
            i[k] = s[k % s.length];
        for (int k = 0; k < fill(p.length); k++)
            i[fill(s.length) + k] = p[k % p.length];

        byte[] out = new byte[DERIVED_LENGTH];
        for (int done = 0; done < out.length;) {
            md.reset();
            md.update(d);
            byte[] a = md.digest(i);
            for (int r = 1; r < pbe.getIterationCount(); r++)
                a = md.digest(a);
            System.arraycopy(a, 0, out, done, Math.min(a.length, out.length - done));
            done += a.length;
            // I_j = (I_j + B + 1) mod 2^(8v), B being A repeated to v bytes
            for (int j = 0; j < i.length; j += V) {
                int carry = 1;
                for (int k = V - 1; k >= 0; k--) {
                    carry += (i[j + k] & 0xff) + (a[k % a.length] & 0xff);
                    i[j + k] = (byte) carry;
                    carry >>>= 8;
                }
            }
        }
        return out;
    }

    /** The length a salt or password is repeated to: a whole number of blocks. */
    private static int fill(int length) {
        return (length + V - 1) / V * V;
    }
}
