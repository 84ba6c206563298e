/*
 * Wraps a KeyGeneratorSpi with its Provider and algorithm name, both obtained through
 * Support.getImplementation, and forwards each init and generateKey call to that SPI. Callers get
 * an instance from a getInstance factory, initialize it by random source, parameter spec or key
 * size, and then call generateKey. When a lookup or a spec-based init fails, the code records a
 * message and an error code in static fields, updates the ZenveTia status and rethrows a new
 * exception of the same type. Those fields are shared by every instance and are read back through
 * getErrorMsg and getErrorCode.
 */
package zenvetia.core.javax.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import zenvetia.core.provider.ZenveTia;

public class KeyGenerator {
  private final KeyGeneratorSpi spi;
  private final Provider provider;
  private final String algorithm;
  /**
   * Because the field is static, the latest failure in any KeyGenerator overwrites it, and nothing
   * in this class clears it on success.
   */
  private static String errorMessage = "";
  private static String errorCode = "";

  protected KeyGenerator(KeyGeneratorSpi spi, Provider provider, String algorithm) {
    this.spi = spi;
    this.provider = provider;
    this.algorithm = algorithm;
  }

  public final String getAlgorithm() {
    return algorithm;
  }

  public static final KeyGenerator getInstance(String algorithm)
      throws NoSuchAlgorithmException {
    Object[] objs = null;
    try {
      // The casts below require Support to return an array with the SPI at index 0 and its
      // Provider at index 1.
      objs = Support.getImplementation("KeyGenerator", algorithm);
    }
    catch (NoSuchAlgorithmException e) {
      KeyGenerator.errorMessage = algorithm + " 은 지원되지 않는 알고리즘입니다.";
      KeyGenerator.errorCode = "Error_0002";
      ZenveTia.setStatus("Status_0005");
      // The new exception carries no message or cause, so the detail is available only through
      // errorMessage and errorCode.
      throw new NoSuchAlgorithmException();
    }
    finally {
      // The finally block also runs after the catch block, so the last status set is "Status_0002"
      // whether or not the lookup failed.
      ZenveTia.setStatus("Status_0002");
    }
    KeyGenerator engine = new KeyGenerator( (KeyGeneratorSpi) objs[0],
                                           (Provider) objs[1], algorithm);
    return engine;
  }

  public static final KeyGenerator getInstance(String algorithm,
                                               String providerName) throws
      NoSuchAlgorithmException, NoSuchProviderException {
    Object[] objs = null;
    try {
      objs = Support.getImplementation("KeyGenerator", algorithm, providerName);
    }
    catch (NoSuchAlgorithmException e) {
      KeyGenerator.errorMessage = algorithm + " 은 지원되지 않는 알고리즘입니다.";
      KeyGenerator.errorCode = "Error_0002";
      ZenveTia.setStatus("Status_0005");
      throw new NoSuchAlgorithmException();
    }
    catch (NoSuchProviderException e) {
      KeyGenerator.errorMessage = "등록되어 있는 Provider가 없습니다.";
      KeyGenerator.errorCode = "Error_0001";
      ZenveTia.setStatus("Status_0005");
      throw new NoSuchProviderException();
    }
    finally {
      ZenveTia.setStatus("Status_0002");
    }
    KeyGenerator engine = new KeyGenerator( (KeyGeneratorSpi) objs[0],
                                           (Provider) objs[1], algorithm);
    return engine;
  }

  public final Provider getProvider() {
    return provider;
  }

  public final void init(SecureRandom secureRandom) {
    spi.initWithRandom(secureRandom);
  }

  public final void init(AlgorithmParameterSpec algorithmParameterSpec) throws
      InvalidAlgorithmParameterException {
    try {
      // When no random source is supplied, each call creates a new SecureRandom.
      spi.initWithSpec(algorithmParameterSpec, new SecureRandom());
    }
    catch (InvalidAlgorithmParameterException e) {
      KeyGenerator.errorMessage = "해당 알고리즘에 사용할 수 없는 알고리즘파라미터입니다.";
      KeyGenerator.errorCode = "Error_0005";
      ZenveTia.setStatus("Status_0005");
      throw new InvalidAlgorithmParameterException();
    }
    finally {
      ZenveTia.setStatus("Status_0002");
    }
  }

  public final void init(AlgorithmParameterSpec algorithmParameterSpec,
                         SecureRandom secureRandom) throws
      InvalidAlgorithmParameterException {
    try {
      spi.initWithSpec(algorithmParameterSpec, secureRandom);
    }
    catch (InvalidAlgorithmParameterException e) {
      KeyGenerator.errorMessage = "해당 알고리즘에 사용할 수 없는 알고리즘파라미터입니다.";
      KeyGenerator.errorCode = "Error_0005";
      ZenveTia.setStatus("Status_0005");
      throw new InvalidAlgorithmParameterException();
    }
    finally {
      ZenveTia.setStatus("Status_0002");
    }
  }

  public final void init(int keySize) {
    // The SPI interprets the key size and its units, and this method does no range check before
    // passing it on.
    spi.initWithSize(keySize, new SecureRandom());
  }

  public final void init(int keySize, SecureRandom secureRandom) {
    spi.initWithSize(keySize, secureRandom);
  }

  public final SecretKey generateKey() {
    return spi.generateKey();
  }

  /** 예외처리의 errorMsg를 return하는 메소드 */
  public String getErrorMsg() {
    return errorMessage;
  }

  /** 예외처리의 errorCode를 return하는 메소드 */
  public String getErrorCode() {
    return errorCode;
  }

}
