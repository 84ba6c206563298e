package com.briberex.gpkiapi.ocsp;

/** An OCSP request's nonce, which its response must carry back. */
public class OCSPRequest {

    private final byte[] nonce;

    public OCSPRequest(byte[] nonce) {
        this.nonce = nonce;
    }

    public byte[] getNonce() {
        return nonce;
    }
}
