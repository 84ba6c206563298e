/*
 * Tests the ARIA, SEED, DES and DESede block ciphers in CBC with PKCS5 padding through the
 * ZenveTia Cipher, SecretKeyFactory and KeyGenerator. roundTrip checks that piecewise update calls
 * agree with a one-shot doFinal, checks the padded length and decrypts the result. knownAnswer
 * compares the first block against published vectors. The last test covers refused keys, corrupted
 * padding, bad lengths, short output buffers and a cipher used before init.
 */
package zenvetia.core.provider;

import static org.junit.jupiter.api.Assertions.*;

import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zenvetia.core.javax.crypto.BadPaddingException;
import zenvetia.core.javax.crypto.Cipher;
import zenvetia.core.javax.crypto.IllegalBlockSizeException;
import zenvetia.core.javax.crypto.KeyGenerator;
import zenvetia.core.javax.crypto.SecretKey;
import zenvetia.core.javax.crypto.SecretKeyFactory;
import zenvetia.core.javax.crypto.ShortBufferException;
import zenvetia.core.javax.crypto.spec.ARIAKeySpec;
import zenvetia.core.javax.crypto.spec.DESKeySpec;
import zenvetia.core.javax.crypto.spec.IvParameterSpec;
import zenvetia.core.javax.crypto.spec.SEEDKeySpec;
import zenvetia.core.javax.crypto.spec.SecretKeySpec;

/** ARIA, SEED, DES and DESede through the ZenveTia Cipher, SecretKeyFactory and KeyGenerator. */
class CipherTest {

    /**
     * Every getInstance passes this provider name, and register adds the provider before any test
     * runs.
     */
    static final String P = ZenveTia.NAME;
    static final HexFormat HEX = HexFormat.of();
    /**
     * Long enough to span several 8- and 16-byte blocks.
     */
    static final byte[] TEXT = "암호화 시험 문장 - spans several blocks of any cipher".getBytes();

    @BeforeAll
    static void register() {
        ZenveTia.addProvider();
    }

    static SecretKey factoryKey(String alg, java.security.spec.KeySpec spec) throws Exception {
        return SecretKeyFactory.getInstance(alg, P).generateSecret(spec);
    }

