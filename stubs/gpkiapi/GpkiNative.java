/*
 * Stand-in for the GPKI toolkit's native code, which cannot be had here. gpkiapi.c hands every
 * native call of com.briberex.gpkiapi_jni and OCSPResponse to the static method of the same name
 * below, the calling object first. The work is done with the JDK and BouncyCastle; results are
 * left where the Java wrappers read them (baReturnArray, sReturnString, nReturnInt, the CMS, TSP
 * and key fields). 0 means success; a failure returns a positive code with the user message in
 * baReturnArray and the detail in bDetailErrMsg, both KSC5601 bytes.
 */
package gpkiapi;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.util.Collection;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EncryptedData;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.nsri.NSRIObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAESOAEPparams;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import javax.naming.Context;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenInfo;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import com.briberex.gpkiapi_jni;
import com.briberex.gpkiapi.ocsp.OCSPResponse;

/**
 * Every public entry point hands its work to run as a lambda. run returns the body's own result,
 * turns a Refused into that refusal's code, and turns any other throwable into 9999; in both
 * failure cases fail writes the message into the calling object. Results go into fields of the
 * gpkiapi_jni object, and fields it does not expose (bDetailErrMsg, confFile, svrCert, errBuff)
 * are reached by reflection through get and set. Private keys are kept as PKCS#8 encrypted with
 * SEED-CBC, under a key and IV derived from the PIN with PKCS#12 and SHA-1 over 2048 iterations.
 * Path, CRL and OCSP checks take their certificates from a properties conf file. CHALLENGES keeps
 * each object's last challenge, so _SIGEA_VerifyResponse must follow _SIGEA_MakeChallenge on the
 * same object.
 */
public final class GpkiNative {

    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    static final Charset KSC = Charset.forName("KSC5601");
    static final String SEED_PBE = "1.2.410.200004.1.15";
    static final String RANDOM_NUM = "1.2.410.200004.10.1.1.3";
    static final SecureRandom RANDOM = new SecureRandom();

    private GpkiNative() {
    }

    // ------------------------------------------------------------ plumbing

    interface Body {
        int run() throws Exception;
    }

