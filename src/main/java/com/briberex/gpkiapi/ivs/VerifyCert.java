/*
 * Holds a conf path checked at construction and an optional own certificate. verify passes both,
 * with the certificate to check, to the IVS call on a fresh handle.
 */
package com.briberex.gpkiapi.ivs;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.cert.X509Certificate;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** Asks the identity verification service (IVS) named by the conf file whether a certificate is valid. */
public class VerifyCert {

    private final String confPath;
    private byte[] myCert;

    public VerifyCert(String confPath) throws GpkiApiException {
        if (confPath == null || confPath.length() == 0)
            throw new GpkiApiException("The confFilePath is empty. You must input a value for it.");
        this.confPath = confPath;
    }

    public void setMyCert(X509Certificate cert) {
        // A null certificate clears the one set before; when none is set, verify passes null.
        myCert = cert == null ? null : cert.getCert();
    }

    public void verify(X509Certificate cert) throws GpkiApiException {
        gpkiapi_jni api = new gpkiapi_jni();
        GpkiApi.check(api, api.CERT_VerifyByIVS(confPath, myCert, cert.getCert()));
    }
}
