/*
 * Turns certificate bytes given as DER or PEM into DER and answers questions about them through
 * one toolkit handle per certificate. The constructor strips any PEM armour, keeps the DER and
 * loads it into the handle. Each getter then makes one CERT_ call on that handle and reads the
 * output field that call fills (sReturnString, baReturnArray or nReturnInt). Every call on the
 * handle overwrites those fields, so each getter reads them straight after its own call.
 */
package com.briberex.gpkiapi.cert;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.crypto.PublicKey;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** A certificate, DER or PEM, read through the toolkit's CERT_ calls. */
public class X509Certificate {

    private static final String HEADER = "-----BEGIN CERTIFICATE-----";
    private static final String FOOTER = "-----END CERTIFICATE-----";

    private final byte[] der;
    /**
     * Holds the loaded certificate for every CERT_ getter, so it lives as long as this object.
     */
    private final gpkiapi_jni api = new gpkiapi_jni();

    public X509Certificate(byte[] cert) throws GpkiApiException {
        if (cert == null || cert.length == 0)
            throw new GpkiApiException("The certificate is empty.");
        // ISO-8859-1 maps each byte to one char, so indexes found in the text are also byte
        // offsets. When no header is present, the DER bytes pass through unchanged.
        String text = new String(cert, java.nio.charset.StandardCharsets.ISO_8859_1);
        int start = text.indexOf(HEADER);
        if (start >= 0) {
            int end = text.indexOf(FOOTER, start);
            if (end < 0)
                throw new GpkiApiException("The PEM certificate has no end line.");
            // Any text before the header or after the footer is dropped, and the MIME decoder
            // skips the line breaks inside the body.
            cert = Base64.getMimeDecoder().decode(text.substring(start + HEADER.length(), end).trim());
        }
        der = cert;
        api.CERT_Load(der);
        // The load reports nothing here. Reading the serial number straight away makes bytes the
        // toolkit cannot parse fail in the constructor.
        GpkiApi.check(api, api.CERT_GetSerialNum());
    }

    public byte[] getCert() {
        // Returns a copy, so callers cannot change the bytes that this object and its handle work
        // from.
        return der.clone();
    }

    public String getPemCert() {
        return HEADER + "\n" + Base64.getMimeEncoder().encodeToString(der) + "\n" + FOOTER + "\n";
    }

    public BigInteger getSerialNumber() throws GpkiApiException {
        GpkiApi.check(api, api.CERT_GetSerialNum());
        // The toolkit's text is parsed as decimal, so text that is not decimal digits throws
        // NumberFormatException.
        return new BigInteger(api.byteArray2String(api.baReturnArray));
    }

    private Date validity(int index) throws GpkiApiException {
        GpkiApi.check(api, api.CERT_GetValidity());
        try {
            // The validity text holds both times separated by ';'. Index 0 is notBefore and index
            // 1 is notAfter, each parsed as yyyyMMddHHmmss in the JVM's default time zone.
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(api.byteArray2String(api.baReturnArray).split(";")[index]);
        } catch (ParseException e) {
            throw new GpkiApiException(e.getMessage());
        }
    }

    public Date getNotBefore() throws GpkiApiException {
        return validity(0);
    }

    public Date getNotAfter() throws GpkiApiException {
        return validity(1);
    }

    public String getIssuerDN() throws GpkiApiException {
        GpkiApi.check(api, api.CERT_GetIssuerName());
        return api.sReturnString;
    }

    public String getSubjectDN() throws GpkiApiException {
        GpkiApi.check(api, api.CERT_GetSubjectName());
        return api.sReturnString;
    }

    public String getKeyUsage() throws GpkiApiException {
        GpkiApi.check(api, api.CERT_GetKeyUsage());
        return api.sReturnString;
    }

    public String getCertPolicy() throws GpkiApiException {
        GpkiApi.check(api, api.CERT_GetCertPolicyID());
        return api.byteArray2String(api.baReturnArray);
    }

    public String getBasicConstsraints() throws GpkiApiException {
        GpkiApi.check(api, api.CERT_GetBasicConstraints());
        return api.sReturnString;
    }

    /** The subject's public key: its algorithm and length from the toolkit, its bytes read with the JDK. */
    public PublicKey getSubjectPublicKeyInfo() throws GpkiApiException {
        GpkiApi.check(api, api.CERT_GetPubKeyAlg());
        String alg = api.byteArray2String(api.baReturnArray);
        try {
            // The key bytes come from parsing der again with the JDK, and getEncoded gives the
            // X.509 SubjectPublicKeyInfo encoding. The length passed on is the nReturnInt that
            // CERT_GetPubKeyAlg left on the handle.
            byte[] key = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der))
                    .getPublicKey().getEncoded();
            return new PublicKey(alg, api.nReturnInt, key);
        } catch (Exception e) {
            throw new GpkiApiException(e.toString());
        }
    }

    /** Checks that the VID of this certificate is the one of idn and the key's random. */
    public void verifyVID(String idn, byte[] random) throws GpkiApiException {
        GpkiApi.check(api, api.VID_Verify(der, random, idn));
    }
}
