package zenvetia.core.javax.crypto.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;
import java.util.Arrays;

/** DES key material: the first 8 bytes of the given array. */
public class DESKeySpec implements KeySpec {

  private final byte[] key;

  public DESKeySpec(byte[] key) throws InvalidKeyException {
    if (key == null || key.length < 8) {
      throw new InvalidKeyException("DES key must be 8 bytes");
    }
    this.key = Arrays.copyOf(key, 8);
  }

  public byte[] getKey() {
    return key.clone();
  }
}
