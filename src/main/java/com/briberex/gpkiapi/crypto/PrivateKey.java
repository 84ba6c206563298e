package com.briberex.gpkiapi.crypto;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** A decrypted private key: its PKCS#8 bytes. */
public class PrivateKey {

    private final byte[] key;

    public PrivateKey(byte[] key) {
        this.key = key;
    }

    public byte[] getKey() {
        return key.clone();
    }

    /** The random of the VID that the key carries. */
    public byte[] getRandomForVID() throws GpkiApiException {
        gpkiapi_jni api = new gpkiapi_jni();
        GpkiApi.check(api, api.VID_GetRandomFromPriKey(key));
        return api.baReturnArray;
    }
}
