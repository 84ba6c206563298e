package zenvetia.core.javax.crypto;

import java.security.Key;

/** 대칭키. 형식은 RAW 이다. */
public interface SecretKey extends Key {
}
