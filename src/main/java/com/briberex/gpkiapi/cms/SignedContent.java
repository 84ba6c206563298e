/*
 * Makes WAP signed content for one signer and checks it. It keeps one toolkit handle so the
 * getters can read what the last verify left on it.
 */
package com.briberex.gpkiapi.cms;

import java.util.Date;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.cert.X509Certificate;
import com.briberex.gpkiapi.crypto.PrivateKey;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** The WAP signed content: one signer over the content it carries. */
public class SignedContent {

    private final gpkiapi_jni api = new gpkiapi_jni();

    public byte[] generate(byte[] data, X509Certificate cert, PrivateKey key) throws GpkiApiException {
        GpkiApi.check(api, api.WCMS_MakeSignedContent(data, cert.getCert(), key.getKey(), ""));
        return api.baReturnArray;
    }

    /**
     * getMessage, getSignerCert and getSigningTime read fields that this call fills, so they need
     * a successful verify first.
     */
    public void verify(byte[] signedContent) throws GpkiApiException {
        GpkiApi.check(api, api.WCMS_ProcessSignedContent(signedContent));
    }

    public byte[] getMessage() {
        return api.baData;
    }

    public X509Certificate getSignerCert() throws GpkiApiException {
        return new X509Certificate(api.baSignerCert);
    }

    public Date getSigningTime() throws GpkiApiException {
        // A missing or empty time gives null rather than an error.
        return SignedData.toDate(api.sSignTime);
    }
}
