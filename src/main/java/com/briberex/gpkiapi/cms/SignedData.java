package com.briberex.gpkiapi.cms;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.cert.X509Certificate;
import com.briberex.gpkiapi.crypto.PrivateKey;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** CMS SignedData carrying its content: made (bare structure) and verified through the toolkit. */
public class SignedData {

    private final gpkiapi_jni api = new gpkiapi_jni();
    private byte[] message;

    public void setMessage(byte[] message) {
        this.message = message;
    }

    public byte[] generate(X509Certificate cert, PrivateKey key) throws GpkiApiException {
        GpkiApi.check(api, api.CMS_MakeSignedData(message, cert.getCert(), key.getKey(), ""));
        return api.baReturnArray;
    }

    /** The signed message with one more signer. */
    public byte[] addSigner(byte[] signedData, X509Certificate cert, PrivateKey key) throws GpkiApiException {
        GpkiApi.check(api, api.CMS_MakeSignedDataWithAddSigner(signedData, cert.getCert(), key.getKey(), ""));
        return api.baReturnArray;
    }

    /** Verifies every signer; then the message, signers and signing times can be read. */
    public void verify(byte[] signedData) throws GpkiApiException {
        GpkiApi.check(api, api.CMS_ProcessSignedData(signedData));
        message = api.baData;
    }

    public byte[] getMessage() {
        return message;
    }

    public int getSignerCnt() {
        return api.nSignerCnt;
    }

    public X509Certificate getSignerCert(int index) throws GpkiApiException {
        return new X509Certificate(api.getCMS_GetSinger(index));
    }

    /** null when the signer gave no signing time. */
    public Date getSigningTime(int index) throws GpkiApiException {
        return toDate(api.getCMS_GetSignTime(index));
    }

    static Date toDate(String time) throws GpkiApiException {
        if (time == null || time.length() == 0)
            return null;
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(time);
        } catch (ParseException e) {
            throw new GpkiApiException(e.getMessage());
        }
    }
}
