package com.briberex.sdk.sg;

import java.util.Date;

import com.briberex.gpkiapi_jni;
import com.briberex.sdk.bs.GpkiCERTIFICATE;
import com.briberex.sdk.bs.GpkiPRIVATEKEY;

/**
 * Signed messages that carry their content (legacy SDK), over the toolkit's CMS SignedData calls.
 * The signing time in the message is the toolkit's clock at signing.
 */
public class GpkiSG {

    private final gpkiapi_jni api = new gpkiapi_jni();
    private byte[] signature;
    private byte[] original;

    public void MakeSignature(byte[] message, GpkiPRIVATEKEY key, GpkiCERTIFICATE certificate, Date time) {
        if (api.CMS_MakeSignedData(message, certificate.getCert(), key.getKey(), "") != 0)
            throw new IllegalStateException(api.sDetailErrorString);
        signature = api.baReturnArray;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
        this.original = null;
    }

    /** 0 when the signature verifies; then GetOriginalMessage gives the content. */
    public int VerifySignature() {
        int ret = api.CMS_ProcessSignedData(signature);
        original = ret == 0 ? api.baData : null;
        return ret;
    }

    public byte[] GetOriginalMessage() {
        return original;
    }
}
