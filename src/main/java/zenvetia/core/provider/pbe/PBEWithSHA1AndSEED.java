package zenvetia.core.provider.pbe;

import java.security.GeneralSecurityException;

import zenvetia.core.javax.crypto.Cipher;
import zenvetia.core.javax.crypto.MessageDigest;
import zenvetia.core.provider.ZenveTia;

/**
 * seedCBCWithSHA1 (1.2.410.200004.1.15): SEED/CBC/PKCS5 under a key and IV derived from a
 * password, as PBECipher2 derives them.
 */
public final class PBEWithSHA1AndSEED extends PBECipher2 {

  public PBEWithSHA1AndSEED() throws GeneralSecurityException {
    cipher = Cipher.getInstance("SEED/CBC/PKCS5", ZenveTia.NAME);
    messageDigest = MessageDigest.getInstance("SHA1", ZenveTia.NAME);
    algorithm = "SEED";
  }
}
