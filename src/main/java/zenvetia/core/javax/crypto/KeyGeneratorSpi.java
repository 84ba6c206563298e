/*
 * Abstract provider contract behind KeyGenerator: one of three init methods configures it from a
 * random source, a parameter spec or a bit size, and generateKey then returns a SecretKey.
 */
package zenvetia.core.javax.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public abstract class KeyGeneratorSpi {
  protected abstract void initWithRandom(SecureRandom random);

  protected abstract void initWithSpec(AlgorithmParameterSpec spec,
      SecureRandom random) throws InvalidAlgorithmParameterException;

  protected abstract void initWithSize(int keyBitSize, SecureRandom random);

  protected abstract SecretKey generateKey();
}
