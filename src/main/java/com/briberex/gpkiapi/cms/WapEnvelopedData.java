/*
 * Encrypts content for one recipient certificate, and decrypts it with the recipient's own
 * certificate and key. It uses one handle and a cipher code fixed at construction, so an unknown
 * cipher name already fails in the constructor.
 */
package com.briberex.gpkiapi.cms;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.cert.X509Certificate;
import com.briberex.gpkiapi.crypto.PrivateKey;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** The WAP enveloped data for one recipient; setMyCert gives the recipient's certificate and key for process. */
public class WapEnvelopedData {

    private final gpkiapi_jni api = new gpkiapi_jni();
    private final int algorithm;
    private X509Certificate myCert;
    private PrivateKey myKey;

    public WapEnvelopedData(String algorithm) throws GpkiApiException {
        this.algorithm = CmsAlgorithm.code(algorithm);
    }

    /**
     * Needs no setMyCert; only the recipient's certificate is used.
     */
    public byte[] generate(byte[] data, X509Certificate recipient) throws GpkiApiException {
        GpkiApi.check(api, api.WCMS_MakeWapEnvelopedData(data, recipient.getCert(), algorithm));
        return api.baReturnArray;
    }

    public void setMyCert(X509Certificate cert, PrivateKey key) {
        this.myCert = cert;
        this.myKey = key;
    }

    public byte[] process(byte[] envelopedData) throws GpkiApiException {
        // setMyCert must have been called first, or myCert is null and this throws
        // NullPointerException.
        GpkiApi.check(api, api.WCMS_ProcessWapEnvelopedData(envelopedData, myCert.getCert(), myKey.getKey()));
        return api.baReturnArray;
    }
}
