/*
 * Builds report messages with SgGpkiEncryptor in encrypted, signed and combined modes and opens
 * them with SecuKit, the instance held in the kit field. The signing and KM private keys are
 * encrypted once for the class, and processs and the decrypt calls take the temporary work folder
 * as an argument. Another test makes an old-format message by hand, a SEED enveloped-data wrapped
 * as PEM and then signed, for decrypt_old. The CRL test starts the directory helper and points
 * fiu.configure at a settings file naming a folder of CA certificates. It then expects a
 * certificate revoked for keyCompromise to be refused.
 */
package kr.go.norvelio.ctr.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;

import com.briberex.gpkiapi_jni;

import fixture.Directory;
import fixture.Pki;
import kr.go.norvelio.ctr.util.excption.DecryptionException;
import zenvetia.crypto.util.PKCS7Util;

/** The report flow: SgGpkiEncryptor makes the messages, SecuKit opens and checks them. */
class SecuKitTest {

    static final String PW = "sign-pw1", KM_PW = "km-pw1";
    static final byte[] MSG = "<Report>현금거래 보고</Report>".getBytes(java.nio.charset.StandardCharsets.UTF_8);
    @TempDir static Path work;
    /**
     * Set once in keys and only read by the tests.
     */
    static byte[] signKey, kmKey, km;
    final SecuKit kit = SecuKit.getInstance();

    @BeforeAll
    static void keys() throws Exception {
        signKey = Pki.encryptedKey(Pki.pkcs8(Pki.signKeys, Pki.random), PW);
        kmKey = Pki.encryptedKey(Pki.pkcs8(Pki.kmKeys, null), KM_PW);
        km = Pki.km.getEncoded();
    }

    @AfterAll
    static void clear() {
        System.clearProperty("fiu.configure");
    }

    @Test
    void encryptedSignedAndBothOpenWithSecuKit() throws Exception {
        String dir = work.toString();
        byte[] both = new SgGpkiEncryptor(km, MSG, PW, Pki.sign.getEncoded(), signKey).processs(dir);
        // A combined message opens with one decrypt call given the KM certificate, its key, the
        // password and the folder.
        assertArrayEquals(MSG, kit.decrypt(both, km, kmKey, KM_PW, dir));
        byte[] encrypted = new SgGpkiEncryptor(km, MSG).processs(dir);
        assertArrayEquals(MSG, kit.decryptEnveloped(encrypted, km, kmKey, KM_PW, dir));
        byte[] signed = new SgGpkiEncryptor(MSG, PW, Pki.sign.getEncoded(), signKey).processs(dir);
        assertTrue(kit.checkSign(signed));
        assertArrayEquals(MSG, kit.decryptSigned(signed));
        // With no crypto arguments processs returns the message unchanged.
        assertArrayEquals(MSG, new SgGpkiEncryptor(null, MSG, null, null, null).processs(dir));

        DecryptionException notP7 = assertThrows(DecryptionException.class, () -> kit.decryptSigned("plain text".getBytes()));
        // Plain text is reported with message type 0 in the exception message.
        assertTrue(notP7.getMessage().contains("Msg Type : 0"));
        // A wrong KM password surfaces as DecryptionException.
        assertThrows(DecryptionException.class, () -> kit.decrypt(both, km, kmKey, "wrong", dir));
    }

    @Test
    void oldFormatIsASignedSeedEnvelope() throws Exception {
        gpkiapi_jni g = new gpkiapi_jni();
        g.API_SetOption(gpkiapi_jni.API_OPT_RSA_ENC_V15); // the old senders' PKCS#1 v1.5 key transport
        // The SEED/CBC enveloped data lands in baReturnArray; it is rewrapped as a full
        // ContentInfo with the enveloped-data OID and PEM-encoded before signing.
        g.CMS_MakeEnvelopedData(MSG, km, gpkiapi_jni.SYM_ALG_SEED_CBC);
        byte[] envelope = Pki.pem(new ContentInfo(CMSObjectIdentifiers.envelopedData, EnvelopedData.getInstance(g.baReturnArray))
                .getEncoded("DER")).getBytes();
        byte[] signed = new PKCS7Util().genSignedData(signKey, PW, Pki.sign.getEncoded(), envelope).getBytes();
        // decrypt_old takes no certificate or folder: it opens the signed layer and then the
        // envelope with the KM key.
        assertArrayEquals(MSG, kit.decrypt_old(signed, kmKey, KM_PW));
        assertThrows(DecryptionException.class, () -> kit.decrypt_old(signed, kmKey, "wrong"));
    }

    @Test
    void checkCrlWithTheConfiguredCaFolder() throws Exception {
        Directory.start();
        Path ca = Files.createDirectories(work.resolve("ca"));
        Pki.write(ca, "root.der", Pki.root.getEncoded());
        Pki.write(ca, "ca.der", Pki.ca.getEncoded());
        // The settings file holds only CA_CERTIFICATE_DIR, naming the folder with the root and CA
        // certificates.
        Path conf = Files.writeString(work.resolve("FIUConfigure.properties"), "CA_CERTIFICATE_DIR=" + ca + "\n");
        System.setProperty("fiu.configure", conf.toString());

        byte[] good = new SgGpkiEncryptor(MSG, PW, Pki.sign.getEncoded(), signKey).processs(work.toString());
        assertTrue(kit.checkCRL(good));
        byte[] revokedKey = Pki.encryptedKey(Pki.pkcs8(Pki.revokedKeys, null), PW);
        // Signing with the revoked certificate and its key still works; only checkCRL refuses the
        // result.
        byte[] bad = new SgGpkiEncryptor(MSG, PW, Pki.revoked.getEncoded(), revokedKey).processs(work.toString());
        DecryptionException e = assertThrows(DecryptionException.class, () -> kit.checkCRL(bad));
        // The reason from the revocation entry must appear in the exception message.
        assertTrue(e.getMessage().contains("keyCompromise"), e.getMessage());
    }
}
