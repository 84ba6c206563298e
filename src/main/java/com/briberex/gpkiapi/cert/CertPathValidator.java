/*
 * Validates X.509 certificates and checks their revocation status through a native gpkiapi_jni
 * handle. The constructors and setters store the verification range, revocation flags, cache
 * choice, policy set, validation time and the caller's own certificate and key in fields.
 * validate() pushes these settings to the native layer and then verifies the certificate. The
 * status checks call the native layer and then read its result fields. getOCSPSvrCert only has
 * data after checkStatusByOCSP has succeeded.
 */
package com.briberex.gpkiapi.cert;

import com.briberex.gpkiapi.crypto.PrivateKey;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

public class CertPathValidator {
    /**
     * Certificate-type codes; validate forwards its certType argument to CERT_Verify as given,
     * without checking it against these.
     */
    public static final int CERT_SIGN = 1;
    public static final int CERT_KM = 2;
    public static final int CERT_OCSP = 3;
    public static final int CERT_TSA = 4;

    /**
     * Public range codes accepted by setVerifyRange, which maps each one to a gpkiapi_jni
     * constant; no other values are recognised.
     */
    public static final int CERT_VERIFY_FULL_PATH = 1; 
    public static final int CERT_VERIFY_ROOT2CA = 2;
    public static final int CERT_VERIFY_ONLY_USER = 4;
    public static final int CERT_VERIFY_STRICTLY = 8; 

    /**
     * Bit flags for setRevokationCheck; REVOKE_CHECK_ALL is ARL|CRL|OCSP, that is 1|2|4 = 7.
     */
    public static final int REVOKE_CHECK_NONE = 0x00;
    public static final int REVOKE_CHECK_ARL = 0x01;
    public static final int REVOKE_CHECK_CRL = 0x02;
    public static final int REVOKE_CHECK_OCSP = 0x04; 

    public static final int REVOKE_CHECK_ALL = 0x07; 
    /**
     * verifyRange and revokationCheck hold native gpkiapi_jni values, not the public constants
     * above.
     */
    int verifyRange;
    int revokationCheck;
    boolean useCache;
    String passwd = "";
    String confFilePath = "";
    String ips = "";
    String validTime = "";
    byte[] myCert, myPriKey;
    byte[] ocspSvrCert;
    /**
     * One native handle per validator; results and error text are read back from its fields after
     * each call.
     */
    gpkiapi_jni gpkiapi;

    public CertPathValidator(String confFilePath) throws GpkiApiException {
        if (confFilePath==null || confFilePath.length()==0)
            throw new GpkiApiException("The confFilePath is empty. You must input a value for it.");

        gpkiapi = new gpkiapi_jni();
        this.confFilePath = confFilePath;

        // Defaults are full-path verification, all revocation checks and caching on.
        verifyRange = gpkiapi_jni.CERT_VERIFY_FULL_PATH;
        revokationCheck = gpkiapi_jni.CERT_REV_CHECK_ALL;
        useCache = true;
    }

    public CertPathValidator(String confFilePath, int verifyRange, int revokationCheck, boolean useCache) throws GpkiApiException {
        if (confFilePath==null || confFilePath.length()==0)
            throw new GpkiApiException("The confFilePath is empty. You must input a value for it.");

        gpkiapi = new gpkiapi_jni();
        this.confFilePath = confFilePath;
        this.useCache = useCache;
        // With this constructor the int fields start at zero, so an unrecognised verifyRange
        // leaves 0, and partial revocation flags are ORed onto 0.
        setVerifyRange(verifyRange);
        setRevokationCheck(revokationCheck);
    }

