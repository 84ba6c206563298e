/*
 * getInstance splits the transformation, gets a CipherSpi from Support for the algorithm and
 * provider, and then sets the mode and padding in that order. The Cipher forwards every call to
 * that one spi. Only update and doFinal are guarded by the initialized flag.
 */
package zenvetia.core.javax.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Engine over a CipherSpi, made from a transformation "ALGORITHM[/MODE[/PADDING]]". update and
 * doFinal throw IllegalStateException until an init call succeeds; after doFinal the cipher is
 * back in the state of its last init.
 */
public class Cipher {

  public static final int ENCRYPT_MODE = 1;
  public static final int DECRYPT_MODE = 2;

  private final CipherSpi spi;
  private boolean initialized;

  protected Cipher(CipherSpi cipherSpi) {
    this.spi = cipherSpi;
  }

  public static final Cipher getInstance(String transformation, String providerName) throws
      NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
    // "AES/CBC/PKCS5Padding" splits into three parts and calls both setters. "RSA" gives one part
    // and calls neither.
    String[] parts = transformation.split("/");
    // Element 0 must be a CipherSpi, or the cast below throws ClassCastException.
    Object[] objs = Support.getImplementation("Cipher", parts[0], providerName);
    CipherSpi spi = (CipherSpi) objs[0];
    if (parts.length > 1) {
      spi.engineSetMode(parts[1]);
    }
    if (parts.length > 2) {
      spi.engineSetPadding(parts[2]);
    }
    return new Cipher(spi);
  }

  public final int getBlockSize() {
    return spi.engineGetBlockSize();
  }

  public final int getOutputSize(int inputLen) {
    return spi.getOutputSize(inputLen);
  }

  public final byte[] getIV() {
    return spi.getIV();
  }

  /** Changes the padding after getInstance, e.g. "OAEP" for RSA. */
  public final void engineSetPadding(String padding) throws NoSuchPaddingException {
    // Goes straight to the spi and leaves the initialized flag as it is.
    spi.engineSetPadding(padding);
  }

  public final void init(int opMode, Key key) throws InvalidKeyException {
    checkMode(opMode);
    // The flag is cleared first, so if the spi throws, update and doFinal refuse to run instead of
    // using the state of an earlier init.
    initialized = false;
    // Each call gives the spi a new SecureRandom.
    spi.initWithKey(opMode, key, new SecureRandom());
    initialized = true;
  }

  public final void init(int opMode, Key key, AlgorithmParameterSpec spec) throws
      InvalidKeyException, InvalidAlgorithmParameterException {
    checkMode(opMode);
    initialized = false;
    // Same order as the two-argument init. A rejected spec or key leaves the cipher uninitialized.
    spi.init(opMode, key, spec, new SecureRandom());
    initialized = true;
  }

  public final byte[] update(byte[] input, int offset, int len) {
    checkState();
    return spi.update(input, offset, len);
  }

  public final int update(byte[] input, int offset, int len, byte[] output, int outOffset)
      throws ShortBufferException {
    checkState();
    return spi.update(input, offset, len, output, outOffset);
  }

  /** A null input counts as empty. */
  public final byte[] doFinal(byte[] input) throws IllegalBlockSizeException, BadPaddingException {
    return input == null ? doFinal(new byte[0], 0, 0) : doFinal(input, 0, input.length);
  }

  public final byte[] doFinal(byte[] input, int offset, int len) throws
      IllegalBlockSizeException, BadPaddingException {
    checkState();
    return spi.doFinal(input, offset, len);
  }

  public final int doFinal(byte[] input, int offset, int len, byte[] output, int outOffset)
      throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    checkState();
    return spi.doFinal(input, offset, len, output, outOffset);
  }

  private void checkState() {
    if (!initialized) {
      throw new IllegalStateException("Cipher not initialized");
    }
  }

  private static void checkMode(int opMode) {
    // Only 1 and 2 pass. A value such as 3 throws the unchecked InvalidParameterException before
    // the spi or the flag is touched.
    if (opMode != ENCRYPT_MODE && opMode != DECRYPT_MODE) {
      throw new InvalidParameterException("Invalid operation mode: " + opMode);
    }
  }
}
