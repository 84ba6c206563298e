package zenvetia.core.javax.crypto;

import java.security.GeneralSecurityException;

/** 출력 버퍼가 결과를 담기에 짧을 때 발생한다. */
public class ShortBufferException extends GeneralSecurityException {
  public ShortBufferException() {
  }

  public ShortBufferException(String msg) {
    super(msg);
  }
}
