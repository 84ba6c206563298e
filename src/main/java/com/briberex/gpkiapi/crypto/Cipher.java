/*
 * Keeps only the part of the algorithm name before any '/' and checks it when the cipher is built.
 * init records the mode and the key. doFinal then makes the whole toolkit call: symmetric when a
 * SecretKey was given, RSA otherwise.
 */
package com.briberex.gpkiapi.crypto;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/**
 * Encryption with a symmetric algorithm in CBC mode ("SEED/CBC", ...) or with RSA (OAEP). Mode 1
 * encrypts, 2 decrypts; each doFinal is one whole message.
 */
public class Cipher {

    private final String algorithm;
    private final gpkiapi_jni api = new gpkiapi_jni();
    private int mode;
    private SecretKey secretKey;
    private byte[] asymKey;
    private int keyType;

    private Cipher(String algorithm) {
        this.algorithm = algorithm;
    }

    public static Cipher getInstance(String algorithm) throws GpkiApiException {
        // "SEED/CBC" becomes "SEED"; any mode or padding after the slash is ignored.
        String alg = algorithm.split("/")[0];
        if (!alg.equalsIgnoreCase("RSA"))
            SecretKey.code(alg);
        return new Cipher(alg);
    }

    public void init(int mode, SecretKey key) throws GpkiApiException {
        if (algorithm.equalsIgnoreCase("RSA"))
            throw new GpkiApiException("RSA needs a public or a private key.");
        this.mode = mode;
        this.secretKey = key;
    }

    public void init(int mode, PublicKey key) {
        this.mode = mode;
        this.asymKey = key.getKey();
        this.keyType = gpkiapi_jni.KEY_TYPE_PUBLIC;
    }

    public void init(int mode, PrivateKey key) {
        this.mode = mode;
        this.asymKey = key.getKey();
        this.keyType = gpkiapi_jni.KEY_TYPE_PRIVATE;
    }

    public byte[] doFinal(byte[] data) throws GpkiApiException {
        int ret;
        // A secret key set by an earlier init keeps this path chosen, since no init clears the
        // other key fields.
        if (secretKey != null) {
            // The key and IV are set again on every call, so each doFinal starts from the IV. Mode
            // 1 encrypts, and any other value, such as 2, decrypts.
            api.CRYPT_SetKeyAndIV(SecretKey.code(algorithm), secretKey.getKey(), secretKey.getIv());
            ret = mode == 1 ? api.CRYPT_Encrypt(data) : api.CRYPT_Decrypt(data);
        } else if (asymKey != null) {
            ret = mode == 1 ? api.CRYPT_AsymEncrypt(keyType, asymKey, data) : api.CRYPT_AsymDecrypt(keyType, asymKey, data);
        } else {
            throw new GpkiApiException("The cipher is not initialized.");
        }
        GpkiApi.check(api, ret);
        return api.baReturnArray;
    }
}
