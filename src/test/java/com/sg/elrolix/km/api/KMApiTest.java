/*
 * Writes a signing certificate, a KM certificate and their password-encrypted private keys into a
 * temporary folder. Beside them it writes an SG_KM.properties that names them under one alias, and
 * init loads that folder once for the class. The tests then use the state this sets up:
 * KMKeyFactory for certificates and keys, KMSecretKeyFactory with KMCipher and KMHMac for
 * symmetric work, and KMRSACipher for key transport. Initialisation is global, so every test sees
 * the agency alias, and a second init from another folder is shown not to replace it.
 */
package com.sg.elrolix.km.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fixture.Pki;
import zenvetia.core.javax.crypto.Mac;
import zenvetia.core.javax.crypto.spec.SecretKeySpec;

/** The KM API over settings, certificates and key files written to a folder. */
class KMApiTest {

    /**
     * Two separate folders, so the second settings call cannot overwrite the files the first init
     * read.
     */
    @TempDir static Path home;
    @TempDir static Path other;

    /**
     * The SIGN_CERT key is named by a path relative to the folder and the KM_CERT key by an
     * absolute path, so both path forms are read. The getters that take no alias return this
     * alias's entries in the tests below.
     */
    static void settings(Path dir, String alias) throws Exception {
        Pki.write(dir, "sign.der", Pki.sign.getEncoded());
        Pki.write(dir, "sign.key", Pki.encryptedKey(Pki.pkcs8(Pki.signKeys, Pki.random), "sign-pw1"));
        Pki.write(dir, "km.der", Pki.km.getEncoded());
        Pki.write(dir, "km.key", Pki.encryptedKey(Pki.pkcs8(Pki.kmKeys, null), "km-pw1"));
        String p = "km.alias." + alias + ".";
        Files.writeString(dir.resolve("SG_KM.properties"), "km.masterkey.file=master.key\nkm.default.alias=" + alias + "\n"
                + p + "SIGN_CERT.cert=sign.der\n" + p + "SIGN_CERT.key=sign.key\n" + p + "SIGN_CERT.password=sign-pw1\n"
                + p + "KM_CERT.cert=km.der\n" + p + "KM_CERT.key=" + dir.resolve("km.key") + "\n" + p + "KM_CERT.password=km-pw1\n");
    }

    @BeforeAll
    static void init() throws Exception {
        settings(home, "agency");
        KMInit.init(home.toString());
    }

    /**
     * Joins two arrays in order; it glues the update output onto the doFinal output of a split
     * encryption.
     */
    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Test
    void mainPrintsCiphertextAndPlaintextAndInitKeepsTheFirstSettings() throws Exception {
        // System.out is swapped only around main and restored in finally, so a failure inside main
        // cannot leave later output going into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            KMInit.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = buf.toString().split("\\R");
        // The first printed line must Base64-decode to 16 bytes, which is the six-byte text 123456
        // padded to one 16-byte block; the second line is the decrypted text.
        assertEquals(16, java.util.Base64.getDecoder().decode(lines[0]).length);
        assertEquals("123456", lines[1]);

        // A second init with alias someone must be ignored: the default lookup still finds a
        // signing certificate, someone stays unknown, and the master key file sits in the first
        // folder.
        settings(other, "someone");
        KMInit.init(other.toString());
        assertNotNull(KMKeyFactory.getInstance().getCertificate(KMKeyFactory.SIGN_CERT));
        assertNull(KMKeyFactory.getInstance().getCertificate("someone", KMKeyFactory.SIGN_CERT));
        assertTrue(Files.exists(home.resolve("master.key")));
    }

    @Test
    void kmCipherRoundTripsWithAriaAndSeed() throws Exception {
        KMSecretKey key = KMSecretKeyFactory.getInstance().generateSecretKey();
        byte[] text = "문서 암호화 키 시험 - document".getBytes("UTF-8");
        // The default cipher and SEED/CBC/PKCS5 run the same round trip. Encryption is split at
        // byte 20 across update and doFinal, which checks that buffered input carries over between
        // the two calls.
        for (KMCipher cipher : new KMCipher[] { new KMCipher(), new KMCipher("SEED/CBC/PKCS5") }) {
            cipher.init(KMConstants.ENCRYPT_MODE, key);
            byte[] enc = concat(cipher.update(text, 0, 20), cipher.doFinal(text, 20, text.length - 20));
            // The same object is re-initialised for decryption, so init must replace whatever
            // state the encryption left.
            cipher.init(KMConstants.DECRYPT_MODE, key);
            assertArrayEquals(text, cipher.doFinal(enc));
            // Dropping the last byte leaves a length that is not a whole number of blocks, which
            // must surface as KMCryptoException.
            assertThrows(KMCryptoException.class, () -> cipher.doFinal(Arrays.copyOf(enc, enc.length - 1)));
        }
        // An unknown algorithm name is accepted by the constructor and rejected only at init.
        assertThrows(KMCryptoException.class, () -> new KMCipher("FOO/CBC/PKCS5").init(KMConstants.ENCRYPT_MODE, key));
    }

