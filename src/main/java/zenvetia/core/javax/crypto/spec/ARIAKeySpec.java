/*
 * Holds ARIA key bytes after checking their length. Both the constructor and getKey copy the
 * array.
 */
package zenvetia.core.javax.crypto.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/** ARIA key material: 16, 24 or 32 bytes. */
public class ARIAKeySpec implements KeySpec {

  private final byte[] key;

  public ARIAKeySpec(byte[] key) throws InvalidKeyException {
    if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
      throw new InvalidKeyException("ARIA key must be 16, 24 or 32 bytes");
    }
    // Copying means later changes to the caller's array do not change this spec.
    this.key = key.clone();
  }

  public byte[] getKey() {
    // Each call gets a fresh copy, so callers cannot change the stored key.
    return key.clone();
  }
}
