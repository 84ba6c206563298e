/*
 * Covers the GPKI helper classes one by one. GpkiCertUtil's readers run over a certificate loaded
 * from a file and from its PEM text. GpkiCryptoUtil runs in symmetric, RSA and key-structure
 * modes, alongside hashing, MAC and random generation. GpkiSignUtil signs with each way of
 * supplying the private key, and GpkiKeyUtil decrypts an encrypted key into PKCS#8 bytes, Java
 * private keys and the VID random. Every key is the fixture's PKCS#8 encrypted with a known
 * password, so wrong-password cases run against the same bytes.
 */
package zenvetia.crypto.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.security.Signature;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.briberex.gpkiapi.pkcs.Pkcs5;

import fixture.Pki;

/** The GPKI utilities over the API's classes and the native stand-in. */
class GpkiUtilTest {

    @TempDir Path dir;
    static final String PW = "pin1234";

    /**
     * The signing key's PKCS#8 includes the VID random, which GpkiKeyUtil.getRandom later reads
     * back.
     */
    byte[] signKey() throws Exception {
        return Pki.encryptedKey(Pki.pkcs8(Pki.signKeys, Pki.random), PW);
    }

    @Test
    void certUtilFromFileAndBytes() throws Exception {
        GpkiCertUtil fromFile = new GpkiCertUtil(Pki.write(dir, "sign.der", Pki.sign.getEncoded()));
        // The derToPem output, fed back as bytes, must give the same value in every reader as the
        // object loaded from the DER file.
        GpkiCertUtil fromPem = new GpkiCertUtil(fromFile.derToPem().getBytes());
        for (GpkiCertUtil cu : new GpkiCertUtil[] { fromFile, fromPem }) {
            // Serial 100 reads as "100" in decimal and "64" in hex.
            assertEquals("100", cu.getSerialNumber());
            assertEquals("64", cu.getSerialNumberHex());
            // Both sides go through TimeUtil.getTime, so they share one text format.
            assertEquals(TimeUtil.getTime(Pki.sign.getNotBefore()), cu.getNotBefore());
            assertEquals(TimeUtil.getTime(Pki.sign.getNotAfter()), cu.getNotAfter());
            // These DN strings use upper-case attribute names, unlike CertUtil's lower-case form.
            assertEquals("CN=Test CA,O=Test,C=KR", cu.getIssuerDN());
            assertEquals("CN=User,O=Test,C=KR", cu.getSubjectDN());
            assertEquals("RSA", cu.getKeyAlg());
            assertEquals("2048", cu.getKeyLen());
            assertArrayEquals(Pki.sign.getPublicKey().getEncoded(), cu.getPubkey());
            assertEquals("CA=FALSE", cu.getBasicConstsraints());
            // getCertPolicy returns an empty string for this certificate, not null.
            assertEquals("", cu.getCertPolicy());
            assertEquals("digitalSignature, nonRepudiation", cu.getKeyUsage());
            assertArrayEquals(Pki.sign.getEncoded(), cu.pemToDer());
        }
        assertTrue(fromFile.derToPem().startsWith("-----BEGIN CERTIFICATE-----"));
    }

    @Test
    void cryptoUtilSymmetricRsaAndStructureKey() throws Exception {
        byte[] text = "GPKI 암호화 시험".getBytes("UTF-8");
        byte[] key = "0123456789abcdef".getBytes();
        GpkiCryptoUtil seed = new GpkiCryptoUtil();
        // The IV "fedcba9876543210" is given explicitly, and decryptInit must get the same key and
        // IV.
        seed.encryptInit(key, "fedcba9876543210".getBytes());
        byte[] enc = seed.encryptUpdate(text);
        seed.decryptInit(key, "fedcba9876543210".getBytes());
        assertArrayEquals(text, seed.decryptUpdate(enc));
        // The key-only init gives ciphertext that differs from the explicit-IV one, and the
        // key-only decryptInit must be used to reverse it.
        seed.encryptInit(key);
        byte[] encDefault = seed.encryptUpdate(text);
        assertFalse(java.util.Arrays.equals(enc, encDefault));
        seed.decryptInit(key);
        assertArrayEquals(text, seed.decryptUpdate(encDefault));

        // RSA mode encrypts with the KM certificate's public key and decrypts with the encrypted
        // KM private key and its password.
        GpkiCryptoUtil rsa = new GpkiCryptoUtil("RSA");
        rsa.encryptRSAInit(Pki.km.getEncoded());
        byte[] rsaEnc = rsa.encryptUpdate(text);
        rsa.decryptRSAInit(Pki.encryptedKey(Pki.pkcs8(Pki.kmKeys, null), PW), PW);
        assertArrayEquals(text, rsa.decryptUpdate(rsaEnc));

        // Builds a 34-byte key structure: byte 0 holds 0x50, byte 1 the key length 16, bytes 2 to
        // 17 the key, and the last 16 bytes stay zero. The no-argument inits take all their
        // settings from it.
        byte[] structure = new byte[2 + 16 + 16];
        structure[0] = 0x50;
        structure[1] = 16;
        System.arraycopy(key, 0, structure, 2, 16);
        GpkiCryptoUtil aria = new GpkiCryptoUtil(structure);
        aria.encryptInit();
        byte[] ariaEnc = aria.encryptUpdate(text);
        // A second instance built from the same structure decrypts, so no state from the
        // encrypting instance is needed.
        GpkiCryptoUtil ariaDec = new GpkiCryptoUtil(structure);
        ariaDec.decryptInit();
        assertArrayEquals(text, ariaDec.decryptUpdate(ariaEnc));
        // The ciphertext made with the first instance's key and IV does not decrypt here; the
        // result is null with an error message.
        assertNull(ariaDec.decryptUpdate(enc));
        assertNotNull(ariaDec.getErrorMsg());
    }

