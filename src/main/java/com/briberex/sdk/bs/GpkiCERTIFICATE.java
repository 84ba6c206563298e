package com.briberex.sdk.bs;

import com.briberex.gpkiapi_jni;

/** A certificate in memory (legacy SDK). Failures throw IllegalStateException with the toolkit's detail. */
public class GpkiCERTIFICATE {

    private byte[] cert;

    /** A non-zero toolkit return becomes an IllegalStateException. */
    static void check(gpkiapi_jni api, int ret) {
        if (ret != 0)
            throw new IllegalStateException(api.sDetailErrorString);
    }

    public void Read_Memory(byte[] cert) {
        gpkiapi_jni api = new gpkiapi_jni();
        api.CERT_Load(cert);
        check(api, api.CERT_GetSerialNum());
        this.cert = cert;
    }

    /** The certificate DER. */
    public byte[] getCert() {
        return cert;
    }

    public void Delete() {
        cert = null;
    }
}
