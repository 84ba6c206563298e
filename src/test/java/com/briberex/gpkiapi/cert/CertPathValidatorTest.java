/*
 * Checks CertPathValidator against a conf written into a temp folder, with the Directory and Ocsp
 * fixtures started once for the whole class. Failures surface as GpkiApiException. The tests tell
 * causes apart by text in the message, such as EXPIRED, CRL, OCSP, or the Korean phrases for
 * issuer, signer and trusted certificate.
 */
package com.briberex.gpkiapi.cert;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.briberex.gpkiapi.exception.GpkiApiException;

import fixture.Conf;
import fixture.Directory;
import fixture.Ocsp;
import fixture.Pki;

/** CertPathValidator over CERT_Verify and the status checks, with the directory and responder on 127.0.0.1. */
class CertPathValidatorTest {

    @TempDir Path dir;

    @BeforeAll
    static void servers() throws Exception {
        Directory.start();
        Ocsp.start();
    }

    /**
     * Crosses from the JDK certificate type to the package's own X509Certificate through the DER
     * encoding; the two names clash, so the JDK type is written in full.
     */
    static X509Certificate gpki(java.security.cert.X509Certificate c) throws Exception {
        return new X509Certificate(c.getEncoded());
    }

    /**
     * Returns the exception message so callers can assert on the reason.
     */
    String fails(CertPathValidator v, java.security.cert.X509Certificate c) throws Exception {
        return assertThrows(GpkiApiException.class, () -> v.validate(CertPathValidator.CERT_SIGN, gpki(c))).getMessage();
    }

    @Test
    void validatesPathDatesAndRevocation() throws Exception {
        String conf = Conf.write(dir, true);
        new CertPathValidator(conf).validate(CertPathValidator.CERT_SIGN, gpki(Pki.sign));

        // An already expired certificate. Validating 10 days back passes and validating 100 days
        // back fails, so its validity window lies between those two points.
        java.security.cert.X509Certificate expired = Pki.user(Pki.name("Old"), BigInteger.valueOf(80), Pki.signKeys,
                KeyUsage.digitalSignature, -30, -1);
        assertTrue(fails(new CertPathValidator(conf), expired).contains("EXPIRED"));
        // By default revocation is caught through the CRL, while the OCSP-only validator reports
        // it through OCSP.
        assertTrue(fails(new CertPathValidator(conf), Pki.revoked).contains("CRL"));
        CertPathValidator ocspOnly = new CertPathValidator(conf, CertPathValidator.CERT_VERIFY_FULL_PATH,
                CertPathValidator.REVOKE_CHECK_OCSP, true);
        assertTrue(fails(ocspOnly, Pki.revoked).contains("OCSP"));

        Path untrusted = Files.createDirectories(dir.resolve("untrusted"));
        String noRoot = Conf.write(untrusted, false);
        // Without a trusted root in the conf the path fails, until the root is added by hand.
        assertTrue(fails(new CertPathValidator(noRoot), Pki.sign).contains("신뢰하는 인증서"));
        CertPathValidator rooted = new CertPathValidator(noRoot);
        rooted.addTrustedRootCert(gpki(Pki.root));
        rooted.validate(CertPathValidator.CERT_SIGN, gpki(Pki.sign));

        // With revocation checks off, the revoked certificate passes, and moving the validation
        // time back lets the expired certificate pass.
        CertPathValidator lenient = new CertPathValidator(noRoot);
        lenient.setVerifyRange(CertPathValidator.CERT_VERIFY_STRICTLY);
        lenient.setRevokationCheck(CertPathValidator.REVOKE_CHECK_NONE);
        lenient.validate(CertPathValidator.CERT_SIGN, gpki(Pki.revoked));
        lenient.setValidationTime(new Date(System.currentTimeMillis() - 10 * Pki.DAY));
        lenient.validate(CertPathValidator.CERT_SIGN, gpki(expired));
        lenient.setValidationTime(new Date(System.currentTimeMillis() - 100 * Pki.DAY));
        assertThrows(GpkiApiException.class, () -> lenient.validate(CertPathValidator.CERT_SIGN, gpki(expired)));

        // An empty conf path and a null one are both refused at construction.
        assertThrows(GpkiApiException.class, () -> new CertPathValidator(""));
        assertThrows(GpkiApiException.class, () -> new CertPathValidator(null, 1, 0, true));
    }

