/*
 * Signs and encrypts in one toolkit call, or decrypts and verifies in one, using a handle and a
 * cipher code fixed at construction. Both generate and process read myCert and myKey, so setMyCert
 * must come first or they throw NullPointerException.
 */
package com.briberex.gpkiapi.cms;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.cert.X509Certificate;
import com.briberex.gpkiapi.crypto.PrivateKey;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/**
 * PKCS#7 signedAndEnvelopedData. setMyCert gives the signer's certificate and key for generate,
 * and the recipient's for process.
 */
public class SignedAndEnvelopedData {

    private final gpkiapi_jni api = new gpkiapi_jni();
    private final int algorithm;
    private X509Certificate myCert;
    private PrivateKey myKey;

    public SignedAndEnvelopedData(String algorithm) throws GpkiApiException {
        this.algorithm = CmsAlgorithm.code(algorithm);
    }

    public void setMyCert(X509Certificate cert, PrivateKey key) {
        this.myCert = cert;
        this.myKey = key;
    }

    public byte[] generate(X509Certificate recipient, byte[] data) throws GpkiApiException {
        GpkiApi.check(api, api.CMS_MakeSignedAndEnvData(data, myCert.getCert(), myKey.getKey(), recipient.getCert(), algorithm));
        return api.baReturnArray;
    }

    /** The content, after its signature is verified. */
    public byte[] process(byte[] signedAndEnvelopedData) throws GpkiApiException {
        // The certificate and key set here must be the recipient's. A failure in decryption and a
        // failed signature check throw the same way.
        GpkiApi.check(api, api.CMS_ProcessSignedAndEnvData(signedAndEnvelopedData, myCert.getCert(), myKey.getKey()));
        return api.baReturnArray;
    }
}
