/*
 * Abstract operations that Signature calls after it has checked its state. The spi holds the key
 * and the message data.
 */
package zenvetia.core.javax.crypto;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

/** Provider side of Signature. */
public abstract class SignatureSpi {

  /**
   * Called from Signature.initSign. If it throws, Signature stays uninitialized.
   */
  protected abstract void engineInitSign(PrivateKey key) throws InvalidKeyException;

  protected abstract void engineInitVerify(PublicKey key) throws InvalidKeyException;

  protected abstract void engineUpdate(byte[] input, int offset, int len) throws SignatureException;

  protected abstract byte[] engineSign() throws SignatureException;

  /**
   * The boolean result is returned to the caller without change.
   */
  protected abstract boolean engineVerify(byte[] signature) throws SignatureException;
}
