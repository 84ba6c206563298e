package com.briberex.gpkiapi.tsa;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** Asks a TSA server for a time-stamp token over a message (SHA-256 digest, a random nonce, the TSA certificate). */
public class TimeStamp {

    private final gpkiapi_jni api = new gpkiapi_jni();
    private byte[] digest;

    public void setMessage(byte[] message) throws GpkiApiException {
        GpkiApi.check(api, api.CRYPT_Hash(gpkiapi_jni.HASH_ALG_SHA256, message));
        digest = api.baReturnArray;
    }

    public TimeStampToken reqTimeStampToken(String server, int port) throws GpkiApiException {
        if (digest == null)
            throw new GpkiApiException("No message is set.");
        GpkiApi.check(api, api.CRYPT_GenRandom(8));
        GpkiApi.check(api, api.TSP_GetToken(digest, gpkiapi_jni.HASH_ALG_SHA256, "", true, api.baReturnArray, null, server, port));
        return new TimeStampToken(api);
    }
}
