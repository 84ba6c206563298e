package com.briberex.sdk.bs;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.BitString;
import zenvetia.core.crypto.asn1.Sequence;

/** A certificate's RSA public key (legacy SDK). */
public class GpkiPUBLICKEY {

    private byte[] spki;

    /** The key's SubjectPublicKeyInfo is read with the JDK. */
    public void ReadFromCertificate(GpkiCERTIFICATE certificate) {
        try {
            spki = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate.getCert()))
                    .getPublicKey().getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** PKCS#1 RSAPublicKey DER: the subjectPublicKey bits of the SubjectPublicKeyInfo. */
    public byte[] Write_Memory_As_RSAPublicKey() {
        try {
            return ((BitString) ((Sequence) Asn1.decode(spki)).getComponents().get(1)).getBytes();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public void Delete() {
        spki = null;
    }
}
