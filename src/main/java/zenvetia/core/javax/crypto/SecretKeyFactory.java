/*
 * Forwards each conversion to a SecretKeyFactorySpi, which does all of the key work. getInstance
 * builds the factory from the class that the named provider registers under "SecretKeyFactory".
 * The factory keeps no state of its own besides the spi.
 */
package zenvetia.core.javax.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/** Engine over a SecretKeyFactorySpi: turns key specifications into SecretKeys and back. */
public class SecretKeyFactory {

  private final SecretKeyFactorySpi spi;

  protected SecretKeyFactory(SecretKeyFactorySpi spi) {
    this.spi = spi;
  }

  /**
   * Only the implementation object from Support's pair is kept. Lookup failures come through as
   * NoSuchAlgorithmException or NoSuchProviderException.
   */
  public static final SecretKeyFactory getInstance(String algorithm, String providerName)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    Object[] objs = Support.getImplementation("SecretKeyFactory", algorithm, providerName);
    return new SecretKeyFactory((SecretKeyFactorySpi) objs[0]);
  }

  public final SecretKey generateSecret(KeySpec keySpec) throws InvalidKeySpecException {
    return spi.engineGenerateSecret(keySpec);
  }

  /**
   * keySpecCls names the KeySpec class the caller wants back. The spi decides which classes it
   * supports.
   */
  public final KeySpec getKeySpec(SecretKey key, Class keySpecCls) throws InvalidKeySpecException {
    return spi.engineGetKeySpec(key, keySpecCls);
  }

  /**
   * The spi returns a key it can use from a key of another class.
   */
  public final SecretKey translateKey(SecretKey key) throws InvalidKeyException {
    return spi.engineTranslateKey(key);
  }
}
