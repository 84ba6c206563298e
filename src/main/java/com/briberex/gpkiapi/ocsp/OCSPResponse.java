/*
 * Holds an OCSP response and exposes the status of each certificate in it through per-index arrays
 * of status, revocation date and reason. The first constructor processes the response natively
 * against the request's nonce. The protected constructor builds a single entry directly, and
 * verify checks the stored bytes against a request. Native failures are reported with text taken
 * from errBuff. The no-index getters read entry 0.
 */
package com.briberex.gpkiapi.ocsp;

import com.briberex.gpkiapi.cert.RevReason;
import com.briberex.gpkiapi.cert.X509Certificate;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

public class OCSPResponse {
    public static int CERT_STATUS_VALID=1;
    public static int CERT_STATUS_REVOKED=2;
    public static int CERT_STATUS_HOLDED=3;
    public static int CERT_STATUS_UNKNOWN=4;
    byte[] errBuff;
    int[] status;
    String[] revDate;
    int[] reason;
    byte[] svrCert;
    byte[] resMsg;

    /**
     * Both native calls return a positive value on failure; the error message is then read as
     * bytes from errBuff.
     */
    private native int _processResMsg(byte[] resMsg, byte[] nonce);
    private native int _verify(byte[] reqMsg, byte[] resMsg);

    public OCSPResponse(byte[] resMsg, OCSPRequest request) throws GpkiApiException {
        if (resMsg==null)
            throw new GpkiApiException("The response is empty. You must input a value for it.");

        this.resMsg = resMsg;
        // The request's nonce goes with the response, so request must be non-null here.
        int retVal = this._processResMsg(resMsg, request.getNonce());

        if (retVal>0) {
            gpkiapi_jni gpkiapi = new gpkiapi_jni();
            throw new GpkiApiException(gpkiapi.byteArray2String(errBuff));
        }
    }

    /**
     * Stores only the raw bytes and fills no status arrays; verify can still use resMsg.
     */
    public OCSPResponse(byte[] resMsg) throws GpkiApiException {
        if (resMsg==null)
            throw new GpkiApiException("The response is empty. You must input a value for it.");

        this.resMsg = resMsg;
    }

    /**
     * Builds a one-entry response: an empty revDate gives status 0 (valid); otherwise the entry
     * gets status 1 (revoked) with the given date and reason.
     */
    protected OCSPResponse(String revDate, int reason, byte[] svrCert) {
        if (revDate.length()==0)
            this.setSingleCertStat(1, 0, 0, revDate, reason);
        else
            this.setSingleCertStat(1, 0, 1, revDate, reason);

        this.svrCert = svrCert;
    }

    public void verify(byte[] reqMsg) throws GpkiApiException {
        if (reqMsg==null)
            throw new GpkiApiException("The reqMsg is empty. You must input a value for it.");

        // Checks the stored response bytes against the given request bytes.
        int retVal = this._verify(reqMsg, this.resMsg);

        if (retVal>0) {
            gpkiapi_jni gpkiapi = new gpkiapi_jni();
            throw new GpkiApiException(gpkiapi.byteArray2String(errBuff));
        }
    }

    public int getCertStatus() {
        return this.getCertStatus(0);
    }

    public Date getRevokedDate() throws ParseException {
        return this.getRevokedDate(0);
    }


    public RevReason getRevocationReason() {
        return this.getRevocationReason(0);
    }

    public int getSingleCertStatCnt() {
        return status.length;
    }

    /**
     * Maps the raw code: 0 is valid; 1 is held when the reason is 6 and revoked otherwise; 2 is
     * unknown. Any other code returns 0, which matches no constant.
     */
    public int getCertStatus(int idx) {
        switch (status[idx]) {
            case 0:
                return OCSPResponse.CERT_STATUS_VALID;

            case 1:
                // reason 6 is certificateHold
                if (reason[idx]==6) return OCSPResponse.CERT_STATUS_HOLDED;
                else return OCSPResponse.CERT_STATUS_REVOKED;

            case 2:
                return OCSPResponse.CERT_STATUS_UNKNOWN;
        }

        return 0;
    }

    public Date getRevokedDate(int idx) throws ParseException {
        // A null or empty date, as stored for entries that are not revoked, yields null; otherwise
        // the date is parsed as UTC with a literal Z.
        if (revDate[idx]==null || revDate[idx].length()==0) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        sdf.setTimeZone(new SimpleTimeZone(0, "Z"));
        return sdf.parse(revDate[idx]);
    }

    public RevReason getRevocationReason(int idx) {
        // A reason is returned only for entries with raw status 1.
        if (status[idx]!=1)
            return null;

        return RevReason.getInstance(reason[idx]);
    }

    public X509Certificate getOcspSvrCert() throws GpkiApiException {
        return new X509Certificate(this.svrCert);
    }

    void setSingleCertStat(int numOfCert, int idx, int status, String revDate, int reason) {
        // Index 0 allocates fresh arrays of numOfCert entries, so entries must be written starting
        // at 0. Date and reason are stored only for status 1; other entries keep null and 0.
        if (idx==0) {
            this.status = new int[numOfCert];
            this.revDate = new String[numOfCert];
            this.reason = new int[numOfCert];
        }

        this.status[idx] = status;

        if (status==1) {
            this.revDate[idx] = revDate;
            this.reason[idx] = reason;
        }
    }
}
