/*
 * Wraps the native gpkiapi library in a stateful Java object. Each public method forwards to a
 * native method and returns its status code as is, with zero meaning success. On a nonzero code it
 * first calls errMsg2String, so sReturnString and sDetailErrorString hold readable error text.
 * Results come back through the instance's public fields, chiefly baReturnArray, which some
 * wrappers turn into sReturnString. Settings made earlier are kept in fields and passed into later
 * native calls: the working directory, RSA/CMS option, hash choice, CA bundle, verification
 * settings and symmetric key. Because every call overwrites these shared fields, one instance
 * serves one sequence of calls, and each result must be read before the next call.
 */
package com.briberex;

/**
 * The native library finds this class by its package and class name, and finds its native methods
 * by name and signature. Renaming any of them, or changing a native parameter list, can leave
 * those methods unbound.
 */
public class gpkiapi_jni {
    /**
     * Certificate used by the no-argument CERT_Get* wrappers. CERT_Load must run first, because
     * until then this is null. The caller's array is kept by reference, so later changes the
     * caller makes to it show through here.
     */
    byte[] baCert;

    /**
     * Extra CA certificates passed to CERT_Verify as baCaPubs. API_SetCaPubs sets it and
     * API_FreeCaPubs resets it; it stays null until set.
     */
    byte[] capubs;

    // 이용자 안내문 및 에러메시지
    public String sReturnString = "";

    /**
     * Written only by errMsg2String, after a failed call. A successful call does not clear it, so
     * it can still describe an earlier failure.
     */
    public String sDetailErrorString = "";

    /**
     * No Java code in this class writes this private field. errMsg2String converts whatever the
     * native side has left in it.
     */
    private byte[] bDetailErrMsg;
    // *********************************************************

    // native libraries path
    static {
        // Runs once when the class is initialised. The library must be on java.library.path, or
        // class loading fails with UnsatisfiedLinkError before any method can be called.
        System.loadLibrary("gpkiapi");
    }

    // *********************************************************

    // API_ 함수
    public byte[] baReturnArray = null;

    public int nReturnInt = 0;

    /**
     * Returns 0 on success, or the native error code.
     */
    public int API_Init(String sWorkDir) {

        int nRet = -1;

        // A path of 1024 characters or more is refused with code 1, and the native library is
        // never reached. 1023 characters still pass. This early return skips errMsg2String, so the
        // error strings keep whatever they held before.
        if (sWorkDir.length() >= 1024) {
            nRet = 1;
            return nRet;
        }

        // Native initialisation runs before the directory is recorded. A failed init therefore
        // leaves the previous sWorkDir in place for later calls.
        nRet = _API_Init(sWorkDir);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        // From here on, API_GetInfo, CERT_Verify, CERT_VerifyByIVS and VID_VerifyByIVS pass this
        // directory to native code.
        this.sWorkDir = sWorkDir;

        return 0;
    }

    private native int _API_Init(String sWorkDir);

    /**
     * Makes no native call and always returns 0. After it, every method that passes sWorkDir sends
     * an empty string until API_Init succeeds again.
     */
    public int API_Finish() {
        sWorkDir = ""; // 초기화
        return 0;
    }

    public int API_GetVersion() {
        // On success the version text is copied from baReturnArray into sReturnString, so callers
        // read it from there.
        int nRet = _API_GetVersion();

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        returnArray2String();

        return 0;
    }

    native int _API_GetVersion();

    public int API_GetInfo() {

        // Calls the native overload with the same name, giving it the directory stored by
        // API_Init. It therefore depends on a successful API_Init.
        int nRet = API_GetInfo(sWorkDir);
        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        returnArray2String();

        return 0;
    }

    native int API_GetInfo(String sWorkDir);

    /**
     * The option values are separate bits: 0x1 and 0x2 for RSA padding, 0x100, 0x200 and 0x400 for
     * CMS. They fit in one int without overlapping; for example API_OPT_RSA_ENC_V20 |
     * API_OPT_CMS_SET_CAPUBS is 0x402.
     */
    public static int API_OPT_RSA_ENC_V15 = 0x1; // PKCS#1 v1.5

    public static int API_OPT_RSA_ENC_V20 = 0x2; // OAEP (default)

    public static int API_OPT_CMS_NO_CONTENT_INFO = 0x100;

    public static int API_OPT_CMS_CONTENT_INFO = 0x200;

    public static int API_OPT_CMS_SET_CAPUBS = 0x400;

    /**
     * Passed as the last argument of CMS_MakeEnvelopedData, its two _File variants,
     * CMS_MakeEnvelopedDataWithMultiRecipients, CRYPT_AsymEncrypt and CRYPT_AsymDecrypt.
     */
    int option = API_OPT_RSA_ENC_V20;

    /**
     * Replaces the whole option value rather than adding bits to it. To keep OAEP while setting a
     * CMS flag, the caller must include 0x2 in nOpt. Always returns 0.
     */
    public int API_SetOption(int nOpt) {
        option = nOpt;
        return 0;
    }

    // ------------------------------------------------------------

    String confFile;

    /**
     * Only records the path in confFile. No native call is made.
     */
    public void API_SetConfFile(String confFile) {
        this.confFile = confFile;
    }

    /**
     * Keeps the caller's array by reference until API_FreeCaPubs. It is used only when CERT_Verify
     * runs.
     */
    public void API_SetCaPubs(byte[] capubs) {
        this.capubs = capubs;
    }

    /**
     * Sets the hash value passed by CMS_MakeSignedData, CMS_MakeSignedDataWithAddSigner and
     * CMS_MakeSignedAndEnvData. It stays 0 until this is called.
     */
    public void API_SetHashAlgo(int nHash) {
        this.nHash = nHash;
    }

    public void API_FreeCaPubs() {
        capubs = null;
    }

    // ------------------------------------------------------------
    // CERT_함수
    // ------------------------------------------------------------

    public int CERT_Load(byte[] baCert) {
        // Nothing is parsed here and the method always returns 0. A malformed certificate is
        // reported only by the CERT_Get* call that later uses it.
        this.baCert = baCert;
        return 0;
    }

    public int CERT_Unload() {
        baCert = null;
        return 0;
    }

    public int CERT_GetUID() {
        // On success the UID text is copied into sReturnString by returnArray2String.
        int nRet = CERT_GetUID(baCert);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        returnArray2String();

        return 0;
    }

