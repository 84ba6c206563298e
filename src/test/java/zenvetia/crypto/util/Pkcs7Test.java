/*
 * Checks DWPKCS7Util and PKCS7Util against PKCS#7 messages built with Bouncy Castle: a detached
 * signature, an envelope for two recipients and a hand-assembled signedAndEnvelopedData, given as
 * DER and as PEM. verify takes the message, optional detached content, an encrypted private key
 * and its password. It leaves the recovered content in getRecvData and the message's certificates
 * in getCertificateSet. The failure cases expect false and a non-empty message rather than an
 * exception. PKCS7Util's own signing is checked too, along with how getPKCS7Type numbers each kind
 * of message.
 */
package zenvetia.crypto.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fixture.Pki;

/** DWPKCS7Util and PKCS7Util on messages made by another library and by PKCS7Util itself. */
class Pkcs7Test {

    /**
     * One provider instance is handed to each JCE builder below.
     */
    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    static final byte[] TEXT = "신고 문서 본문 - report body".getBytes(StandardCharsets.UTF_8);
    static final String KM_PW = "km-pass1";

    @TempDir Path dir;

    /**
     * Builds a signed message that does not carry its content (false to generate), so the verifier
     * must receive TEXT separately. The signer certificate is always Pki.sign, so passing another
     * key yields a signature that certificate cannot verify.
     */
    static byte[] signedDetached(PrivateKey key) throws Exception {
        CMSSignedDataGenerator g = new CMSSignedDataGenerator();
        g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key), Pki.sign));
        g.addCertificates(new JcaCertStore(java.util.List.of(Pki.sign)));
        return g.generate(new CMSProcessableByteArray(TEXT), false).toASN1Structure().getEncoded("DER");
    }

    /**
     * There are two recipients, the root and then the KM certificate, so the KM key has to find
     * its entry in second place; content is encrypted with SEED in CBC mode.
     */
    static ContentInfo enveloped() throws Exception {
        CMSEnvelopedDataGenerator g = new CMSEnvelopedDataGenerator();
        g.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(Pki.root).setProvider(BC));
        g.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(Pki.km).setProvider(BC));
        return g.generate(new CMSProcessableByteArray(TEXT),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.SEED_CBC).setProvider(BC).build()).toASN1Structure();
    }

    /** PKCS#7 signedAndEnvelopedData over the enveloped parts, signed SHA1withRSA over the text, or with no signer. */
    static byte[] signedAndEnveloped(boolean signed) throws Exception {
        // Reuses the recipient infos and encrypted content from enveloped, so the KM key opens
        // this message the same way.
        EnvelopedData env = EnvelopedData.getInstance(enveloped().getContent());
        // The signature covers TEXT directly, with no signed attributes.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(Pki.signKeys.getPrivate());
        s.update(TEXT);
        AlgorithmIdentifier sha1 = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.26"));
        SignerInfo si = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(Certificate.getInstance(Pki.sign.getEncoded()))),
                sha1, (org.bouncycastle.asn1.ASN1Set) null, new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.1")),
                new DEROctetString(s.sign()), (org.bouncycastle.asn1.ASN1Set) null);
        ASN1EncodableVector v = new ASN1EncodableVector();
        // Fields go in PKCS#7 order: version 1, recipient infos, digest algorithms, encrypted
        // content, certificates as implicit tag 0, and then signer infos, which stay empty when
        // unsigned.
        v.add(new ASN1Integer(1));
        v.add(env.getRecipientInfos());
        v.add(new DERSet(sha1));
        v.add(env.getEncryptedContentInfo());
        v.add(new DERTaggedObject(false, 0, new DERSet(Certificate.getInstance(Pki.sign.getEncoded()))));
        v.add(signed ? new DERSet(si) : new DERSet());
        return new ContentInfo(new ASN1ObjectIdentifier("1.2.840.113549.1.7.4"), new DERSequence(v)).getEncoded("DER");
    }

    static String pem(byte[] der) {
        return "-----BEGIN PKCS7-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END PKCS7-----\n";
    }

    @Test
    void detachedSignatureVerifiesDerAndPem() throws Exception {
        byte[] p7 = signedDetached(Pki.signKeys.getPrivate());
        for (byte[] msg : new byte[][] { p7, pem(p7).getBytes() }) {
            DWPKCS7Util util = new DWPKCS7Util();
            // The second argument supplies the detached content; the two nulls mean no key for
            // decryption.
            assertTrue(util.verify(msg, TEXT, null, null), util.getErrorMsg());
            assertArrayEquals(TEXT, util.getRecvData());
            assertTrue(util.getCertificateSet().contains(Pki.sign));
        }
        DWPKCS7Util changed = new DWPKCS7Util();
        assertFalse(changed.verify(p7, "other".getBytes(), null, null));
        assertFalse(changed.getErrorMsg().isEmpty());
        DWPKCS7Util otherKey = new DWPKCS7Util();
        // Signed with the KM key but attributed to Pki.sign, so the signature check fails.
        assertFalse(otherKey.verify(signedDetached(Pki.kmKeys.getPrivate()), TEXT, null, null));
        assertFalse(otherKey.getErrorMsg().isEmpty());
        String org = Pki.write(dir, "org.txt", TEXT);
        // verifyFile takes the PEM text and the path of the original content.
        assertTrue(new DWPKCS7Util().verifyFile(pem(p7), org, null, null));
        DWPKCS7Util unsigned = new DWPKCS7Util();
        // A signed message with no signers must be refused.
        assertFalse(unsigned.verify(new CMSSignedDataGenerator().generate(new CMSProcessableByteArray(TEXT), false)
                .toASN1Structure().getEncoded("DER"), TEXT, null, null));
        assertFalse(unsigned.getErrorMsg().isEmpty());
    }

    @Test
    void envelopedAndSignedAndEnvelopedDecryptForTheRecipient() throws Exception {
        byte[] kmKey = Pki.encryptedKey(Pki.pkcs8(Pki.kmKeys, null), KM_PW);
        for (byte[] p7 : new byte[][] { enveloped().getEncoded("DER"), signedAndEnveloped(true) }) {
            DWPKCS7Util util = new DWPKCS7Util();
            // With null content and the KM key and password, the utility decrypts both forms and,
            // for the signed form, checks the signer.
            assertTrue(util.verify(p7, (byte[]) null, kmKey, KM_PW), util.getErrorMsg());
            assertArrayEquals(TEXT, util.getRecvData());

            DWPKCS7Util wrong = new DWPKCS7Util();
            assertFalse(wrong.verify(p7, (byte[]) null, kmKey, "wrong-pw"));
            assertFalse(wrong.getErrorMsg().isEmpty());

            String in = Pki.write(dir, "msg.p7", pem(p7).getBytes());
            String out = dir.resolve("out.txt").toString();
            // Reads the PEM file, decrypts it and writes the plain content to out; the PEM flag
            // gives the input encoding.
            assertTrue(new DWPKCS7Util().verifyFromFile(in, out, (byte[]) null, kmKey, KM_PW, DWPKCS7Util.PEM));
            assertArrayEquals(TEXT, Files.readAllBytes(Path.of(out)));
        }
        DWPKCS7Util unsigned = new DWPKCS7Util();
        assertFalse(unsigned.verify(signedAndEnveloped(false), (byte[]) null, kmKey, KM_PW));
        // "2" gives the English message; "1" gives another text that does not start with "The".
        assertEquals("The message has no signer.", unsigned.getErrorMsg("2"));
        assertFalse(unsigned.getErrorMsg("1").startsWith("The"));
    }

    @Test
    void pkcs7UtilSignsAndTellsTypes() throws Exception {
        byte[] signKey = Pki.encryptedKey(Pki.pkcs8(Pki.signKeys, Pki.random), "sign-pw1");
        PKCS7Util util = new PKCS7Util();
        // genSignedData returns PEM text, not DER bytes.
        String signed = util.genSignedData(signKey, "sign-pw1", Pki.sign.getEncoded(), TEXT);
        assertTrue(signed.startsWith("-----BEGIN PKCS7-----"));
        assertTrue(util.verify(signed.getBytes(), null, null), util.getErrorMsg());
        assertArrayEquals(TEXT, util.getRecvData());
        assertTrue(util.getCertificateSet().contains(Pki.sign));
        // A wrong password throws here, whereas GpkiCmsUtil returns null.
        assertThrows(Exception.class, () -> new PKCS7Util().genSignedData(signKey, "wrong", Pki.sign.getEncoded(), TEXT));

        assertEquals(1, util.getPKCS7Type(signed.getBytes()));
        assertEquals(2, util.getPKCS7Type(enveloped().getEncoded("DER")));
        assertEquals(3, util.getPKCS7Type(pem(signedAndEnveloped(true)).getBytes()));
        // Unparseable bytes give 0, while a valid ContentInfo of the plain data type gives -1.
        assertEquals(0, util.getPKCS7Type("no pkcs7 here".getBytes()));
        assertEquals(-1, util.getPKCS7Type(new ContentInfo(new ASN1ObjectIdentifier("1.2.840.113549.1.7.1"),
                new DEROctetString(TEXT)).getEncoded("DER")));
    }
}
