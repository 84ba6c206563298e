/*
 * Holds the first 24 bytes of a key array. Shorter arrays and null are rejected.
 */
package zenvetia.core.javax.crypto.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;
import java.util.Arrays;

/** DESede key material: the first 24 bytes of the given array. */
public class DESedeKeySpec implements KeySpec {

  private final byte[] key;

  public DESedeKeySpec(byte[] key) throws InvalidKeyException {
    if (key == null || key.length < 24) {
      throw new InvalidKeyException("DESede key must be 24 bytes");
    }
    // Longer arrays are cut. For example, a 32-byte array keeps bytes 0 to 23.
    this.key = Arrays.copyOf(key, 24);
  }

  public byte[] getKey() {
    return key.clone();
  }
}
