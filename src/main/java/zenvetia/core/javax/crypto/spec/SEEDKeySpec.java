/*
 * Holds the first 16 bytes of a key array. Shorter arrays and null are rejected.
 */
package zenvetia.core.javax.crypto.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;
import java.util.Arrays;

/** SEED key material: the first 16 bytes of the given array. */
public class SEEDKeySpec implements KeySpec {

  private final byte[] key;

  public SEEDKeySpec(byte[] key) throws InvalidKeyException {
    if (key == null || key.length < 16) {
      throw new InvalidKeyException("SEED key must be 16 bytes");
    }
    // Longer arrays are cut. For example, a 20-byte array keeps bytes 0 to 15.
    this.key = Arrays.copyOf(key, 16);
  }

  public byte[] getKey() {
    return key.clone();
  }
}
