/*
 * Builds one OCSP response covering four certificate IDs, with good, revoked, on-hold and unknown
 * statuses and a nonce. It then checks that OCSPResponse reports each status, the revocation date
 * and reason, and the responder certificate. The same nonce and IDs go into a request built with
 * OCSPReqBuilder, and verify compares that request with the response. The second half gives it a
 * different expected nonce, a response with one nonce bit flipped, and a request for another
 * serial; each must raise GpkiApiException.
 */
package com.briberex.gpkiapi.ocsp;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.junit.jupiter.api.Test;

import com.briberex.gpkiapi.exception.GpkiApiException;

import fixture.Ocsp;
import fixture.Pki;

/** OCSPResponse over the stand-in's two natives, on responses made by the test responder. */
class OCSPResponseTest {

    @Test
    void statusesDatesReasonsAndChecks() throws Exception {
        byte[] nonce = "nonce-0123456789".getBytes();
        // Order matters here: the index-based getters below read the single responses in this
        // order, so index 1 is the key-compromise revocation and index 2 the hold.
        CertificateID[] ids = { Ocsp.id(BigInteger.valueOf(100)), Ocsp.id(Pki.REVOKED_SERIAL), Ocsp.id(BigInteger.valueOf(101)),
                Ocsp.id(BigInteger.valueOf(999)) };
        CertificateStatus[] st = { CertificateStatus.GOOD, Ocsp.revoked(CRLReason.keyCompromise),
                Ocsp.revoked(CRLReason.certificateHold), new UnknownStatus() };
        byte[] res = Ocsp.response(ids, st, nonce);
        OCSPReqBuilder rb = new OCSPReqBuilder();
        for (CertificateID id : ids)
            rb.addRequest(id);
        // The request lists the same four IDs and carries the same nonce as the response, so
        // verify at the end has a request that matches.
        byte[] req = rb.setRequestExtensions(new Extensions(new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false,
                new DEROctetString(nonce)))).build().getEncoded();

        OCSPResponse r = new OCSPResponse(res, new OCSPRequest(nonce));
        assertEquals(4, r.getSingleCertStatCnt());
        // The getters without an index read the first single response, which is the GOOD one, so
        // there is no revocation reason.
        assertEquals(OCSPResponse.CERT_STATUS_VALID, r.getCertStatus());
        assertNull(r.getRevocationReason());
        assertEquals(OCSPResponse.CERT_STATUS_REVOKED, r.getCertStatus(1));
        assertEquals(new Date(Ocsp.REVOKED_AT), r.getRevokedDate(1));
        // keyCompromise is reason code 1 in the X.509 CRLReason enumeration.
        assertEquals(1, r.getRevocationReason(1).getCode());
        // A revocation with reason certificateHold is reported as its own HOLDED status rather
        // than as REVOKED.
        assertEquals(OCSPResponse.CERT_STATUS_HOLDED, r.getCertStatus(2));
        assertEquals(OCSPResponse.CERT_STATUS_UNKNOWN, r.getCertStatus(3));
        assertArrayEquals(Pki.ca.getEncoded(), r.getOcspSvrCert().getCert());
        r.verify(req);

        // A response whose nonce differs from the request's nonce is rejected by the constructor
        // itself, before any getter is called.
        assertThrows(GpkiApiException.class, () -> new OCSPResponse(res, new OCSPRequest("other".getBytes())));
        byte[] tampered = res.clone();
        int at = indexOf(tampered, nonce);
        // Flipping one bit of the nonce inside the signed bytes changes the signed content; with
        // no expected nonce given, the constructor must still reject it.
        tampered[at] ^= 1;
        assertThrows(GpkiApiException.class, () -> new OCSPResponse(tampered, new OCSPRequest(null)));
        byte[] otherReq = new OCSPReqBuilder().addRequest(Ocsp.id(BigInteger.valueOf(555))).build().getEncoded();
        // A request for serial 555, which the response never covered and which has no nonce, must
        // fail verification.
        assertThrows(GpkiApiException.class, () -> r.verify(otherReq));
    }

    /**
     * Linear search for the first offset where part occurs in data; it throws instead of returning
     * -1 so that a missing nonce fails the test at once. An empty part matches at offset 0.
     */
    static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i <= data.length - part.length; i++)
            if (java.util.Arrays.equals(java.util.Arrays.copyOfRange(data, i, i + part.length), part))
                return i;
        throw new AssertionError("not found");
    }
}
