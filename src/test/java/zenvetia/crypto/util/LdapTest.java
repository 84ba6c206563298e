/*
 * Runs LDAPUtil and CertUtil.isValid against the shared directory server. LDAPUtil is built from
 * an LDAP URL whose host, port and DN it parses, then fetches certificates, CRLs and ARLs by DN.
 * CertUtil.isValid takes a flag for the CRL check and a folder of root and CA certificates from
 * which it finds the issuer path. The last test swaps the CRL the directory serves and restores it
 * afterwards, because the server is shared across tests.
 */
package zenvetia.crypto.util;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.file.Path;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fixture.Directory;
import fixture.Pki;
import netscape.ldap.LDAPException;
import zenvetia.core.crypto.x509.X509CRLImpl;

/** LDAPUtil and CertUtil.isValid against the fixture's directory on 127.0.0.1. */
class LdapTest {

    @TempDir Path dir;

    @BeforeAll
    static void start() throws Exception {
        Directory.start();
    }

    @Test
    void ldapUtilReadsCertificatesAndRevocationLists() throws Exception {
        // The query part names the attribute, and the DN in the path becomes the CRL distribution
        // point.
        LDAPUtil util = new LDAPUtil(Pki.CRL_URL + "?certificateRevocationList;binary");
        assertEquals("127.0.0.1", util.getHost());
        assertEquals(389, util.getPort());
        assertEquals(Directory.CRL_DN, util.getCrlDP());
        // SIGNCERT and KMCERT select the certificate; with no selector the signing certificate is
        // returned.
        assertArrayEquals(Pki.sign.getEncoded(), util.getCertFromDS(Directory.USER_DN, LDAPUtil.SIGNCERT));
        assertArrayEquals(Pki.km.getEncoded(), util.getCertFromDS(Directory.USER_DN, LDAPUtil.KMCERT));
        assertArrayEquals(Pki.sign.getEncoded(), util.getCertFromDS(Directory.USER_DN));
        assertArrayEquals(Pki.ca.getEncoded(), util.getCaCertFromDS(Directory.CA_DN));
        // a value of another subject is no answer
        assertNull(util.getContentFromDS(Directory.CA_DN, "(objectclass=*)", "crossCertificatePair;binary", true));
        // Nothing under this base matches the filter, so the result is null rather than an
        // exception.
        assertNull(util.getContentFromDS("o=Test,c=KR", "(cn=Root CA)", "cacertificate;binary"));
        // A null DN falls back to the distribution point parsed from the URL; that CRL lists the
        // revoked certificate, while the CA's ARL does not.
        assertTrue(new X509CRLImpl(util.getCRLFromDS(null)).isRevoked(Pki.revoked));
        assertFalse(new X509CRLImpl(util.getARLFromDS(Directory.CA_DN)).isRevoked(Pki.revoked));
        // An unknown DN throws, and the failure is kept as text for getStackTraceMsg.
        assertThrows(Exception.class, () -> util.getCertFromDS("cn=Nobody,o=Test,c=KR"));
        assertNotNull(util.getStackTraceMsg());
        util.disconnect();

        // Without a port in the URL the default LDAP port 389 is used; a non-ldap scheme is
        // rejected with LDAPException.
        LDAPUtil noPort = new LDAPUtil("ldap://127.0.0.1/" + Directory.CA_DN);
        assertEquals(389, noPort.getPort());
        assertEquals(Directory.CA_DN, noPort.getCrlDP());
        assertThrows(LDAPException.class, () -> new LDAPUtil("http://127.0.0.1/" + Directory.CA_DN));
    }

    @Test
    void certificateValidityWithPathDatesAndCrl() throws Exception {
        // The folder must hold both the root and the intermediate CA certificate for the path to
        // be built.
        Pki.write(dir, "root.der", Pki.root.getEncoded());
        Pki.write(dir, "ca.der", Pki.ca.getEncoded());
        String folder = dir.toString();

        CertUtil good = new CertUtil(Pki.sign.getEncoded());
        assertTrue(good.isValid(true, folder), good.getErrorMsg());

        CertUtil revoked = new CertUtil(Pki.revoked.getEncoded());
        // With the CRL check on, the revoked certificate fails with its reason, keyCompromise;
        // with the check off it passes.
        assertFalse(revoked.isValid(true, folder));
        assertTrue(revoked.getErrorMsg().contains("keyCompromise"), revoked.getErrorMsg());
        assertTrue(revoked.isValid(false, folder), revoked.getErrorMsg());

        // Both validity offsets are negative, so this certificate has already expired, and the
        // message must name the validity period (유효기간).
        CertUtil expired = new CertUtil(Pki.user(Pki.name("Old"), BigInteger.valueOf(77), Pki.signKeys,
                KeyUsage.digitalSignature, -30, -1).getEncoded());
        assertFalse(expired.isValid(false, folder));
        assertTrue(expired.getErrorMsg().contains("유효기간"), expired.getErrorMsg());

        // A folder holding only the root lacks the CA certificate, so the issuer cannot be found.
        Path rootOnly = dir.resolve("rootOnly");
        Pki.write(java.nio.file.Files.createDirectories(rootOnly), "root.der", Pki.root.getEncoded());
        assertFalse(good.isValid(false, rootOnly.toString()));
        assertTrue(good.getErrorMsg().contains("발급자 인증서를 찾을 수 없습니다"), good.getErrorMsg());
    }

    @Test
    void crlCountsOnlyWhenTheIssuerNamedItAndItsKeySignedIt() throws Exception {
        Pki.write(dir, "root.der", Pki.root.getEncoded());
        Pki.write(dir, "ca.der", Pki.ca.getEncoded());
        CertUtil revoked = new CertUtil(Pki.revoked.getEncoded());
        try {
            // A CRL that names the right issuer but is signed with the root's key fails the
            // signature check (CRL의 서명).
            Directory.serveCrl(Pki.crl(Pki.name("Test CA"), Pki.rootKeys.getPrivate()));
            assertFalse(revoked.isValid(true, dir.toString()));
            assertTrue(revoked.getErrorMsg().contains("CRL의 서명"), revoked.getErrorMsg());
            // A CRL signed with the CA's key but naming another issuer fails the issuer check
            // (CRL의 발급자).
            Directory.serveCrl(Pki.crl(Pki.name("Other CA"), Pki.caKeys.getPrivate()));
            assertFalse(revoked.isValid(true, dir.toString()));
            assertTrue(revoked.getErrorMsg().contains("CRL의 발급자"), revoked.getErrorMsg());
        } finally {
            // Passing null restores the directory's usual CRL for the other tests.
            Directory.serveCrl(null);
        }
    }
}
