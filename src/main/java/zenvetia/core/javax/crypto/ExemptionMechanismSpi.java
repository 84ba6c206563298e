/*
 * Defines the abstract provider contract for an exemption mechanism. An implementation is first
 * initialized with a key, optionally together with an AlgorithmParameterSpec or an
 * AlgorithmParameters object. It then produces its blob either as a new array or by writing it
 * into a caller's buffer.
 */
package zenvetia.core.javax.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

public abstract class ExemptionMechanismSpi {
  protected abstract int getOutputSize(int inputLen);

  protected abstract void initWithKey(Key key)
      throws InvalidKeyException, ExemptionMechanismException;

  protected abstract void initWithKeyAndSpec(Key key, AlgorithmParameterSpec spec)
      throws InvalidKeyException, InvalidAlgorithmParameterException,
      ExemptionMechanismException;

  protected abstract void initWithKeyAndParams(Key key, AlgorithmParameters params)
      throws InvalidKeyException, InvalidAlgorithmParameterException,
      ExemptionMechanismException;

  protected abstract byte[] generateExemptionBlob() throws ExemptionMechanismException;

  /**
   * Writes the blob into output starting at outputOffset and returns an int, whereas
   * generateExemptionBlob allocates and returns a new array.
   */
  protected abstract int fillExemptionBlob(byte[] output, int outputOffset)
      throws ShortBufferException, ExemptionMechanismException;
}
