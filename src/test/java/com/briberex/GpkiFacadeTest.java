/*
 * Drives gpkiapi_jni end to end with fixture certificates, keys and an LDAP directory. Each facade
 * call returns an int status and leaves its result in public fields such as sReturnString,
 * baReturnArray and nReturnInt, with a reason in sDetailErrorString. ok expects status 0, and
 * refused expects a positive status with a reason. Every call overwrites those fields, so each
 * result is read or copied before the next call, and several calls take the previous call's output
 * as their input.
 */
package com.briberex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fixture.Pki;
import zenvetia.crypto.util.CipherUtil;

/** The gpkiapi_jni facade over the native stand-in: API, CERT, bundles, PRIKEY, STORAGE, BASE64, CRYPT, VID. */
class GpkiFacadeTest {

    /**
     * JUnit gives each test its own temporary folder and, by default, its own instance, and with
     * it a fresh facade.
     */
    @TempDir Path dir;
    final gpkiapi_jni g = new gpkiapi_jni();

    void ok(int ret) {
        // The detail string is passed as the assertion message, so a failing call shows its
        // reason.
        assertEquals(0, ret, g.sDetailErrorString);
    }

    void refused(int ret) {
        // Requires both a positive code and a non-empty reason, so a refusal that gives no
        // explanation also fails the test.
        assertTrue(ret > 0);
        assertFalse(g.sDetailErrorString.isEmpty());
    }

    @Test
    void initVersionAndCertificateFields() throws Exception {
        ok(g.API_Init(dir.toString()));
        // A folder under the temp dir that does not exist must be refused.
        refused(g.API_Init(dir + "/none"));
        ok(g.API_GetVersion());
        assertFalse(g.sReturnString.isEmpty());

        // Loads the certificate into the facade, and the CERT_Get calls that follow read from it;
        // the status of the load is not checked.
        g.CERT_Load(Pki.sign.getEncoded());
        ok(g.CERT_GetUID());
        assertEquals("User", g.sReturnString);
        ok(g.CERT_GetSerialNum());
        // The serial comes back as bytes and is turned into text for the comparison.
        assertEquals("100", g.byteArray2String(g.baReturnArray));
        ok(g.CERT_GetIssuerName());
        assertEquals(Pki.ca.getSubjectX500Principal().getName(), g.sReturnString);
        ok(g.CERT_GetSubjectName());
        // Uses the same order as CertUtil.getSubjectDN, but with upper-case keywords.
        assertEquals("CN=User,O=Test,C=KR", g.sReturnString);
        ok(g.CERT_GetValidity());
        // Not-before and not-after come back as two 14-digit timestamps joined by a semicolon.
        assertTrue(g.byteArray2String(g.baReturnArray).matches("\\d{14};\\d{14}"));
        ok(g.CERT_GetPubKeyAlg());
        assertEquals("RSA", g.byteArray2String(g.baReturnArray));
        assertEquals(2048, g.nReturnInt);
        ok(g.CERT_GetKeyUsage());
        assertEquals("digitalSignature, nonRepudiation", g.sReturnString);
        ok(g.CERT_GetBasicConstraints());
        assertEquals("CA=FALSE", g.sReturnString);
        ok(g.CERT_GetCertPolicyID());
        ok(g.CERT_GetRemainDays(Pki.sign.getEncoded()));
        assertEquals(364, g.nReturnInt);
        // The failed load only shows at the next getter, which must be refused.
        g.CERT_Load("not a certificate".getBytes());
        refused(g.CERT_GetSerialNum());
    }

    @Test
    void certificateBundles() throws Exception {
        // A null bundle starts a new one. The second call appends to the first call's result,
        // which puts the root at index 0 and the CA at index 1.
        ok(g.CERT_AddCert(Pki.root.getEncoded(), null));
        ok(g.CERT_AddCert(Pki.ca.getEncoded(), g.baReturnArray));
        byte[] bundle = g.baReturnArray;
        ok(g.CERT_GetCertCount(bundle));
        assertEquals(2, g.nReturnInt);
        ok(g.CERT_GetCert(bundle, 1));
        assertArrayEquals(Pki.ca.getEncoded(), g.baReturnArray);
        refused(g.CERT_GetCert(bundle, 2));
    }