    @Test
    void statusByOcspAndCrl() throws Exception {
        CertPathValidator v = new CertPathValidator(Conf.write(dir, true));
        // Null means good status; a revoked result is a list holding the reason and then the
        // revocation time.
        assertNull(v.checkStatusByOCSP(gpki(Pki.sign), Ocsp.URL));
        assertArrayEquals(Pki.ca.getEncoded(), v.getOCSPSvrCert().getCert());
        ArrayList revoked = v.checkStatusByOCSP(gpki(Pki.revoked), Ocsp.URL);
        assertEquals(RevReason.getInstance(1), revoked.get(0));
        assertEquals(new Date(Ocsp.REVOKED_AT), revoked.get(1));

        assertNull(v.checkStatusByCRL(gpki(Pki.sign)));
        ArrayList byCrl = v.checkStatusByCRL(gpki(Pki.revoked));
        assertEquals("keyCompromise", byCrl.get(0).toString());
        // The CRL revocation time only has to be within an hour of now.
        assertTrue(Math.abs(((Date) byCrl.get(1)).getTime() - System.currentTimeMillis()) < 3_600_000);
        // An unreachable responder throws rather than returning null.
        assertThrows(GpkiApiException.class, () -> v.checkStatusByOCSP(gpki(Pki.sign), "http://127.0.0.1:1/"));
    }

    @Test
    void crlCountsOnlyWhenTheIssuerNamedItAndItsKeySignedIt() throws Exception {
        String conf = Conf.write(dir, true);
        CertPathValidator crlOnly = new CertPathValidator(conf, CertPathValidator.CERT_VERIFY_FULL_PATH,
                CertPathValidator.REVOKE_CHECK_CRL, true);
        try {
            // The CRL has the right issuer name but is signed with the root's key, so the
            // signature check must fail in both validate and checkStatusByCRL. After that, a CRL
            // signed by the CA key under another name must fail on the issuer name.
            Directory.serveCrl(Pki.crl(Pki.name("Test CA"), Pki.rootKeys.getPrivate()));
            assertTrue(fails(crlOnly, Pki.revoked).contains("CRL의 서명"));
            assertTrue(assertThrows(GpkiApiException.class, () -> crlOnly.checkStatusByCRL(gpki(Pki.revoked))).getMessage()
                    .contains("CRL의 서명"));
            Directory.serveCrl(Pki.crl(Pki.name("Other CA"), Pki.caKeys.getPrivate()));
            assertTrue(fails(crlOnly, Pki.revoked).contains("CRL의 발급자"));
        } finally {
            // Restores the directory's normal CRL so the other tests are unaffected.
            Directory.serveCrl(null);
        }
    }

    @Test
    void ocspAnswerCountsOnlyFromTheIssuerOrItsOcspSigner() throws Exception {
        CertPathValidator v = new CertPathValidator(Conf.write(dir, true));
        // Before the conf is loaded, the forged answer fails on the issuer certificate; after
        // loading, it fails on the signer.
        assertTrue(assertThrows(GpkiApiException.class, () -> v.checkStatusByOCSP(gpki(Pki.revoked), Ocsp.FORGED)).getMessage()
                .contains("발급자 인증서"));
        v.checkStatusByCRL(gpki(Pki.sign)); // hands the conf, and so the CA certificate, over
        assertTrue(assertThrows(GpkiApiException.class, () -> v.checkStatusByOCSP(gpki(Pki.revoked), Ocsp.FORGED)).getMessage()
                .contains("서명자"));
        // A delegated responder without the OCSP signing extended key usage is refused. The
        // properly delegated one is accepted and becomes the reported server certificate.
        assertThrows(GpkiApiException.class, () -> v.checkStatusByOCSP(gpki(Pki.revoked), Ocsp.NO_EKU));
        assertNotNull(v.checkStatusByOCSP(gpki(Pki.revoked), Ocsp.DELEGATED));
        assertEquals("CN=OCSP,O=Test,C=KR", v.getOCSPSvrCert().getSubjectDN());

        Path forged = Files.createDirectories(dir.resolve("forged"));
        Conf.write(forged, true);
        // Appending ocsp.url points the conf's own OCSP lookup at the forged responder, so
        // validate in OCSP-only mode fails on the signer.
        Files.writeString(forged.resolve("gpkiapi.conf"), "ocsp.url=" + Ocsp.FORGED + "\n", java.nio.file.StandardOpenOption.APPEND);
        CertPathValidator ocspOnly = new CertPathValidator(forged.resolve("gpkiapi.conf").toString(),
                CertPathValidator.CERT_VERIFY_FULL_PATH, CertPathValidator.REVOKE_CHECK_OCSP, true);
        assertTrue(fails(ocspOnly, Pki.sign).contains("서명자"));
    }
}
