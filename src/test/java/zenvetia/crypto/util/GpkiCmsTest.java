/*
 * Exercises each message kind of GpkiCmsUtil end to end: signed data with one and then two
 * signers, and envelopes for one and for several recipients under two cipher names. It also covers
 * signed-and-enveloped data, signed content and the WAP envelope. Results are read back from the
 * same GpkiCmsUtil through getOrgBytes, getSignerCnt, getX509Certificate and getSignTime after
 * each successful verify. getPKCS7Type maps signed data to 1, enveloped data to 2,
 * signed-and-enveloped data to 3 and unparseable bytes to 0.
 */
package zenvetia.crypto.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.briberex.gpkiapi.cert.X509Certificate;

import fixture.Pki;

/** GpkiCmsUtil over the CMS wrappers and the native stand-in. */
class GpkiCmsTest {

    /**
     * The signing and KM keys have separate passwords, so mixing them up fails.
     */
    static final String PW = "sign-pw1", KM_PW = "km-pw1";
    static final byte[] TEXT = "전자문서 본문 / report".getBytes(java.nio.charset.StandardCharsets.UTF_8);

    @TempDir Path dir;

    /**
     * Only the signing key carries the VID random in its PKCS#8; the KM key gets none.
     */
    static byte[] signKey() throws Exception {
        return Pki.encryptedKey(Pki.pkcs8(Pki.signKeys, Pki.random), PW);
    }

    static byte[] kmKey() throws Exception {
        return Pki.encryptedKey(Pki.pkcs8(Pki.kmKeys, null), KM_PW);
    }

    @Test
    void signedDataWithOneAndTwoSigners() throws Exception {
        GpkiCmsUtil u = new GpkiCmsUtil();
        byte[] p7 = u.genSignedData(signKey(), PW, Pki.sign.getEncoded(), TEXT);
        assertEquals(1, u.getPKCS7Type(p7));
        assertEquals(1, u.getPKCS7TypeFile(Pki.write(dir, "s.p7", p7)));
        // Three nulls are enough for an attached signed message; the content comes out of the
        // message itself, as getOrgBytes then shows.
        assertTrue(u.verify(p7, null, null, null), u.getErrorMsg());
        assertArrayEquals(TEXT, u.getOrgBytes());
        assertEquals(1, u.getSignerCnt());
        assertEquals(Pki.sign.getSerialNumber(), u.getX509Certificate()[0].getSerialNumber());
        // The signing time must fall within two minutes (120000 ms) of now.
        assertTrue(Math.abs(u.getSignTime()[0].getTime() - System.currentTimeMillis()) < 120_000);

        // addSign adds the KM key's signature to the existing message, so the original signer
        // stays at index 0 and the new one sits at index 1; verifySigned then accepts the PEM
        // form.
        byte[] two = u.addSign(p7, kmKey(), KM_PW, Pki.km.getEncoded());
        assertTrue(u.verifySigned(Pki.pem(two).getBytes()), u.getErrorMsg());
        assertEquals(2, u.getSignerCnt());
        assertEquals(Pki.km.getSerialNumber(), u.getX509Certificate()[1].getSerialNumber());
        // A wrong password yields null and an error message, not an exception.
        assertNull(u.genSignedData(signKey(), "wrong", Pki.sign.getEncoded(), TEXT));
        assertNotNull(u.getErrorMsg());
    }

    @Test
    void envelopesForOneAndManyRecipients() throws Exception {
        GpkiCmsUtil u = new GpkiCmsUtil();
        byte[] signKey = signKey(), kmKey = kmKey();
        for (String alg : new String[] { "SEED", "ARIA" }) {
            byte[] env = u.genEnvelopedData(alg, Pki.km.getEncoded(), TEXT);
            assertEquals(2, u.getPKCS7Type(env));
            assertTrue(u.verify(alg, env, Pki.km.getEncoded(), kmKey, KM_PW), u.getErrorMsg());
            assertArrayEquals(TEXT, u.getOrgBytes());
            // A wrong password and a certificate that is not a recipient both fail.
            assertFalse(u.verifyEnveloped(alg, env, Pki.km.getEncoded(), kmKey, "wrong"));
            assertFalse(u.verifyEnveloped(alg, env, Pki.sign.getEncoded(), signKey, PW));
            assertNotNull(u.getErrorMsg());
        }
        // Both certificates become recipients, so either private key alone opens the envelope.
        byte[] multi = u.genMultiEnvelopedData("SEED", new X509Certificate[] { new X509Certificate(Pki.km.getEncoded()),
                new X509Certificate(Pki.sign.getEncoded()) }, TEXT);
        assertTrue(u.verifyEnveloped("SEED", multi, Pki.km.getEncoded(), kmKey, KM_PW));
        assertTrue(u.verifyEnveloped("SEED", multi, Pki.sign.getEncoded(), signKey, PW));
        assertArrayEquals(TEXT, u.getOrgBytes());
    }

    @Test
    void signedAndEnvelopedSignedContentAndWapEnvelope() throws Exception {
        GpkiCmsUtil u = new GpkiCmsUtil();
        byte[] sae = u.genSignedAndEnvelopedData("SEED", Pki.sign.getEncoded(), signKey(), PW, Pki.km.getEncoded(), TEXT);
        assertEquals(3, u.getPKCS7Type(sae));
        // The five-argument verify accepts the signed-and-enveloped message in PEM and decrypts it
        // with the KM key.
        assertTrue(u.verify("SEED", Pki.pem(sae).getBytes(), Pki.km.getEncoded(), kmKey(), KM_PW), u.getErrorMsg());
        assertArrayEquals(TEXT, u.getOrgBytes());
        assertFalse(u.verifySignedAndEnveloped("SEED", sae, Pki.km.getEncoded(), kmKey(), "wrong"));

        byte[] content = u.genSignedContent(signKey(), PW, Pki.sign.getEncoded(), TEXT);
        assertTrue(u.verifySignedContent(content), u.getErrorMsg());
        assertArrayEquals(TEXT, u.getOrgBytes());
        assertEquals(Pki.sign.getSerialNumber(), u.getX509Certificate()[0].getSerialNumber());

        byte[] wap = u.genWapEnvelopedData("ARIA", Pki.km.getEncoded(), TEXT);
        assertTrue(u.verifyWapEnveloped("ARIA", wap, Pki.km.getEncoded(), kmKey(), KM_PW), u.getErrorMsg());
        assertArrayEquals(TEXT, u.getOrgBytes());
        // Bytes that are not a PKCS#7 message give type 0 instead of throwing.
        assertEquals(0, u.getPKCS7Type("garbage, not a message".getBytes()));
    }
}
