package zenvetia.core.javax.crypto;

import java.security.GeneralSecurityException;

/** 입력 길이가 블록 크기에 맞지 않을 때 발생한다. */
public class IllegalBlockSizeException extends GeneralSecurityException {
  public IllegalBlockSizeException() {
  }

  public IllegalBlockSizeException(String msg) {
    super(msg);
  }
}
