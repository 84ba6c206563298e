package zenvetia.core.javax.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Provider side of Cipher. Cipher checks the state before update and doFinal; after doFinal the
 * spi must be back in the state its last init left it in.
 */
public abstract class CipherSpi {

  protected abstract void engineSetMode(String mode) throws NoSuchAlgorithmException;

  protected abstract void engineSetPadding(String padding) throws NoSuchPaddingException;

  protected abstract int engineGetBlockSize();

  /** Upper bound of the bytes that the next update or doFinal of inputLen bytes gives. */
  protected abstract int getOutputSize(int inputLen);

  protected abstract byte[] getIV();

  protected abstract void initWithKey(int opMode, Key key, SecureRandom random)
      throws InvalidKeyException;

  protected abstract void init(int opMode, Key key, AlgorithmParameterSpec spec,
      SecureRandom random) throws InvalidAlgorithmParameterException, InvalidKeyException;

  protected abstract byte[] update(byte[] input, int offset, int len);

  protected abstract byte[] doFinal(byte[] input, int offset, int len)
      throws IllegalBlockSizeException, BadPaddingException;

  /** The room is checked against getOutputSize before anything is processed. */
  protected int update(byte[] input, int offset, int len, byte[] output, int outOffset)
      throws ShortBufferException {
    checkRoom(len, output, outOffset);
    return copy(update(input, offset, len), output, outOffset);
  }

  protected int doFinal(byte[] input, int offset, int len, byte[] output, int outOffset)
      throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    checkRoom(len, output, outOffset);
    return copy(doFinal(input, offset, len), output, outOffset);
  }

  private void checkRoom(int len, byte[] output, int outOffset) throws ShortBufferException {
    if (output.length - outOffset < getOutputSize(len)) {
      throw new ShortBufferException("Buffer too short");
    }
  }

  private static int copy(byte[] result, byte[] output, int outOffset) {
    System.arraycopy(result, 0, output, outOffset, result.length);
    return result.length;
  }
}
