/*
 * Stand-in for the GPKI toolkit's native library libgpkiapi.so, which cannot be had here.
 * Every native method of com.briberex.gpkiapi_jni and com.briberex.gpkiapi.ocsp.OCSPResponse
 * does no work itself: it hands its call, the calling object first, to the static method of the
 * same name on gpkiapi.GpkiNative (stubs/gpkiapi/GpkiNative.java), which does the work in Java.
 */
#include <jni.h>
#include <stdarg.h>

#define J "Lcom/briberex/gpkiapi_jni;"
#define O "Lcom/briberex/gpkiapi/ocsp/OCSPResponse;"
#define S "Ljava/lang/String;"
#define B "[B"

/* Calls the static int method name(sig) of gpkiapi.GpkiNative with the arguments that follow. */
static jint call(JNIEnv *e, const char *name, const char *sig, ...)
{
    jclass cls = (*e)->FindClass(e, "gpkiapi/GpkiNative");
    if (cls == NULL)
        return -1;
    jmethodID m = (*e)->GetStaticMethodID(e, cls, name, sig);
    if (m == NULL)
        return -1;
    va_list args;
    va_start(args, sig);
    jint r = (*e)->CallStaticIntMethodV(e, cls, m, args);
    va_end(args);
    return r;
}

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1API_1Init(JNIEnv *e, jobject o, jstring sWorkDir)
{ return call(e, "_API_Init", "(" J S ")I", o, sWorkDir); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1API_1GetVersion(JNIEnv *e, jobject o)
{ return call(e, "_API_GetVersion", "(" J ")I", o); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_API_1GetInfo(JNIEnv *e, jobject o, jstring sWorkDir)
{ return call(e, "API_GetInfo", "(" J S ")I", o, sWorkDir); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CERT_1GetUID(JNIEnv *e, jobject o, jbyteArray baCert)
{ return call(e, "CERT_GetUID", "(" J B ")I", o, baCert); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CERT_1GetSerialNum(JNIEnv *e, jobject o, jbyteArray baCert)
{ return call(e, "CERT_GetSerialNum", "(" J B ")I", o, baCert); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CERT_1GetIssuerName(JNIEnv *e, jobject o, jbyteArray baCert)
{ return call(e, "CERT_GetIssuerName", "(" J B ")I", o, baCert); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CERT_1GetSubjectName(JNIEnv *e, jobject o, jbyteArray baCert)
{ return call(e, "CERT_GetSubjectName", "(" J B ")I", o, baCert); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CERT_1GetValidity(JNIEnv *e, jobject o, jbyteArray baCert)
{ return call(e, "CERT_GetValidity", "(" J B ")I", o, baCert); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CERT_1GetPubKeyAlg(JNIEnv *e, jobject o, jbyteArray baCert)
{ return call(e, "CERT_GetPubKeyAlg", "(" J B ")I", o, baCert); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CERT_1GetKeyUsage(JNIEnv *e, jobject o, jbyteArray baCert)
{ return call(e, "CERT_GetKeyUsage", "(" J B ")I", o, baCert); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CERT_1GetCertPolicyID(JNIEnv *e, jobject o, jbyteArray baCert)
{ return call(e, "CERT_GetCertPolicyID", "(" J B ")I", o, baCert); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CERT_1GetBasicConstraints(JNIEnv *e, jobject o, jbyteArray baCert)
{ return call(e, "CERT_GetBasicConstraints", "(" J B ")I", o, baCert); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CERT_1GetRemainDays(JNIEnv *e, jobject o, jbyteArray baCert, jint nDays)
{ return call(e, "CERT_GetRemainDays", "(" J B "I" ")I", o, baCert, nDays); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CERT_1AddCert(JNIEnv *e, jobject o, jbyteArray baCert, jbyteArray baCerts)
{ return call(e, "CERT_AddCert", "(" J B B ")I", o, baCert, baCerts); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CERT_1GetCertCount(JNIEnv *e, jobject o, jbyteArray baCerts)
{ return call(e, "_CERT_GetCertCount", "(" J B ")I", o, baCerts); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CERT_1GetCert(JNIEnv *e, jobject o, jbyteArray baCerts, jint nIndex)
{ return call(e, "_CERT_GetCert", "(" J B "I" ")I", o, baCerts, nIndex); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CERT_1Verify(JNIEnv *e, jobject o, jstring sWorkDir, jstring sTrustedCerts, jbyteArray baCaPubs, jint nRange, jint nCertCheck, jboolean bUseCash, jstring sTime, jstring sOCSPUrl, jbyteArray baCerts, jint nCertUsage, jstring sUserID, jstring sPolicies, jboolean bSign, jbyteArray baData, jbyteArray baSigns)
{ return call(e, "CERT_Verify", "(" J S S B "I" "I" "Z" S S B "I" S S "Z" B B ")I", o, sWorkDir, sTrustedCerts, baCaPubs, nRange, nCertCheck, bUseCash, sTime, sOCSPUrl, baCerts, nCertUsage, sUserID, sPolicies, bSign, baData, baSigns); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CERT_1CheckStatByOCSP(JNIEnv *e, jobject o, jbyteArray baCert, jbyteArray baOrgCert, jbyteArray baData, jstring sOCSpUrl)
{ return call(e, "_CERT_CheckStatByOCSP", "(" J B B B S ")I", o, baCert, baOrgCert, baData, sOCSpUrl); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CERT_1CheckStatByCRL(JNIEnv *e, jobject o, jbyteArray baCert)
{ return call(e, "_CERT_CheckStatByCRL", "(" J B ")I", o, baCert); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CERT_1VerifyByIVS(JNIEnv *e, jobject o, jstring sWorkDir, jstring sSocketInfo, jbyteArray baSign, jbyteArray baData)
{ return call(e, "CERT_VerifyByIVS", "(" J S S B B ")I", o, sWorkDir, sSocketInfo, baSign, baData); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1PRIKEY_1Encrypt(JNIEnv *e, jobject o, jint nType, jstring sPin, jbyteArray baKey)
{ return call(e, "_PRIKEY_Encrypt", "(" J "I" S B ")I", o, nType, sPin, baKey); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1PRIKEY_1Decrypt(JNIEnv *e, jobject o, jstring sPin, jbyteArray baKey)
{ return call(e, "_PRIKEY_Decrypt", "(" J S B ")I", o, sPin, baKey); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1PRIKEY_1ChangePasswd(JNIEnv *e, jobject o, jstring sOld, jstring sNew, jbyteArray baKey)
{ return call(e, "_PRIKEY_ChangePasswd", "(" J S S B ")I", o, sOld, sNew, baKey); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1PRIKEY_1CheckKeyPair(JNIEnv *e, jobject o, jbyteArray baPriKey, jbyteArray baCert)
{ return call(e, "_PRIKEY_CheckKeyPair", "(" J B B ")I", o, baPriKey, baCert); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_STORAGE_1ReadCert(JNIEnv *e, jobject o, jint nMedia, jstring sMedia_id, jint nType, jstring sLibPath)
{ return call(e, "STORAGE_ReadCert", "(" J "I" S "I" S ")I", o, nMedia, sMedia_id, nType, sLibPath); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_STORAGE_1ReadPriKey(JNIEnv *e, jobject o, jint nMedia, jstring sMedia_id, jstring sPin, jint nType, jstring sLibPath)
{ return call(e, "STORAGE_ReadPriKey", "(" J "I" S S "I" S ")I", o, nMedia, sMedia_id, sPin, nType, sLibPath); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_STORAGE_1WriteCert(JNIEnv *e, jobject o, jint nMedia, jstring sMedia_id, jint nType, jbyteArray baCert, jstring sLibPath)
{ return call(e, "STORAGE_WriteCert", "(" J "I" S "I" B S ")I", o, nMedia, sMedia_id, nType, baCert, sLibPath); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_STORAGE_1WritePriKey(JNIEnv *e, jobject o, jint nMedia, jstring sMedia_id, jstring sPin, jint nType, jint nDataType, jbyteArray baKey, jstring sLibPath)
{ return call(e, "STORAGE_WritePriKey", "(" J "I" S S "I" "I" B S ")I", o, nMedia, sMedia_id, sPin, nType, nDataType, baKey, sLibPath); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_STORAGE_1DeleteCert(JNIEnv *e, jobject o, jint nMedia, jstring sMedia_id, jint nType, jstring sLibPath)
{ return call(e, "STORAGE_DeleteCert", "(" J "I" S "I" S ")I", o, nMedia, sMedia_id, nType, sLibPath); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_STORAGE_1DeletePriKey(JNIEnv *e, jobject o, jint nMedia, jstring sMedia_id, jstring sPin, jint nType, jstring sLibPath)
{ return call(e, "STORAGE_DeletePriKey", "(" J "I" S S "I" S ")I", o, nMedia, sMedia_id, sPin, nType, sLibPath); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1STORAGE_1ReadFile(JNIEnv *e, jobject o, jstring sFilePath)
{ return call(e, "_STORAGE_ReadFile", "(" J S ")I", o, sFilePath); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1STORAGE_1WriteFile(JNIEnv *e, jobject o, jstring sFilePath, jbyteArray baData)
{ return call(e, "_STORAGE_WriteFile", "(" J S B ")I", o, sFilePath, baData); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CMS_1MakeSignedData(JNIEnv *e, jobject o, jbyteArray baData, jbyteArray baCert, jbyteArray baKey, jstring sPin, jint nHash)
{ return call(e, "_CMS_MakeSignedData", "(" J B B B S "I" ")I", o, baData, baCert, baKey, sPin, nHash); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CMS_1MakeSignedDataWithAddSigner(JNIEnv *e, jobject o, jbyteArray baData, jbyteArray baCert, jbyteArray baKey, jstring sPin, jint nHash)
{ return call(e, "_CMS_MakeSignedDataWithAddSigner", "(" J B B B S "I" ")I", o, baData, baCert, baKey, sPin, nHash); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CMS_1ProcessSignedData(JNIEnv *e, jobject o, jbyteArray baSignedData)
{ return call(e, "_CMS_ProcessSignedData", "(" J B ")I", o, baSignedData); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CMS_1ProcessSignedData2(JNIEnv *e, jobject o, jbyteArray baSignedData)
{ return call(e, "_CMS_ProcessSignedData2", "(" J B ")I", o, baSignedData); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CMS_1MakeEnvelopedData(JNIEnv *e, jobject o, jbyteArray baData, jbyteArray baCert, jint nType, jint option)
{ return call(e, "CMS_MakeEnvelopedData", "(" J B B "I" "I" ")I", o, baData, baCert, nType, option); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CMS_1MakeEnvelopedData_1File(JNIEnv *e, jobject o, jbyteArray baCert, jstring sDigetDataFile, jint nType, jint option, jstring sEnvelopedFile, jstring sContentFile)
{ return call(e, "CMS_MakeEnvelopedData_File", "(" J B S "I" "I" S S ")I", o, baCert, sDigetDataFile, nType, option, sEnvelopedFile, sContentFile); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CMS_1MakeEnvelopedDataWithMultiRecipients(JNIEnv *e, jobject o, jbyteArray baData, jbyteArray baCert, jint nType, jint option)
{ return call(e, "CMS_MakeEnvelopedDataWithMultiRecipients", "(" J B B "I" "I" ")I", o, baData, baCert, nType, option); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CMS_1ProcessEnvelopedData(JNIEnv *e, jobject o, jbyteArray baEnvelopedData, jbyteArray baCert, jbyteArray baKey)
{ return call(e, "_CMS_ProcessEnvelopedData", "(" J B B B ")I", o, baEnvelopedData, baCert, baKey); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CMS_1ProcessEnvelopedData_1File(JNIEnv *e, jobject o, jbyteArray baCert, jbyteArray baKey, jstring sEnvelopedFile, jstring sTempFile)
{ return call(e, "_CMS_ProcessEnvelopedData_File", "(" J B B S S ")I", o, baCert, baKey, sEnvelopedFile, sTempFile); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CMS_1ProcessEnvelopedData_1NoContent_1File(JNIEnv *e, jobject o, jbyteArray baCert, jbyteArray baKey, jstring sEnvelopedFile, jstring sTempFile, jstring sContentFile)
{ return call(e, "_CMS_ProcessEnvelopedData_NoContent_File", "(" J B B S S S ")I", o, baCert, baKey, sEnvelopedFile, sTempFile, sContentFile); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CMS_1MakeSignedAndEnvData(JNIEnv *e, jobject o, jbyteArray baData, jbyteArray baCert, jbyteArray baKey, jbyteArray baEncCert, jint nType, jint nHash)
{ return call(e, "_CMS_MakeSignedAndEnvData", "(" J B B B B "I" "I" ")I", o, baData, baCert, baKey, baEncCert, nType, nHash); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CMS_1ProcessSignedAndEnvData(JNIEnv *e, jobject o, jbyteArray baSignAndEnvData, jbyteArray baCert, jbyteArray baKey)
{ return call(e, "_CMS_ProcessSignedAndEnvData", "(" J B B B ")I", o, baSignAndEnvData, baCert, baKey); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CMS_1MakeEncryptedData(JNIEnv *e, jobject o, jint nSymAlg, jbyteArray baKey, jbyteArray baIV, jbyteArray baData)
{ return call(e, "CMS_MakeEncryptedData", "(" J "I" B B B ")I", o, nSymAlg, baKey, baIV, baData); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CMS_1ProcessEncryptedData(JNIEnv *e, jobject o, jbyteArray baEncData, jbyteArray baKey)
{ return call(e, "_CMS_ProcessEncryptedData", "(" J B B ")I", o, baEncData, baKey); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1WCMS_1MakeSignedContent(JNIEnv *e, jobject o, jbyteArray baData, jbyteArray baCert, jbyteArray baKey, jstring sPin)
{ return call(e, "_WCMS_MakeSignedContent", "(" J B B B S ")I", o, baData, baCert, baKey, sPin); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1WCMS_1ProcessSignedContent(JNIEnv *e, jobject o, jbyteArray baSignedContent)
{ return call(e, "_WCMS_ProcessSignedContent", "(" J B ")I", o, baSignedContent); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1WCMS_1MakeWapEnvelopedData(JNIEnv *e, jobject o, jbyteArray baData, jbyteArray baCert, jint nType)
{ return call(e, "_WCMS_MakeWapEnvelopedData", "(" J B B "I" ")I", o, baData, baCert, nType); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1WCMS_1ProcessWapEnvelopedData(JNIEnv *e, jobject o, jbyteArray baEnvelopedData, jbyteArray baCert, jbyteArray baKey)
{ return call(e, "_WCMS_ProcessWapEnvelopedData", "(" J B B B ")I", o, baEnvelopedData, baCert, baKey); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1TSP_1MakeReqMsg(JNIEnv *e, jobject o, jbyteArray baDigest, jint nHashAlg, jstring sPolicy, jboolean bCert, jbyteArray baNonce, jbyteArray baToken)
{ return call(e, "_TSP_MakeReqMsg", "(" J B "I" S "Z" B B ")I", o, baDigest, nHashAlg, sPolicy, bCert, baNonce, baToken); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1TSP_1SendAndRecv(JNIEnv *e, jobject o, jstring sServerIP, jint nServerPort, jbyteArray baReqMsg)
{ return call(e, "_TSP_SendAndRecv", "(" J S "I" B ")I", o, sServerIP, nServerPort, baReqMsg); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1TSP_1VerifyResMsg(JNIEnv *e, jobject o, jbyteArray baResMsg)
{ return call(e, "_TSP_VerifyResMsg", "(" J B ")I", o, baResMsg); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1TSP_1GetToken(JNIEnv *e, jobject o, jbyteArray baDigest, jint nHashAlg, jstring sPolicy, jboolean bCert, jbyteArray baNonce, jbyteArray baTSACert, jstring sTSAIP, jint nTSAPort, jstring sProxy)
{ return call(e, "_TSP_GetToken", "(" J B "I" S "Z" B B S "I" S ")I", o, baDigest, nHashAlg, sPolicy, bCert, baNonce, baTSACert, sTSAIP, nTSAPort, sProxy); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1TSP_1VerifyToken(JNIEnv *e, jobject o, jbyteArray baToken, jbyteArray baData)
{ return call(e, "_TSP_VerifyToken", "(" J B B ")I", o, baToken, baData); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1TSP_1GetTokenInfo(JNIEnv *e, jobject o, jbyteArray baToken)
{ return call(e, "_TSP_GetTokenInfo", "(" J B ")I", o, baToken); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1VID_1GetRandomFromPriKey(JNIEnv *e, jobject o, jbyteArray baPriKey)
{ return call(e, "_VID_GetRandomFromPriKey", "(" J B ")I", o, baPriKey); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_VID_1Verify(JNIEnv *e, jobject o, jbyteArray baVID, jbyteArray baData, jstring sKey)
{ return call(e, "VID_Verify", "(" J B B S ")I", o, baVID, baData, sKey); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_VID_1VerifyByIVS(JNIEnv *e, jobject o, jstring sWorkDir, jstring sSocketInfo, jbyteArray baVid, jbyteArray baData, jstring sKey, jbyteArray baSign)
{ return call(e, "VID_VerifyByIVS", "(" J S S B B S B ")I", o, sWorkDir, sSocketInfo, baVid, baData, sKey, baSign); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CRYPT_1GenRandom(JNIEnv *e, jobject o, jint nLength)
{ return call(e, "_CRYPT_GenRandom", "(" J "I" ")I", o, nLength); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CRYPT_1GenKeyAndIV(JNIEnv *e, jobject o, jint nAlgo)
{ return call(e, "_CRYPT_GenKeyAndIV", "(" J "I" ")I", o, nAlgo); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CRYPT_1Encrypt(JNIEnv *e, jobject o, jint nSymAlg, jbyteArray baKey, jbyteArray baIV, jbyteArray baData)
{ return call(e, "CRYPT_Encrypt", "(" J "I" B B B ")I", o, nSymAlg, baKey, baIV, baData); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CRYPT_1Encrypt_1File(JNIEnv *e, jobject o, jint nSymAlg, jbyteArray baKey, jbyteArray baIV, jstring sInFile, jstring sOutFile)
{ return call(e, "CRYPT_Encrypt_File", "(" J "I" B B S S ")I", o, nSymAlg, baKey, baIV, sInFile, sOutFile); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CRYPT_1Decrypt(JNIEnv *e, jobject o, jint nSymAlg, jbyteArray baKey, jbyteArray baIV, jbyteArray baData)
{ return call(e, "CRYPT_Decrypt", "(" J "I" B B B ")I", o, nSymAlg, baKey, baIV, baData); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CRYPT_1Decrypt_1File(JNIEnv *e, jobject o, jint nAlgo, jbyteArray baKey, jbyteArray baIV, jstring sInFile, jstring sOutFile)
{ return call(e, "CRYPT_Decrypt_File", "(" J "I" B B S S ")I", o, nAlgo, baKey, baIV, sInFile, sOutFile); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CRYPT_1Sign(JNIEnv *e, jobject o, jbyteArray baData, jbyteArray baPriKey, jint nHashAlg, jbyteArray baSign)
{ return call(e, "_CRYPT_Sign", "(" J B B "I" B ")I", o, baData, baPriKey, nHashAlg, baSign); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CRYPT_1Verify(JNIEnv *e, jobject o, jbyteArray baSign, jint nHashAlg, jbyteArray baData, jbyteArray baPubKey)
{ return call(e, "_CRYPT_Verify", "(" J B "I" B B ")I", o, baSign, nHashAlg, baData, baPubKey); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CRYPT_1AsymEncrypt(JNIEnv *e, jobject o, jint nType, jbyteArray baKey, jbyteArray baData, jint op)
{ return call(e, "CRYPT_AsymEncrypt", "(" J "I" B B "I" ")I", o, nType, baKey, baData, op); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni_CRYPT_1AsymDecrypt(JNIEnv *e, jobject o, jint nType, jbyteArray baKey, jbyteArray baData, jint op)
{ return call(e, "CRYPT_AsymDecrypt", "(" J "I" B B "I" ")I", o, nType, baKey, baData, op); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CRYPT_1Hash(JNIEnv *e, jobject o, jint nHashAlg, jbyteArray baData)
{ return call(e, "_CRYPT_Hash", "(" J "I" B ")I", o, nHashAlg, baData); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CRYPT_1GenMAC(JNIEnv *e, jobject o, jint nMacAlg, jstring sKey, jbyteArray baMac)
{ return call(e, "_CRYPT_GenMAC", "(" J "I" S B ")I", o, nMacAlg, sKey, baMac); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1CRYPT_1VerifyMAC(JNIEnv *e, jobject o, jint nMacAlg, jstring sKey, jbyteArray baMac, jbyteArray baData)
{ return call(e, "_CRYPT_VerifyMAC", "(" J "I" S B B ")I", o, nMacAlg, sKey, baMac, baData); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1BASE64_1Encode(JNIEnv *e, jobject o, jbyteArray baData)
{ return call(e, "_BASE64_Encode", "(" J B ")I", o, baData); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1BASE64_1Decode(JNIEnv *e, jobject o, jstring sData)
{ return call(e, "_BASE64_Decode", "(" J S ")I", o, sData); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1LDAP_1GetDataByURL(JNIEnv *e, jobject o, jint nDataType, jstring sURL)
{ return call(e, "_LDAP_GetDataByURL", "(" J "I" S ")I", o, nDataType, sURL); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1LDAP_1GetAnyDataByURL(JNIEnv *e, jobject o, jstring sURL, jstring sFilepath)
{ return call(e, "_LDAP_GetAnyDataByURL", "(" J S S ")I", o, sURL, sFilepath); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1LDAP_1GetCRLByCert(JNIEnv *e, jobject o, jbyteArray baCert)
{ return call(e, "_LDAP_GetCRLByCert", "(" J B ")I", o, baCert); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1LDAP_1GetCertPath(JNIEnv *e, jobject o, jbyteArray baCert, jstring sFilepath)
{ return call(e, "_LDAP_GetCertPath", "(" J B S ")I", o, baCert, sFilepath); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1SIGEA_1MakeChallenge(JNIEnv *e, jobject o)
{ return call(e, "_SIGEA_MakeChallenge", "(" J ")I", o); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1SIGEA_1MakeResponse(JNIEnv *e, jobject o, jbyteArray baChal, jbyteArray baCert, jbyteArray baKey)
{ return call(e, "_SIGEA_MakeResponse", "(" J B B B ")I", o, baChal, baCert, baKey); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_1jni__1SIGEA_1VerifyResponse(JNIEnv *e, jobject o, jbyteArray baResp, jbyteArray baCert)
{ return call(e, "_SIGEA_VerifyResponse", "(" J B B ")I", o, baResp, baCert); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_ocsp_OCSPResponse__1processResMsg(JNIEnv *e, jobject o, jbyteArray resMsg, jbyteArray nonce)
{ return call(e, "_processResMsg", "(" O B B ")I", o, resMsg, nonce); }

JNIEXPORT jint JNICALL Java_com_briberex_gpkiapi_ocsp_OCSPResponse__1verify(JNIEnv *e, jobject o, jbyteArray reqMsg, jbyteArray resMsg)
{ return call(e, "_verify", "(" O B B ")I", o, reqMsg, resMsg); }
