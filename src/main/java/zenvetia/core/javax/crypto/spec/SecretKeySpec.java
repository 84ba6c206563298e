package zenvetia.core.javax.crypto.spec;

import java.security.spec.KeySpec;

import zenvetia.core.javax.crypto.SecretKey;

/** Raw key bytes with an algorithm name; both a key specification and a key. */
public class SecretKeySpec implements KeySpec, SecretKey {

  private final byte[] key;
  private final String algorithm;

  public SecretKeySpec(byte[] key, String algorithm) {
    if (key == null || key.length == 0 || algorithm == null) {
      throw new IllegalArgumentException("Empty key or algorithm");
    }
    this.key = key.clone();
    this.algorithm = algorithm;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public String getFormat() {
    return "RAW";
  }

  public byte[] getEncoded() {
    return key.clone();
  }
}
