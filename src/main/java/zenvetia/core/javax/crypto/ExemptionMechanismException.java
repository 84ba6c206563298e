/*
 * Checked GeneralSecurityException with an optional detail message; the no-argument constructor
 * leaves the message null.
 */
package zenvetia.core.javax.crypto;

import java.security.GeneralSecurityException;

/** ExemptionMechanism 처리에 실패했을 때 발생한다. */
public class ExemptionMechanismException extends GeneralSecurityException {
  public ExemptionMechanismException() {
  }

  public ExemptionMechanismException(String msg) {
    super(msg);
  }
}
