package com.briberex.gpkiapi.crypto;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** RSA signatures over a hash named by its algorithm ("SHA1", "SHA256", "MD5"). */
public class Signature {

    private final gpkiapi_jni api = new gpkiapi_jni();
    private PrivateKey privateKey;
    private PublicKey publicKey;
    private int hash;

    /** With the public key, sign checks that it pairs with the private key. */
    public void initSign(PrivateKey privateKey, PublicKey publicKey, String hashAlgorithm) throws GpkiApiException {
        this.hash = MessageDigest.code(hashAlgorithm);
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public void initSign(PrivateKey privateKey, String hashAlgorithm) throws GpkiApiException {
        initSign(privateKey, null, hashAlgorithm);
    }

    public void initVerify(PublicKey publicKey, String hashAlgorithm) throws GpkiApiException {
        this.hash = MessageDigest.code(hashAlgorithm);
        this.privateKey = null;
        this.publicKey = publicKey;
    }

    public byte[] sign(byte[] data) throws GpkiApiException {
        if (privateKey == null)
            throw new GpkiApiException("The signature is not initialized for signing.");
        GpkiApi.check(api, api.CRYPT_Sign(data, privateKey.getKey(), hash, publicKey == null ? null : publicKey.getKey()));
        return api.baReturnArray;
    }

    /** Throws when signature is not a signature of data under the public key. */
    public void verify(byte[] data, byte[] signature) throws GpkiApiException {
        if (publicKey == null)
            throw new GpkiApiException("The signature is not initialized for verification.");
        GpkiApi.check(api, api.CRYPT_Verify(signature, hash, data, publicKey.getKey()));
    }
}
