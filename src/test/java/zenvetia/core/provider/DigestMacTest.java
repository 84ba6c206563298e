/*
 * Tests the ZenveTia MD5, SHA1, SHA224 and SHA256 digests against standard vectors and against the
 * JDK's digests for the same input. It also checks digests written into a caller's array and
 * inputs whose length in bits exceeds a signed int. HMAC with SHA1 is checked against known
 * answers, including refusals before init and with too small an output buffer.
 */
package zenvetia.core.provider;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zenvetia.core.javax.crypto.Mac;
import zenvetia.core.javax.crypto.MessageDigest;
import zenvetia.core.javax.crypto.ShortBufferException;
import zenvetia.core.javax.crypto.spec.SecretKeySpec;
import zenvetia.core.provider.md.SHA224;
import zenvetia.core.provider.md.SHA256;

class DigestMacTest {

    static final HexFormat HEX = HexFormat.of();

    @BeforeAll
    static void register() {
        ZenveTia.addProvider();
    }

    static void check(String alg, String jdkAlg, String abc, String twoBlocks) throws Exception {
        MessageDigest md = MessageDigest.getInstance(alg, ZenveTia.NAME);
        assertEquals(abc, HEX.formatHex(md.digest("abc".getBytes())), alg);
        md.update("garbage".getBytes());
        // reset discards "garbage", so the next digest covers only the 56-byte message.
        md.reset();
        assertEquals(twoBlocks, HEX.formatHex(md.digest(
                "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".getBytes())), alg);

        byte[] long_ = new byte[1000];
        for (int i = 0; i < long_.length; i++) long_[i] = (byte) i;
        // The 1000 bytes arrive as 1 + 63 (completing the first 64-byte block) + 200 + 736 through
        // three update forms, and the JDK digest of the whole array must match.
        md.update(long_[0]);
        md.update(long_, 1, 63);
        md.update(long_, 64, 200);
        md.update(Arrays.copyOfRange(long_, 264, 1000));
        assertArrayEquals(java.security.MessageDigest.getInstance(jdkAlg).digest(long_), md.digest(), alg);
    }

    @Test
    void digestsMatchTheStandardVectors() throws Exception {
        check("MD5", "MD5", "900150983cd24fb0d6963f7d28e17f72", "8215ef0796a20bcaaae116d3876c664a");
        check("SHA1", "SHA-1", "a9993e364706816aba3e25717850c26c9cd0d89d", "84983e441c3bd26ebaae4aa1f95129e5e54670f1");
        check("SHA224", "SHA-224", "23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7",
                "75388b16512776cc5dba5da1fd890150b0c6455cb4f58b1952522525");
        check("SHA256", "SHA-256", "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                "248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1");
    }

    @Test
    void digestsIntoTheCallersArrayAndOverLongInputs() throws Exception {
        byte[] out = new byte[40];
        // The 32-byte digest of empty input lands in out[4..36].
        new SHA256().digest(true, out, 4);
        assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256").digest(), Arrays.copyOfRange(out, 4, 36));
        SHA224 sha224 = new SHA224();
        // The 28 bytes land in out[8..36], overwriting part of the SHA-256 output, which was
        // already checked.
        sha224.digest(true, out, 8);
        assertArrayEquals(java.security.MessageDigest.getInstance("SHA-224").digest(), Arrays.copyOfRange(out, 8, 36));
        // digestSize is given in bits, not bytes.
        assertEquals(224, sha224.digestSize());

        // 256 MiB and more: a length in bits past 2^31
        byte[] mib = new byte[1 << 20];
        for (String[] alg : new String[][] { { "MD5", "MD5" }, { "SHA1", "SHA-1" } }) {
            MessageDigest md = MessageDigest.getInstance(alg[0], ZenveTia.NAME);
            java.security.MessageDigest jdk = java.security.MessageDigest.getInstance(alg[1]);
            // 256 × 1,048,576 bytes is 268,435,456 bytes, or 2,147,483,648 bits, one more than
            // Integer.MAX_VALUE.
            for (int i = 0; i < 256; i++) {
                md.update(mib);
                jdk.update(mib);
            }
            assertArrayEquals(jdk.digest(), md.digest(), alg[0]);
        }
    }

    @Test
    void hmacSha1MatchesRfc2202() throws Exception {
        Mac mac = Mac.getInstance("HMACwithSHA1", ZenveTia.NAME);
        // Until init, both update and doFinal throw.
        assertThrows(IllegalStateException.class, () -> mac.update(new byte[1]));
        assertThrows(IllegalStateException.class, () -> mac.doFinal());

        byte[] k1 = new byte[20];
        Arrays.fill(k1, (byte) 0x0b);
        mac.init(new SecretKeySpec(k1, "HMAC"));
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", HEX.formatHex(mac.doFinal("Hi There".getBytes())));

        mac.init(new SecretKeySpec("Jefe".getBytes(), "HMAC"));
        // The message arrives in two updates, so the MAC must buffer across calls.
        mac.update("what do ya want ".getBytes());
        mac.update("for nothing?".getBytes());
        byte[] out = new byte[24];
        // The 20-byte tag is written to out[4..24].
        mac.doFinal(out, 4);
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", HEX.formatHex(out, 4, 24));

        byte[] k6 = new byte[80];
        Arrays.fill(k6, (byte) 0xaa);
        // An 80-byte key is longer than the 64-byte block, so it is hashed first.
        mac.init(new SecretKeySpec(k6, "HMAC"));
        assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112",
                HEX.formatHex(mac.doFinal("Test Using Larger Than Block-Size Key - Hash Key First".getBytes())));
        // Only 16 bytes remain after offset 16, fewer than the 20-byte tag.
        assertThrows(ShortBufferException.class, () -> mac.doFinal(new byte[32], 16));
    }
}
