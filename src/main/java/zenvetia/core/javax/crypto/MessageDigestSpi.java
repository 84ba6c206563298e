package zenvetia.core.javax.crypto;

/**
 * Provider side of MessageDigest. finalizeDigest returns the digest and leaves the spi reset for
 * the next message.
 */
public abstract class MessageDigestSpi {

  protected abstract void update(byte input);

  protected abstract void update(byte[] input, int offset, int len);

  protected abstract byte[] finalizeDigest();

  protected abstract void reset();
}