    @Test
    void privateKeysAndStorage() throws Exception {
        // Pki.random is embedded in this PKCS#8 key, and VID_GetRandomFromPriKey returns it later.
        byte[] p8 = Pki.pkcs8(Pki.signKeys, Pki.random);
        byte[] file = Pki.encryptedKey(p8, "pin1234");
        ok(g.PRIKEY_Decrypt("pin1234", file));
        assertArrayEquals(p8, g.baReturnArray);
        refused(g.PRIKEY_Decrypt("wrong", file));
        ok(g.PRIKEY_ChangePasswd("pin1234", "new5678", file));
        byte[] changed = g.baReturnArray;
        // the ZenveTia side reads what the stand-in writes: one key file format
        byte[] plain = Pki.signKeys.getPrivate().getEncoded();
        // Compared with the key's JCA encoding rather than with p8, because p8 also carries the
        // random.
        assertArrayEquals(plain, CipherUtil.decryptPrivateKey(changed, "new5678").getEncoded());
        ok(g.PRIKEY_Encrypt(1, "enc1234", p8));
        assertArrayEquals(plain, CipherUtil.decryptPrivateKey(g.baReturnArray, "enc1234").getEncoded());
        // The key matches the signing certificate but not the key-management one.
        ok(g.PRIKEY_CheckKeyPair(p8, Pki.sign.getEncoded()));
        refused(g.PRIKEY_CheckKeyPair(p8, Pki.km.getEncoded()));
        ok(g.VID_GetRandomFromPriKey(p8));
        assertArrayEquals(Pki.random, g.baReturnArray);

        String folder = dir.toString();
        // Short names for the file media type and the signing data type used by the storage calls.
        int file_ = gpkiapi_jni.MEDIA_TYPE_FILE_PATH, sign = gpkiapi_jni.DATA_TYPE_GPKI_SIGN;
        ok(g.STORAGE_WriteCert(file_, folder, sign, Pki.sign.getEncoded()));
        ok(g.STORAGE_WritePriKey(file_, folder, "pin1234", 0, sign, p8));
        ok(g.STORAGE_ReadCert(file_, folder, sign));
        assertArrayEquals(Pki.sign.getEncoded(), g.baReturnArray);
        ok(g.STORAGE_ReadPriKey(file_, folder, "pin1234", sign));
        assertArrayEquals(p8, g.baReturnArray);
        // A read for a type that was never written, or through another media type, is refused.
        refused(g.STORAGE_ReadCert(file_, folder, gpkiapi_jni.DATA_TYPE_GPKI_KM));
        refused(g.STORAGE_ReadCert(gpkiapi_jni.MEDIA_TYPE_DYNAMIC, folder, sign));
        // After deletion the same read must be refused.
        ok(g.STORAGE_DeleteCert(file_, folder, sign));
        refused(g.STORAGE_ReadCert(file_, folder, sign));
        ok(g.STORAGE_WriteFile(folder + "/plain.bin", new byte[] { 1, 2, 3 }));
        ok(g.STORAGE_ReadFile(folder + "/plain.bin"));
        assertArrayEquals(new byte[] { 1, 2, 3 }, g.baReturnArray);
    }

