/*
 * Wraps one SignatureSpi and tracks whether it was last set up for signing or for verifying.
 * initSign or initVerify choose the mode, update streams data in either mode, and sign or verify
 * need the matching mode. Only the spi holds message data.
 */
package zenvetia.core.javax.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * Engine over a SignatureSpi. update, sign and verify throw SignatureException until initSign or
 * initVerify; sign and verify end the message and start a new one under the same key.
 */
public class Signature {

  /**
   * state takes exactly one of these three values.
   */
  private static final int UNINITIALIZED = 0;
  private static final int SIGN = 1;
  private static final int VERIFY = 2;

  private final SignatureSpi spi;
  private int state = UNINITIALIZED;

  protected Signature(SignatureSpi spi) {
    this.spi = spi;
  }

  public static final Signature getInstance(String algorithm, String providerName)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    Object[] objs = Support.getImplementation("Signature", algorithm, providerName);
    return new Signature((SignatureSpi) objs[0]);
  }

  public final void initSign(PrivateKey key) throws InvalidKeyException {
    // state is cleared before the spi call, so if engineInitSign throws, the object is left
    // uninitialized instead of in its earlier mode.
    state = UNINITIALIZED;
    spi.engineInitSign(key);
    state = SIGN;
  }

  public final void initVerify(PublicKey key) throws InvalidKeyException {
    // Cleared first for the same reason as in initSign.
    state = UNINITIALIZED;
    spi.engineInitVerify(key);
    state = VERIFY;
  }

  public final void update(byte[] input) throws SignatureException {
    // A null array fails here with NullPointerException.
    update(input, 0, input.length);
  }

  public final void update(byte[] input, int offset, int len) throws SignatureException {
    // Either SIGN or VERIFY allows update.
    if (state == UNINITIALIZED) {
      throw new SignatureException("Signature not initialized");
    }
    spi.engineUpdate(input, offset, len);
  }

  public final byte[] sign() throws SignatureException {
    if (state != SIGN) {
      throw new SignatureException("Signature not initialized for signing");
    }
    // state stays SIGN, so further messages can be signed without another initSign.
    return spi.engineSign();
  }

  public final boolean verify(byte[] signature) throws SignatureException {
    // state stays VERIFY after the call, so further signatures can be checked with the same public
    // key.
    if (state != VERIFY) {
      throw new SignatureException("Signature not initialized for verification");
    }
    return spi.engineVerify(signature);
  }
}
