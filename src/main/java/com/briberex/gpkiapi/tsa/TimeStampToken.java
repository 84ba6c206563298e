/*
 * Keeps a snapshot of what the toolkit reported for one token and decodes it on demand: hex text
 * to bytes, decimal text to a serial and UTC text to a Date. verify checks the token again on a
 * fresh handle against the given message.
 */
package com.briberex.gpkiapi.tsa;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;
import java.util.TimeZone;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.cert.X509Certificate;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** A time-stamp token and what it says, as the toolkit read it. */
public class TimeStampToken {

    private final byte[] token;
    private final byte[] tsaCert;
    private final String serial, genTime, policy, hashAlg, imprint, nonce;

    /**
     * The values are copied off the handle right after TSP_GetToken, so later calls on that handle
     * do not change this token.
     */
    TimeStampToken(gpkiapi_jni api) {
        token = api.baToken;
        tsaCert = api.baTSACert;
        serial = api.sTSerialNum;
        genTime = api.sTGenTime;
        policy = api.sTPolicy;
        hashAlg = api.sTHashAlg;
        imprint = api.sTHashValue;
        nonce = api.sTNonce;
    }

    public byte[] getTimeStampToken() {
        return token;
    }

    /** Throws unless the token is signed by its TSA and stamps this message. */
    public void verify(byte[] message) throws GpkiApiException {
        gpkiapi_jni api = new gpkiapi_jni();
        GpkiApi.check(api, api.TSP_VerifyToken(token, message));
    }

    public X509Certificate getTSACert() throws GpkiApiException {
        return new X509Certificate(tsaCert);
    }

    public BigInteger getSerialNumber() {
        // The serial text must be decimal digits, or NumberFormatException is thrown.
        return new BigInteger(serial);
    }

    public Date getGeneratedTime() {
        // The trailing Z is matched as a literal and the time is read as UTC. Text that does not
        // parse gives null instead of an exception.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(genTime);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getPolicy() {
        return policy;
    }

    public String getHashAlgorithm() {
        return hashAlg;
    }

    public byte[] getMessageImprint() {
        // Hex text such as "0aff" becomes the bytes 0x0a, 0xff.
        return HexFormat.of().parseHex(imprint);
    }

    public byte[] getNonce() {
        // An empty nonce gives null rather than an empty array.
        return nonce.isEmpty() ? null : HexFormat.of().parseHex(nonce);
    }
}
