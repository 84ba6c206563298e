/*
 * Chooses an HMAC code by name and keeps a text key from init. It computes or checks MACs on a
 * fresh handle per call, so one instance can be reused for many messages.
 */
package com.briberex.gpkiapi.crypto;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** HMAC under a text key: sha1Hmac, md5Hmac, sha256Hmac. */
public class Mac {

    private final int code;
    private String key;

    private Mac(int code) {
        this.code = code;
    }

    public static Mac getInstance(String algorithm) throws GpkiApiException {
        // Names match in any case, so "SHA256HMAC" selects the same code as "sha256hmac".
        switch (algorithm.toLowerCase()) {
        case "sha1hmac": return new Mac(gpkiapi_jni.MAC_ALG_SHA1_HMAC);
        case "md5hmac": return new Mac(gpkiapi_jni.MAC_ALG_MD5_HMAC);
        case "sha256hmac": return new Mac(gpkiapi_jni.MAC_ALG_SHA256_HMAC);
        default: throw new GpkiApiException(algorithm + " is not a supported MAC algorithm.");
        }
    }

    public void init(String key) throws GpkiApiException {
        if (key == null || key.length() == 0)
            throw new GpkiApiException("The MAC key is empty.");
        this.key = key;
    }

    /**
     * Without a prior init the key is null and is passed to the toolkit as it is.
     */
    public byte[] generate(byte[] data) throws GpkiApiException {
        gpkiapi_jni api = new gpkiapi_jni();
        GpkiApi.check(api, api.CRYPT_GenMAC(code, key, data));
        return api.baReturnArray;
    }

    /** Throws when mac is not the MAC of data. */
    public void verify(byte[] data, byte[] mac) throws GpkiApiException {
        gpkiapi_jni api = new gpkiapi_jni();
        // A mismatch and any other toolkit failure surface as the same GpkiApiException.
        GpkiApi.check(api, api.CRYPT_VerifyMAC(code, key, mac, data));
    }
}
