/*
 * Wraps one MessageDigestSpi and forwards every call to it. getInstance looks the implementation
 * up by provider name, update feeds bytes, and digest asks the spi to finish. The spi holds the
 * running state between calls.
 */
package zenvetia.core.javax.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/** Engine over a MessageDigestSpi. digest ends the message and starts a new one. */
public class MessageDigest {

  private final MessageDigestSpi spi;

  protected MessageDigest(MessageDigestSpi spi) {
    this.spi = spi;
  }

  /**
   * A provider name is required. Support's result also carries the Provider, but only the
   * implementation object is kept.
   */
  public static final MessageDigest getInstance(String algorithm, String providerName)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    Object[] objs = Support.getImplementation("MessageDigest", algorithm, providerName);
    return new MessageDigest((MessageDigestSpi) objs[0]);
  }

  public final void update(byte input) {
    spi.update(input);
  }

  public final void update(byte[] input) {
    // A null array fails here with NullPointerException.
    spi.update(input, 0, input.length);
  }

  public final void update(byte[] input, int offset, int len) {
    spi.update(input, offset, len);
  }

  public final byte[] digest() {
    return spi.finalizeDigest();
  }

  /**
   * The input is added after any bytes already passed to update, so the digest covers both.
   */
  public final byte[] digest(byte[] input) {
    update(input);
    return digest();
  }

  public final void reset() {
    spi.reset();
  }
}
