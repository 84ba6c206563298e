/*
 * Tests the provider's PBE cipher on encrypted private key files, the RSA cipher with PKCS#1 v1.5
 * and OAEP padding, and SHA1 and SHA256 RSA signatures. readKeyFile and writeKeyFile parse and
 * build EncryptedPrivateKeyInfo with this library's ASN.1 classes. Both a fixture-made file and a
 * file written by writeKeyFile must decrypt to the original PKCS#8 bytes. Signatures are
 * cross-checked with the JDK's Signature.
 */
package zenvetia.core.provider;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fixture.Pki;
import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Integer;
import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.pkcs.PrivateKeyInfo;
import zenvetia.core.crypto.x509.AlgorithmId;
import zenvetia.core.javax.crypto.BadPaddingException;
import zenvetia.core.javax.crypto.Cipher;
import zenvetia.core.javax.crypto.Signature;
import zenvetia.core.javax.crypto.spec.PBEParameterSpec;
import zenvetia.core.javax.crypto.spec.SecretKeySpec;
import zenvetia.core.provider.rsa.RSAPrivateCrtKey;

/** PBE key files, the RSA cipher and RSA signatures of the ZenveTia provider. */
class PbeRsaSignatureTest {

    static final String P = ZenveTia.NAME;
    /**
     * The PBE algorithm OID; key files must carry it in their AlgorithmIdentifier, and pbe uses it
     * as the cipher name.
     */
    static final String SEED_PBE = "1.2.410.200004.1.15";

    @BeforeAll
    static void register() {
        ZenveTia.addProvider();
    }