    @Test
    void cryptBase64AndErrors() throws Exception {
        byte[] data = "대칭키 암호화 시험 데이터".getBytes("UTF-8");
        for (int alg : new int[] { gpkiapi_jni.SYM_ALG_DES_CBC, gpkiapi_jni.SYM_ALG_3DES_CBC, gpkiapi_jni.SYM_ALG_SEED_CBC,
                gpkiapi_jni.SYM_ALG_ARIA_CBC }) {
            // Generation leaves the key and IV in baKey and baIV, and they are passed back to set
            // them for the calls below. Decryption reads the ciphertext that encryption left in
            // baReturnArray.
            ok(g.CRYPT_GenKeyAndIV(alg));
            g.CRYPT_SetKeyAndIV(alg, g.baKey, g.baIV);
            ok(g.CRYPT_Encrypt(data));
            ok(g.CRYPT_Decrypt(g.baReturnArray));
            assertArrayEquals(data, g.baReturnArray);
            // The file round trip reuses the same key and IV and writes into the temp folder.
            String in = Pki.write(dir, "in.bin", data), enc = dir + "/enc.bin", out = dir + "/out.bin";
            ok(g.CRYPT_Encrypt_File(in, enc));
            ok(g.CRYPT_Decrypt_File(enc, out));
            assertArrayEquals(data, Files.readAllBytes(Path.of(out)));
        }
        // Algorithms outside the supported set are refused with a reason.
        refused(g.CRYPT_GenKeyAndIV(gpkiapi_jni.SYM_ALG_NEAT_CBC));
        refused(g.CRYPT_Hash(gpkiapi_jni.HASH_ALG_HAS160, data));

        // The key-management key, without an embedded random.
        byte[] p8 = Pki.pkcs8(Pki.kmKeys, null);
        byte[] spki = Pki.km.getPublicKey().getEncoded();
        ok(g.CRYPT_Sign(data, p8, gpkiapi_jni.HASH_ALG_SHA256, null));
        byte[] sig = g.baReturnArray;
        ok(g.CRYPT_Verify(sig, gpkiapi_jni.HASH_ALG_SHA256, data, spki));
        // A signature over other data must not verify.
        refused(g.CRYPT_Verify(sig, gpkiapi_jni.HASH_ALG_SHA256, "other".getBytes(), spki));
        // Each RSA encryption option must round-trip with the same key pair.
        for (int option : new int[] { gpkiapi_jni.API_OPT_RSA_ENC_V20, gpkiapi_jni.API_OPT_RSA_ENC_V15 }) {
            g.API_SetOption(option);
            ok(g.CRYPT_AsymEncrypt(gpkiapi_jni.KEY_TYPE_PUBLIC, Pki.km.getEncoded(), data));
            ok(g.CRYPT_AsymDecrypt(gpkiapi_jni.KEY_TYPE_PRIVATE, p8, g.baReturnArray));
            assertArrayEquals(data, g.baReturnArray);
        }
        ok(g.CRYPT_Hash(gpkiapi_jni.HASH_ALG_SHA1, data));
        // The facade's SHA-1 must equal the JDK's.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), g.baReturnArray);
        ok(g.CRYPT_GenMAC(gpkiapi_jni.MAC_ALG_SHA1_HMAC, "mac-key", data));
        byte[] mac = g.baReturnArray;
        ok(g.CRYPT_VerifyMAC(gpkiapi_jni.MAC_ALG_SHA1_HMAC, "mac-key", mac, data));
        refused(g.CRYPT_VerifyMAC(gpkiapi_jni.MAC_ALG_SHA1_HMAC, "other-key", mac, data));
        ok(g.CRYPT_GenRandom(24));
        assertEquals(24, g.baReturnArray.length);

        // Encoding returns text in sReturnString and decoding returns bytes, so the round trip
        // crosses both fields.
        ok(g.BASE64_Encode(data));
        String b64 = g.sReturnString;
        ok(g.BASE64_Decode(b64));
        assertArrayEquals(data, g.baReturnArray);
    }

