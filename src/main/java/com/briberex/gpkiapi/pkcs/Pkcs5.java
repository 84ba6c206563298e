/*
 * Decrypts a password-protected private key on a fresh handle and wraps the plain bytes in
 * PrivateKey. Any toolkit failure throws with its detail.
 */
package com.briberex.gpkiapi.pkcs;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.crypto.PrivateKey;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** Password-encrypted private keys (the key file format). */
public class Pkcs5 {

    public PrivateKey decrypt(byte[] encryptedKey, String password) throws GpkiApiException {
        gpkiapi_jni api = new gpkiapi_jni();
        GpkiApi.check(api, api.PRIKEY_Decrypt(password, encryptedKey));
        return new PrivateKey(api.baReturnArray);
    }
}
