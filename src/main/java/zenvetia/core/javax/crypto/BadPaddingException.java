/*
 * Checked GeneralSecurityException with an optional message; the no-argument form leaves it null.
 */
package zenvetia.core.javax.crypto;

import java.security.GeneralSecurityException;

/** 패딩이 올바르지 않을 때 발생한다. */
public class BadPaddingException extends GeneralSecurityException {
  public BadPaddingException() {
  }

  public BadPaddingException(String msg) {
    super(msg);
  }
}
