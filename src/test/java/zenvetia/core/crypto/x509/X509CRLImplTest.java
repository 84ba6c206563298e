/*
 * Tests X509CRLImpl in both directions. It parses CRL DER built by the fixture with nextUpdate,
 * revoked entries and extensions each switched on or off. It also builds and signs a CRL from
 * revocation entries and a private key, then checks that both the JDK's CertificateFactory and
 * X509CRLImpl read and verify it. getRevokedReasonCode reports the outcome of the most recent
 * isRevoked call, so the order of those calls matters.
 */
package zenvetia.core.crypto.x509;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import fixture.Pki;
import zenvetia.core.crypto.asn1.UTCTime;
import zenvetia.core.provider.ZenveTia;
import zenvetia.core.crypto.x509.ext.AuthorityKeyIdentifier;
import zenvetia.core.crypto.x509.ext.SubjectKeyIdentifier;

/** Reading CRLs made by another library, with and without nextUpdate, entries and extensions. */
class X509CRLImplTest {

    @Test
    void readsIssuerDatesEntriesAndExtensions() throws Exception {
        // All three parts are present: nextUpdate, revoked entries and extensions.
        byte[] der = Pki.crl(true, true, true);
        X509CRLImpl crl = new X509CRLImpl(der);
        assertEquals(Pki.ca.getSubjectX500Principal().getName(), crl.getIssuerDN().getName());
        assertEquals(1, crl.getVersion());
        long now = System.currentTimeMillis();
        // thisUpdate must lie within two minutes of the current time, and nextUpdate more than six
        // days ahead.
        assertTrue(Math.abs(crl.getThisUpdate().getTime() - now) < 120_000);
        assertTrue(crl.getNextUpdate().getTime() > now + 6 * Pki.DAY);
        assertEquals("SHA256withRSA", crl.getSigAlgName());

        assertFalse(crl.isRevoked(Pki.sign));
        // After isRevoked returns false, the reason code is null.
        assertNull(crl.getRevokedReasonCode());
        assertTrue(crl.isRevoked(Pki.revoked));
        // The same object now reports the reason of the revoked certificate, set by the isRevoked
        // call just above.
        assertEquals("keyCompromise", crl.getRevokedReasonCode());
        X509CRLEntry entry = crl.getRevokedCertificate(Pki.REVOKED_SERIAL);
        assertEquals(Pki.REVOKED_SERIAL, entry.getSerialNumber());
        // A serial not listed gives null rather than an exception.
        assertNull(crl.getRevokedCertificate(BigInteger.valueOf(100)));

        AuthorityKeyIdentifier aki = (AuthorityKeyIdentifier) crl.getExtension("2.5.29.35");
        SubjectKeyIdentifier caKey = (SubjectKeyIdentifier) new X509CertImpl(Pki.ca.getEncoded()).getExtension("2.5.29.14");
        assertArrayEquals(caKey.getKeyID(), aki.getKeyID());
        assertTrue(crl.getNonCriticalExtensionOIDs().contains("2.5.29.20"));
        X509CRL jdk = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
        assertArrayEquals(jdk.getExtensionValue("2.5.29.20"), crl.getExtensionValue("2.5.29.20"));
    }

    @Test
    void madeAndSignedCrlReadsBackAndVerifies() throws Exception {
        // The constructor below signs the CRL, so the provider is registered first.
        ZenveTia.addProvider();
        long now = System.currentTimeMillis();
        Set<RevokedCertificate> entries = new HashSet<>();
        // The reason codes 1 and 5 read back below as keyCompromise and cessationOfOperation.
        entries.add(new RevokedCertificate(Pki.REVOKED_SERIAL, new UTCTime(new Date(now - 60_000)), 1));
        entries.add(new RevokedCertificate(BigInteger.valueOf(8), new UTCTime(new Date(now - 60_000)), 5));
        X500Name issuer = new X500Name(Pki.ca.getSubjectX500Principal().getEncoded());
        UTCTime thisUpdate = new UTCTime(new Date(now)), nextUpdate = new UTCTime(new Date(now + Pki.DAY));
        // Signing happens in the constructor with the CA's private key, so the object is already
        // complete for isRevoked and getEncoded.
        X509CRLImpl made = new X509CRLImpl("SHA256withRSA", issuer, thisUpdate, nextUpdate, entries, null, Pki.caKeys.getPrivate());
        assertTrue(made.isRevoked(Pki.revoked));
        assertFalse(made.isRevoked(Pki.sign));
        byte[] der = made.getEncoded();

        X509CRL jdk = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
        // The JDK parser accepting the encoding and the signature shows the output is standard
        // DER.
        jdk.verify(Pki.ca.getPublicKey());
        X509CRLImpl read = new X509CRLImpl(der);
        read.verify(Pki.ca.getPublicKey());
        assertTrue(read.isRevoked(Pki.revoked));
        assertEquals("keyCompromise", read.getRevokedReasonCode());
        assertEquals(BigInteger.valueOf(8), read.getRevokedCertificate(BigInteger.valueOf(8)).getSerialNumber());
        assertEquals("cessationOfOperation", read.getRevokedCertificatesMap().get(BigInteger.valueOf(8)));
        // The root's key did not sign this CRL, so verification throws instead of returning
        // quietly.
        assertThrows(SignatureException.class, () -> read.verify(Pki.rootKeys.getPublic()));
        new X509CRLImpl(Pki.crl(true, true, true)).verify(Pki.ca.getPublicKey());

        // an unknown algorithm or a missing key leaves no half-made CRL behind
        assertThrows(IllegalArgumentException.class,
                () -> new X509CRLImpl("NoSuchAlgorithm", issuer, thisUpdate, nextUpdate, entries, null, Pki.caKeys.getPrivate()));
        // A null signing key is rejected in the same way as an unknown algorithm.
        assertThrows(IllegalArgumentException.class,
                () -> new X509CRLImpl("SHA256withRSA", issuer, thisUpdate, nextUpdate, entries, null, null));
    }

    @Test
    void optionalPartsMayBeAbsent() throws Exception {
        X509CRLImpl noNextNoExtensions = new X509CRLImpl(Pki.crl(false, true, false));
        assertNull(noNextNoExtensions.getNextUpdate());
        assertNull(noNextNoExtensions.getExtension("2.5.29.35"));
        // Without extensions, the OID sets are null rather than empty.
        assertNull(noNextNoExtensions.getCriticalExtensionOIDs());
        assertNull(noNextNoExtensions.getNonCriticalExtensionOIDs());
        assertNull(noNextNoExtensions.getExtensionValue("2.5.29.20"));
        assertTrue(noNextNoExtensions.isRevoked(Pki.revoked));

        X509CRLImpl noEntries = new X509CRLImpl(Pki.crl(false, false, true));
        assertFalse(noEntries.isRevoked(Pki.revoked));
        // Without entries, the revoked collection is empty rather than null, unlike the extension
        // sets above.
        assertTrue(noEntries.getRevokedCertificates().isEmpty());
        assertNotNull(noEntries.getExtension("2.5.29.35"));

        // Covers both nextUpdate cases with neither entries nor extensions present.
        for (boolean nextUpdate : new boolean[] { false, true }) {
            X509CRLImpl empty = new X509CRLImpl(Pki.crl(nextUpdate, false, false));
            assertFalse(empty.isRevoked(Pki.revoked));
            assertEquals(nextUpdate, empty.getNextUpdate() != null);
        }
    }
}
