/*
 * Reads a file through the toolkit and turns its bytes into a certificate, PEM or DER, or into a
 * private key decrypted with a password by Pkcs5.
 */
package com.briberex.gpkiapi.storage;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.cert.X509Certificate;
import com.briberex.gpkiapi.crypto.PrivateKey;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi.pkcs.Pkcs5;
import com.briberex.gpkiapi_jni;

/** Certificates and private keys in files. */
public class Disk {

    static byte[] read(String path) throws GpkiApiException {
        gpkiapi_jni api = new gpkiapi_jni();
        // A file the toolkit cannot read throws here, before any parsing.
        GpkiApi.check(api, api.STORAGE_ReadFile(path));
        return api.baReturnArray;
    }

    public static X509Certificate readCert(String path) throws GpkiApiException {
        return new X509Certificate(read(path));
    }

    public static PrivateKey readPriKey(String path, String password) throws GpkiApiException {
        return new Pkcs5().decrypt(read(path), password);
    }
}