    native int CERT_GetUID(byte[] baCert);

    public int CERT_GetSerialNum() {
        // Unlike CERT_GetUID, this wrapper does not call returnArray2String on success. It does
        // not refresh sReturnString itself.
        int nRet = CERT_GetSerialNum(baCert);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int CERT_GetSerialNum(byte[] baCert);

    public int CERT_GetIssuerName() {
        int nRet = CERT_GetIssuerName(baCert);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        // The issuer name is read from sReturnString after a 0 return.
        returnArray2String();
        return 0;
    }

    native int CERT_GetIssuerName(byte[] baCert);

    public int CERT_GetSubjectName() {
        int nRet = CERT_GetSubjectName(baCert);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        // The subject name is read from sReturnString after a 0 return.
        returnArray2String();
        return 0;
    }

    native int CERT_GetSubjectName(byte[] baCert);

    public int CERT_GetValidity() {
        // Like CERT_GetSerialNum, this does not convert the result to sReturnString on success.
        int nRet = CERT_GetValidity(baCert);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int CERT_GetValidity(byte[] baCert);

    public int CERT_GetPubKeyAlg() {
        // Also leaves sReturnString unrefreshed on success.
        int nRet = CERT_GetPubKeyAlg(baCert);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        return 0;
    }

    native int CERT_GetPubKeyAlg(byte[] baCert);

    public int CERT_GetKeyUsage() {
        int nRet = CERT_GetKeyUsage(baCert);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        // The key usage text is taken from sReturnString after success.
        returnArray2String();
        return 0;
    }

    native int CERT_GetKeyUsage(byte[] baCert);

    public int CERT_GetCertPolicyID() {
        // Also leaves sReturnString unrefreshed on success.
        int nRet = CERT_GetCertPolicyID(baCert);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        return 0;
    }

    native int CERT_GetCertPolicyID(byte[] baCert);

    public int CERT_GetBasicConstraints() {
        int nRet = CERT_GetBasicConstraints(baCert);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        // The basic constraints text is converted into sReturnString on success.
        returnArray2String();
        return 0;
    }

    native int CERT_GetBasicConstraints(byte[] baCert);

    /**
     * Uses its own certificate parameter, which hides the baCert field, so the certificate from
     * CERT_Load is not used here. nDays is always passed as 100, whatever the caller wants.
     */
    public int CERT_GetRemainDays(byte[] baCert) {
        int nRet = CERT_GetRemainDays(baCert, 100);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    /**
     * Public, so a caller can pass its own nDays directly. That path skips errMsg2String, though,
     * so a failure leaves the error strings unchanged.
     */
    public native int CERT_GetRemainDays(byte[] baCert, int nDays);

    // ------------------------------------------------------------------

    // PKCS #7
    // for certificate verification

    public static int CERT_TYPE_SIGN = 1; // 서명용인증서

    public static int CERT_TYPE_KM = 2; // 암호용인증서

    public static int CERT_TYPE_OCSP = 3; // OCSP응답자인증서

    public static int CERT_TYPE_TSA = 4; // TSA인증서

    // ******************************************************

    public static int CERT_VERIFY_FULL_PATH = 1; // 최상위
                                                 // CA인증서까지
                                                 // 검증

    public static int CERT_VERIFY_CA_CERT = 2; // CA인증서까지 검증

    public static int CERT_VERIFY_USER_CERT = 3; // 사용자인증서까지 검증

    public static int CERT_VERIFY_STRICTLY = 4; // 사용자인증서만 검증

    // ******************************************************

    public static int CERT_REV_CHECK_ALL = 1; // ARL, CRL, OCSP(1),
                                              // Delta CRL(1) 검증

    public static int CERT_REV_CHECK_ARL = 2; // ARL 검증

    public static int CERT_REV_CHECK_CRL = 4; // CRL, Delta CRL(1) 검증

    public static int CERT_REV_CHECK_OCSP = 8; // OCSP(1) 검증

    public static int CERT_REV_CHECK_NONE = 16; // 폐지여부 검증하지 않음

    // ******************************************************

    int nRange = CERT_VERIFY_FULL_PATH;

    /**
     * Together with bUseCash, sTime and sOCSPURL, these form the verification settings.
     * CERT_SetVerifyEnv replaces them and CERT_Verify reads them. The defaults are a full-path
     * check with every revocation source.
     */
    int nCertCheck = CERT_REV_CHECK_ALL;

    // ******************************************************

    boolean bUseCash = true;

    /**
     * Trusted certificates as Base64 texts joined by '$'. CERT_AddTrustedCert builds it and
     * CERT_Verify passes it on; no method here removes entries.
     */
    String sTrustedCerts = "";

    /**
     * Base64 form of the certificate bundle built up by CERT_AddCert. It stays empty until the
     * first successful add.
     */
    String sCerts = "";

    /**
     * Written by API_Init on success and emptied by API_Finish.
     */
    String sWorkDir = "";

    String sTime = "";

    String sOCSPURL = "";

    /**
     * Encodes the certificate to Base64 and appends it to the trusted list. For example, adding A
     * then B gives "A$B". It relies on the native encode leaving the text in sReturnString,
     * because BASE64_Encode does not write that field in Java. A failed encode returns early and
     * leaves the list unchanged.
     */
    public int CERT_AddTrustedCert(byte[] baCert) {

        int nRet = BASE64_Encode(baCert);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        // The first entry gets no separator, so the list never starts with '$'.
        if (sTrustedCerts == "") {
            sTrustedCerts = sReturnString;
        } else {
            sTrustedCerts += "$";
            sTrustedCerts += sReturnString;
        }

        return 0;
    }

    /**
     * Keeps the bundle as Base64 text between calls. Each add decodes the stored text, has native
     * code merge in the new certificate, and encodes the result back.
     */
    public int CERT_AddCert(byte[] baCert) {

        byte[] baCerts = null;
        int nRet = 0;

        // An empty bundle skips decoding, so the first add passes null as the existing bundle.
        if (sCerts != "") {

            // 이전 값을 디코드
            nRet = BASE64_Decode(sCerts);
            if (nRet != 0) {
                errMsg2String();
                return nRet;
            }

            // Captured now, because the next native calls write their own results into
            // baReturnArray.
            baCerts = baReturnArray;
        }

        nRet = CERT_AddCert(baCert, baCerts);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        // base64 인코드
        nRet = BASE64_Encode(baReturnArray);
        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        // Stored only after decode, merge and encode have all succeeded. Any failure returns early
        // with sCerts as it was.
        sCerts = sReturnString;

        return 0;
    }

    public native int CERT_AddCert(byte[] baCert, byte[] baCerts);

    public int CERT_GetCertCount(byte[] baCerts) {
        // Works on a bundle the caller passes in, not on sCerts.
        int nRet = _CERT_GetCertCount(baCerts);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _CERT_GetCertCount(byte[] baCerts);

    public int CERT_GetCert(byte[] baCerts, int nIndex) {
        // nIndex picks one certificate out of the caller's bundle. The bundle is passed to native
        // code unchanged.
        int nRet = _CERT_GetCert(baCerts, nIndex);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _CERT_GetCert(byte[] baCerts, int nIndex);

    public int CERT_SetVerifyEnv(int nRange, int nCertCheck, boolean bUseCash,
            String sTime, String sOCSPURL) {
        // The settings are replaced together and none is checked here. They take effect at the
        // next CERT_Verify. The method always returns 0.
        this.nRange = nRange;
        this.nCertCheck = nCertCheck;
        this.bUseCash = bUseCash;
        this.sTime = sTime;
        this.sOCSPURL = sOCSPURL;
        return 0;
    }

    public int CERT_Verify(byte[] baCerts, int nCertUsage, String sUserID,
            String sPolicies, boolean bSign, byte[] baData, byte[] baSigns) {

        // Joins stored state with the per-call arguments. API_Init, CERT_AddTrustedCert and, if
        // needed, API_SetCaPubs and CERT_SetVerifyEnv should run first. Anything not set goes down
        // as an empty string, null or the default constant.
        int nRet = CERT_Verify(sWorkDir, sTrustedCerts, capubs, nRange,
                nCertCheck, bUseCash, sTime, sOCSPURL, baCerts, nCertUsage,
                sUserID, sPolicies, bSign, baData, baSigns);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int CERT_Verify(String sWorkDir, String sTrustedCerts,
            byte[] baCaPubs, int nRange, int nCertCheck, boolean bUseCash,
            String sTime, String sOCSPUrl, byte[] baCerts, int nCertUsage,
            String sUserID, String sPolicies, boolean bSign, byte[] baData,
            byte[] baSigns);

    // -----------------------------------------------------

    public int CERT_CheckStatByOCSP(byte[] baCert, byte[] baOrgCert,
            byte[] baData, String sOCSpUrl) {
        // The OCSP address comes from the argument, not from the sOCSPURL stored by
        // CERT_SetVerifyEnv.
        int nRet = _CERT_CheckStatByOCSP(baCert, baOrgCert, baData, sOCSpUrl);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _CERT_CheckStatByOCSP(byte[] baCert, byte[] baOrgCert,
            byte[] baData, String sOCSpUrl);

    public int CERT_CheckStatByCRL(byte[] baCert) {
        // Only the certificate is passed. None of the stored verification settings reach this
        // call.
        int nRet = _CERT_CheckStatByCRL(baCert);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _CERT_CheckStatByCRL(byte[] baCert);

    public int CERT_VerifyByIVS(String sSocketInfo, byte[] baSign, byte[] baData) {

        // Sends the stored working directory along with the caller's socket text, signature and
        // data.
        int nRet = CERT_VerifyByIVS(sWorkDir, sSocketInfo, baSign, baData);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int CERT_VerifyByIVS(String sWorkDir, String sSocketInfo,
            byte[] baSign, byte[] baData);

    // ------------------------------------------------------------
    // PRIKEY_ 함수
    // ------------------------------------------------------------

    public static int KEY_TYPE_PRIVATE = 1; // 개인키로 서명하는 방식

    public static int KEY_TYPE_PUBLIC = 2; // 공개키로 서명하는 방식

    public int PRIKEY_Encrypt(int nType, String sPin, byte[] baKey) {
        // nType chooses between KEY_TYPE_PRIVATE and KEY_TYPE_PUBLIC. sPin and the key go to
        // native code unchanged.
        int nRet = _PRIKEY_Encrypt(nType, sPin, baKey);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _PRIKEY_Encrypt(int nType, String sPin, byte[] baKey);

    public int PRIKEY_Decrypt(String sPin, byte[] baKey) {
        // The PIN and key bytes are passed straight through. No check is made in Java.
        int nRet = _PRIKEY_Decrypt(sPin, baKey);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _PRIKEY_Decrypt(String sPin, byte[] baKey);

    public int PRIKEY_ChangePasswd(String sOld, String sNew, byte[] baKey) {
        // The old and new passwords are passed as given; an empty or identical new password is not
        // rejected here.
        int nRet = _PRIKEY_ChangePasswd(sOld, sNew, baKey);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _PRIKEY_ChangePasswd(String sOld, String sNew, byte[] baKey);

    public int PRIKEY_CheckKeyPair(byte[] baPriKey, byte[] baCert) {
        // A mismatch between key and certificate comes back as a nonzero code, with text filled in
        // by errMsg2String.
        int nRet = _PRIKEY_CheckKeyPair(baPriKey, baCert);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _PRIKEY_CheckKeyPair(byte[] baPriKey, byte[] baCert);

    // ------------------------------------------------------------
    // STORAGE_ 함수
    // ------------------------------------------------------------

    public static int MEDIA_TYPE_FILE_PATH = 1;

    public static int MEDIA_TYPE_DYNAMIC = 2;

    // ******************************************************

    public static int DATA_TYPE_OTHER = 0; // 기타

    public static int DATA_TYPE_GPKI_SIGN = 1; // 공동인증서 서명용

    public static int DATA_TYPE_GPKI_KM = 2; // 공동인증서 암호용

    public static int DATA_TYPE_NPKI_SIGN = 16; // 범용 서명용

    public static int DATA_TYPE_NPKI_KM = 32; // 범용 암호용

    // ********************************************************

    protected String sLibPath = "";

    /**
     * Sets the path that is added as the last argument to the six certificate and private-key
     * STORAGE_ calls. It stays an empty string until set. STORAGE_ReadFile and STORAGE_WriteFile
     * do not use it.
     */
    public void STORAGE_SetLibraryPath(String sLibPath) {
        this.sLibPath = sLibPath;
    }

    public int STORAGE_ReadCert(int nMedia, String sMedia_id, int nType) {

        // nMedia is expected to be a MEDIA_TYPE_* value and nType a DATA_TYPE_* value. They are
        // passed through unchecked, followed by sLibPath.
        int nRet = STORAGE_ReadCert(nMedia, sMedia_id, nType, sLibPath);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int STORAGE_ReadCert(int nMedia, String sMedia_id, int nType,
            String sLibPath);

    public int STORAGE_ReadPriKey(int nMedia, String sMedia_id, String sPin,
            int nType) {

        // The PIN travels to native code as a Java String, together with the media identity and
        // sLibPath.
        int nRet = STORAGE_ReadPriKey(nMedia, sMedia_id, sPin, nType, sLibPath);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int STORAGE_ReadPriKey(int nMedia, String sMedia_id, String sPin,
            int nType, String sLibPath);

    public int STORAGE_WriteCert(int nMedia, String sMedia_id, int nType,
            byte[] baCert) {
        int nRet = STORAGE_WriteCert(nMedia, sMedia_id, nType, baCert, sLibPath);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int STORAGE_WriteCert(int nMedia, String sMedia_id, int nType,
            byte[] baCert, String sLibPath);

    public int STORAGE_WritePriKey(int nMedia, String sMedia_id, String sPin,
            int nType, int nDataType, byte[] baKey) {

        // nType and nDataType are separate arguments passed through unchanged, followed by
        // sLibPath.
        int nRet = STORAGE_WritePriKey(nMedia, sMedia_id, sPin, nType,
                nDataType, baKey, sLibPath);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int STORAGE_WritePriKey(int nMedia, String sMedia_id, String sPin,
            int nType, int nDataType, byte[] baKey, String sLibPath);

    public int STORAGE_DeleteCert(int nMedia, String sMedia_id, int nType) {

        // Uses the same media and type arguments as STORAGE_ReadCert, plus sLibPath.
        int nRet = STORAGE_DeleteCert(nMedia, sMedia_id, nType, sLibPath);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int STORAGE_DeleteCert(int nMedia, String sMedia_id, int nType,
            String sLibPath);

    public int STORAGE_DeletePriKey(int nMedia, String sMedia_id, String sPin,
            int nType) {

        // Needs the PIN as well as the media and type arguments, then sLibPath.
        int nRet = STORAGE_DeletePriKey(nMedia, sMedia_id, sPin, nType,
                sLibPath);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int STORAGE_DeletePriKey(int nMedia, String sMedia_id, String sPin,
            int nType, String sLibPath);

    public int STORAGE_ReadFile(String sFilePath) {

        // A plain file path with no media type or library path.
        int nRet = _STORAGE_ReadFile(sFilePath);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _STORAGE_ReadFile(String sFilePath);

    public int STORAGE_WriteFile(String sFilePath, byte[] baData) {

        // Writes the caller's bytes to the given path through native code. No sLibPath is
        // involved.
        int nRet = _STORAGE_WriteFile(sFilePath, baData);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _STORAGE_WriteFile(String sFilePath, byte[] baData);

    // -------------------------------------------------------

    // ------------------------------------------------------------
    // CMS_ 함수
    // ------------------------------------------------------------
    // 전자서명 생성
    int nHash = 0;

    public int CMS_MakeSignedData(byte[] baData, byte[] baCert, byte[] baKey,
            String sPin) {
        // Passes the hash set by API_SetHashAlgo, which is 0 if it was never set.
        int nRet = _CMS_MakeSignedData(baData, baCert, baKey, sPin, nHash);
        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        return 0;
    }

    native int _CMS_MakeSignedData(byte[] baData, byte[] baCert, byte[] baKey,
            String sPin, int nHash);

    public int CMS_MakeSignedDataWithAddSigner(byte[] baData, byte[] baCert,
            byte[] baKey, String sPin) {

        // Takes the same arguments and the same stored hash as CMS_MakeSignedData, but calls a
        // different native routine.
        int nRet = _CMS_MakeSignedDataWithAddSigner(baData, baCert, baKey, sPin,
                nHash);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _CMS_MakeSignedDataWithAddSigner(byte[] baData, byte[] baCert,
            byte[] baKey, String sPin, int nHash);

    // --------------------------------------------------------------------------------

    // 전자서명 검증
    public int CMS_ProcessSignedData(byte[] baSignedData) {
        // Only the signed bytes are passed. No trusted list, CA bundle or verification setting
        // goes with them.
        int nRet = _CMS_ProcessSignedData(baSignedData);
        // 전자서명을 검증한다.

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _CMS_ProcessSignedData(byte[] baSignedData);

    public int CMS_ProcessSignedData2(byte[] baSignedData) {
        // Takes the same input as CMS_ProcessSignedData but calls a separate native routine.
        int nRet = _CMS_ProcessSignedData2(baSignedData);
        // 전자서명을 검증한다.

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _CMS_ProcessSignedData2(byte[] baSignedData);

    // --------------------------------------------------------------------------------

    public int nSignerCnt = 0;

    /**
     * Signer certificates as Base64 texts, one per index, decoded on demand by getCMS_GetSinger.
     */
    public String[] baCertArray;

    /**
     * Signing times, one per index, read by getCMS_GetSignTime.
     */
    public String[] sSignTimeArray;

    public byte[] baData = null;

    public byte[] baSignerCert = null;

    public String sSignTime = "";

    protected void setSignerCerts(String[] in) {
        // Stores the array by reference, with no copy or length check.
        baCertArray = in;
    }

    protected void setSignTimes(String[] in) {
        sSignTimeArray = in;
    }

    public byte[] getCMS_GetSinger(int nPos) {
        // Cleared first, so a result left over from an earlier call is not returned if decoding
        // puts nothing into baReturnArray.
        baReturnArray = null;
        // An index outside baCertArray throws ArrayIndexOutOfBoundsException before any native
        // call.
        BASE64_Decode(baCertArray[nPos]);
        return baReturnArray;
    }

    public String getCMS_GetSignTime(int nPos) {
        // Throws ArrayIndexOutOfBoundsException for an index outside sSignTimeArray.
        return sSignTimeArray[nPos];
    }

    // --------------------------------------------------------------------------------

    // 전자봉투 생성
    // type 1 <- 개인키로 서명
    public int CMS_MakeEnvelopedData(byte[] baData, byte[] baCert, int nType) {
        // Adds the stored option, so the padding and CMS flags come from API_SetOption, with OAEP
        // as the default.
        int nRet = CMS_MakeEnvelopedData(baData, baCert, nType, option);
        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        return 0;
    }

    native int CMS_MakeEnvelopedData(byte[] baData, byte[] baCert, int nType,
            int option);

    // --------------------------------------------------------------------------------

    // type 1 <- 개인키로 서명
    public int CMS_MakeEnvelopedData_File(byte[] baCert, String sDigetDataFile,
            int nType, String sEnvelopedFile) {
        // Passes an empty string as sContentFile. That is the only difference from
        // CMS_MakeEnvelopedData_NoContent_File, since both call the same native method.
        int nRet = CMS_MakeEnvelopedData_File(baCert, sDigetDataFile, nType,
                option, sEnvelopedFile, "");

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    public int CMS_MakeEnvelopedData_NoContent_File(byte[] baCert,
            String sDigetDataFile, int nType, String sEnvelopedFile,
            String sContentFile) {
        // Passes the caller's content file name through the shared native method, with the stored
        // option.
        int nRet = CMS_MakeEnvelopedData_File(baCert, sDigetDataFile, nType,
                option, sEnvelopedFile, sContentFile);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int CMS_MakeEnvelopedData_File(byte[] baCert, String sDigetDataFile,
            int nType, int option, String sEnvelopedFile, String sContentFile);

    // 다중 수신자에게 전자봉투 생성
    // type 1 <- 개인키로 서명

    public int CMS_MakeEnvelopedDataWithMultiRecipients(byte[] baData,
            byte[] baCert, int nType) {

        // Takes one certificate array for all recipients and adds the stored option.
        int nRet = CMS_MakeEnvelopedDataWithMultiRecipients(baData, baCert,
                nType, option);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int CMS_MakeEnvelopedDataWithMultiRecipients(byte[] baData,
            byte[] baCert, int nType, int option);

    // --------------------------------------------------------------------------------

    // 전자봉투 복호화
    public int CMS_ProcessEnvelopedData(byte[] baEnvelopedData, byte[] baCert,
            byte[] baKey) {
        // The certificate and key come from the caller. The stored option is not passed when
        // opening an envelope.
        int nRet = _CMS_ProcessEnvelopedData(baEnvelopedData, baCert, baKey);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _CMS_ProcessEnvelopedData(byte[] baEnvelopedData, byte[] baCert,
            byte[] baKey);

    // --------------------------------------------------------------------------------

    // 전자봉투 복호화

    public int CMS_ProcessEnvelopedData_File(byte[] baCert, byte[] baKey,
            String sEnvelopedFile, String sTempFile) {

        // sTempFile is a path handed to native code alongside the envelope file.
        int nRet = _CMS_ProcessEnvelopedData_File(baCert, baKey, sEnvelopedFile,
                sTempFile);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _CMS_ProcessEnvelopedData_File(byte[] baCert, byte[] baKey,
            String sEnvelopedFile, String sTempFile);

    public int CMS_ProcessEnvelopedData_NoContent_File(byte[] baCert,
            byte[] baKey, String sEnvelopedFile, String sTempFile,
            String sContentFile) {

        // Adds sContentFile to the arguments of CMS_ProcessEnvelopedData_File and calls its own
        // native routine.
        int nRet = _CMS_ProcessEnvelopedData_NoContent_File(baCert, baKey,
                sEnvelopedFile, sTempFile, sContentFile);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _CMS_ProcessEnvelopedData_NoContent_File(byte[] baCert,
            byte[] baKey, String sEnvelopedFile, String sTempFile,
            String sContentFile);

    // --------------------------------------------------------------------------------

    // 전자서명 + 전자봉투 생성 nType 1 <- 개인키로 서명
    public int CMS_MakeSignedAndEnvData(byte[] baData, byte[] baCert,
            byte[] baKey, byte[] baEncCert, int nType) {

        // Takes both the signing hash stored by API_SetHashAlgo and nType. The option field is not
        // passed here.
        int nRet = _CMS_MakeSignedAndEnvData(baData, baCert, baKey, baEncCert,
                nType, nHash);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _CMS_MakeSignedAndEnvData(byte[] baData, byte[] baCert,
            byte[] baKey, byte[] baEncCert, int nType, int nHash);

    // --------------------------------------------------------------------------------

    // 전자서명 + 전자봉투 검증
    public int CMS_ProcessSignedAndEnvData(byte[] baSignAndEnvData,
            byte[] baCert, byte[] baKey) {

        // Only the caller's certificate and key are passed; no stored setting is sent.
        int nRet = _CMS_ProcessSignedAndEnvData(baSignAndEnvData, baCert, baKey);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        return 0;
    }

    native int _CMS_ProcessSignedAndEnvData(byte[] baSignAndEnvData,
            byte[] baCert, byte[] baKey);

    // --------------------------------------------------------------------------------

    // 대칭키 암호화
    public byte[] baKey = null;

    public byte[] baIV = null;

    /**
     * The algorithm, key and IV form the shared symmetric state used by CMS_MakeEncryptedData and
     * the CRYPT_Encrypt/Decrypt calls and their file forms. CRYPT_SetKeyAndIV sets them and
     * CRYPT_ClearKeyAndIV resets them. Parameters named baKey in other methods hide this field
     * inside those methods.
     */
    public int nSymAlg = 0;

    // --------------------------------------------------------------------------------

    // 암호된데이타 생성
    public int CMS_MakeEncryptedData(byte[] baData) {
        // Uses the stored algorithm, key and IV, so CRYPT_SetKeyAndIV must run first. Otherwise 0
        // and nulls are passed.
        int nRet = CMS_MakeEncryptedData(nSymAlg, baKey, baIV, baData);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int CMS_MakeEncryptedData(int nSymAlg, byte[] baKey, byte[] baIV,
            byte[] baData);

    // --------------------------------------------------------------------------------

    // 암호된데이타 복호
    public int CMS_ProcessEncryptedData(byte[] baEncData, byte[] baKey) {

        // Uses the key passed in, not the stored baKey. No IV or algorithm is sent.
        int nRet = _CMS_ProcessEncryptedData(baEncData, baKey);
        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        return 0;
    }

    native int _CMS_ProcessEncryptedData(byte[] baEncData, byte[] baKey);

    // --------------------------------------------------------------------------------

    // WAP _ 전자서명 생성
    // 참고 : CMS_함수와 달리 nHash설정을 전달하지 않음

    public int WCMS_MakeSignedContent(byte[] baData, byte[] baCert,
            byte[] baKey, String sPin) {

        // Only data, certificate, key and PIN are passed.
        int nRet = _WCMS_MakeSignedContent(baData, baCert, baKey, sPin);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _WCMS_MakeSignedContent(byte[] baData, byte[] baCert,
            byte[] baKey, String sPin);

    // --------------------------------------

    // WAP _ 전자서명 검증
    public int WCMS_ProcessSignedContent(byte[] baSignedContent) {

        int nRet = _WCMS_ProcessSignedContent(baSignedContent);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _WCMS_ProcessSignedContent(byte[] baSignedContent);

    // --------------------------------------

    // WAP _ 전자봉투 생성
    public int WCMS_MakeWapEnvelopedData(byte[] baData, byte[] baCert, int nType) {

        // Unlike CMS_MakeEnvelopedData, this does not pass the stored option.
        int nRet = _WCMS_MakeWapEnvelopedData(baData, baCert, nType);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        return 0;
    }

    native int _WCMS_MakeWapEnvelopedData(byte[] baData, byte[] baCert, int nType);

    // --------------------------------------

    // WAP _ 전자봉투 복호화
    public int WCMS_ProcessWapEnvelopedData(byte[] baEnvelopedData,
            byte[] baCert, byte[] baKey) {
        // Only the envelope, certificate and key are passed; no stored state is sent.
        int nRet = _WCMS_ProcessWapEnvelopedData(baEnvelopedData, baCert, baKey);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        return 0;
    }

    native int _WCMS_ProcessWapEnvelopedData(byte[] baEnvelopedData,
            byte[] baCert, byte[] baKey);

    // ------------------------------------------------------------
    // TSP_ 함수
    // ------------------------------------------------------------
    // 위의 함수와는 다르게 3단계 함수, 시점확인서 처리 루틴시!
    // Data를 해쉬한 Digest를 이용

    public int TSP_MakeReqMsg(byte[] baDigest, int nHashAlg, String sPolicy,
            boolean bCert, byte[] baNonce, byte[] baToken) {

        // The request is built from a digest the caller has already computed with nHashAlg. The
        // three steps run in this order: TSP_MakeReqMsg, then TSP_SendAndRecv, then
        // TSP_VerifyResMsg.
        int nRet = _TSP_MakeReqMsg(baDigest, nHashAlg, sPolicy, bCert, baNonce,
                baToken);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _TSP_MakeReqMsg(byte[] baDigest, int nHashAlg, String sPolicy,
            boolean bCert, byte[] baNonce, byte[] baToken);

    // --------------------------------------------------------------------------------

    public int TSP_SendAndRecv(String sServerIP, int nServerPort,
            byte[] baReqMsg) {

        // The caller must pass the request produced by TSP_MakeReqMsg, since this wrapper keeps
        // none of it.
        int nRet = _TSP_SendAndRecv(sServerIP, nServerPort, baReqMsg);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _TSP_SendAndRecv(String sServerIP, int nServerPort,
            byte[] baReqMsg);

    // --------------------------------------------------------------------------------

    // 시점확인 응답메시지를 확인한다.
    public int TSP_VerifyResMsg(byte[] baResMsg) {
        // baResMsg is the reply obtained by TSP_SendAndRecv.
        int nRet = _TSP_VerifyResMsg(baResMsg);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _TSP_VerifyResMsg(byte[] baResMsg);

    // -----------------------------------------------

    // 모두 더해 놓은 것

    public byte[] baTSACert = null;

    public byte[] baToken = null;

    /**
     * No Java code in this class assigns these token-detail fields; their values come from outside
     * it.
     */
    public String sTCN = "";

    public String sTDN = "";

    public String sTPolicy = "";

    public String sTHashAlg = "";

    public String sTHashValue = "";

    public String sTSerialNum = "";

    public String sTGenTime = "";

    public String sTNonce = "";

    public int TSP_GetToken(byte[] baDigest, int nHashAlg, String sPolicy,
            boolean bCert, byte[] baNonce, byte[] baTSACert, String sTSAIP,
            int nTSAPort) {
        // Calls the full overload with a null proxy.
        return TSP_GetToken(baDigest, nHashAlg, sPolicy, bCert, baNonce,
                baTSACert, sTSAIP, nTSAPort, null);
    }

    public int TSP_GetToken(byte[] baDigest, int nHashAlg, String sPolicy,
            boolean bCert, byte[] baNonce, byte[] baTSACert, String sTSAIP,
            int nTSAPort, String sProxy) {

        // sProxy is passed as given, including null from the shorter overload.
        int nRet = _TSP_GetToken(baDigest, nHashAlg, sPolicy, bCert, baNonce,
                baTSACert, sTSAIP, nTSAPort, sProxy);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _TSP_GetToken(byte[] baDigest, int nHashAlg, String sPolicy,
            boolean bCert, byte[] baNonce, byte[] baTSACert, String sTSAIP,
            int nTSAPort, String sProxy);

    // --------------------------------------------------------------------------------

    public int TSP_VerifyToken(byte[] baToken, byte[] baData) {

        // The token and the original data are both supplied by the caller.
        int nRet = _TSP_VerifyToken(baToken, baData);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _TSP_VerifyToken(byte[] baToken, byte[] baData);

    // --------------------------------------------------------------------------------

    // TSP 토큰에서 정보를 가져온다
    public int TSP_GetTokenInfo(byte[] baToken) {

        // Reads details from the token passed in, not from the baToken field.
        int nRet = _TSP_GetTokenInfo(baToken);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _TSP_GetTokenInfo(byte[] baToken);

    // ------------------------------------------------------------
    // VID_ 함수
    // ------------------------------------------------------------

    public int VID_GetRandomFromPriKey(byte[] baPriKey) {
        // Only the private key bytes are passed.
        int nRet = _VID_GetRandomFromPriKey(baPriKey);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _VID_GetRandomFromPriKey(byte[] baPriKey);

    // -------------------------------------------------------------
    public native int VID_Verify(byte[] baVID, byte[] baData, String sKey);

    // --------------------------------------------------------------------------------

    public int VID_VerifyByIVS(String sSocketInfo, byte[] baVid, byte[] baData,
            String sKey, byte[] baSign) {

        // Sends the stored working directory, so API_Init must have succeeded first.
        int nRet = VID_VerifyByIVS(sWorkDir, sSocketInfo, baVid, baData, sKey,
                baSign);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int VID_VerifyByIVS(String sWorkDir, String sSocketInfo,
            byte[] baVid, byte[] baData, String sKey, byte[] baSign);

    // ------------------------------------------------------------
    // CRYPT_ 함수
    // ------------------------------------------------------------

    // 대칭키 암호 알고리즘
    public static int SYM_ALG_DES_CBC = 0x10; // DES 알고리즘 CBC 모드

    public static int SYM_ALG_3DES_CBC = 0x20; // 3DES 알고리즘 CBC 모드

    public static int SYM_ALG_SEED_CBC = 0x30; // SEED 알고리즘 CBC 모드

    public static int SYM_ALG_NEAT_CBC = 0x40; // NEAT 알고리즘 CBC 모드

    public static int SYM_ALG_ARIA_CBC = 0x50; // ARIA 알고리즘 CBC 모드

    public static int SYM_ALG_NES_CBC = 0x60; // 공공기관전용 NEAT 알고리즘 CBC 모드

    // ********************************************************

    // 해쉬 알고리즘
    public static int HASH_ALG_SHA1 = 0x1; // SHA-1 해쉬 알고리즘

    public static int HASH_ALG_MD5 = 0x2; // MD5 해쉬 알고리즘

    public static int HASH_ALG_HAS160 = 0x3; // HAS-160 해쉬 알고리즘

    public static int HASH_ALG_SHA256 = 0x4; // SHA-256 해쉬 알고리즘

    // ********************************************************

    // MAC 알고리즘
    public static int MAC_ALG_SHA1_HMAC = 0x1; // SHA-1 MAC 알고리즘

    public static int MAC_ALG_MD5_HMAC = 0x2; // MD5 MAC 알고리즘

    public static int MAC_ALG_SHA256_HMAC = 0x3; // SHA-256 MAC 알고리즘

    // ********************************************************

    // 난수생성
    public int CRYPT_GenRandom(int nLength) {
        // nLength is passed unchecked; zero or negative lengths are left to native code.
        int nRet = _CRYPT_GenRandom(nLength);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _CRYPT_GenRandom(int nLength);

    // ------------------------------------------------------------------------------

    public int CRYPT_GenKeyAndIV(int nAlgo) {
        // nAlgo is passed unchecked.
        int nRet = _CRYPT_GenKeyAndIV(nAlgo);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _CRYPT_GenKeyAndIV(int nAlgo);

    // ******************************************************************************

    public int CRYPT_SetKeyAndIV(int algo, byte[] key, byte[] iv) {
        // Stores the arrays by reference and does not check key or IV lengths against the
        // algorithm. Always returns 0.
        nSymAlg = algo;
        baKey = key;
        baIV = iv;
        return 0;
    }

    public int CRYPT_GetKeyAndIV() {
        return 0;
    }

    public int CRYPT_ClearKeyAndIV() {
        // Restores the initial values, so a later CRYPT_Encrypt sends algorithm 0 and null key and
        // IV.
        nSymAlg = 0;
        baKey = null;
        baIV = null;
        return 0;
    }

    // ------------------------------------------------------------------------------

    public int CRYPT_Encrypt(byte[] baData) {

        // Uses the stored triple, so CRYPT_SetKeyAndIV must come first.
        int nRet = CRYPT_Encrypt(nSymAlg, baKey, baIV, baData);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int CRYPT_Encrypt(int nSymAlg, byte[] baKey, byte[] baIV, byte[] baData);

    // ------------------------------------------------------------------------------

    public int CRYPT_Encrypt_File(String sInFile, String sOutFile) {
        // Same stored state as CRYPT_Encrypt, working on files named by the caller.
        int nRet = CRYPT_Encrypt_File(nSymAlg, baKey, baIV, sInFile, sOutFile);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int CRYPT_Encrypt_File(int nSymAlg, byte[] baKey, byte[] baIV,
            String sInFile, String sOutFile);

    // ------------------------------------------------------------------------------

    public int CRYPT_Decrypt(byte[] baData) {

        // Must use the same stored algorithm, key and IV that encrypted the data.
        int nRet = CRYPT_Decrypt(nSymAlg, baKey, baIV, baData);
        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int CRYPT_Decrypt(int nSymAlg, byte[] baKey, byte[] baIV,
            byte[] baData);

    // ------------------------------------------------------------------------------

    public int CRYPT_Decrypt_File(String sInFile, String sOutFile) {
        // File form of CRYPT_Decrypt, using the same stored state.
        int nRet = CRYPT_Decrypt_File(nSymAlg, baKey, baIV, sInFile, sOutFile);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int CRYPT_Decrypt_File(int nAlgo, byte[] baKey, byte[] baIV,
            String sInFile, String sOutFile);

    // -------------------------------------------------------------------------------

    // 전자서명
    public int CRYPT_Sign(byte[] baData, byte[] baPriKey, int nHashAlg,
            byte[] baSign) {
        // The hash algorithm is given per call, independent of the value set by API_SetHashAlgo.
        int nRet = _CRYPT_Sign(baData, baPriKey, nHashAlg, baSign);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _CRYPT_Sign(byte[] baData, byte[] baPriKey, int nHashAlg,
            byte[] baSign);

    // -------------------------------------------------------------------------------

    // 전자서명검증
    public int CRYPT_Verify(byte[] baSign, int nHashAlg, byte[] baData,
            byte[] baPubKey) {

        // nHashAlg must match the one used when signing, since it is passed as given.
        int nRet = _CRYPT_Verify(baSign, nHashAlg, baData, baPubKey);
        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        return 0;
    }

    native int _CRYPT_Verify(byte[] baSign, int nHashAlg, byte[] baData, byte[] baPubKey);

    // -------------------------------------------------------------------------------

    // 비대칭키 암호화
    public int CRYPT_AsymEncrypt(int nType, byte[] baKey, byte[] baData) {

        // Adds the stored option, which selects the RSA padding.
        int nRet = CRYPT_AsymEncrypt(nType, baKey, baData, option);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        return 0;
    }

    native int CRYPT_AsymEncrypt(int nType, byte[] baKey, byte[] baData, int op);

    // -------------------------------------------------------------------------------

    // 비대칭키 복호화
    public int CRYPT_AsymDecrypt(int nType, byte[] baKey, byte[] baData) {

        // Uses the same stored option as CRYPT_AsymEncrypt, so both must see the same padding
        // bits.
        int nRet = CRYPT_AsymDecrypt(nType, baKey, baData, option);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        return 0;
    }

    native int CRYPT_AsymDecrypt(int nType, byte[] baKey, byte[] baData, int op);

    // -------------------------------------------------------------------------------

    // 해쉬
    public int CRYPT_Hash(int nHashAlg, byte[] baData) {
        // nHashAlg is passed unchecked.
        int nRet = _CRYPT_Hash(nHashAlg, baData);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        return 0;
    }

    native int _CRYPT_Hash(int nHashAlg, byte[] baData);

    // -------------------------------------------------------------------------------

    public int CRYPT_GenMAC(int nMacAlg, String sKey, byte[] baMac) {
        // The key is passed as a String.
        int nRet = _CRYPT_GenMAC(nMacAlg, sKey, baMac);
        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        return 0;
    }

    native int _CRYPT_GenMAC(int nMacAlg, String sKey, byte[] baMac);

    // -------------------------------------------------------------------------------

    public int CRYPT_VerifyMAC(int nMacAlg, String sKey, byte[] baMac,
            byte[] baData) {
        // The same nMacAlg and key used to make the MAC must be supplied.
        int nRet = _CRYPT_VerifyMAC(nMacAlg, sKey, baMac, baData);
        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _CRYPT_VerifyMAC(int nMacAlg, String sKey, byte[] baMac,
            byte[] baData);

    // ------------------------------------------------------------
    // BASE64_함수
    // ------------------------------------------------------------

    public int BASE64_Encode(byte[] baData) {
        // Does not call returnArray2String. CERT_AddTrustedCert and CERT_AddCert read the encoded
        // text from sReturnString right after a 0 return.
        int nRet = _BASE64_Encode(baData);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _BASE64_Encode(byte[] baData);

    // -------------------------------------------------------------------------------

    public int BASE64_Decode(String sData) {
        // The decoded bytes are read from baReturnArray by CERT_AddCert and getCMS_GetSinger.
        int nRet = _BASE64_Decode(sData);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        return 0;
    }

    native int _BASE64_Decode(String sData);

    // ------------------------------------------------------------
    // LDAP_함수
    // ------------------------------------------------------------

    public static int LDAP_DATA_CA_CERT = 1; // 최상위자체서명인증서 및 영역내 CA인증서

    public static int LDAP_DATA_SIGN_CERT = 2; // 서명용 공개키인증서

    public static int LDAP_DATA_KM_CERT = 3; // 암호용 공개키인증서

    public static int LDAP_DATA_ARL = 5; // ARL

    public static int LDAP_DATA_CRL = 6; // CRL

    public static int LDAP_DATA_DELTA_CRL = 7; // Delta CRL

    public static int LDAP_DATA_CTL = 8; // CTL(상호연동인증서)

    public static int LDAP_DATA_GPKI_WCERT = 9; // GPKI 속성인증서

    // ***************************************************

    public int LDAP_GetDataByURL(int nDataType, String sURL) {

        // nDataType is expected to be an LDAP_DATA_* constant and is passed unchecked.
        int nRet = _LDAP_GetDataByURL(nDataType, sURL);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _LDAP_GetDataByURL(int nDataType, String sURL);

    // ---------------------------------------------------------------------------

    public int LDAP_GetAnyDataByURL(String sURL, String sFilepath) {

        // The fetched data goes to the caller's file path.
        int nRet = _LDAP_GetAnyDataByURL(sURL, sFilepath);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _LDAP_GetAnyDataByURL(String sURL, String sFilepath);

    // ---------------------------------------------------------------------------

    public int LDAP_GetCRLByCert(byte[] baCert) {
        // Only the certificate is passed.
        int nRet = _LDAP_GetCRLByCert(baCert);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _LDAP_GetCRLByCert(byte[] baCert);

    // ---------------------------------------------------------------------------

    public int LDAP_GetCertPath(byte[] baCert, String sFilepath) {
        // The certificate and a file path are passed.
        int nRet = _LDAP_GetCertPath(baCert, sFilepath);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _LDAP_GetCertPath(byte[] baCert, String sFilepath);

    // ------------------------------------------------------------
    // SIGEA_ 함수
    // ------------------------------------------------------------

    public int SIGEA_MakeChallenge() {
        // No argument is passed.
        int nRet = _SIGEA_MakeChallenge();
        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }
        return 0;
    }

    native int _SIGEA_MakeChallenge();

    // -----------------------------------------------

    public int SIGEA_MakeResponse(byte[] baChal, byte[] baCert, byte[] baKey) {
        // The challenge, certificate and key all come from the caller.
        int nRet = _SIGEA_MakeResponse(baChal, baCert, baKey);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _SIGEA_MakeResponse(byte[] baChal, byte[] baCert, byte[] baKey);

    // -----------------------------------------------

    public int SIGEA_VerifyResponse(byte[] baResp, byte[] baCert) {
        // The response and certificate come from the caller.
        int nRet = _SIGEA_VerifyResponse(baResp, baCert);

        if (nRet != 0) {
            errMsg2String();
            return nRet;
        }

        return 0;
    }

    native int _SIGEA_VerifyResponse(byte[] baResp, byte[] baCert);

    // ---------------------------------------------------------------------------

    // ------------------------------------------------------------
    // 기타 함수
    // ------------------------------------------------------------

    private void returnArray2String() {
        // Replaces sReturnString with the text of the current baReturnArray.
        sReturnString = byteArray2String(baReturnArray);
    }

    /**
     * Overwrites both strings together. After a failure, sReturnString holds the native message
     * and the previous result text is gone.
     */
    private void errMsg2String() {
        sReturnString = byteArray2String(baReturnArray);
        sDetailErrorString = byteArray2String(bDetailErrMsg);
    }

    public String byteArray2String(byte[] byteArray) {

        try {
            return new String(byteArray, "KSC5601");  // 한글이 들어갔을 경우를 위해 charset="KSC5601"을 사용할 것.
                                                      // 단 안드로이드에서는 해당 charset이 사용 불가능하기 때문에 간혹 'unsupported charset' error가 발생할 수 있음.

        } catch (Exception e) {
            // The catch covers any Exception, so this fallback to the JVM's default charset runs
            // for other decoding failures too.
            return new String(byteArray);  // 에러 발생시(unsupported charset) 하위 방법을 사용하게되면 한글때문에 깨질 수 있음.
        }

    }
}
