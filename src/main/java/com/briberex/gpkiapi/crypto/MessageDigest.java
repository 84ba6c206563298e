/*
 * Maps a hash name to the toolkit code once, then hashes whole messages, each on a fresh handle.
 * An instance therefore holds only that code and can be reused.
 */
package com.briberex.gpkiapi.crypto;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** Hashes: SHA1, MD5, HAS160, SHA256. */
public class MessageDigest {

    private final int code;

    private MessageDigest(int code) {
        this.code = code;
    }

    /** The toolkit's HASH_ALG_ code of a hash name. */
    static int code(String algorithm) throws GpkiApiException {
        // Case and hyphens are ignored, so "sha-256" and "SHA256" both become SHA256. A null name
        // throws NullPointerException.
        switch (algorithm.toUpperCase().replace("-", "")) {
        case "SHA1": return gpkiapi_jni.HASH_ALG_SHA1;
        case "MD5": return gpkiapi_jni.HASH_ALG_MD5;
        case "HAS160": return gpkiapi_jni.HASH_ALG_HAS160;
        case "SHA256": return gpkiapi_jni.HASH_ALG_SHA256;
        default: throw new GpkiApiException(algorithm + " is not a supported hash algorithm.");
        }
    }

    public static MessageDigest getInstance(String algorithm) throws GpkiApiException {
        return new MessageDigest(code(algorithm));
    }

    public byte[] digest(byte[] data) throws GpkiApiException {
        gpkiapi_jni api = new gpkiapi_jni();
        GpkiApi.check(api, api.CRYPT_Hash(code, data));
        return api.baReturnArray;
    }
}