    @Test
    void envelopeKeyTransportFollowsTheOption() throws Exception {
        byte[] data = "전자봉투".getBytes("UTF-8"), km = Pki.km.getEncoded();
        for (int option : new int[] { gpkiapi_jni.API_OPT_RSA_ENC_V20, gpkiapi_jni.API_OPT_RSA_ENC_V15 }) {
            g.API_SetOption(option);
            // The result is a bare EnvelopedData, so it is wrapped in a ContentInfo before
            // BouncyCastle parses it.
            ok(g.CMS_MakeEnvelopedData(data, km, gpkiapi_jni.SYM_ALG_SEED_CBC));
            CMSEnvelopedData env = new CMSEnvelopedData(new ContentInfo(CMSObjectIdentifiers.envelopedData,
                    EnvelopedData.getInstance(g.baReturnArray)));
            // V15 must use the PKCS#1 rsaEncryption identifier, and V20 the RSAES-OAEP one.
            assertEquals(option == gpkiapi_jni.API_OPT_RSA_ENC_V15 ? "1.2.840.113549.1.1.1" : "1.2.840.113549.1.1.7",
                    env.getRecipientInfos().iterator().next().getKeyEncryptionAlgOID());
            // BouncyCastle only read the bytes, so baReturnArray still holds the envelope here.
            ok(g.CMS_ProcessEnvelopedData(g.baReturnArray, km, Pki.pkcs8(Pki.kmKeys, null)));
            assertArrayEquals(data, g.baReturnArray);
        }
    }

    @Test
    void cmsFileFormsEncryptedDataAndSignedData2() throws Exception {
        byte[] data = "파일 전자봉투".getBytes("UTF-8");
        byte[] kmKey = Pki.pkcs8(Pki.kmKeys, null), km = Pki.km.getEncoded();
        String in = Pki.write(dir, "in.txt", data), env = dir + "/env.p7", out = dir + "/out.txt", content = dir + "/content.bin";
        ok(g.CMS_MakeEnvelopedData_File(km, in, gpkiapi_jni.SYM_ALG_SEED_CBC, env));
        ok(g.CMS_ProcessEnvelopedData_File(km, kmKey, env, out));
        assertArrayEquals(data, Files.readAllBytes(Path.of(out)));
        // The NoContent form keeps the ciphertext in a separate file. The plain file processor
        // therefore refuses the envelope, and only the NoContent processor, given that file,
        // recovers the data.
        ok(g.CMS_MakeEnvelopedData_NoContent_File(km, in, gpkiapi_jni.SYM_ALG_ARIA_CBC, env, content));
        refused(g.CMS_ProcessEnvelopedData_File(km, kmKey, env, out));
        ok(g.CMS_ProcessEnvelopedData_NoContent_File(km, kmKey, env, out, content));
        assertArrayEquals(data, Files.readAllBytes(Path.of(out)));

        // The EncryptedData uses the key set through CRYPT_SetKeyAndIV and is opened with the same
        // key bytes.
        ok(g.CRYPT_GenKeyAndIV(gpkiapi_jni.SYM_ALG_3DES_CBC));
        g.CRYPT_SetKeyAndIV(gpkiapi_jni.SYM_ALG_3DES_CBC, g.baKey, g.baIV);
        ok(g.CMS_MakeEncryptedData(data));
        ok(g.CMS_ProcessEncryptedData(g.baReturnArray, g.baKey));
        assertArrayEquals(data, g.baReturnArray);

        // ProcessSignedData2 places the content, the signer certificate and the signing time in
        // their own fields instead of in baReturnArray.
        ok(g.CMS_MakeSignedData(data, Pki.sign.getEncoded(), Pki.encryptedKey(Pki.pkcs8(Pki.signKeys, null), "pin1"), "pin1"));
        ok(g.CMS_ProcessSignedData2(g.baReturnArray));
        assertArrayEquals(data, g.baData);
        assertArrayEquals(Pki.sign.getEncoded(), g.baSignerCert);
        assertTrue(g.sSignTime.matches("\\d{14}"));
        refused(g.CMS_ProcessSignedData2("not signed".getBytes()));
    }