    @Test
    void hashMacAndRandom() throws Exception {
        // The default hash is SHA-1 over the string's bytes; the true flag returns the same digest
        // as Base64 text.
        byte[] sha1 = java.security.MessageDigest.getInstance("SHA-1").digest("abc".getBytes());
        assertArrayEquals(sha1, new GpkiHashUtil().hash("abc"));
        assertEquals(Base64.getEncoder().encodeToString(sha1), new String(new GpkiHashUtil(true).hash("abc")));
        GpkiMacUtil mac = new GpkiMacUtil();
        // The MAC key is a string; a text changed by one character fails verification against the
        // same code.
        mac.init("mac-key");
        byte[] code = mac.authCode("보고서");
        assertTrue(mac.verify("보고서", code));
        assertFalse(mac.verify("보고서2", code));
        assertEquals(16, GpkiRandomUtil.genRand(16).length);
    }

    @Test
    void signUtilEveryFormAndVerify() throws Exception {
        byte[] data = "서명할 문서".getBytes("UTF-8");
        byte[] key = signKey();
        String keyFile = Pki.write(dir, "signPri.key", key);
        String certFile = Pki.write(dir, "signCert.der", Pki.sign.getEncoded());
        // Four ways to give the private key: certificate plus encrypted key and password,
        // encrypted key and password, PKCS#8 already decrypted by Pkcs5, and a key file path with
        // password. Even forms verify with the certificate bytes, odd ones with the certificate
        // file.
        for (int form = 0; form < 4; form++) {
            GpkiSignUtil s = new GpkiSignUtil("SHA256WithRSA");
            if (form == 0) s.signInit(Pki.sign.getEncoded(), key, PW);
            if (form == 1) s.signInit(key, PW);
            if (form == 2) s.signInit(new Pkcs5().decrypt(key, PW));
            if (form == 3) s.signInit(keyFile, PW);
            s.signUpdate(data);
            byte[] sig = s.signFinal();
            GpkiSignUtil v = new GpkiSignUtil("SHA256WithRSA");
            if (form % 2 == 0) v.verifyInit(Pki.sign.getEncoded()); else v.verifyInit(certFile);
            assertTrue(v.verifyFinal(data, sig), "form " + form);
            // The anonymous subclass calls verifyInit in its initializer; the same signature must
            // fail for other data.
            assertFalse(new GpkiSignUtil("SHA256WithRSA") {{ verifyInit(Pki.sign.getEncoded()); }}.verifyFinal("other".getBytes(), sig));
        }
        // The true flag makes signFinal return Base64 text, which is decoded before a
        // default-constructed verifier checks it.
        GpkiSignUtil b64 = new GpkiSignUtil(true);
        b64.signInit(key, PW);
        b64.signUpdate(data);
        byte[] sig = Base64.getDecoder().decode(b64.signFinal());
        GpkiSignUtil v = new GpkiSignUtil();
        v.verifyInit(Pki.sign.getEncoded());
        assertTrue(v.verifyFinal(data, sig));
    }

    @Test
    void keyUtilDecryptsToJavaKeysAndTheVidRandom() throws Exception {
        byte[] key = signKey();
        GpkiKeyUtil util = new GpkiKeyUtil(key);
        // decrypt returns the plain PKCS#8, including the VID random.
        assertArrayEquals(Pki.pkcs8(Pki.signKeys, Pki.random), util.decrypt(PW));
        String file = Pki.write(dir, "signPri.key", key);
        // Both ways of getting a Java PrivateKey, from decrypted bytes and from a key file with
        // its password, must sign data that the certificate's public key verifies.
        for (java.security.PrivateKey pk : new java.security.PrivateKey[] { util.getPrivateKey(util.decrypt(PW)),
                util.getGpkiPrivateKey(file, PW) }) {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(pk);
            s.update("x".getBytes());
            byte[] sig = s.sign();
            s.initVerify(Pki.sign.getPublicKey());
            s.update("x".getBytes());
            assertTrue(s.verify(sig));
        }
        // getRandom decrypts the key and returns only the embedded random.
        assertArrayEquals(Pki.random, GpkiKeyUtil.getRandom(key, PW));
        // Each failure gets a new object, so the error message belongs to that call.
        GpkiKeyUtil wrong = new GpkiKeyUtil(key);
        assertNull(wrong.decrypt("wrong"));
        assertNotNull(wrong.getErrorMsg());
        GpkiKeyUtil wrongFile = new GpkiKeyUtil(key);
        assertNull(wrongFile.getGpkiPrivateKey(file, "wrong"));
        assertNotNull(wrongFile.getErrorMsg());
    }
}