    /** Encrypts in pieces through update, decrypts in one doFinal, and returns the ciphertext. */
    static byte[] roundTrip(String alg, java.security.Key key, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance(alg + "/CBC/PKCS5", P);
        c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        // Chunks of 5 and 20 bytes cross block boundaries, so update must carry partial blocks
        // over to the next call.
        byte[] a = c.update(TEXT, 0, 5);
        byte[] b = c.update(TEXT, 5, 20);
        byte[] last = c.doFinal(TEXT, 25, TEXT.length - 25);
        byte[] enc = concat(concat(a, b), last);
        int bs = c.getBlockSize();
        // PKCS5 always adds 1 to bs bytes. For example, 60 bytes with bs 16 pad to (3+1)*16 = 64,
        // and exactly 64 bytes pad to 80.
        assertEquals((TEXT.length / bs + 1) * bs, enc.length);
        // A second doFinal must repeat the output, so doFinal must restart from the IV rather than
        // continue the chain.
        assertArrayEquals(enc, c.doFinal(TEXT), "doFinal starts over from the IV");

        c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        assertArrayEquals(TEXT, c.doFinal(enc));
        return enc;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** With a zero IV the first CBC block is the plain block transform: the published vector. */
    static void knownAnswer(String alg, java.security.Key key, String plain, String cipher) throws Exception {
        Cipher c = Cipher.getInstance(alg + "/CBC/PKCS5", P);
        c.init(Cipher.ENCRYPT_MODE, key);
        byte[] p = HEX.parseHex(plain);
        // Cutting the output to the plaintext's length drops the padding block, leaving only the
        // block compared with the vector.
        assertEquals(cipher, HEX.formatHex(Arrays.copyOf(c.doFinal(p), p.length)), alg);
    }

    @Test
    void ariaSeedDesAndDesedeRoundTripAndKnownAnswers() throws Exception {
        KeyGenerator ariaGen = KeyGenerator.getInstance("ARIA", P);
        // 256 bits gives the 32-byte key checked next.
        ariaGen.init(256);
        SecretKey aria = ariaGen.generateKey();
        assertEquals(32, aria.getEncoded().length);
        roundTrip("ARIA", aria, new byte[16]);
        KeyGenerator seedGen = KeyGenerator.getInstance("SEED", P);
        seedGen.init(128);
        roundTrip("SEED", seedGen.generateKey(), HEX.parseHex("0f0e0d0c0b0a09080706050403020100"));
        roundTrip("DES", factoryKey("DES", new DESKeySpec(HEX.parseHex("133457799bbcdff1"))), new byte[8]);
        // Three different 8-byte parts, so DESede does not reduce to single DES.
        roundTrip("DESede", new SecretKeySpec(HEX.parseHex("0123456789abcdef23456789abcdef01456789abcdef0123"), "DESede"), new byte[8]);

        knownAnswer("ARIA", factoryKey("ARIA", new ARIAKeySpec(HEX.parseHex("009e604a6e419cd6a010ed980eea3d8a"))),
                "00112233445566778899aabbccddeeff", "d718fbd6ab644c739da95f3be6451778");
        knownAnswer("SEED", factoryKey("SEED", new SecretKeySpec(new byte[16], "SEED")),
                "009e604a6e419cd6a010ed980eea3d8a", "5ebac6e0054e166819aff1cc6d346cdb");
        knownAnswer("DES", factoryKey("DES", new SecretKeySpec(HEX.parseHex("133457799bbcdff1"), "DES")),
                "0123456789abcdef", "85e813540f0ab405");
        knownAnswer("DESede", new SecretKeySpec(HEX.parseHex("0123456789abcdef23456789abcdef01456789abcdef0123"), "DESede"),
                "5468652071756663", "a826fd8ce53b855f");
    }

    @Test
    void keyOnlyInitDecryptsWithTheSameKeyAndFactoriesGiveKeysBack() throws Exception {
        SecretKey seed = factoryKey("SEED", new SEEDKeySpec(HEX.parseHex("00112233445566778899aabbccddeeff0011")));
        Cipher c = Cipher.getInstance("SEED/CBC/PKCS5", P);
        // Key-only init in both modes round-trips, so encryption and decryption choose the same
        // IV.
        c.init(Cipher.ENCRYPT_MODE, seed);
        byte[] enc = c.doFinal(TEXT);
        c.init(Cipher.DECRYPT_MODE, seed);
        assertArrayEquals(TEXT, c.doFinal(enc));

        SecretKeyFactory f = SecretKeyFactory.getInstance("SEED", P);
        // The factory gives back the key bytes through both getKeySpec and translateKey.
        assertArrayEquals(seed.getEncoded(),
                ((SEEDKeySpec) f.getKeySpec(seed, SEEDKeySpec.class)).getKey());
        assertArrayEquals(seed.getEncoded(), f.translateKey(new SecretKeySpec(seed.getEncoded(), "SEED")).getEncoded());
    }

    @Test
    void corruptedLastBlockAndBadLengthsAreRefused() throws Exception {
        SecretKey key = factoryKey("ARIA", new ARIAKeySpec(HEX.parseHex("009e604a6e419cd6a010ed980eea3d8a")));
        Cipher c = Cipher.getInstance("ARIA/CBC/PKCS5", P);
        c.init(Cipher.ENCRYPT_MODE, key);
        byte[] enc = c.doFinal(TEXT);
        // Flipping a bit in the last ciphertext block scrambles the last plaintext block, so the
        // padding check fails.
        enc[enc.length - 1] ^= 1;
        c.init(Cipher.DECRYPT_MODE, key);
        assertThrows(BadPaddingException.class, () -> c.doFinal(enc));
        // The same cipher, after the padding failure, refuses input that is one byte short of a
        // whole number of blocks.
        assertThrows(IllegalBlockSizeException.class, () -> c.doFinal(enc, 0, enc.length - 1));
        // One 16-byte block cannot be written into an 8-byte output buffer.
        assertThrows(ShortBufferException.class, () -> c.doFinal(enc, 0, 16, new byte[8], 0));

        // 20 bytes is not a valid ARIA key length; SEED and DESede below refuse 15 and 16 bytes.
        assertThrows(InvalidKeyException.class, () -> new ARIAKeySpec(new byte[20]));
        Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5", P);
        assertThrows(InvalidKeyException.class, () -> seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[15], "SEED")));
        assertThrows(InvalidKeyException.class, () -> Cipher.getInstance("DESede/CBC/PKCS5", P)
                .init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "DESede")));
        // doFinal on a cipher that was never initialised throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> Cipher.getInstance("DES/CBC/PKCS5", P).doFinal(TEXT));
    }
}