    @Test
    void kmHmacIsTheProviderMacUnderTheUnwrappedKey() throws Exception {
        KMSecretKey key = KMSecretKeyFactory.getInstance().generateSecretKey();
        Mac mac = Mac.getInstance("HMACwithSHA1", KMConstants.PROVIDER_NAME);
        // The reference MAC is keyed with the raw bytes that CertStore.transform recovers from the
        // KM secret key; the last assertion shows these differ from key.getEncoded().
        mac.init(new SecretKeySpec(CertStore.getInstance().transform(key).getKey(), "HMAC"));
        KMHMac hmac = new KMHMac();
        hmac.init(key);
        assertArrayEquals(mac.doFinal("hello world".getBytes()), hmac.digest("hello world".getBytes()));
        // digest takes its argument after anything already given to update, so update("hello ")
        // followed by digest("world") equals the MAC of hello world.
        hmac.update("hello ".getBytes());
        assertArrayEquals(mac.doFinal("hello world".getBytes()), hmac.digest("world".getBytes()));
        hmac.update("garbage".getBytes());
        // reset drops the pending garbage bytes, so the next digest covers only hello.
        hmac.reset();
        assertArrayEquals(mac.doFinal("hello".getBytes()), hmac.digest("hello".getBytes()));
        assertFalse(Arrays.equals(key.getEncoded(), CertStore.getInstance().transform(key).getKey()));
    }

    @Test
    void kmRsaCipherEncryptsWithTheCertificateAndDecryptsWithTheStoredKey() throws Exception {
        byte[] text = "session key".getBytes();
        // Decryption uses the stored KM private key for the agency alias while encryption takes
        // the KM certificate bytes, so the two sides meet only through the key pair.
        KMPrivateKey km = KMKeyFactory.getInstance().getPrivateKey("agency", KMKeyFactory.KM_CERT);
        for (String alg : new String[] { "RSA", "RSA-OAEPv2_1" }) {
            KMRSACipher enc = new KMRSACipher(alg);
            enc.init(KMConstants.ENCRYPT_MODE, Pki.km.getEncoded());
            byte[] c = enc.doFinal(text);
            KMRSACipher dec = new KMRSACipher(alg);
            dec.init(KMConstants.DECRYPT_MODE, km);
            // Ciphertext can be fed through update and then closed with a doFinal that takes no
            // argument.
            dec.update(c);
            assertArrayEquals(text, dec.doFinal(), alg);
        }
        // Each mode takes only its own key form: a private key for encryption, or certificate
        // bytes for decryption, is an IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new KMRSACipher().init(KMConstants.ENCRYPT_MODE, km));
        assertThrows(IllegalArgumentException.class, () -> new KMRSACipher().init(KMConstants.DECRYPT_MODE, Pki.km.getEncoded()));
    }

    @Test
    void keyFactoryGivesCertificatesAndKeysByAliasAndMode() throws Exception {
        KMKeyFactory f = KMKeyFactory.getInstance();
        assertArrayEquals(Pki.sign.getEncoded(), f.getCertificate("agency", KMKeyFactory.SIGN_CERT));
        assertArrayEquals(Pki.km.getEncoded(), f.getCertificate(KMKeyFactory.KM_CERT));
        // getPrivateKey returns a wrapped key; transform recovers its encoded form so it can be
        // compared with the generated key pair's private key.
        assertArrayEquals(Pki.signKeys.getPrivate().getEncoded(),
                CertStore.getInstance().transform(f.getPrivateKey(KMKeyFactory.SIGN_CERT)).getEncoded());
        // assertSame shows that the lookup with the default alias and the lookup with the named
        // alias return the same object.
        assertSame(f.getPrivateKey(KMKeyFactory.KM_CERT), f.getPrivateKey("agency", KMKeyFactory.KM_CERT));
        // An unknown alias gives null rather than an exception, for keys and certificates alike.
        assertNull(f.getPrivateKey("nobody", KMKeyFactory.SIGN_CERT));
        assertNull(f.getCertificate("nobody", KMKeyFactory.KM_CERT));
    }
}