    @Test
    void ldapIdentityAndSigea() throws Exception {
        fixture.Directory.start();
        String url = fixture.Directory.URL;
        // The second column picks the DN to query: 1 is the user entry for user certificates, and
        // 0 is the CA entry for the CA-side data.
        int[][] types = { { gpkiapi_jni.LDAP_DATA_CA_CERT, 0 }, { gpkiapi_jni.LDAP_DATA_ARL, 0 }, { gpkiapi_jni.LDAP_DATA_CRL, 0 },
                { gpkiapi_jni.LDAP_DATA_DELTA_CRL, 0 }, { gpkiapi_jni.LDAP_DATA_CTL, 0 }, { gpkiapi_jni.LDAP_DATA_SIGN_CERT, 1 },
                { gpkiapi_jni.LDAP_DATA_KM_CERT, 1 }, { gpkiapi_jni.LDAP_DATA_GPKI_WCERT, 1 } };
        for (int[] t : types) {
            ok(g.LDAP_GetDataByURL(t[0], url + (t[1] == 1 ? fixture.Directory.USER_DN : fixture.Directory.CA_DN)));
            assertTrue(g.baReturnArray.length > 100);
        }
        ok(g.LDAP_GetDataByURL(gpkiapi_jni.LDAP_DATA_KM_CERT, url + fixture.Directory.USER_DN));
        assertArrayEquals(Pki.km.getEncoded(), g.baReturnArray);
        refused(g.LDAP_GetDataByURL(gpkiapi_jni.LDAP_DATA_CA_CERT, url + "cn=Nobody,o=Test,c=KR"));
        String file = dir + "/any.der";
        // A raw LDAP URL with an attribute selector; the result is written to a file instead of to
        // the return fields.
        ok(g.LDAP_GetAnyDataByURL(url + fixture.Directory.CA_DN + "?cACertificate;binary", file));
        assertArrayEquals(Pki.ca.getEncoded(), Files.readAllBytes(Path.of(file)));
        ok(g.LDAP_GetCRLByCert(Pki.sign.getEncoded()));
        // The CRL found from the signing certificate must list the revoked fixture certificate.
        assertTrue(new zenvetia.core.crypto.x509.X509CRLImpl(g.baReturnArray).isRevoked(Pki.revoked));
        ok(g.LDAP_GetCertPath(Pki.sign.getEncoded(), file));
        byte[] path = g.baReturnArray;
        ok(g.CERT_GetCertCount(path));
        // The path bundle holds two certificates, with the root last.
        assertEquals(2, g.nReturnInt);
        ok(g.CERT_GetCert(path, 1));
        assertArrayEquals(Pki.root.getEncoded(), g.baReturnArray);

        // The flag true writes a conf that holds the trusted root, as CertPathValidatorTest shows
        // with its false case.
        String conf = fixture.Conf.write(dir, true);
        ok(g.CERT_VerifyByIVS(conf, Pki.root.getEncoded(), Pki.sign.getEncoded()));
        refused(g.CERT_VerifyByIVS(conf, Pki.root.getEncoded(), Pki.revoked.getEncoded()));
        ok(g.VID_VerifyByIVS(conf, Pki.random, Pki.sign.getEncoded(), Pki.IDN, null));
        // The identity check accepts the fixture's ID number and refuses a different one.
        refused(g.VID_VerifyByIVS(conf, Pki.random, Pki.sign.getEncoded(), "8001011234568", null));

        ok(g.SIGEA_MakeChallenge());
        byte[] challenge = g.baReturnArray;
        ok(g.SIGEA_MakeResponse(challenge, Pki.sign.getEncoded(), Pki.pkcs8(Pki.signKeys, null)));
        byte[] response = g.baReturnArray;
        ok(g.SIGEA_VerifyResponse(response, Pki.sign.getEncoded()));
        // The response only verifies against the certificate whose key signed it.
        refused(g.SIGEA_VerifyResponse(response, Pki.km.getEncoded()));
        // A new challenge replaces the old one, so the earlier response no longer verifies.
        ok(g.SIGEA_MakeChallenge());
        refused(g.SIGEA_VerifyResponse(response, Pki.sign.getEncoded()));
    }
}
