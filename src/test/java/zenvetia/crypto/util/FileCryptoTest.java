/*
 * Round-trips random data through LargeFileEncryptUtil, which encrypts and decrypts file paths
 * chunk by chunk, then checks its file comparison and its failures on a wrong key or a missing
 * file. It also checks how CertUtil reads a certificate in DER and in PEM. Each failure case uses
 * a new util, so getErrorMsg reflects only that call.
 */
package zenvetia.crypto.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateException;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fixture.Pki;

/** LargeFileEncryptUtil in chunks, and CertUtil. */
class FileCryptoTest {

    @TempDir Path dir;

    @Test
    void largeFileRoundTripInChunks() throws Exception {
        // Three full 3072-byte chunks plus a 1000-byte tail, so the last chunk is short; seed 7
        // makes the bytes repeatable.
        byte[] data = new byte[3 * 3072 + 1000];
        new Random(7).nextBytes(data);
        String org = Pki.write(dir, "org.dat", data);
        String enc = dir.resolve("enc.dat").toString(), dec = dir.resolve("dec.dat").toString();
        byte[] key = "0123456789012345".getBytes();

        LargeFileEncryptUtil util = new LargeFileEncryptUtil();
        assertTrue(util.encryptFile(org, enc, key), util.getErrorMsg());
        // The expected size, 3*3088+1008 = 10272, matches each chunk being rounded up to the next
        // multiple of 16: 1000 becomes 1008, and 3072, already a multiple, gains a full 16 bytes.
        assertEquals(3 * 3088 + 1008, Files.size(Path.of(enc)));
        assertTrue(util.decryptFile(enc, dec, key), util.getErrorMsg());
        assertArrayEquals(data, Files.readAllBytes(Path.of(dec)));
        assertTrue(LargeFileEncryptUtil.checkOrgFileAndDecFile(org, dec));
        // Two 2048-byte files that differ only at byte 5 must compare unequal.
        byte[] changed = new byte[2048];
        changed[5] = 1;
        assertFalse(LargeFileEncryptUtil.checkOrgFileAndDecFile(Pki.write(dir, "zeros.dat", new byte[2048]),
                Pki.write(dir, "changed.dat", changed)));

        LargeFileEncryptUtil other = new LargeFileEncryptUtil();
        // A different 16-byte key makes decryption fail and leaves an error message.
        assertFalse(other.decryptFile(enc, dec, "5432109876543210".getBytes()));
        assertFalse(other.getErrorMsg().isEmpty());

        LargeFileEncryptUtil missing = new LargeFileEncryptUtil();
        assertFalse(missing.encryptFile(dir + "/none.dat", enc, key));
        // The argument picks the message form; "2" yields the English text.
        assertEquals("The original file cannot be found.", missing.getErrorMsg("2"));
    }

    @Test
    void certUtilReadsTheCertificate() throws Exception {
        // In the standard key usage bit order, index 0 is digitalSignature and index 2 is
        // keyEncipherment; the signing certificate has the first bit set.
        CertUtil sign = new CertUtil(Pki.sign.getEncoded());
        assertEquals("cn=User,o=Test,c=KR", sign.getSubjectDN());
        assertEquals("SHA256withRSA", sign.getSigAlgName());
        assertTrue(sign.getKeyUsage()[0]);
        assertEquals(Pki.sign.getPublicKey(), sign.getPublicKey());
        // The KM certificate is wrapped as PEM by hand, so the constructor is shown to accept the
        // text form as well as DER.
        String pem = "-----BEGIN CERTIFICATE-----\n" + java.util.Base64.getMimeEncoder().encodeToString(Pki.km.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        CertUtil km = new CertUtil(pem.getBytes());
        assertFalse(km.getKeyUsage()[0]);
        assertTrue(km.getKeyUsage()[2]);
        // Bytes that are neither DER nor PEM make the constructor throw CertificateException.
        assertThrows(CertificateException.class, () -> new CertUtil("not a certificate".getBytes()));
    }
}