    public void setVerifyRange(int verifyRange) {
        // Any value other than the four public codes matches no case and leaves verifyRange
        // unchanged.
        switch(verifyRange) {
            case CERT_VERIFY_FULL_PATH:
                this.verifyRange = gpkiapi_jni.CERT_VERIFY_FULL_PATH;
                break;

            case CERT_VERIFY_ROOT2CA:
                this.verifyRange = gpkiapi_jni.CERT_VERIFY_CA_CERT;
                break;

            case CERT_VERIFY_ONLY_USER:
                this.verifyRange = gpkiapi_jni.CERT_VERIFY_USER_CERT;
                break;

            case CERT_VERIFY_STRICTLY:
                this.verifyRange = gpkiapi_jni.CERT_VERIFY_STRICTLY;
                break;
        }
    }

    public void setRevokationCheck(int checkFlags) {
        // ALL and NONE replace the value. Any other combination is ORed into the current value, so
        // bits set by an earlier call stay set. For example, passing 3 (ARL|CRL) adds the native
        // ARL and CRL bits.
        if (checkFlags==REVOKE_CHECK_ALL)
            revokationCheck = gpkiapi_jni.CERT_REV_CHECK_ALL;
        else if (checkFlags==REVOKE_CHECK_NONE)
            revokationCheck = gpkiapi_jni.CERT_REV_CHECK_NONE;
        else {
            if ((checkFlags&REVOKE_CHECK_ARL)!=0)      revokationCheck |= gpkiapi_jni.CERT_REV_CHECK_ARL;
            if ((checkFlags&REVOKE_CHECK_CRL)!=0)      revokationCheck |= gpkiapi_jni.CERT_REV_CHECK_CRL;
            if ((checkFlags&REVOKE_CHECK_OCSP)!=0)     revokationCheck |= gpkiapi_jni.CERT_REV_CHECK_OCSP;
        }
    }

    public void useCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setCaPubs(byte[] caPubs) {
        // Passed straight to the native layer; nothing is kept in this object.
        gpkiapi.API_SetCaPubs(caPubs);
    }

    public void setUserPolicySet(String ips) throws GpkiApiException {
        if (ips==null || ips.length()==0)
            throw new GpkiApiException("The ips is empty. You must input a value for it.");

        // Stored here and sent to CERT_Verify on the next validate call.
        this.ips = ips;
    }

    public void addTrustedRootCert(X509Certificate rootCert) throws GpkiApiException {
        if (rootCert==null)
            throw new GpkiApiException("The rootCert is empty. You must input a value for it.");

        // Registered with the native handle at once, not deferred until validate.
        gpkiapi.CERT_AddTrustedCert(rootCert.getCert());
    }

