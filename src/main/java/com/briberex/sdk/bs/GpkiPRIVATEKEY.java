package com.briberex.sdk.bs;

import com.briberex.gpkiapi_jni;

import zenvetia.core.crypto.pkcs.PrivateKeyInfo;

/** A private key decrypted into memory (legacy SDK). */
public class GpkiPRIVATEKEY {

    private byte[] pkcs8;

    /** Decrypts the key file with the password. */
    public void Read_Memory(byte[] encryptedKey, String password) {
        gpkiapi_jni api = new gpkiapi_jni();
        GpkiCERTIFICATE.check(api, api.PRIKEY_Decrypt(password, encryptedKey));
        pkcs8 = api.baReturnArray;
    }

    /** The decrypted PKCS#8 key. */
    public byte[] getKey() {
        return pkcs8;
    }

    /** PKCS#1 RSAPrivateKey DER: the privateKey octets of the PKCS#8 key. */
    public byte[] Write_Memory_As_RSAPrivateKey() {
        try {
            return new PrivateKeyInfo(pkcs8).getEncodedKey();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public void Delete() {
        pkcs8 = null;
    }
}
