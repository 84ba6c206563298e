/*
 * Checks the algorithm name once in getInstance. Each generateKey then asks a fresh handle for a
 * random key and IV and wraps them in a SecretKey that carries the name exactly as given.
 */
package com.briberex.gpkiapi.crypto;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** Makes random symmetric keys and IVs. */
public class KeyGenerator {

    private final String algorithm;

    private KeyGenerator(String algorithm) {
        this.algorithm = algorithm;
    }

    public static KeyGenerator getInstance(String algorithm) throws GpkiApiException {
        // Only the exception for an unknown name matters here.
        SecretKey.code(algorithm);
        return new KeyGenerator(algorithm);
    }

    public SecretKey generateKey() throws GpkiApiException {
        gpkiapi_jni api = new gpkiapi_jni();
        GpkiApi.check(api, api.CRYPT_GenKeyAndIV(SecretKey.code(algorithm)));
        return new SecretKey(algorithm, api.baKey, api.baIV);
    }
}