    /** A refused call: its own code and message. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static int run(Object self, String what, Body body) {
        try {
            return body.run();
        } catch (Refused r) {
            return fail(self, r.code, what + " 실패", r.getMessage());
        } catch (Throwable t) {
            return fail(self, 9999, what + " 실패", t.toString());
        }
    }

    static int fail(Object self, int code, String message, String detail) {
        String text = message + ": " + detail;
        if (self instanceof gpkiapi_jni) {
            ((gpkiapi_jni) self).baReturnArray = message.getBytes(KSC);
            set(self, "bDetailErrMsg", text.getBytes(KSC));
            ((gpkiapi_jni) self).sDetailErrorString = text; // public natives have no wrapper to copy it
        } else {
            set(self, "errBuff", text.getBytes(KSC));
        }
        return code;
    }

    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static int text(gpkiapi_jni g, String s) {
        g.baReturnArray = s.getBytes(KSC);
        return 0;
    }

    static int bytes(gpkiapi_jni g, byte[] b) {
        g.baReturnArray = b;
        return 0;
    }

    static void need(boolean ok, int code, String message) throws Refused {
        if (!ok)
            throw new Refused(code, message);
    }

    // ------------------------------------------------------------ shared helpers

    static X509Certificate cert(byte[] der) throws Exception {
        need(der != null && der.length > 0, 1001, "인증서가 없습니다");
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** A public key from SubjectPublicKeyInfo DER or from a certificate. */
    static PublicKey publicKey(byte[] key) throws Exception {
        need(key != null && key.length > 0, 1002, "공개키가 없습니다");
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
        } catch (Exception notSpki) {
            return cert(key).getPublicKey();
        }
    }

    /** An RSA private key from PKCS#8 DER; attributes are dropped. */
    static PrivateKey privateKey(byte[] pkcs8) throws Exception {
        need(pkcs8 != null && pkcs8.length > 0, 1003, "개인키가 없습니다");
        PrivateKeyInfo info = PrivateKeyInfo.getInstance(pkcs8);
        byte[] plain = new PrivateKeyInfo(info.getPrivateKeyAlgorithm(), info.parsePrivateKey()).getEncoded();
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(plain));
    }

    /** The SEED key (16 bytes) and IV (16 bytes) of the key file format, PKCS#12 derivation with SHA-1. */
    static byte[][] keyAndIv(String pin, byte[] salt, int iterations) throws Exception {
        PKCS12ParametersGenerator g = new PKCS12ParametersGenerator(new SHA1Digest());
        g.init(PKCS12ParametersGenerator.PKCS12PasswordToBytes(pin.toCharArray()), salt, iterations);
        byte[] dk = ((KeyParameter) g.generateDerivedParameters(160)).getKey();
        byte[] iv = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(dk, 16, 20)), 16);
        return new byte[][] { Arrays.copyOf(dk, 16), iv };
    }

    static byte[] seed(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
        c.init(mode, new SecretKeySpec(key, "SEED"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    /** PKCS#8 into the key file: EncryptedPrivateKeyInfo, seedCBCWithSHA1 { salt, iterations }. */
    static byte[] encryptKey(byte[] pkcs8, String pin) throws Exception {
        PrivateKeyInfo.getInstance(pkcs8);
        byte[] salt = new byte[8];
        RANDOM.nextBytes(salt);
        byte[][] ki = keyAndIv(pin, salt, 2048);
        AlgorithmIdentifier alg = new AlgorithmIdentifier(new ASN1ObjectIdentifier(SEED_PBE),
                new DERSequence(new ASN1Encodable[] { new DEROctetString(salt), new ASN1Integer(2048) }));
        return new EncryptedPrivateKeyInfo(alg, seed(Cipher.ENCRYPT_MODE, ki[0], ki[1], pkcs8)).getEncoded();
    }

    /** The key file back to PKCS#8; a wrong PIN is refused. */
    static byte[] decryptKey(byte[] file, String pin) throws Exception {
        need(file != null && file.length > 0, 1003, "개인키가 없습니다");
        EncryptedPrivateKeyInfo info = EncryptedPrivateKeyInfo.getInstance(file);
        need(info.getEncryptionAlgorithm().getAlgorithm().getId().equals(SEED_PBE), 1004, "지원하지 않는 개인키 암호 알고리즘입니다");
        ASN1Sequence params = ASN1Sequence.getInstance(info.getEncryptionAlgorithm().getParameters());
        byte[][] ki = keyAndIv(pin == null ? "" : pin, ASN1OctetString.getInstance(params.getObjectAt(0)).getOctets(),
                ASN1Integer.getInstance(params.getObjectAt(1)).intValueExact());
        try {
            byte[] pkcs8 = seed(Cipher.DECRYPT_MODE, ki[0], ki[1], info.getEncryptedData());
            PrivateKeyInfo.getInstance(pkcs8);
            return pkcs8;
        } catch (Exception e) {
            throw new Refused(1005, "개인키의 비밀번호가 올바르지 않습니다");
        }
    }

    static final int DES = 0x10, DES3 = 0x20, SEED = 0x30, NEAT = 0x40, ARIA = 0x50, NES = 0x60;

    /** JCA transformation, key length and IV length of a SYM_ALG_ code. */
    static Object[] sym(int alg) throws Refused {
        switch (alg) {
        case DES: return new Object[] { "DES", 8, 8 };
        case DES3: return new Object[] { "DESede", 24, 8 };
        case SEED: return new Object[] { "SEED", 16, 16 };
        case ARIA: return new Object[] { "ARIA", 16, 16 };
        // NEAT and NES, though declared above, fall through to this refusal in this stub, unlike
        // the GPKI toolkit, which offers them as symmetric algorithms; contentCipher refuses them
        // the same way.
        default: throw new Refused(1010, "지원하지 않는 대칭키 알고리즘입니다: 0x" + Integer.toHexString(alg));
        }
    }

    static byte[] symmetric(int mode, int alg, byte[] key, byte[] iv, byte[] data) throws Exception {
        Object[] s = sym(alg);
        need(key != null && key.length == (Integer) s[1], 1011, "대칭키의 길이가 올바르지 않습니다");
        need(iv != null && iv.length >= (Integer) s[2], 1012, "IV의 길이가 올바르지 않습니다");
        Cipher c = Cipher.getInstance(s[0] + "/CBC/PKCS5Padding", BC);
        c.init(mode, new SecretKeySpec(key, (String) s[0]), new IvParameterSpec(Arrays.copyOf(iv, (Integer) s[2])));
        return c.doFinal(data);
    }

    static String hashName(int alg) throws Refused {
        switch (alg) {
        case 0:
        case 4: return "SHA-256";
        case 1: return "SHA-1";
        case 2: return "MD5";
        default: throw new Refused(1020, "지원하지 않는 해쉬 알고리즘입니다: " + alg);
        }
    }

    static String rsaPadding(int option) {
        return (option & gpkiapi_jni.API_OPT_RSA_ENC_V15) != 0 ? "RSA/ECB/PKCS1Padding"
                : "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
    }

    static String time(java.util.Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
    }

    // ------------------------------------------------------------ API

    public static int _API_Init(gpkiapi_jni g, String sWorkDir) {
        return run(g, "API_Init", () -> {
            need(sWorkDir != null && new File(sWorkDir).isDirectory(), 1100, "작업 디렉토리가 없습니다: " + sWorkDir);
            if (new File(sWorkDir, "gpkiapi.conf").isFile())
                confCerts(conf(sWorkDir), "trusted.certs");
            return 0;
        });
    }

    public static int _API_GetVersion(gpkiapi_jni g) {
        // In this stub this is a fixed text, unlike the GPKI toolkit, which reports the version of
        // the library that is loaded.
        return text(g, "GPKI API stand-in 1.0");
    }

    public static int API_GetInfo(gpkiapi_jni g, String sWorkDir) {
        return text(g, "GPKI API stand-in 1.0 (Java, BouncyCastle); work dir: " + sWorkDir);
    }

    // ------------------------------------------------------------ CERT fields

    public static int CERT_GetUID(gpkiapi_jni g, byte[] baCert) {
        return run(g, "CERT_GetUID", () -> {
            LdapName name = new LdapName(cert(baCert).getSubjectX500Principal().getName());
            String cn = null;
            for (Rdn rdn : name.getRdns()) {
                if (rdn.getType().equalsIgnoreCase("UID"))
                    return text(g, rdn.getValue().toString());
                if (rdn.getType().equalsIgnoreCase("CN"))
                    cn = rdn.getValue().toString();
            }
            need(cn != null, 1101, "인증서에 UID가 없습니다");
            return text(g, cn);
        });
    }

    public static int CERT_GetSerialNum(gpkiapi_jni g, byte[] baCert) {
        return run(g, "CERT_GetSerialNum", () -> text(g, cert(baCert).getSerialNumber().toString()));
    }

    public static int CERT_GetIssuerName(gpkiapi_jni g, byte[] baCert) {
        return run(g, "CERT_GetIssuerName", () -> text(g, cert(baCert).getIssuerX500Principal().getName()));
    }

    public static int CERT_GetSubjectName(gpkiapi_jni g, byte[] baCert) {
        return run(g, "CERT_GetSubjectName", () -> text(g, cert(baCert).getSubjectX500Principal().getName()));
    }

    public static int CERT_GetValidity(gpkiapi_jni g, byte[] baCert) {
        return run(g, "CERT_GetValidity", () -> {
            X509Certificate c = cert(baCert);
            return text(g, time(c.getNotBefore()) + ";" + time(c.getNotAfter()));
        });
    }

    public static int CERT_GetPubKeyAlg(gpkiapi_jni g, byte[] baCert) {
        return run(g, "CERT_GetPubKeyAlg", () -> {
            PublicKey key = cert(baCert).getPublicKey();
            g.nReturnInt = ((java.security.interfaces.RSAKey) key).getModulus().bitLength();
            return text(g, key.getAlgorithm());
        });
    }

    static final String[] USAGES = { "digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment",
            "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

    public static int CERT_GetKeyUsage(gpkiapi_jni g, byte[] baCert) {
        return run(g, "CERT_GetKeyUsage", () -> {
            boolean[] bits = cert(baCert).getKeyUsage();
            List<String> names = new ArrayList<>();
            for (int i = 0; bits != null && i < bits.length && i < USAGES.length; i++)
                if (bits[i])
                    names.add(USAGES[i]);
            return text(g, String.join(", ", names));
        });
    }

    public static int CERT_GetCertPolicyID(gpkiapi_jni g, byte[] baCert) {
        return run(g, "CERT_GetCertPolicyID", () -> {
            byte[] ext = cert(baCert).getExtensionValue("2.5.29.32");
            List<String> ids = new ArrayList<>();
            if (ext != null)
                for (PolicyInformation p : CertificatePolicies.getInstance(ASN1OctetString.getInstance(ext).getOctets()).getPolicyInformation())
                    ids.add(p.getPolicyIdentifier().getId());
            return text(g, String.join(";", ids));
        });
    }

    public static int CERT_GetBasicConstraints(gpkiapi_jni g, byte[] baCert) {
        return run(g, "CERT_GetBasicConstraints", () -> {
            int path = cert(baCert).getBasicConstraints();
            return text(g, path < 0 ? "CA=FALSE" : "CA=TRUE, PathLen=" + (path == Integer.MAX_VALUE ? "None" : path));
        });
    }

    public static int CERT_GetRemainDays(gpkiapi_jni g, byte[] baCert, int nDays) {
        return run(g, "CERT_GetRemainDays", () -> {
            g.nReturnInt = (int) Math.floorDiv(cert(baCert).getNotAfter().getTime() - System.currentTimeMillis(), 86_400_000L);
            return 0;
        });
    }

    // ------------------------------------------------------------ certificate bundles: SEQUENCE OF Certificate

    static List<byte[]> bundle(byte[] baCerts) throws Exception {
        List<byte[]> list = new ArrayList<>();
        if (baCerts != null && baCerts.length > 0)
            for (ASN1Encodable c : ASN1Sequence.getInstance(baCerts))
                list.add(c.toASN1Primitive().getEncoded());
        return list;
    }

    public static int CERT_AddCert(gpkiapi_jni g, byte[] baCert, byte[] baCerts) {
        return run(g, "CERT_AddCert", () -> {
            cert(baCert);
            ASN1EncodableVector v = new ASN1EncodableVector();
            for (byte[] c : bundle(baCerts))
                v.add(ASN1Sequence.getInstance(c));
            v.add(ASN1Sequence.getInstance(baCert));
            return bytes(g, new DERSequence(v).getEncoded());
        });
    }

    public static int _CERT_GetCertCount(gpkiapi_jni g, byte[] baCerts) {
        return run(g, "CERT_GetCertCount", () -> {
            g.nReturnInt = bundle(baCerts).size();
            return 0;
        });
    }

    public static int _CERT_GetCert(gpkiapi_jni g, byte[] baCerts, int nIndex) {
        return run(g, "CERT_GetCert", () -> {
            List<byte[]> list = bundle(baCerts);
            need(nIndex >= 0 && nIndex < list.size(), 1110, "인증서 번호가 범위를 벗어났습니다: " + nIndex);
            return bytes(g, list.get(nIndex));
        });
    }

    // ------------------------------------------------------------ PRIKEY

    public static int _PRIKEY_Encrypt(gpkiapi_jni g, int nType, String sPin, byte[] baKey) {
        return run(g, "PRIKEY_Encrypt", () -> bytes(g, encryptKey(baKey, sPin)));
    }

    public static int _PRIKEY_Decrypt(gpkiapi_jni g, String sPin, byte[] baKey) {
        return run(g, "PRIKEY_Decrypt", () -> bytes(g, decryptKey(baKey, sPin)));
    }

    public static int _PRIKEY_ChangePasswd(gpkiapi_jni g, String sOld, String sNew, byte[] baKey) {
        return run(g, "PRIKEY_ChangePasswd", () -> bytes(g, encryptKey(decryptKey(baKey, sOld), sNew)));
    }

    public static int _PRIKEY_CheckKeyPair(gpkiapi_jni g, byte[] baPriKey, byte[] baCert) {
        return run(g, "PRIKEY_CheckKeyPair", () -> {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(privateKey(baPriKey));
            s.update(baCert);
            byte[] sig = s.sign();
            s.initVerify(cert(baCert).getPublicKey());
            s.update(baCert);
            need(s.verify(sig), 1120, "개인키와 인증서가 한 쌍이 아닙니다");
            return 0;
        });
    }

    // ------------------------------------------------------------ STORAGE: a folder of certificate and key files

    static File storageFile(int nMedia, String folder, int nType, boolean key) throws Refused {
        // This stub serves only MEDIA_TYPE_FILE_PATH and refuses every other medium, unlike the
        // GPKI toolkit, which can also read and write certificates and keys on devices such as
        // security tokens.
        need(nMedia == gpkiapi_jni.MEDIA_TYPE_FILE_PATH, 1130, "지원하지 않는 저장매체입니다(보안토큰 등 장치): " + nMedia);
        need(folder != null && new File(folder).isDirectory(), 1131, "저장 위치가 없습니다: " + folder);
        String prefix;
        if (nType == gpkiapi_jni.DATA_TYPE_GPKI_SIGN || nType == gpkiapi_jni.DATA_TYPE_NPKI_SIGN)
            prefix = "sign";
        else if (nType == gpkiapi_jni.DATA_TYPE_GPKI_KM || nType == gpkiapi_jni.DATA_TYPE_NPKI_KM)
            prefix = "km";
        else
            throw new Refused(1132, "지원하지 않는 데이터 종류입니다: " + nType);
        return new File(folder, prefix + (key ? "Pri.key" : "Cert.der"));
    }

    static byte[] read(File f) throws Exception {
        need(f.isFile(), 1133, "파일이 없습니다: " + f);
        return Files.readAllBytes(f.toPath());
    }

    public static int STORAGE_ReadCert(gpkiapi_jni g, int nMedia, String sMedia_id, int nType, String sLibPath) {
        return run(g, "STORAGE_ReadCert", () -> bytes(g, read(storageFile(nMedia, sMedia_id, nType, false))));
    }

    public static int STORAGE_ReadPriKey(gpkiapi_jni g, int nMedia, String sMedia_id, String sPin, int nType, String sLibPath) {
        return run(g, "STORAGE_ReadPriKey", () -> bytes(g, decryptKey(read(storageFile(nMedia, sMedia_id, nType, true)), sPin)));
    }

    public static int STORAGE_WriteCert(gpkiapi_jni g, int nMedia, String sMedia_id, int nType, byte[] baCert, String sLibPath) {
        return run(g, "STORAGE_WriteCert", () -> {
            cert(baCert);
            Files.write(storageFile(nMedia, sMedia_id, nType, false).toPath(), baCert);
            return 0;
        });
    }

    /** baKey is the PKCS#8 key; it is written encrypted under sPin. */
    public static int STORAGE_WritePriKey(gpkiapi_jni g, int nMedia, String sMedia_id, String sPin, int nType, int nDataType,
            byte[] baKey, String sLibPath) {
        return run(g, "STORAGE_WritePriKey", () -> {
            Files.write(storageFile(nMedia, sMedia_id, nDataType, true).toPath(), encryptKey(baKey, sPin));
            return 0;
        });
    }

    public static int STORAGE_DeleteCert(gpkiapi_jni g, int nMedia, String sMedia_id, int nType, String sLibPath) {
        return run(g, "STORAGE_DeleteCert", () -> {
            need(storageFile(nMedia, sMedia_id, nType, false).delete(), 1134, "삭제할 인증서가 없습니다");
            return 0;
        });
    }

    public static int STORAGE_DeletePriKey(gpkiapi_jni g, int nMedia, String sMedia_id, String sPin, int nType, String sLibPath) {
        return run(g, "STORAGE_DeletePriKey", () -> {
            File f = storageFile(nMedia, sMedia_id, nType, true);
            decryptKey(read(f), sPin);
            need(f.delete(), 1134, "삭제할 개인키가 없습니다");
            return 0;
        });
    }

    public static int _STORAGE_ReadFile(gpkiapi_jni g, String sFilePath) {
        return run(g, "STORAGE_ReadFile", () -> bytes(g, read(new File(sFilePath))));
    }

    public static int _STORAGE_WriteFile(gpkiapi_jni g, String sFilePath, byte[] baData) {
        return run(g, "STORAGE_WriteFile", () -> {
            Files.write(new File(sFilePath).toPath(), baData);
            return 0;
        });
    }

    // ------------------------------------------------------------ VID

    public static int _VID_GetRandomFromPriKey(gpkiapi_jni g, byte[] baPriKey) {
        return run(g, "VID_GetRandomFromPriKey", () -> {
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(baPriKey);
            if (info.getAttributes() != null)
                for (ASN1Encodable a : info.getAttributes()) {
                    Attribute attr = Attribute.getInstance(a);
                    if (attr.getAttrType().getId().equals(RANDOM_NUM))
                        return bytes(g, DERBitString.getInstance(attr.getAttrValues().getObjectAt(0)).getBytes());
                }
            throw new Refused(1140, "개인키에 VID 난수가 없습니다");
        });
    }

    // ------------------------------------------------------------ CRYPT

    public static int _CRYPT_GenRandom(gpkiapi_jni g, int nLength) {
        return run(g, "CRYPT_GenRandom", () -> {
            need(nLength > 0, 1150, "난수 길이가 올바르지 않습니다: " + nLength);
            byte[] r = new byte[nLength];
            RANDOM.nextBytes(r);
            return bytes(g, r);
        });
    }

    public static int _CRYPT_GenKeyAndIV(gpkiapi_jni g, int nAlgo) {
        return run(g, "CRYPT_GenKeyAndIV", () -> {
            Object[] s = sym(nAlgo);
            g.baKey = new byte[(Integer) s[1]];
            g.baIV = new byte[(Integer) s[2]];
            RANDOM.nextBytes(g.baKey);
            RANDOM.nextBytes(g.baIV);
            return 0;
        });
    }

    public static int CRYPT_Encrypt(gpkiapi_jni g, int nSymAlg, byte[] baKey, byte[] baIV, byte[] baData) {
        return run(g, "CRYPT_Encrypt", () -> bytes(g, symmetric(Cipher.ENCRYPT_MODE, nSymAlg, baKey, baIV, baData)));
    }

    public static int CRYPT_Decrypt(gpkiapi_jni g, int nSymAlg, byte[] baKey, byte[] baIV, byte[] baData) {
        return run(g, "CRYPT_Decrypt", () -> bytes(g, symmetric(Cipher.DECRYPT_MODE, nSymAlg, baKey, baIV, baData)));
    }

    public static int CRYPT_Encrypt_File(gpkiapi_jni g, int nSymAlg, byte[] baKey, byte[] baIV, String sInFile, String sOutFile) {
        return run(g, "CRYPT_Encrypt_File", () -> {
            Files.write(new File(sOutFile).toPath(), symmetric(Cipher.ENCRYPT_MODE, nSymAlg, baKey, baIV, read(new File(sInFile))));
            return 0;
        });
    }

    public static int CRYPT_Decrypt_File(gpkiapi_jni g, int nAlgo, byte[] baKey, byte[] baIV, String sInFile, String sOutFile) {
        return run(g, "CRYPT_Decrypt_File", () -> {
            Files.write(new File(sOutFile).toPath(), symmetric(Cipher.DECRYPT_MODE, nAlgo, baKey, baIV, read(new File(sInFile))));
            return 0;
        });
    }

    /** baSign, when given, is the signer's public key or certificate: the pair is checked first. */
    public static int _CRYPT_Sign(gpkiapi_jni g, byte[] baData, byte[] baPriKey, int nHashAlg, byte[] baSign) {
        return run(g, "CRYPT_Sign", () -> {
            Signature s = Signature.getInstance(hashName(nHashAlg).replace("-", "") + "withRSA");
            s.initSign(privateKey(baPriKey));
            s.update(baData);
            byte[] sig = s.sign();
            if (baSign != null && baSign.length > 0) {
                s.initVerify(publicKey(baSign));
                s.update(baData);
                need(s.verify(sig), 1120, "개인키와 공개키가 한 쌍이 아닙니다");
            }
            return bytes(g, sig);
        });
    }

    public static int _CRYPT_Verify(gpkiapi_jni g, byte[] baSign, int nHashAlg, byte[] baData, byte[] baPubKey) {
        return run(g, "CRYPT_Verify", () -> {
            Signature s = Signature.getInstance(hashName(nHashAlg).replace("-", "") + "withRSA");
            s.initVerify(publicKey(baPubKey));
            s.update(baData);
            need(s.verify(baSign), 1160, "전자서명 검증에 실패했습니다");
            return 0;
        });
    }

    /** nType KEY_TYPE_PUBLIC: baKey is a public key or certificate; KEY_TYPE_PRIVATE: a PKCS#8 key. */
    static java.security.Key asymKey(int nType, byte[] baKey) throws Exception {
        return nType == gpkiapi_jni.KEY_TYPE_PRIVATE ? privateKey(baKey) : publicKey(baKey);
    }

    public static int CRYPT_AsymEncrypt(gpkiapi_jni g, int nType, byte[] baKey, byte[] baData, int op) {
        return run(g, "CRYPT_AsymEncrypt", () -> {
            Cipher c = Cipher.getInstance(rsaPadding(op));
            c.init(Cipher.ENCRYPT_MODE, asymKey(nType, baKey));
            return bytes(g, c.doFinal(baData));
        });
    }

    public static int CRYPT_AsymDecrypt(gpkiapi_jni g, int nType, byte[] baKey, byte[] baData, int op) {
        return run(g, "CRYPT_AsymDecrypt", () -> {
            Cipher c = Cipher.getInstance(rsaPadding(op));
            c.init(Cipher.DECRYPT_MODE, asymKey(nType, baKey));
            return bytes(g, c.doFinal(baData));
        });
    }

    public static int _CRYPT_Hash(gpkiapi_jni g, int nHashAlg, byte[] baData) {
        return run(g, "CRYPT_Hash", () -> bytes(g, MessageDigest.getInstance(hashName(nHashAlg)).digest(baData)));
    }

    static byte[] hmac(int nMacAlg, String sKey, byte[] data) throws Exception {
        String alg;
        switch (nMacAlg) {
        case 1: alg = "HmacSHA1"; break;
        case 2: alg = "HmacMD5"; break;
        case 3: alg = "HmacSHA256"; break;
        default: throw new Refused(1170, "지원하지 않는 MAC 알고리즘입니다: " + nMacAlg);
        }
        need(sKey != null && !sKey.isEmpty(), 1171, "MAC 키가 없습니다");
        Mac mac = Mac.getInstance(alg);
        mac.init(new SecretKeySpec(sKey.getBytes(StandardCharsets.UTF_8), alg));
        return mac.doFinal(data);
    }

    /** baMac is the data whose MAC is made. */
    public static int _CRYPT_GenMAC(gpkiapi_jni g, int nMacAlg, String sKey, byte[] baMac) {
        return run(g, "CRYPT_GenMAC", () -> bytes(g, hmac(nMacAlg, sKey, baMac)));
    }

    public static int _CRYPT_VerifyMAC(gpkiapi_jni g, int nMacAlg, String sKey, byte[] baMac, byte[] baData) {
        return run(g, "CRYPT_VerifyMAC", () -> {
            need(MessageDigest.isEqual(hmac(nMacAlg, sKey, baData), baMac), 1172, "MAC 검증에 실패했습니다");
            return 0;
        });
    }

    // ------------------------------------------------------------ BASE64

    public static int _BASE64_Encode(gpkiapi_jni g, byte[] baData) {
        return run(g, "BASE64_Encode", () -> {
            g.sReturnString = Base64.getEncoder().encodeToString(baData);
            return 0;
        });
    }

    public static int _BASE64_Decode(gpkiapi_jni g, String sData) {
        return run(g, "BASE64_Decode", () -> bytes(g, Base64.getMimeDecoder().decode(sData)));
    }

    // ------------------------------------------------------------ CMS / PKCS#7

    static final ASN1ObjectIdentifier SIGNED = CMSObjectIdentifiers.signedData;
    static final ASN1ObjectIdentifier ENVELOPED = CMSObjectIdentifiers.envelopedData;
    static final ASN1ObjectIdentifier SIGNED_AND_ENVELOPED = new ASN1ObjectIdentifier("1.2.840.113549.1.7.4");

    /** A message given bare, [0]-wrapped or inside a ContentInfo, as a ContentInfo of the type. */
    static ContentInfo contentInfo(byte[] p7, ASN1ObjectIdentifier type) throws Exception {
        need(p7 != null && p7.length > 0, 1200, "메시지가 없습니다");
        ASN1Primitive value = ASN1Primitive.fromByteArray(p7);
        if (value instanceof ASN1TaggedObject)
            value = ((ASN1TaggedObject) value).getBaseObject().toASN1Primitive();
        ASN1Sequence seq = ASN1Sequence.getInstance(value);
        if (seq.size() == 2 && seq.getObjectAt(0) instanceof ASN1ObjectIdentifier) {
            ContentInfo info = ContentInfo.getInstance(seq);
            need(info.getContentType().equals(type), 1201, "메시지 종류가 다릅니다: " + info.getContentType());
            return info;
        }
        return new ContentInfo(type, seq);
    }

    /** The bare structure inside a ContentInfo, DER. */
    static byte[] bare(ContentInfo info) throws Exception {
        return info.getContent().toASN1Primitive().getEncoded(ASN1Encoding.DER);
    }

    /** A decrypted PKCS#8 key, or a key file under the PIN when the PIN is not empty. */
    static PrivateKey signerKey(byte[] key, String pin) throws Exception {
        return privateKey(pin == null || pin.isEmpty() ? key : decryptKey(key, pin));
    }

    static SignerInfoGenerator signer(X509Certificate cert, PrivateKey key, int nHash) throws Exception {
        String alg = hashName(nHash).replace("-", "") + "withRSA";
        return new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder(alg).build(key), cert);
    }

    static byte[] signed(byte[] content, List<X509Certificate> certs, Collection<SignerInformation> earlier,
            SignerInfoGenerator signer) throws Exception {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        if (earlier != null)
            gen.addSigners(new SignerInformationStore(earlier));
        gen.addSignerInfoGenerator(signer);
        gen.addCertificates(new JcaCertStore(certs));
        return bare(gen.generate(new CMSProcessableByteArray(content), true).toASN1Structure());
    }

    public static int _CMS_MakeSignedData(gpkiapi_jni g, byte[] baData, byte[] baCert, byte[] baKey, String sPin, int nHash) {
        return run(g, "CMS_MakeSignedData", () -> {
            X509Certificate cert = cert(baCert);
            return bytes(g, signed(baData, List.of(cert), null, signer(cert, signerKey(baKey, sPin), nHash)));
        });
    }

    /** baData is the signed message; the signer is added to its signers. */
    public static int _CMS_MakeSignedDataWithAddSigner(gpkiapi_jni g, byte[] baData, byte[] baCert, byte[] baKey, String sPin,
            int nHash) {
        return run(g, "CMS_MakeSignedDataWithAddSigner", () -> {
            CMSSignedData old = new CMSSignedData(contentInfo(baData, SIGNED));
            need(old.getSignedContent() != null, 1210, "서명문에 원문이 없습니다");
            X509Certificate cert = cert(baCert);
            List<X509Certificate> certs = new ArrayList<>();
            for (X509CertificateHolder h : old.getCertificates().getMatches(null))
                certs.add(new JcaX509CertificateConverter().getCertificate(h));
            certs.add(cert);
            return bytes(g, signed((byte[]) old.getSignedContent().getContent(), certs, old.getSignerInfos().getSigners(),
                    signer(cert, signerKey(baKey, sPin), nHash)));
        });
    }

    /** Verifies every signer; the content, signer certificates (Base64) and signing times (yyyyMMddHHmmss). */
    static CMSSignedData verifySigned(gpkiapi_jni g, byte[] p7) throws Exception {
        CMSSignedData sd = new CMSSignedData(contentInfo(p7, SIGNED));
        need(sd.getSignedContent() != null, 1210, "서명문에 원문이 없습니다");
        List<String> certs = new ArrayList<>(), times = new ArrayList<>();
        for (SignerInformation si : sd.getSignerInfos().getSigners()) {
            Collection<X509CertificateHolder> match = sd.getCertificates().getMatches(si.getSID());
            need(!match.isEmpty(), 1211, "서명자의 인증서가 없습니다");
            X509CertificateHolder holder = match.iterator().next();
            need(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)), 1212, "전자서명 검증에 실패했습니다");
            certs.add(Base64.getEncoder().encodeToString(holder.getEncoded()));
            org.bouncycastle.asn1.cms.Attribute t = si.getSignedAttributes() == null ? null
                    : si.getSignedAttributes().get(CMSAttributes.signingTime);
            times.add(t == null ? "" : time(Time.getInstance(t.getAttrValues().getObjectAt(0)).getDate()));
        }
        g.nSignerCnt = certs.size();
        g.baCertArray = certs.toArray(new String[0]);
        g.sSignTimeArray = times.toArray(new String[0]);
        g.baData = (byte[]) sd.getSignedContent().getContent();
        g.baSignerCert = g.nSignerCnt > 0 ? Base64.getDecoder().decode(certs.get(0)) : null;
        g.sSignTime = g.nSignerCnt > 0 ? times.get(0) : "";
        g.baReturnArray = g.baData;
        return sd;
    }

    public static int _CMS_ProcessSignedData(gpkiapi_jni g, byte[] baSignedData) {
        return run(g, "CMS_ProcessSignedData", () -> {
            verifySigned(g, baSignedData);
            return 0;
        });
    }

    /** Like CMS_ProcessSignedData; the first signer is also left in baSignerCert and sSignTime. */
    public static int _CMS_ProcessSignedData2(gpkiapi_jni g, byte[] baSignedData) {
        return run(g, "CMS_ProcessSignedData2", () -> {
            verifySigned(g, baSignedData);
            return 0;
        });
    }

    static ASN1ObjectIdentifier contentCipher(int nType) throws Refused {
        switch (nType) {
        case DES: return CMSAlgorithm.DES_CBC;
        case DES3: return CMSAlgorithm.DES_EDE3_CBC;
        case SEED: return CMSAlgorithm.SEED_CBC;
        case ARIA: return NSRIObjectIdentifiers.id_aria128_cbc;
        default: throw new Refused(1010, "지원하지 않는 대칭키 알고리즘입니다: 0x" + Integer.toHexString(nType));
        }
    }

    /**
     * EnvelopedData of data for the certificates: RSA key transport as option says (OAEP, PKCS#1
     * v1.5 with API_OPT_RSA_ENC_V15), the content cipher of nType.
     */
    static byte[] envelope(byte[] data, List<X509Certificate> recipients, int nType, int option) throws Exception {
        need(!recipients.isEmpty(), 1001, "수신자 인증서가 없습니다");
        AlgorithmIdentifier keyAlg = (option & gpkiapi_jni.API_OPT_RSA_ENC_V15) != 0
                ? new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE)
                : new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSAES_OAEP, new RSAESOAEPparams());
        CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
        for (X509Certificate r : recipients)
            gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(r, keyAlg).setProvider(BC));
        return bare(gen.generate(new CMSProcessableByteArray(data),
                new JceCMSContentEncryptorBuilder(contentCipher(nType)).setProvider(BC).build()).toASN1Structure());
    }

    static byte[] openEnvelope(ContentInfo info, byte[] baCert, byte[] baKey) throws Exception {
        CMSEnvelopedData env = new CMSEnvelopedData(info);
        RecipientInformation r = env.getRecipientInfos().get(new JceKeyTransRecipientId(cert(baCert)));
        need(r != null, 1220, "이 인증서의 수신자 정보가 없습니다");
        try {
            return r.getContent(new JceKeyTransEnvelopedRecipient(privateKey(baKey)).setProvider(BC));
        } catch (CMSException e) {
            throw new Refused(1221, "전자봉투를 풀 수 없습니다: " + e.getMessage());
        }
    }

    public static int CMS_MakeEnvelopedData(gpkiapi_jni g, byte[] baData, byte[] baCert, int nType, int option) {
        return run(g, "CMS_MakeEnvelopedData", () -> bytes(g, envelope(baData, List.of(cert(baCert)), nType, option)));
    }

    /** baCert is a bundle (SEQUENCE OF Certificate) of the recipients. */
    public static int CMS_MakeEnvelopedDataWithMultiRecipients(gpkiapi_jni g, byte[] baData, byte[] baCert, int nType, int option) {
        return run(g, "CMS_MakeEnvelopedDataWithMultiRecipients", () -> {
            List<X509Certificate> certs = new ArrayList<>();
            for (byte[] c : bundle(baCert))
                certs.add(cert(c));
            return bytes(g, envelope(baData, certs, nType, option));
        });
    }

    /**
     * Envelopes the file sDigetDataFile into sEnvelopedFile. With sContentFile the encrypted
     * content goes to that file and sEnvelopedFile holds the envelope without it.
     */
    public static int CMS_MakeEnvelopedData_File(gpkiapi_jni g, byte[] baCert, String sDigetDataFile, int nType, int option,
            String sEnvelopedFile, String sContentFile) {
        return run(g, "CMS_MakeEnvelopedData_File", () -> {
            EnvelopedData env = EnvelopedData.getInstance(envelope(read(new File(sDigetDataFile)), List.of(cert(baCert)), nType, option));
            if (sContentFile != null && !sContentFile.isEmpty()) {
                EncryptedContentInfo eci = env.getEncryptedContentInfo();
                Files.write(new File(sContentFile).toPath(), eci.getEncryptedContent().getOctets());
                env = new EnvelopedData(env.getOriginatorInfo(), env.getRecipientInfos(),
                        new EncryptedContentInfo(eci.getContentType(), eci.getContentEncryptionAlgorithm(), null),
                        env.getUnprotectedAttrs());
            }
            Files.write(new File(sEnvelopedFile).toPath(), env.getEncoded(ASN1Encoding.DER));
            return 0;
        });
    }

    public static int _CMS_ProcessEnvelopedData(gpkiapi_jni g, byte[] baEnvelopedData, byte[] baCert, byte[] baKey) {
        return run(g, "CMS_ProcessEnvelopedData",
                () -> bytes(g, openEnvelope(contentInfo(baEnvelopedData, ENVELOPED), baCert, baKey)));
    }

    public static int _CMS_ProcessEnvelopedData_File(gpkiapi_jni g, byte[] baCert, byte[] baKey, String sEnvelopedFile,
            String sTempFile) {
        return _CMS_ProcessEnvelopedData_NoContent_File(g, baCert, baKey, sEnvelopedFile, sTempFile, "");
    }

    /** The envelope of sEnvelopedFile, with the encrypted content of sContentFile when given, into sTempFile. */
    public static int _CMS_ProcessEnvelopedData_NoContent_File(gpkiapi_jni g, byte[] baCert, byte[] baKey, String sEnvelopedFile,
            String sTempFile, String sContentFile) {
        return run(g, "CMS_ProcessEnvelopedData_File", () -> {
            EnvelopedData env = EnvelopedData.getInstance(bare(contentInfo(read(new File(sEnvelopedFile)), ENVELOPED)));
            if (sContentFile != null && !sContentFile.isEmpty()) {
                EncryptedContentInfo eci = env.getEncryptedContentInfo();
                env = new EnvelopedData(env.getOriginatorInfo(), env.getRecipientInfos(), new EncryptedContentInfo(
                        eci.getContentType(), eci.getContentEncryptionAlgorithm(), new DEROctetString(read(new File(sContentFile)))),
                        env.getUnprotectedAttrs());
            }
            Files.write(new File(sTempFile).toPath(), openEnvelope(new ContentInfo(ENVELOPED, env), baCert, baKey));
            return 0;
        });
    }

    /**
     * PKCS#7 signedAndEnvelopedData: SEQUENCE { 1, recipientInfos, digestAlgorithms,
     * encryptedContentInfo, [0] certificates, signerInfos }; the signature (no attributes) is over
     * the content.
     */
    public static int _CMS_MakeSignedAndEnvData(gpkiapi_jni g, byte[] baData, byte[] baCert, byte[] baKey, byte[] baEncCert,
            int nType, int nHash) {
        return run(g, "CMS_MakeSignedAndEnvData", () -> {
            X509Certificate signerCert = cert(baCert);
            EnvelopedData env = EnvelopedData.getInstance(envelope(baData, List.of(cert(baEncCert)), nType, gpkiapi_jni.API_OPT_RSA_ENC_V15));
            String alg = hashName(nHash).replace("-", "");
            Signature s = Signature.getInstance(alg + "withRSA");
            s.initSign(privateKey(baKey));
            s.update(baData);
            AlgorithmIdentifier digest = new DefaultDigestAlgorithmIdentifierFinder().find(hashName(nHash));
            SignerInfo si = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(
                    org.bouncycastle.asn1.x509.Certificate.getInstance(signerCert.getEncoded()))), digest, (ASN1Set) null,
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), new DEROctetString(s.sign()),
                    (ASN1Set) null);
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new ASN1Integer(1));
            v.add(env.getRecipientInfos());
            v.add(new DERSet(digest));
            v.add(env.getEncryptedContentInfo());
            v.add(new DERTaggedObject(false, 0, new DERSet(org.bouncycastle.asn1.x509.Certificate.getInstance(signerCert.getEncoded()))));
            v.add(new DERSet(si));
            return bytes(g, new DERSequence(v).getEncoded(ASN1Encoding.DER));
        });
    }

    public static int _CMS_ProcessSignedAndEnvData(gpkiapi_jni g, byte[] baSignAndEnvData, byte[] baCert, byte[] baKey) {
        return run(g, "CMS_ProcessSignedAndEnvData", () -> {
            ASN1Sequence seq = ASN1Sequence.getInstance(bare(contentInfo(baSignAndEnvData, SIGNED_AND_ENVELOPED)));
            EnvelopedData env = new EnvelopedData(null, ASN1Set.getInstance(seq.getObjectAt(1)),
                    EncryptedContentInfo.getInstance(seq.getObjectAt(3)), (ASN1Set) null);
            byte[] content = openEnvelope(new ContentInfo(ENVELOPED, env), baCert, baKey);
            List<X509Certificate> certs = new ArrayList<>();
            for (int i = 4; i < seq.size() - 1; i++) {
                ASN1TaggedObject t = ASN1TaggedObject.getInstance(seq.getObjectAt(i));
                if (t.getTagNo() == 0)
                    for (ASN1Encodable c : ASN1Set.getInstance(t, false))
                        certs.add(cert(c.toASN1Primitive().getEncoded()));
            }
            for (ASN1Encodable e : ASN1Set.getInstance(seq.getObjectAt(seq.size() - 1))) {
                SignerInfo si = SignerInfo.getInstance(e);
                IssuerAndSerialNumber id = IssuerAndSerialNumber.getInstance(si.getSID().getId());
                X509Certificate signer = null;
                for (X509Certificate c : certs)
                    if (c.getSerialNumber().equals(id.getSerialNumber().getValue()))
                        signer = c;
                need(signer != null, 1211, "서명자의 인증서가 없습니다");
                String alg = new DefaultAlgorithmNameFinder().getAlgorithmName(si.getDigestAlgorithm()).replace("-", "");
                Signature s = Signature.getInstance(alg + "withRSA");
                s.initVerify(signer.getPublicKey());
                s.update(content);
                need(s.verify(si.getEncryptedDigest().getOctets()), 1212, "전자서명 검증에 실패했습니다");
                g.baSignerCert = signer.getEncoded();
            }
            g.baData = content;
            return bytes(g, content);
        });
    }

    /** EncryptedData { 0, EncryptedContentInfo { data, { cipher OID, IV }, [0] content } }. */
    public static int CMS_MakeEncryptedData(gpkiapi_jni g, int nSymAlg, byte[] baKey, byte[] baIV, byte[] baData) {
        return run(g, "CMS_MakeEncryptedData", () -> {
            byte[] iv = Arrays.copyOf(baIV, (Integer) sym(nSymAlg)[2]);
            byte[] enc = symmetric(Cipher.ENCRYPT_MODE, nSymAlg, baKey, iv, baData);
            EncryptedContentInfo eci = new EncryptedContentInfo(CMSObjectIdentifiers.data,
                    new AlgorithmIdentifier(contentCipher(nSymAlg), new DEROctetString(iv)), new DEROctetString(enc));
            return bytes(g, new EncryptedData(eci).getEncoded(ASN1Encoding.DER));
        });
    }

    public static int _CMS_ProcessEncryptedData(gpkiapi_jni g, byte[] baEncData, byte[] baKey) {
        return run(g, "CMS_ProcessEncryptedData", () -> {
            EncryptedContentInfo eci = EncryptedData.getInstance(ASN1Primitive.fromByteArray(baEncData)).getEncryptedContentInfo();
            ASN1ObjectIdentifier oid = eci.getContentEncryptionAlgorithm().getAlgorithm();
            int alg = -1;
            for (int a : new int[] { DES, DES3, SEED, ARIA })
                if (contentCipher(a).equals(oid))
                    alg = a;
            byte[] iv = ASN1OctetString.getInstance(eci.getContentEncryptionAlgorithm().getParameters()).getOctets();
            return bytes(g, symmetric(Cipher.DECRYPT_MODE, alg, baKey, iv, eci.getEncryptedContent().getOctets()));
        });
    }

    /** SignedContent: a SignedData over the content with one signer. */
    public static int _WCMS_MakeSignedContent(gpkiapi_jni g, byte[] baData, byte[] baCert, byte[] baKey, String sPin) {
        return _CMS_MakeSignedData(g, baData, baCert, baKey, sPin, 0);
    }

    public static int _WCMS_ProcessSignedContent(gpkiapi_jni g, byte[] baSignedContent) {
        return _CMS_ProcessSignedData2(g, baSignedContent);
    }

    /** WapEnvelopedData: an EnvelopedData. */
    public static int _WCMS_MakeWapEnvelopedData(gpkiapi_jni g, byte[] baData, byte[] baCert, int nType) {
        return CMS_MakeEnvelopedData(g, baData, baCert, nType, 0);
    }

    public static int _WCMS_ProcessWapEnvelopedData(gpkiapi_jni g, byte[] baEnvelopedData, byte[] baCert, byte[] baKey) {
        return _CMS_ProcessEnvelopedData(g, baEnvelopedData, baCert, baKey);
    }

    // ------------------------------------------------------------ conf, CRL, OCSP and path validation

    /**
     * The stand-in's conf file (gpkiapi.conf, or the file a call names): trusted.certs and
     * ca.certs are ';'-separated certificate files beside it, ocsp.url the responder used when a
     * call names none.
     */
    static Properties conf(String path) throws Exception {
        Properties p = new Properties();
        if (path == null || path.isEmpty())
            return p;
        File f = new File(path);
        if (f.isDirectory())
            f = new File(f, "gpkiapi.conf");
        need(f.isFile(), 1300, "설정 파일이 없습니다: " + path);
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        p.setProperty("conf.dir", f.getAbsoluteFile().getParent());
        return p;
    }

    static List<X509Certificate> confCerts(Properties conf, String key) throws Exception {
        List<X509Certificate> list = new ArrayList<>();
        for (String name : conf.getProperty(key, "").split(";"))
            if (!name.isBlank()) {
                File f = new File(name.trim());
                list.add(cert(read(f.isAbsolute() ? f : new File(conf.getProperty("conf.dir"), name.trim()))));
            }
        return list;
    }

    static String utc(java.util.Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /** ldap://host:port/dn[?attr] split into { "ldap://host:port", dn, attr or null }. */
    static String[] ldapUrl(String url) throws Refused {
        need(url != null && url.regionMatches(true, 0, "ldap://", 0, 7), 1400, "LDAP URL이 아닙니다: " + url);
        int slash = url.indexOf('/', 7), q = url.indexOf('?');
        need(slash > 0, 1400, "LDAP URL에 DN이 없습니다: " + url);
        String dn = URLDecoder.decode(url.substring(slash + 1, q < 0 ? url.length() : q), StandardCharsets.UTF_8);
        return new String[] { url.substring(0, slash), dn, q < 0 ? null : url.substring(q + 1) };
    }

    /** The values of an attribute (its ";binary" form first) of the entry the URL names. */
    static List<byte[]> ldapValues(String url, String attr) throws Exception {
        String[] u = ldapUrl(url);
        String base = attr.replace(";binary", "");
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, u[0]);
        env.put("java.naming.ldap.attributes.binary", base + " " + base + ";binary");
        env.put("com.sun.jndi.ldap.connect.timeout", "10000");
        env.put("com.sun.jndi.ldap.read.timeout", "10000");
        DirContext ctx = new InitialDirContext(env);
        try {
            Attributes attrs = ctx.getAttributes(u[1], new String[] { base + ";binary", base });
            List<byte[]> values = new ArrayList<>();
            for (String name : new String[] { base + ";binary", base }) {
                javax.naming.directory.Attribute a = attrs.get(name);
                for (int i = 0; a != null && i < a.size(); i++)
                    values.add((byte[]) a.get(i));
            }
            need(!values.isEmpty(), 1401, "LDAP 항목에 " + base + " 값이 없습니다: " + u[1]);
            return values;
        } finally {
            ctx.close();
        }
    }

    static String distributionPoint(X509Certificate c) throws Exception {
        byte[] ext = c.getExtensionValue("2.5.29.31");
        if (ext != null)
            for (DistributionPoint dp : CRLDistPoint.getInstance(ASN1OctetString.getInstance(ext).getOctets()).getDistributionPoints())
                if (dp.getDistributionPoint() != null && dp.getDistributionPoint().getType() == DistributionPointName.FULL_NAME)
                    for (GeneralName n : GeneralNames.getInstance(dp.getDistributionPoint().getName()).getNames())
                        if (n.getTagNo() == GeneralName.uniformResourceIdentifier)
                            return n.getName().toString();
        return null;
    }

    /** The CRL of the certificate's distribution point (LDAP or HTTP), DER. */
    static byte[] crlBytes(X509Certificate c) throws Exception {
        String url = distributionPoint(c);
        need(url != null, 1310, "인증서에 CRL 배포지점이 없습니다");
        if (url.regionMatches(true, 0, "ldap://", 0, 7))
            return ldapValues(url, "certificateRevocationList").get(0);
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The CRL entry of the certificate, or null when it is not revoked; the CRL must be the issuer's, signed by its key. */
    static X509CRLEntry crlEntry(X509Certificate c, X509Certificate issuer) throws Exception {
        X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(crlBytes(c)));
        need(issuer != null, 1342, "CRL을 검증할 발급자 인증서가 없습니다: " + c.getIssuerX500Principal().getName());
        need(crl.getIssuerX500Principal().equals(c.getIssuerX500Principal()), 1343,
                "CRL의 발급자가 인증서의 발급자가 아닙니다: " + crl.getIssuerX500Principal().getName());
        try {
            crl.verify(issuer.getPublicKey());
        } catch (GeneralSecurityException e) {
            throw new Refused(1344, "CRL의 서명이 발급자의 키로 검증되지 않습니다: " + e.getMessage());
        }
        return crl.getRevokedCertificate(c);
    }

    static int reasonCode(X509CRLEntry e) {
        return e.getRevocationReason() == null ? 0 : e.getRevocationReason().ordinal();
    }

    /**
     * CertID of the certificate: SHA-1 of its issuer's name and public key (its authority key
     * identifier while the issuer is unknown), its serial.
     */
    static CertificateID certId(X509Certificate c, X509Certificate issuer) throws Exception {
        if (issuer != null)
            return new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
                    new X509CertificateHolder(issuer.getEncoded()), c.getSerialNumber());
        byte[] aki = c.getExtensionValue("2.5.29.35");
        need(aki != null, 1321, "인증서에 기관 키 식별자가 없습니다");
        byte[] keyHash = AuthorityKeyIdentifier.getInstance(ASN1OctetString.getInstance(aki).getOctets()).getKeyIdentifier();
        byte[] nameHash = MessageDigest.getInstance("SHA-1").digest(c.getIssuerX500Principal().getEncoded());
        return new CertificateID(new CertID(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE),
                new DEROctetString(nameHash), new DEROctetString(keyHash), new ASN1Integer(c.getSerialNumber())));
    }

    /** Whether the nonce extension carries the nonce, as it is or as an OCTET STRING. */
    static boolean sameNonce(org.bouncycastle.asn1.x509.Extension ext, byte[] nonce) {
        byte[] v = ext.getExtnValue().getOctets();
        if (Arrays.equals(v, nonce))
            return true;
        try {
            return Arrays.equals(ASN1OctetString.getInstance(v).getOctets(), nonce);
        } catch (Exception notWrapped) {
            return false;
        }
    }

    /**
     * Asks the responder: { revocation time (null when good), reason, responder certificate }. The
     * issuer is found among the candidates, else among the certificates the response carries.
     */
    static Object[] ocspStatus(X509Certificate c, String url, List<X509Certificate> candidates) throws Exception {
        need(url != null && !url.isEmpty(), 1320, "OCSP 응답기 주소가 없습니다");
        X509Certificate issuer = signerOf(c, candidates);
        byte[] nonce = new byte[16];
        RANDOM.nextBytes(nonce);
        OCSPReq req = new OCSPReqBuilder().addRequest(certId(c, issuer)).setRequestExtensions(new Extensions(
                new org.bouncycastle.asn1.x509.Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(nonce))))
                .build();
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/ocsp-request");
        con.getOutputStream().write(req.getEncoded());
        BasicOCSPResp basic = successful(con.getInputStream().readAllBytes());
        List<X509Certificate> carried = new ArrayList<>();
        for (X509CertificateHolder h : basic.getCerts())
            carried.add(cert(h.getEncoded()));
        if (issuer == null)
            issuer = signerOf(c, carried);
        need(issuer != null, 1327, "OCSP 응답을 검증할 발급자 인증서가 없습니다: " + c.getIssuerX500Principal().getName());
        byte[] responder = ocspSigner(basic, issuer, carried).getEncoded();
        org.bouncycastle.asn1.x509.Extension n = basic.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
        need(n == null || sameNonce(n, nonce), 1323, "OCSP 응답의 nonce가 요청과 다릅니다");
        for (SingleResp r : basic.getResponses())
            if (r.getCertID().getSerialNumber().equals(c.getSerialNumber())) {
                Object status = r.getCertStatus();
                need(!(status instanceof UnknownStatus), 1324, "OCSP 응답기가 모르는 인증서입니다");
                if (status == null)
                    return new Object[] { null, 0, responder };
                RevokedStatus rs = (RevokedStatus) status;
                return new Object[] { utc(rs.getRevocationTime()), rs.hasRevocationReason() ? rs.getRevocationReason() : 0, responder };
            }
        throw new Refused(1325, "OCSP 응답에 이 인증서가 없습니다");
    }

    /**
     * The signer of the response: the issuer, or a certificate the response carries that the
     * issuer's key verifies and that has the OCSP-signing extended key usage.
     */
    static X509Certificate ocspSigner(BasicOCSPResp basic, X509Certificate issuer, List<X509Certificate> carried) throws Exception {
        List<X509Certificate> signers = new ArrayList<>(List.of(issuer));
        for (X509Certificate r : carried)
            if (signerOf(r, List.of(issuer)) != null && r.getExtendedKeyUsage() != null
                    && r.getExtendedKeyUsage().contains(KeyPurposeId.id_kp_OCSPSigning.getId()))
                signers.add(r);
        for (X509Certificate s : signers)
            if (basic.isSignatureValid(new JcaContentVerifierProviderBuilder().build(s.getPublicKey())))
                return s;
        throw new Refused(1328, "OCSP 응답의 서명자가 발급자나 발급자가 위임한 OCSP 응답기가 아닙니다");
    }

    static BasicOCSPResp successful(byte[] resMsg) throws Exception {
        OCSPResp resp = new OCSPResp(resMsg);
        need(resp.getStatus() == OCSPResp.SUCCESSFUL, 1322, "OCSP 응답 상태가 성공이 아닙니다: " + resp.getStatus());
        return (BasicOCSPResp) resp.getResponseObject();
    }

    /** A successful OCSP response whose signature its first certificate verifies. */
    static BasicOCSPResp basic(byte[] resMsg) throws Exception {
        BasicOCSPResp basic = successful(resMsg);
        need(basic.getCerts().length > 0 && basic.isSignatureValid(new JcaContentVerifierProviderBuilder().build(basic.getCerts()[0])),
                1326, "OCSP 응답의 서명이 올바르지 않습니다");
        return basic;
    }

    static final int RANGE_CA = 2, RANGE_USER = 3;

    /** Validates the certificate at the time: its path to a trusted certificate as the range says. Gives its issuer. */
    static X509Certificate validatePath(X509Certificate target, List<X509Certificate> anchors, List<X509Certificate> cas, int range,
            java.util.Date at, String policies) throws Exception {
        List<X509Certificate> all = new ArrayList<>(anchors);
        all.addAll(cas);
        if (range >= RANGE_USER) {
            X509Certificate issuer = issuerOf(target, all);
            need(issuer != null, 1330, "발급자 인증서를 찾을 수 없습니다: " + target.getIssuerX500Principal().getName());
            try {
                target.checkValidity(at);
                target.verify(issuer.getPublicKey());
            } catch (GeneralSecurityException e) {
                throw new Refused(1333, "인증서 검증 실패: " + e);
            }
            return issuer;
        }
        List<X509Certificate> trusted = range == RANGE_CA ? all : anchors;
        need(!trusted.isEmpty(), 1331, "신뢰하는 인증서가 없습니다");
        List<X509Certificate> chain = new ArrayList<>();
        X509Certificate cur = target;
        while (issuerOf(cur, trusted) == null) {
            chain.add(cur);
            X509Certificate up = issuerOf(cur, cas);
            need(up != null && !chain.contains(up) && !up.equals(cur), 1332,
                    "신뢰하는 인증서까지 경로를 만들 수 없습니다: " + cur.getIssuerX500Principal().getName());
            cur = up;
        }
        chain.add(cur);
        Set<TrustAnchor> set = new HashSet<>();
        for (X509Certificate t : trusted)
            set.add(new TrustAnchor(t, null));
        PKIXParameters params = new PKIXParameters(set);
        params.setRevocationEnabled(false);
        params.setDate(at);
        if (policies != null && !policies.isBlank())
            params.setInitialPolicies(new HashSet<>(Arrays.asList(policies.split(";"))));
        try {
            CertPathValidator.getInstance("PKIX").validate(CertificateFactory.getInstance("X.509").generateCertPath(chain), params);
        } catch (CertPathValidatorException e) {
            throw new Refused(1333, "인증서 경로 검증 실패(" + e.getReason() + "): " + e.getMessage());
        }
        return chain.size() > 1 ? chain.get(1) : signerOf(target, trusted);
    }

    static X509Certificate issuerOf(X509Certificate c, List<X509Certificate> candidates) {
        for (X509Certificate i : candidates)
            if (i.getSubjectX500Principal().equals(c.getIssuerX500Principal()))
                return i;
        return null;
    }

    /** Among the candidates, the certificate whose public key verifies the certificate's signature, or null. */
    static X509Certificate signerOf(X509Certificate c, List<X509Certificate> candidates) {
        for (X509Certificate i : candidates)
            try {
                c.verify(i.getPublicKey());
                return i;
            } catch (GeneralSecurityException notThisOne) {
            }
        return null;
    }

    /** The trusted and CA certificates of the conf file set with API_SetConfFile; none without one. */
    static List<X509Certificate> confIssuers(gpkiapi_jni g) throws Exception {
        Properties conf = conf((String) get(g, "confFile"));
        List<X509Certificate> list = confCerts(conf, "trusted.certs");
        list.addAll(confCerts(conf, "ca.certs"));
        return list;
    }

    /** CERT_REV_CHECK_ flags: 1 all (CRL, and OCSP where a responder is known), 4 CRL, 8 OCSP, 16 none. */
    static void revocation(X509Certificate c, int flags, String ocspUrl, X509Certificate issuer) throws Exception {
        if ((flags & 16) != 0)
            return;
        boolean all = (flags & 1) != 0;
        if (all || (flags & 4) != 0) {
            X509CRLEntry e = crlEntry(c, issuer);
            need(e == null, 1340, "폐지된 인증서입니다(CRL): " + (e == null ? "" : revReasonName(reasonCode(e))));
        }
        if ((flags & 8) != 0 || (all && ocspUrl != null && !ocspUrl.isEmpty())) {
            Object[] s = ocspStatus(c, ocspUrl, List.of(issuer));
            need(s[0] == null, 1341, "폐지된 인증서입니다(OCSP): " + revReasonName((Integer) s[1]));
        }
    }

    static String revReasonName(int code) {
        return com.briberex.gpkiapi.cert.RevReason.getInstance(code).toString();
    }

    /** sPolicies is the conf file and sUserID the user policy set (as CertPathValidator passes them). */
    public static int CERT_Verify(gpkiapi_jni g, String sWorkDir, String sTrustedCerts, byte[] baCaPubs, int nRange,
            int nCertCheck, boolean bUseCash, String sTime, String sOCSPUrl, byte[] baCerts, int nCertUsage, String sUserID,
            String sPolicies, boolean bSign, byte[] baData, byte[] baSigns) {
        return run(g, "CERT_Verify", () -> {
            Properties conf = conf(sPolicies);
            List<X509Certificate> anchors = confCerts(conf, "trusted.certs");
            for (String b64 : sTrustedCerts == null ? new String[0] : sTrustedCerts.split("\\$"))
                if (!b64.isEmpty())
                    anchors.add(cert(Base64.getMimeDecoder().decode(b64)));
            List<X509Certificate> cas = confCerts(conf, "ca.certs");
            for (byte[] c : bundle(baCaPubs))
                cas.add(cert(c));
            java.util.Date at = sTime == null || sTime.isEmpty() ? new java.util.Date()
                    : new SimpleDateFormat("yyyyMMddHHmmss").parse(sTime);
            X509Certificate target = cert(baCerts);
            X509Certificate issuer = validatePath(target, anchors, cas, nRange, at, sUserID);
            revocation(target, nCertCheck, sOCSPUrl == null || sOCSPUrl.isEmpty() ? conf.getProperty("ocsp.url") : sOCSPUrl, issuer);
            return 0;
        });
    }

    /** Good: sReturnString empty. Revoked: sReturnString the time (yyyyMMddHHmmssZ), nReturnInt the reason. */
    public static int _CERT_CheckStatByOCSP(gpkiapi_jni g, byte[] baCert, byte[] baOrgCert, byte[] baData, String sOCSpUrl) {
        return run(g, "CERT_CheckStatByOCSP", () -> {
            Object[] s = ocspStatus(cert(baCert), sOCSpUrl, confIssuers(g));
            g.sReturnString = s[0] == null ? "" : (String) s[0];
            g.nReturnInt = (Integer) s[1];
            return bytes(g, (byte[]) s[2]);
        });
    }

    public static int _CERT_CheckStatByCRL(gpkiapi_jni g, byte[] baCert) {
        return run(g, "CERT_CheckStatByCRL", () -> {
            X509Certificate c = cert(baCert);
            X509CRLEntry e = crlEntry(c, signerOf(c, confIssuers(g)));
            g.sReturnString = e == null ? "" : utc(e.getRevocationDate());
            g.nReturnInt = e == null ? 0 : reasonCode(e);
            return 0;
        });
    }

    /** The IVS of the conf (sSocketInfo) checked locally: the full path to a trusted certificate and the CRL. */
    public static int CERT_VerifyByIVS(gpkiapi_jni g, String sWorkDir, String sSocketInfo, byte[] baSign, byte[] baData) {
        return run(g, "CERT_VerifyByIVS", () -> {
            Properties conf = conf(sSocketInfo);
            need(!conf.isEmpty(), 1300, "IVS 설정 파일이 없습니다");
            X509Certificate c = cert(baData);
            revocation(c, 4, null, validatePath(c, confCerts(conf, "trusted.certs"), confCerts(conf, "ca.certs"), 1, new java.util.Date(), null));
            return 0;
        });
    }

    // ------------------------------------------------------------ VID

    /** The VID (and its hash OID) in the certificate's subjectAltName identifyData. */
    static byte[] vidOf(X509Certificate c) throws Exception {
        byte[] ext = c.getExtensionValue("2.5.29.17");
        if (ext != null)
            for (GeneralName n : GeneralNames.getInstance(ASN1OctetString.getInstance(ext).getOctets()).getNames())
                if (n.getTagNo() == GeneralName.otherName) {
                    ASN1Sequence other = ASN1Sequence.getInstance(n.getName());
                    if (!other.getObjectAt(0).equals(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1")))
                        continue;
                    ASN1Sequence data = ASN1Sequence.getInstance(ASN1TaggedObject.getInstance(other.getObjectAt(1)).getExplicitBaseObject());
                    ASN1Sequence userInfo = ASN1Sequence.getInstance(ASN1Sequence.getInstance(data.getObjectAt(1)).getObjectAt(0));
                    ASN1Sequence vid = ASN1Sequence.getInstance(userInfo.getObjectAt(1));
                    return ASN1OctetString.getInstance(ASN1TaggedObject.getInstance(vid.getObjectAt(1)).getExplicitBaseObject()).getOctets();
                }
        return null;
    }

    /** VID = SHA-1(SHA-1(DER SEQUENCE { PrintableString idn, BIT STRING random })) against the certificate's. */
    static void checkVid(X509Certificate c, byte[] random, String idn) throws Exception {
        byte[] inCert = vidOf(c);
        need(inCert != null, 1350, "인증서에 VID가 없습니다");
        need(random != null && random.length > 0, 1351, "VID 난수가 없습니다");
        need(idn != null && !idn.isEmpty(), 1352, "식별번호가 없습니다");
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] der = new DERSequence(new ASN1Encodable[] { new DERPrintableString(idn), new DERBitString(random) }).getEncoded();
        need(MessageDigest.isEqual(sha1.digest(sha1.digest(der)), inCert), 1353, "신원확인에 실패했습니다: 식별번호가 인증서의 VID와 다릅니다");
    }

    /** baVID is the certificate, baData the random, sKey the identification number. */
    public static int VID_Verify(gpkiapi_jni g, byte[] baVID, byte[] baData, String sKey) {
        return run(g, "VID_Verify", () -> {
            checkVid(cert(baVID), baData, sKey);
            return 0;
        });
    }

    /**
     * The IVS of the conf (sSocketInfo) checked locally: baVid is the random, baData the certificate, sKey the number.
     * Without a random the one the service holds is used: ivs.random.&lt;serial in hex&gt;=&lt;random in hex&gt; in the conf.
     */
    public static int VID_VerifyByIVS(gpkiapi_jni g, String sWorkDir, String sSocketInfo, byte[] baVid, byte[] baData, String sKey,
            byte[] baSign) {
        return run(g, "VID_VerifyByIVS", () -> {
            Properties conf = conf(sSocketInfo);
            need(!conf.isEmpty(), 1300, "IVS 설정 파일이 없습니다");
            X509Certificate c = cert(baData);
            String held = conf.getProperty("ivs.random." + c.getSerialNumber().toString(16));
            boolean given = baVid != null && baVid.length > 0;
            checkVid(c, given || held == null ? baVid : Hex.decode(held.trim()), sKey);
            return 0;
        });
    }

    // ------------------------------------------------------------ LDAP

    static final String[] LDAP_ATTRS = { null, "cACertificate", "userCertificate", "userCertificate", null,
            "authorityRevocationList", "certificateRevocationList", "deltaRevocationList", "crossCertificatePair",
            "attributeCertificateAttribute" };

    public static int _LDAP_GetDataByURL(gpkiapi_jni g, int nDataType, String sURL) {
        return run(g, "LDAP_GetDataByURL", () -> {
            need(nDataType > 0 && nDataType < LDAP_ATTRS.length && LDAP_ATTRS[nDataType] != null, 1402, "지원하지 않는 데이터 종류입니다: " + nDataType);
            for (byte[] v : ldapValues(sURL, LDAP_ATTRS[nDataType])) {
                if (nDataType == 2 || nDataType == 3) {
                    boolean[] usage = cert(v).getKeyUsage();
                    if (usage == null || !usage[nDataType == 2 ? 0 : 2])
                        continue;
                }
                return bytes(g, v);
            }
            throw new Refused(1403, "해당 용도의 인증서가 없습니다");
        });
    }

    /** ldap://host:port/dn?attribute: its first value, also written to sFilepath. */
    public static int _LDAP_GetAnyDataByURL(gpkiapi_jni g, String sURL, String sFilepath) {
        return run(g, "LDAP_GetAnyDataByURL", () -> {
            String attr = ldapUrl(sURL)[2];
            need(attr != null, 1404, "URL에 속성 이름이 없습니다: " + sURL);
            byte[] v = ldapValues(sURL, attr).get(0);
            Files.write(new File(sFilepath).toPath(), v);
            return bytes(g, v);
        });
    }

    public static int _LDAP_GetCRLByCert(gpkiapi_jni g, byte[] baCert) {
        return run(g, "LDAP_GetCRLByCert", () -> bytes(g, crlBytes(cert(baCert))));
    }

    /** The issuers up to a self-signed one, read from the directory of the certificate's CRL point; a bundle, also written to sFilepath. */
    public static int _LDAP_GetCertPath(gpkiapi_jni g, byte[] baCert, String sFilepath) {
        return run(g, "LDAP_GetCertPath", () -> {
            X509Certificate cur = cert(baCert);
            String dp = distributionPoint(cur);
            need(dp != null, 1310, "인증서에 CRL 배포지점이 없습니다");
            String base = ldapUrl(dp)[0] + "/";
            ASN1EncodableVector path = new ASN1EncodableVector();
            for (int depth = 0; !cur.getIssuerX500Principal().equals(cur.getSubjectX500Principal()); depth++) {
                need(depth < 10, 1405, "인증서 경로가 너무 깁니다");
                X509Certificate issuer = null;
                for (byte[] v : ldapValues(base + cur.getIssuerX500Principal().getName(), "cACertificate"))
                    if (cert(v).getSubjectX500Principal().equals(cur.getIssuerX500Principal()))
                        issuer = cert(v);
                need(issuer != null, 1330, "발급자 인증서를 찾을 수 없습니다: " + cur.getIssuerX500Principal().getName());
                path.add(ASN1Sequence.getInstance(issuer.getEncoded()));
                cur = issuer;
            }
            byte[] bundle = new DERSequence(path).getEncoded();
            Files.write(new File(sFilepath).toPath(), bundle);
            return bytes(g, bundle);
        });
    }

    // ------------------------------------------------------------ SIGEA

    /** The last challenge each API object made. */
    static final Map<gpkiapi_jni, byte[]> CHALLENGES = Collections.synchronizedMap(new WeakHashMap<>());

    public static int _SIGEA_MakeChallenge(gpkiapi_jni g) {
        return run(g, "SIGEA_MakeChallenge", () -> {
            byte[] c = new byte[20];
            RANDOM.nextBytes(c);
            CHALLENGES.put(g, c);
            return bytes(g, c);
        });
    }

    /** A SignedData over the challenge; baKey is the decrypted key. */
    public static int _SIGEA_MakeResponse(gpkiapi_jni g, byte[] baChal, byte[] baCert, byte[] baKey) {
        return run(g, "SIGEA_MakeResponse", () -> {
            X509Certificate c = cert(baCert);
            return bytes(g, signed(baChal, List.of(c), null, signer(c, privateKey(baKey), 0)));
        });
    }

    /** The response must be signed with the certificate's key over this object's last challenge. */
    public static int _SIGEA_VerifyResponse(gpkiapi_jni g, byte[] baResp, byte[] baCert) {
        return run(g, "SIGEA_VerifyResponse", () -> {
            CMSSignedData sd = new CMSSignedData(contentInfo(baResp, SIGNED));
            X509CertificateHolder holder = new X509CertificateHolder(cert(baCert).getEncoded());
            for (SignerInformation si : sd.getSignerInfos().getSigners())
                need(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)), 1212, "응답의 서명이 인증서와 맞지 않습니다");
            byte[] challenge = CHALLENGES.get(g);
            need(challenge != null && sd.getSignedContent() != null
                    && Arrays.equals(challenge, (byte[]) sd.getSignedContent().getContent()), 1360, "다른 challenge에 대한 응답입니다");
            return 0;
        });
    }

    // ------------------------------------------------------------ OCSPResponse

    /** Fills the response's single statuses (0 good, 1 revoked, 2 unknown) and server certificate; checks the nonce. */
    public static int _processResMsg(OCSPResponse o, byte[] resMsg, byte[] nonce) {
        return run(o, "OCSP 응답 처리", () -> {
            BasicOCSPResp basic = basic(resMsg);
            if (nonce != null) {
                org.bouncycastle.asn1.x509.Extension n = basic.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
                need(n != null && sameNonce(n, nonce), 1323, "OCSP 응답의 nonce가 요청과 다릅니다");
            }
            SingleResp[] rs = basic.getResponses();
            java.lang.reflect.Method set = OCSPResponse.class.getDeclaredMethod("setSingleCertStat", int.class, int.class, int.class,
                    String.class, int.class);
            set.setAccessible(true);
            for (int i = 0; i < rs.length; i++) {
                Object st = rs[i].getCertStatus();
                if (st instanceof RevokedStatus) {
                    RevokedStatus r = (RevokedStatus) st;
                    set.invoke(o, rs.length, i, 1, utc(r.getRevocationTime()), r.hasRevocationReason() ? r.getRevocationReason() : 0);
                } else {
                    set.invoke(o, rs.length, i, st == null ? 0 : 2, "", 0);
                }
            }
            set(o, "svrCert", basic.getCerts()[0].getEncoded());
            return 0;
        });
    }

    /** The response is signed by its responder and answers every certificate and the nonce of the request. */
    public static int _verify(OCSPResponse o, byte[] reqMsg, byte[] resMsg) {
        return run(o, "OCSP 응답 검증", () -> {
            OCSPReq req = new OCSPReq(reqMsg);
            BasicOCSPResp basic = basic(resMsg);
            for (Req r : req.getRequestList()) {
                boolean answered = false;
                for (SingleResp s : basic.getResponses())
                    answered |= s.getCertID().equals(r.getCertID());
                need(answered, 1325, "요청한 인증서의 응답이 없습니다");
            }
            org.bouncycastle.asn1.x509.Extension asked = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
            if (asked != null) {
                org.bouncycastle.asn1.x509.Extension got = basic.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
                need(got != null && sameNonce(got, asked.getExtnValue().getOctets()), 1323, "OCSP 응답의 nonce가 요청과 다릅니다");
            }
            return 0;
        });
    }

    // ------------------------------------------------------------ TSP (RFC 3161)

    static ASN1ObjectIdentifier hashOid(int nHashAlg) throws Exception {
        return new DefaultDigestAlgorithmIdentifierFinder().find(hashName(nHashAlg)).getAlgorithm();
    }

    /** _TSP_MakeReqMsg: the request for the digest; baToken is not used. */
    static TimeStampRequest request(byte[] baDigest, int nHashAlg, String sPolicy, boolean bCert, byte[] baNonce) throws Exception {
        need(baDigest != null && baDigest.length > 0, 1500, "해쉬값이 없습니다");
        TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
        gen.setCertReq(bCert);
        if (sPolicy != null && !sPolicy.isEmpty())
            gen.setReqPolicy(new ASN1ObjectIdentifier(sPolicy));
        return gen.generate(hashOid(nHashAlg), baDigest, baNonce == null ? null : new BigInteger(1, baNonce));
    }

    public static int _TSP_MakeReqMsg(gpkiapi_jni g, byte[] baDigest, int nHashAlg, String sPolicy, boolean bCert, byte[] baNonce,
            byte[] baToken) {
        return run(g, "TSP_MakeReqMsg", () -> bytes(g, request(baDigest, nHashAlg, sPolicy, bCert, baNonce).getEncoded()));
    }

    /** POSTs the request to http://ip:port/ and returns the reply. */
    static byte[] post(String ip, int port, byte[] req) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http", ip, port, "/").openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/timestamp-query");
        try {
            con.getOutputStream().write(req);
            need(con.getResponseCode() == 200, 1501, "TSA 서버 응답 오류: HTTP " + con.getResponseCode());
            return con.getInputStream().readAllBytes();
        } catch (java.io.IOException e) {
            throw new Refused(1502, "TSA 서버에 연결할 수 없습니다: " + ip + ":" + port + " (" + e.getMessage() + ")");
        }
    }

    public static int _TSP_SendAndRecv(gpkiapi_jni g, String sServerIP, int nServerPort, byte[] baReqMsg) {
        return run(g, "TSP_SendAndRecv", () -> bytes(g, post(sServerIP, nServerPort, baReqMsg)));
    }

    /** Checks the token's signature with tsaCert, or with the certificate it carries; fills the token fields. */
    static void token(gpkiapi_jni g, TimeStampToken token, byte[] tsaCert) throws Exception {
        X509CertificateHolder cert;
        if (tsaCert != null && tsaCert.length > 0) {
            cert = new X509CertificateHolder(tsaCert);
        } else {
            Collection<X509CertificateHolder> certs = token.getCertificates().getMatches(token.getSID());
            need(!certs.isEmpty(), 1503, "시점확인 토큰에 TSA 인증서가 없습니다");
            cert = certs.iterator().next();
        }
        try {
            token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(cert));
        } catch (Exception e) {
            throw new Refused(1504, "시점확인 토큰의 서명이 올바르지 않습니다: " + e.getMessage());
        }
        TimeStampTokenInfo info = token.getTimeStampInfo();
        g.baToken = token.getEncoded();
        g.baTSACert = cert.getEncoded();
        g.sTDN = cert(g.baTSACert).getSubjectX500Principal().getName();
        g.sTCN = "";
        for (Rdn rdn : new LdapName(g.sTDN).getRdns())
            if (rdn.getType().equalsIgnoreCase("CN"))
                g.sTCN = rdn.getValue().toString();
        g.sTPolicy = info.getPolicy().getId();
        g.sTHashAlg = new DefaultAlgorithmNameFinder().getAlgorithmName(info.getHashAlgorithm()).replace("-", "");
        g.sTHashValue = Hex.toHexString(info.getMessageImprintDigest());
        g.sTSerialNum = info.getSerialNumber().toString();
        g.sTGenTime = utc(info.getGenTime());
        g.sTNonce = info.getNonce() == null ? "" : Hex.toHexString(BigIntegers.asUnsignedByteArray(info.getNonce()));
        g.baReturnArray = g.baToken;
    }

    /** A granted response: its token checked and read into the token fields. */
    public static int _TSP_VerifyResMsg(gpkiapi_jni g, byte[] baResMsg) {
        return run(g, "TSP_VerifyResMsg", () -> {
            TimeStampResponse res = new TimeStampResponse(baResMsg);
            need(res.getTimeStampToken() != null, 1505, "시점확인 요청이 거부되었습니다: " + res.getStatusString());
            token(g, res.getTimeStampToken(), null);
            return 0;
        });
    }

    public static int _TSP_GetToken(gpkiapi_jni g, byte[] baDigest, int nHashAlg, String sPolicy, boolean bCert, byte[] baNonce,
            byte[] baTSACert, String sTSAIP, int nTSAPort, String sProxy) {
        return run(g, "TSP_GetToken", () -> {
            TimeStampRequest req = request(baDigest, nHashAlg, sPolicy, bCert, baNonce);
            TimeStampResponse res = new TimeStampResponse(post(sTSAIP, nTSAPort, req.getEncoded()));
            try {
                res.validate(req);
            } catch (Exception e) {
                throw new Refused(1506, "시점확인 응답이 요청과 맞지 않습니다: " + e.getMessage());
            }
            need(res.getTimeStampToken() != null, 1505, "시점확인 요청이 거부되었습니다: " + res.getStatusString());
            token(g, res.getTimeStampToken(), baTSACert);
            return 0;
        });
    }

    /** The token is signed by its TSA and stamps the digest of baData. */
    public static int _TSP_VerifyToken(gpkiapi_jni g, byte[] baToken, byte[] baData) {
        return run(g, "TSP_VerifyToken", () -> {
            TimeStampToken token = new TimeStampToken(new CMSSignedData(baToken));
            token(g, token, null);
            TimeStampTokenInfo info = token.getTimeStampInfo();
            String alg = new DefaultAlgorithmNameFinder().getAlgorithmName(info.getHashAlgorithm());
            need(MessageDigest.isEqual(MessageDigest.getInstance(alg).digest(baData), info.getMessageImprintDigest()), 1507,
                    "시점확인 토큰이 이 데이터의 것이 아닙니다");
            return 0;
        });
    }

    public static int _TSP_GetTokenInfo(gpkiapi_jni g, byte[] baToken) {
        return run(g, "TSP_GetTokenInfo", () -> {
            token(g, new TimeStampToken(new CMSSignedData(baToken)), null);
            return 0;
        });
    }
}
