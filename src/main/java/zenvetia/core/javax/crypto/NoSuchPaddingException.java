package zenvetia.core.javax.crypto;

import java.security.GeneralSecurityException;

/** 지원하지 않는 패딩 방식일 때 발생한다. */
public class NoSuchPaddingException extends GeneralSecurityException {
  public NoSuchPaddingException() {
  }

  public NoSuchPaddingException(String msg) {
    super(msg);
  }
}
