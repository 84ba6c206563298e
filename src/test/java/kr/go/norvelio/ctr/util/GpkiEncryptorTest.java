/*
 * Drives GpkiEncryptor in three modes and opens each result with IssacWebSecurity. The modes are
 * encrypt only to the KM certificate, sign only with the password-protected signing key, and sign
 * over an encrypted body. checkSign returns the signed content, while decrypt needs the KM private
 * key and its password. The second test flips a byte of the signed content, decrypts with the
 * wrong key and signs with a wrong password.
 */
package kr.go.norvelio.ctr.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import fixture.Pki;

/** The legacy SDK flow: GpkiEncryptor makes the message, IssacWebSecurity checks and opens it. */
class GpkiEncryptorTest {

    static final String PW = "sign-pw1", KM_PW = "km-pw1";
    static final byte[] MSG = "legacy report 보고".getBytes();

    @Test
    void encryptSignBothAndNeither() throws Exception {
        byte[] signKey = Pki.encryptedKey(Pki.pkcs8(Pki.signKeys, Pki.random), PW);
        byte[] kmKey = Pki.encryptedKey(Pki.pkcs8(Pki.kmKeys, null), KM_PW);
        byte[] km = Pki.km.getEncoded(), sign = Pki.sign.getEncoded();

        byte[] encrypted = new GpkiEncryptor(km, MSG).process();
        // The ciphertext must not contain the plaintext's ASCII part.
        assertFalse(new String(encrypted).contains("legacy"));
        assertArrayEquals(MSG, IssacWebSecurity.decrypt(encrypted, kmKey, KM_PW));

        byte[] signed = new GpkiEncryptor(MSG, PW, sign, signKey).process();
        assertArrayEquals(MSG, IssacWebSecurity.checkSign(signed));

        byte[] both = new GpkiEncryptor(km, MSG, PW, sign, signKey).process();
        // In combined mode the outer layer is the signature, so checkSign comes first and its
        // result is then decrypted.
        assertArrayEquals(MSG, IssacWebSecurity.decrypt(IssacWebSecurity.checkSign(both), kmKey, KM_PW));

        // assertSame, not assertArrayEquals: with every crypto argument null, process hands back
        // the very input array.
        assertSame(MSG, new GpkiEncryptor(null, MSG, null, null, null).process());
    }

    @Test
    void tamperedSignatureAndAnotherKeyFail() throws Exception {
        byte[] signKey = Pki.encryptedKey(Pki.pkcs8(Pki.signKeys, null), PW);
        byte[] signed = new GpkiEncryptor(MSG, PW, Pki.sign.getEncoded(), signKey).process();
        byte[] tampered = signed.clone();
        // Decoding as ISO-8859-1 maps each byte to one char, so the string index of legacy is also
        // its byte offset in the signed data.
        int at = new String(signed, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("legacy");
        tampered[at] ^= 1;
        // A failed signature check gives null rather than an exception.
        assertNull(IssacWebSecurity.checkSign(tampered));

        byte[] encrypted = new GpkiEncryptor(Pki.km.getEncoded(), MSG).process();
        // The signing key cannot open a message encrypted to the KM certificate; any
        // RuntimeException satisfies the test, as does a wrong signing password below.
        assertThrows(RuntimeException.class, () -> IssacWebSecurity.decrypt(encrypted, signKey, PW));
        assertThrows(RuntimeException.class, () -> new GpkiEncryptor(MSG, "wrong", Pki.sign.getEncoded(), signKey).process());
    }
}
