package com.briberex.gpkiapi.ivs;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.cert.X509Certificate;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/**
 * Asks the identity verification service (IVS) named by the conf file whether a certificate
 * belongs to the person of a known number (resident or business number).
 */
public class IdentifyUser {

    private final String confPath;
    private byte[] myCert;

    public IdentifyUser(String confPath) throws GpkiApiException {
        if (confPath == null || confPath.length() == 0)
            throw new GpkiApiException("The confFilePath is empty. You must input a value for it.");
        this.confPath = confPath;
    }

    public void setMyCert(X509Certificate cert) {
        myCert = cert == null ? null : cert.getCert();
    }

    /** random is the VID random of the user's key; without it the service uses the one it holds. */
    public void identify(String knownNumber, byte[] random, X509Certificate cert) throws GpkiApiException {
        gpkiapi_jni api = new gpkiapi_jni();
        GpkiApi.check(api, api.VID_VerifyByIVS(confPath, random, cert.getCert(), knownNumber, myCert));
    }
}
