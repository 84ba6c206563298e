/*
 * Returns the requested number of random bytes from the toolkit, on a fresh handle per call. A
 * nonzero return throws with the toolkit's detail.
 */
package com.briberex.gpkiapi.crypto;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** Random bytes from the toolkit. */
public class Random {

    public byte[] generateRandom(int length) throws GpkiApiException {
        gpkiapi_jni api = new gpkiapi_jni();
        GpkiApi.check(api, api.CRYPT_GenRandom(length));
        return api.baReturnArray;
    }
}