    static Cipher pbe(int mode, String password, byte[] salt, int iterations) throws Exception {
        Cipher c = Cipher.getInstance(SEED_PBE, P);
        // The password's UTF-8 bytes serve as the key, so Korean passwords give multi-byte keys;
        // salt and iteration count come from the caller.
        c.init(mode, new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "PBE"), new PBEParameterSpec(salt, iterations));
        return c;
    }

    /** EncryptedPrivateKeyInfo { AlgorithmIdentifier { oid, { salt, iterations } }, encryptedData }. */
    static byte[] readKeyFile(byte[] file, String password) throws Exception {
        // Component 0 is the AlgorithmIdentifier and component 1 the encrypted PKCS#8 bytes.
        Vector outer = ((Sequence) Asn1.decode(file)).getComponents();
        // The first component is re-encoded so that AlgorithmId can parse it from DER.
        AlgorithmId alg = new AlgorithmId(((Asn1) outer.get(0)).encode());
        assertEquals(SEED_PBE, alg.getOid());
        Vector params = ((Sequence) alg.getParams()).getComponents();
        // The parameters are a salt OctetString followed by an iteration count Integer.
        return pbe(Cipher.DECRYPT_MODE, password, ((OctetString) params.get(0)).getOctets(), ((Integer) params.get(1)).intValue())
                .doFinal(((OctetString) outer.get(1)).getOctets());
    }

    static byte[] writeKeyFile(byte[] pkcs8, String password) throws Exception {
        // Eight fresh random salt bytes per file; the 2048 iterations written into the file must
        // equal the count used to encrypt, or reading back fails.
        byte[] salt = new SecureRandom().generateSeed(8);
        Sequence params = new Sequence();
        params.add(new OctetString(salt));
        params.add(new Integer(2048));
        Sequence file = new Sequence();
        file.add(new AlgorithmId(SEED_PBE, params));
        file.add(new OctetString(pbe(Cipher.ENCRYPT_MODE, password, salt, 2048).doFinal(pkcs8)));
        return file.encode();
    }

    @Test
    void privateKeyFilesRoundTripAndAWrongPasswordYieldsNoKey() throws Exception {
        byte[] pkcs8 = Pki.pkcs8(Pki.signKeys, Pki.random);
        // A file made by the fixture with the password test1234.
        assertArrayEquals(pkcs8, readKeyFile(Pki.encryptedKey(pkcs8, "test1234"), "test1234"));
        byte[] mine = writeKeyFile(pkcs8, "비밀번호1");
        assertArrayEquals(pkcs8, readKeyFile(mine, "비밀번호1"));
        // The decrypted bytes must parse as PrivateKeyInfo.
        assertNotNull(new PrivateKeyInfo(readKeyFile(mine, "비밀번호1")).getEncodedKey());

        // With a wrong password either the padding check fails, which is caught, or the padding
        // happens to pass and the bytes then fail to parse as an RSA key; both outcomes are
        // accepted.
        for (String wrong : new String[] { "test1235", "x", "비밀번호2" }) {
            try {
                byte[] out = readKeyFile(mine, wrong);
                assertThrows(Asn1Exception.class, () -> new RSAPrivateCrtKey(new PrivateKeyInfo(out).getEncodedKey()));
            } catch (BadPaddingException expected) {
            }
        }
    }

    @Test
    void rsaWithPkcs1AndOaepPaddings() throws Exception {
        RSAPrivateCrtKey key = new RSAPrivateCrtKey(new PrivateKeyInfo(Pki.kmKeys.getPrivate().getEncoded()).getEncodedKey());
        // Re-encoding the key gives back exactly the JDK's PKCS#8 bytes.
        assertArrayEquals(Pki.kmKeys.getPrivate().getEncoded(), key.getEncoded());
        byte[] msg = "세션키 0123456789abcdef".getBytes(StandardCharsets.UTF_8);

        Cipher v15 = Cipher.getInstance("RSA", P);
        v15.init(Cipher.ENCRYPT_MODE, Pki.km.getPublicKey());
        byte[] c15 = v15.doFinal(msg);
        Cipher oaep = Cipher.getInstance("RSA-OAEPv2_1", P);
        // The padding is selected by calling engineSetPadding directly.
        oaep.engineSetPadding("OAEP");
        oaep.init(Cipher.ENCRYPT_MODE, Pki.km.getPublicKey());
        // The OAEP input is split between update and doFinal.
        oaep.update(msg, 0, 4);
        byte[] cOaep = oaep.doFinal(msg, 4, msg.length - 4);

        v15.init(Cipher.DECRYPT_MODE, key);
        oaep.init(Cipher.DECRYPT_MODE, key);
        assertArrayEquals(msg, v15.doFinal(c15));
        assertArrayEquals(msg, oaep.doFinal(cOaep));
        // Decrypting with the other padding scheme throws in both directions.
        assertThrows(BadPaddingException.class, () -> v15.doFinal(cOaep));
        assertThrows(BadPaddingException.class, () -> oaep.doFinal(c15));
    }

    @Test
    void signAndVerifyWithSha1AndSha256() throws Exception {
        byte[] msg = "보고서 본문".getBytes(StandardCharsets.UTF_8);
        for (String alg : new String[] { "SHA1withRSA", "SHA256withRSA" }) {
            Signature s = Signature.getInstance(alg, P);
            s.initSign(Pki.signKeys.getPrivate());
            s.update(msg);
            byte[] sig = s.sign();

            java.security.Signature jdk = java.security.Signature.getInstance(alg);
            jdk.initVerify(Pki.sign.getPublicKey());
            jdk.update(msg);
            // The JDK accepts the provider's signature, so the signature encoding is standard.
            assertTrue(jdk.verify(sig), alg);

            s.initVerify(Pki.sign.getPublicKey());
            s.update(msg);
            assertTrue(s.verify(sig), alg);
            s.update("changed".getBytes());
            // Data added after a verify call makes the same signature fail.
            assertFalse(s.verify(sig), alg);
            s.initVerify(Pki.km.getPublicKey());
            s.update(msg);
            // The signature does not verify under the km certificate's key.
            assertFalse(s.verify(sig), alg);
        }
    }
}
