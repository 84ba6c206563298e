package zenvetia.core.javax.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/** The initialization vector of a block cipher mode. */
public class IvParameterSpec implements AlgorithmParameterSpec {

  private final byte[] iv;

  public IvParameterSpec(byte[] iv) {
    this.iv = iv.clone();
  }

  public byte[] getIV() {
    return iv.clone();
  }
}
