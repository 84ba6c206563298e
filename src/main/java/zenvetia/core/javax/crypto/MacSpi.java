package zenvetia.core.javax.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Provider side of Mac. Mac checks initialization before calling update or generateMac, and calls
 * reset after every generateMac. Mac.init(Key) passes a null spec to initWithKeyAndSpec. doFinal
 * into a buffer expects generateMac to return at least getMacLength bytes.
 */
public abstract class MacSpi {
  /**
   * Returns the length of the MAC in bytes.
   *
   * @return the MAC length in bytes.
   */
  protected abstract int getMacLength();

  /**
   * Initializes this <code>MacSpi</code> object with the specified key and
   * algorithm parameters.
   *
   * @param key the key.
   * @param algorithmParameterSpec the algorithm parameters.
   *
   * @exception InvalidKeyException if the given key is inappropriate for this
   * MAC.
   * @exception InvalidAlgorithmParameterException if the given algorithm
   * parameters are inappropriate for this MAC.
   */
  protected abstract void initWithKeyAndSpec(Key key, AlgorithmParameterSpec
      algorithmParameterSpec) throws InvalidKeyException,
      InvalidAlgorithmParameterException;

  /**
   * Processes the given byte.
   *
   * @param input the input byte to be processed.
   */
  protected abstract void updateByte(byte input);

  /**
   * Processes the first <code>len</code> bytes in <code>input</code>, starting
   * at <code>offset</code>.
   *
   * @param input the input buffer.
   * @param offset the offset in <code>input</code> where the input starts.
   * @param len the number of bytes to process.
   */
  protected abstract void updateBytes(byte[] input, int offset, int len);

  /**
   * Completes the MAC computation.
   *
   * @return the MAC result.
   */
  protected abstract byte[] generateMac();

  /**
   * Resets the MAC for further use.
   */
  protected abstract void reset();

  /**
   * Not cloneable by default; always throws.
   */
  public Object clone() throws CloneNotSupportedException {
    // Override this to let Mac.clone succeed. Mac uses the returned object as the copy's own spi.
    throw new CloneNotSupportedException();
  }
}
