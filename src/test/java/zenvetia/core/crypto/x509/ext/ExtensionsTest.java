/*
 * Tests the readers for the CRL distribution point, policy constraints and subject alternative
 * name extensions. Each is reached three ways: through a parsed certificate, through the DER of a
 * whole Extension (the byte[] constructors) and through the extension value alone as an
 * OctetString (the Object constructors). Layouts that a reader refuses throw Asn1Exception.
 */
package zenvetia.core.crypto.x509.ext;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.junit.jupiter.api.Test;

import fixture.Pki;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.x509.X509CertImpl;

/** The extensions of the fixture's signing certificate, and the layouts the readers refuse. */
class ExtensionsTest {

    /**
     * A second URL for the cases with two distribution points.
     */
    static final String URL2 = "http://127.0.0.1/crl2.crl";

    /** The DER of a whole Extension SEQUENCE. */
    static byte[] ext(String oid, ASN1Encodable value) throws Exception {
        // Wraps the value's DER as a non-critical extension with the given OID; this is the input
        // the byte[] constructors take.
        return new org.bouncycastle.asn1.x509.Extension(new ASN1ObjectIdentifier(oid), false, value.toASN1Primitive().getEncoded()).getEncoded();
    }

    static OctetString value(ASN1Encodable value) throws Exception {
        // Only the encoded value, without OID or criticality, which is what the Object
        // constructors take.
        return new OctetString(value.toASN1Primitive().getEncoded());
    }

    @Test
    void crlDistributionPointGivesTheUrl() throws Exception {
        X509CertImpl cert = new X509CertImpl(Pki.sign.getEncoded());
        assertEquals(Pki.CRL_URL, ((CRLDistributionPoint) cert.getExtension("2.5.29.31")).getCRLDistributionPoint());
        // One distribution point read from whole-extension DER yields its URL.
        assertEquals(Pki.CRL_URL, new CRLDistributionPoint(ext("2.5.29.31", Pki.crlDistPoint(Pki.CRL_URL))).getCRLDistributionPoint());

        // two points: the DER reader keeps the first, the value reader takes the second
        assertEquals(Pki.CRL_URL, new CRLDistributionPoint(ext("2.5.29.31", Pki.crlDistPoint(Pki.CRL_URL, URL2))).getCRLDistributionPoint());
        // The cast to Object selects the value constructor instead of the byte[] one.
        assertEquals(URL2, new CRLDistributionPoint((Object) value(Pki.crlDistPoint(Pki.CRL_URL, URL2))).getCRLDistributionPoint());
        // Three distribution points are more than the value reader accepts.
        assertThrows(Asn1Exception.class, () -> new CRLDistributionPoint((Object) value(Pki.crlDistPoint("a", "b", "c"))));
    }

    @Test
    void policyConstraintsGiveTheTwoNumbers() throws Exception {
        PolicyConstraints pc = (PolicyConstraints) new X509CertImpl(Pki.sign.getEncoded()).getExtension("2.5.29.36");
        // The fixture's certificate sets requireExplicitPolicy to 2 and inhibitPolicyMapping to 3.
        assertEquals(2, pc.getRequireExplicitPolicy());
        assertEquals(3, pc.getInhibitPolicyMapping());
        // A sequence holding only an implicitly tagged [2] integer is refused.
        assertThrows(Asn1Exception.class, () -> new PolicyConstraints(value(
                new DERSequence(new DERTaggedObject(false, 2, new ASN1Integer(1))))));
    }

    @Test
    void subjectAltNameGivesEmailNameAndVid() throws Exception {
        // The VID is recomputed from the fixture's IDN and random value, so it must match the one
        // stored in the certificate.
        byte[] vid = Pki.vid(Pki.IDN, Pki.random);
        SubjectAltName san = (SubjectAltName) new X509CertImpl(Pki.sign.getEncoded()).getExtension("2.5.29.17");
        assertEquals(Pki.EMAIL, san.getEmail());
        assertEquals(Pki.REAL_NAME, san.getName());
        assertEquals("SHA1", san.getHashAlgo());
        assertArrayEquals(vid, san.getVID());

        // An rfc822 email and the fixture's identify-data name, encoded here without a
        // certificate.
        GeneralNames names = new GeneralNames(new GeneralName[] { new GeneralName(GeneralName.rfc822Name, Pki.EMAIL),
                Pki.identifyData(Pki.REAL_NAME, vid) });
        SubjectAltName fromDer = new SubjectAltName(ext("2.5.29.17", names));
        assertEquals(Pki.EMAIL, fromDer.getEmail());
        assertEquals(Pki.REAL_NAME, fromDer.getName());
        assertArrayEquals(vid, fromDer.getVID());

        // A directoryName's CN is returned by getRName.
        SubjectAltName dirName = new SubjectAltName((Object) value(new GeneralNames(
                new GeneralName(GeneralName.directoryName, "CN=Real Name"))));
        assertEquals("Real Name", dirName.getRName());
        SubjectAltName four = new SubjectAltName((Object) value(new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.rfc822Name, Pki.EMAIL), new GeneralName(GeneralName.directoryName, "CN=Real Name"),
                new GeneralName(GeneralName.otherName, new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier("2.5.4.4"),
                        new DERTaggedObject(true, 0, new DERPrintableString("Hong")) })),
                Pki.identifyData(Pki.REAL_NAME, vid) })));
        assertEquals("Real Name", four.getRName());
        assertEquals("Hong", four.getSn());
        assertArrayEquals(vid, four.getVID());
        // Three email names are refused.
        assertThrows(Asn1Exception.class, () -> new SubjectAltName((Object) value(new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.rfc822Name, "a@b"), new GeneralName(GeneralName.rfc822Name, "c@d"),
                new GeneralName(GeneralName.rfc822Name, "e@f") }))));
        assertEquals(BigInteger.valueOf(2), new X509CertImpl(Pki.ca.getEncoded()).getSerialNumber());
    }
}