    public void setValidationTime(Date time) throws GpkiApiException {
        if (time==null)
            throw new GpkiApiException("The time is null. You must input a value for it.");

        // Calendar.getInstance uses the default time zone, so the string is built in local time,
        // not UTC.
        Calendar cal = Calendar.getInstance();

        cal.setTime(time);

        // builds the time as yyyyMMddHHmmss
        validTime = "" + cal.get(Calendar.YEAR);
        // Calendar months are zero-based, so the switch maps MARCH (2) to "03".
        switch (cal.get(Calendar.MONTH)) {
            case Calendar.JANUARY:
                validTime += "01";
                break;

            case Calendar.FEBRUARY:
                validTime += "02";
                break;

            case Calendar.MARCH:
                validTime += "03";
                break;

            case Calendar.APRIL:
                validTime += "04";
                break;

            case Calendar.MAY:
                validTime += "05";
                break;

            case Calendar.JUNE:
                validTime += "06";
                break;

            case Calendar.JULY:
                validTime += "07";
                break;

            case Calendar.AUGUST:
                validTime += "08";
                break;

            case Calendar.SEPTEMBER:
                validTime += "09";
                break;

            case Calendar.OCTOBER:
                validTime += "10";
                break;

            case Calendar.NOVEMBER:
                validTime += "11";
                break;

            case Calendar.DECEMBER:
                validTime += "12";
                break;
        }

        int day = cal.get(Calendar.DATE);
        // Each field is zero-padded to two digits; for example, day 5, hour 9, minute 7 and second
        // 3 append "05090703". The year is appended without padding.
        if (day<10) validTime += "0";
        validTime += day;
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour<10) validTime += "0";
        validTime += hour;
        int minute = cal.get(Calendar.MINUTE);
        if (minute<10) validTime += "0";
        validTime += minute;
        int second = cal.get(Calendar.SECOND);
        if (second<10) validTime += "0";
        validTime += second;
    }

    public void setMyCert(X509Certificate cert, PrivateKey pri) throws GpkiApiException {
        if (cert==null)
            throw new GpkiApiException("The cert is empty. You must input a value for it.");
        else if (pri==null)
            throw new GpkiApiException("The priKey is empty. You must input a value for it.");

        // Only the encoded bytes are kept; validate and checkStatusByOCSP pass them to the native
        // calls.
        myCert = cert.getCert();
        myPriKey = pri.getKey();
    }

    public void validate(int certType, X509Certificate cert) throws GpkiApiException {
        if (cert==null)
            throw new GpkiApiException("The cert is null. You must input a value for it.");

        boolean useMyCert = false;

        // The caller's own certificate is sent only when both certificate and key are non-null and
        // non-empty.
        if (myCert!=null && myPriKey!=null && myCert.length>0 && myPriKey.length>0)
            useMyCert = true;

        // The environment must be set before CERT_Verify because it carries the range, revocation
        // flags, cache choice and validTime. A positive return means failure, with the details in
        // sDetailErrorString.
        if (gpkiapi.CERT_SetVerifyEnv(verifyRange, revokationCheck, useCache, validTime, "") > 0)
            throw new GpkiApiException(gpkiapi.sDetailErrorString);

        if (gpkiapi.CERT_Verify(cert.getCert(), certType, ips, confFilePath, useMyCert, myCert, myPriKey) > 0)
            throw new GpkiApiException(gpkiapi.sDetailErrorString);
    }

    public ArrayList checkStatusByOCSP(X509Certificate cert, String ocspUrl) throws GpkiApiException, ParseException {
        // myCert and myPriKey are passed even if setMyCert was never called, in which case they
        // are null.
        if (gpkiapi.CERT_CheckStatByOCSP(cert.getCert(), this.myCert, this.myPriKey, ocspUrl) > 0)
            throw new GpkiApiException(gpkiapi.sDetailErrorString);

        // Keeps the server certificate returned by the native call for getOCSPSvrCert, which
        // otherwise sees null.
        ocspSvrCert = gpkiapi.baReturnArray;

        return getRevocationInfo(true);
    }

    public X509Certificate getOCSPSvrCert() throws GpkiApiException {
        return new X509Certificate(ocspSvrCert);
    }

    public ArrayList checkStatusByCRL(X509Certificate cert) throws GpkiApiException, ParseException {
        // The config file path is pushed first, because the CRL call itself takes only the
        // certificate.
        gpkiapi.API_SetConfFile(confFilePath);

        if (gpkiapi.CERT_CheckStatByCRL(cert.getCert()) > 0)
            throw new GpkiApiException(gpkiapi.sDetailErrorString);

        return getRevocationInfo(false);
    }

    /**
     * Reads result fields left by the last native status check, so it must run right after that
     * check. Returns null when no revocation time came back, otherwise a two-element list: the
     * RevReason from nReturnInt, then the revocation Date.
     */
    ArrayList getRevocationInfo(boolean checkOCSP) throws GpkiApiException, ParseException {
        if (gpkiapi.sReturnString == null || gpkiapi.sReturnString.length()==0)
            return null;
        else {
            ArrayList al = new ArrayList();

            al.add(RevReason.getInstance(gpkiapi.nReturnInt));

            // The time is parsed as UTC: fourteen digits followed by a literal Z.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
            sdf.setTimeZone(new SimpleTimeZone(0, "Z"));
            al.add(sdf.parse(gpkiapi.sReturnString));

            return al;
        }
    }
}
