/*
 * Computes HMAC-SHA1 with one provider SHA1 digest. initWithKeyAndSpec derives the inner and outer
 * pads from the key and calls reset, which feeds the inner pad, so the update calls hash ipad
 * followed by the message. generateMac finishes that inner hash and then hashes the outer pad
 * followed by the inner result.
 */
package zenvetia.core.provider.mac;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import zenvetia.core.javax.crypto.MacSpi;
import zenvetia.core.javax.crypto.MessageDigest;
import zenvetia.core.provider.ZenveTia;

/** HMAC (RFC 2104) over this provider's SHA1. */
public final class HMACwithSHA1 extends MacSpi {

    private static final int BLOCK = 64;

    private final MessageDigest md;
    private byte[] ipad;
    private byte[] opad;

    public HMACwithSHA1() throws NoSuchAlgorithmException, NoSuchProviderException {
        md = MessageDigest.getInstance("SHA1", ZenveTia.NAME);
    }

    protected int getMacLength() {
        return 20;
    }

    protected void initWithKeyAndSpec(Key key, AlgorithmParameterSpec spec)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (spec != null)
            throw new InvalidAlgorithmParameterException("HMAC takes no parameters");
        byte[] k = key == null ? null : key.getEncoded();
        if (k == null)
            throw new InvalidKeyException("Missing key data");
        // Keys longer than the 64-byte block are hashed to 20 bytes first. copyOf then pads with
        // zeros: a 16-byte key gets 48 zero bytes, and a 100-byte key becomes its 20-byte digest
        // plus 44 zeros.
        if (k.length > BLOCK) {
            md.reset();
            k = md.digest(k);
        }
        k = Arrays.copyOf(k, BLOCK);
        ipad = new byte[BLOCK];
        opad = new byte[BLOCK];
        for (int i = 0; i < BLOCK; i++) {
            ipad[i] = (byte) (k[i] ^ 0x36);
            opad[i] = (byte) (k[i] ^ 0x5c);
        }
        reset();
    }

    protected void updateByte(byte input) {
        md.update(input);
    }

    protected void updateBytes(byte[] input, int offset, int len) {
        md.update(input, offset, len);
    }

    protected byte[] generateMac() {
        byte[] inner = md.digest();
        md.update(opad);
        return md.digest(inner);
    }

    protected void reset() {
        md.reset();
        // Before a key is set, ipad is null and the digest is only reset.
        if (ipad != null)
            md.update(ipad);
    }
}
