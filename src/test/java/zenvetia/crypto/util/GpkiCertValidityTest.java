/*
 * Checks GpkiCertUtil, built from a user certificate, the root and a config file, against the
 * shared directory and OCSP servers. It covers validity and CRL checks on a good and a revoked
 * certificate, and VID checks of an identification number against the random inside the private
 * key. It also covers identity checks with and without a supplied random, and fetching
 * certificates over LDAP.
 */
package zenvetia.crypto.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.bouncycastle.util.encoders.Hex;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fixture.Conf;
import fixture.Directory;
import fixture.Ocsp;
import fixture.Pki;

/** GpkiCertUtil's validity, VID and identity checks, and its LDAP constructor. */
class GpkiCertValidityTest {

    @TempDir Path dir;

    /**
     * Both servers start once for the whole class, before any GpkiCertUtil is built.
     */
    @BeforeAll
    static void servers() throws Exception {
        Directory.start();
        Ocsp.start();
    }

    GpkiCertUtil util(java.security.cert.X509Certificate c, String conf) throws Exception {
        return new GpkiCertUtil(c.getEncoded(), Pki.root.getEncoded(), conf);
    }

    @Test
    void validityVidAndIdentity() throws Exception {
        String conf = Conf.write(dir, true);
        GpkiCertUtil good = util(Pki.sign, conf), revoked = util(Pki.revoked, conf);
        assertTrue(good.isValid(), good.getErrorMsg());
        assertTrue(good.isValidCRL(), good.getErrorMsg());
        assertFalse(revoked.isValid());
        assertFalse(revoked.isValidCRL());
        // 폐지 means revocation, so the revoked certificate must fail with a revocation message, not
        // some other error.
        assertTrue(revoked.getErrorMsg().contains("폐지"), revoked.getErrorMsg());

        // The signing key's PKCS#8 carries the VID random, which verifyVID needs in order to match
        // the identification number.
        byte[] key = Pki.encryptedKey(Pki.pkcs8(Pki.signKeys, Pki.random), "pin1234");
        assertTrue(good.verifyVID(Pki.IDN, key, "pin1234"), good.getErrorMsg());
        // A wrong identification number fails, with a message naming the identification number
        // (식별번호).
        assertFalse(good.verifyVID("8001011234568", key, "pin1234"));
        assertTrue(good.getErrorMsg().contains("식별번호"), good.getErrorMsg());
        assertTrue(good.identify(Pki.IDN, Pki.random), good.getErrorMsg());
        assertFalse(good.identify("8001011234568", Pki.random));
        assertTrue(good.getErrorMsg().contains("신원확인"), good.getErrorMsg());
        // With no random passed and none in the config yet, identify fails with a message about
        // the random (난수).
        assertFalse(good.identify(Pki.IDN));
        assertTrue(good.getErrorMsg().contains("난수"), good.getErrorMsg());

        // Appends ivs.random.<serial in hex>=<random in hex>; serial 100 gives the key
        // ivs.random.64. The already built object then finds the random, so the config is
        // consulted when identify runs.
        Files.writeString(Path.of(conf), "ivs.random." + Pki.sign.getSerialNumber().toString(16) + "=" + Hex.toHexString(Pki.random) + "\n",
                StandardOpenOption.APPEND);
        assertTrue(good.identify(Pki.IDN), good.getErrorMsg());
        assertFalse(good.identify("8001011234568"));
    }

    @Test
    void ldapConstructorFetchesSigningAndKmCertificates() throws Exception {
        // The fourth argument selects the certificate, as the array comparisons show: 1 returns
        // the KM certificate and 2 the signing one. An unknown DN throws.
        GpkiCertUtil km = new GpkiCertUtil(Directory.USER_DN, "127.0.0.1", 389, 1, dir.toString());
        assertArrayEquals(Pki.km.getEncoded(), km.pemToDer());
        GpkiCertUtil sign = new GpkiCertUtil(Directory.USER_DN, "127.0.0.1", 389, 2, dir.toString());
        assertArrayEquals(Pki.sign.getEncoded(), sign.pemToDer());
        assertThrows(Exception.class, () -> new GpkiCertUtil("cn=Nobody,o=Test,c=KR", "127.0.0.1", 389, 2, dir.toString()));
    }
}
