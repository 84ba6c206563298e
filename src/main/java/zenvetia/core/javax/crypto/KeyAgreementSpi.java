/*
 * Defines the abstract provider contract for a key agreement. An implementation is initialized
 * with a key and a SecureRandom, optionally with a parameter spec, and receives further keys
 * through doPhase. It then yields the shared secret as a new array, writes it into a caller buffer
 * from an offset, or returns it as a SecretKey for a named algorithm.
 */
package zenvetia.core.javax.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public abstract class KeyAgreementSpi {
  protected abstract void initWithKey(Key key, SecureRandom random)
      throws InvalidKeyException;

  protected abstract void initWithKeyAndSpec(Key key,
      AlgorithmParameterSpec spec, SecureRandom random) throws InvalidKeyException,
      InvalidAlgorithmParameterException;

  protected abstract Key doPhase(Key key, boolean more)
      throws InvalidKeyException, IllegalStateException;

  protected abstract byte[] generateSecret() throws IllegalStateException;

  protected abstract int fillSecret(byte[] output, int offset)
      throws IllegalStateException, ShortBufferException;

  protected abstract SecretKey deriveKey(String algorithm) throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException;
}
