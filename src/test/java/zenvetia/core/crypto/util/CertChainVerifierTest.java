/*
 * Tests CertChainVerifier.verifyFiles, which checks a user certificate file against CA and root
 * certificate files and reports the reason for a failure through getErrorMessage. The verify
 * helper writes the root as PEM and the CA and user as DER, so both file forms are read. The user
 * helpers build certificates whose issuer name, authority key identifier source and signing key
 * can each be made to disagree with the CA.
 */
package zenvetia.core.crypto.util;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fixture.Pki;

/** verifyFiles on root, CA and user certificate files. */
class CertChainVerifierTest {

    @TempDir Path dir;

    /**
     * Returns null on success and the error message otherwise, so tests can assert on the message
     * text.
     */
    String verify(X509Certificate user) throws Exception {
        // MIME Base64 wraps the encoding over several lines, as PEM files do.
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(Pki.root.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        String root = Pki.write(dir, "root.pem", pem.getBytes());
        String ca = Pki.write(dir, "ca.der", Pki.ca.getEncoded());
        String file = Pki.write(dir, "user.der", user.getEncoded());
        CertChainVerifier v = new CertChainVerifier();
        return v.verifyFiles(root, ca, file) ? null : v.getErrorMessage();
    }

    X509Certificate user(String issuerCn, X509Certificate akiFrom) throws Exception {
        // By default the CA's private key signs, so only the name and key identifier arguments can
        // cause a failure.
        return user(issuerCn, akiFrom, Pki.caKeys.getPrivate());
    }

    X509Certificate user(String issuerCn, X509Certificate akiFrom, PrivateKey signer) throws Exception {
        return Pki.cert(Pki.name(issuerCn), Pki.name("User"), BigInteger.TEN, Pki.signKeys, signer,
                akiFrom, false, KeyUsage.digitalSignature, 0, 30);
    }

    @Test
    void consistentChainPassesAndNamesMatchIgnoringSpacesAndCase() throws Exception {
        assertNull(verify(Pki.sign));
        // The issuer written as "TEST   ca " still matches the CA's "Test CA", so the name
        // comparison ignores spaces and case.
        assertNull(verify(user("TEST   ca ", Pki.ca)));
    }

    @Test
    void mismatchesAndMissingFilesFail() throws Exception {
        // The authority key identifier is taken from the root while the CA signs, so only the key
        // identifier check can fail.
        assertTrue(verify(user("Test CA", Pki.root)).contains("AKI 키정보가 일치하지 않습니다"));
        assertTrue(verify(user("Other CA", Pki.ca)).contains("발급자 명과"));
        // names and key identifiers of the CA, signature of another key
        assertTrue(verify(user("Test CA", Pki.ca, Pki.signKeys.getPrivate())).contains("공개키로 검증되지 않습니다"));

        CertChainVerifier v = new CertChainVerifier();
        // With missing files verifyFiles returns false instead of throwing, and the message names
        // the file.
        assertFalse(v.verifyFiles(dir + "/none.der", dir + "/none.der", dir + "/none.der"));
        assertTrue(v.getErrorMessage().contains("none.der"));
    }
}
