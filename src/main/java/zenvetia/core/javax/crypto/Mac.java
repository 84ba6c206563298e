/*
 * Front end for a MacSpi obtained through Support.getImplementation; it holds the SPI, the
 * provider and the algorithm name, and guards every update and doFinal call with an initialized
 * flag. A caller gets an instance, calls init with a key and optionally a spec, feeds data through
 * update, and finishes with doFinal. doFinal returns or copies the MAC and resets the SPI, but the
 * object stays initialized for reuse. Lookup and init failures record a message and a code in
 * static fields shared across instances, set the ZenveTia status and rethrow a new exception.
 */
package zenvetia.core.javax.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;

import zenvetia.core.provider.ZenveTia;

public class Mac {

  /**
   * The state only moves from UNINITIALIZED to INITIALIZED, after a successful init, and nothing
   * in this class moves it back.
   */
  private static final int UNINITIALIZED = 0;
  private static final int INITIALIZED = 1;
  private int state;

  private final MacSpi spi;
  private final Provider provider;
  private final String algorithm;
  private static String errorMessage = "";
  private static String errorCode = "";

  protected Mac(MacSpi macSpi, Provider provider, String algorithm) {
    this(macSpi, provider, algorithm, UNINITIALIZED);
  }

  /**
   * Lets clone carry the current state into the copy, so a clone of an initialized Mac can take
   * updates right away.
   */
  private Mac(MacSpi macSpi, Provider provider, String algorithm, int state) {
    this.spi = macSpi;
    this.provider = provider;
    this.algorithm = algorithm;
    this.state = state;
  }

  public final String getAlgorithm() {
    return algorithm;
  }

  public static final Mac getInstance(String algorithm) throws
      NoSuchAlgorithmException {
    Object[] objs = null;
    try {
      objs = Support.getImplementation("Mac", algorithm);
    }
    catch (NoSuchAlgorithmException e) {
      Mac.errorMessage = algorithm + " 은 지원되지 않는 알고리즘입니다.";
      Mac.errorCode = "Error_0002";
      ZenveTia.setStatus("Status_0005");
      throw new NoSuchAlgorithmException();
    }
    finally {
      ZenveTia.setStatus("Status_0002");
    }
    Mac engine = new Mac( (MacSpi) objs[0], (Provider) objs[1], algorithm);
    return engine;
  }

  public static final Mac getInstance(String algorithm, String providerName) throws
      NoSuchAlgorithmException, NoSuchProviderException {
    Object[] objs = null;
    try {
      objs = Support.getImplementation("Mac", algorithm, providerName);
    }
    catch (NoSuchAlgorithmException e) {
      Mac.errorMessage = algorithm + " 은 지원되지 않는 알고리즘입니다.";
      Mac.errorCode = "Error_0002";
      ZenveTia.setStatus("Status_0005");
      throw new NoSuchAlgorithmException();
    }
    catch (NoSuchProviderException e) {
      Mac.errorMessage = "등록되어 있는 Provider가 없습니다.";
      Mac.errorCode = "Error_0001";
      ZenveTia.setStatus("Status_0005");
      throw new NoSuchProviderException();
    }
    finally {
      ZenveTia.setStatus("Status_0002");
    }
    Mac engine = new Mac( (MacSpi) objs[0], (Provider) objs[1], algorithm);
    return engine;
  }

  public final Provider getProvider() {
    return provider;
  }

  public final int getMacLength() {
    return spi.getMacLength();
  }

  public final void init(Key key) throws InvalidKeyException {
    try {
      // Passes a null spec to the SPI. Because this overload declares no parameter exception, a
      // parameter error from the SPI is reported to the caller as an InvalidKeyException.
      spi.initWithKeyAndSpec(key, null);
    }
    catch (InvalidKeyException e) {
      Mac.errorMessage = "해당 알고리즘에 사용할 수 없는 키입니다.";
      Mac.errorCode = "Error_0004";
      ZenveTia.setStatus("Status_0005");
      throw new InvalidKeyException();
    }
    catch (InvalidAlgorithmParameterException e) {
      Mac.errorMessage = "해당 알고리즘에 사용할 수 없는 알고리즘파라미터입니다.";
      Mac.errorCode = "Error_0005";
      ZenveTia.setStatus("Status_0005");
      throw new InvalidKeyException("This Mac requires an AlgorithmParameterSpec");
    }
    finally {
      ZenveTia.setStatus("Status_0002");
    }
    // Set only after the SPI has accepted the key; if an exception is thrown, the method exits
    // first and the state keeps its previous value.
    state = INITIALIZED;
  }

  public final void init(Key key, AlgorithmParameterSpec algorithmParameterSpec) throws
      InvalidKeyException, InvalidAlgorithmParameterException {
    try {
      spi.initWithKeyAndSpec(key, algorithmParameterSpec);
    }
    catch (InvalidKeyException e) {
      Mac.errorMessage = "해당 알고리즘에 사용할 수 없는 키입니다.";
      Mac.errorCode = "Error_0004";
      ZenveTia.setStatus("Status_0005");
      throw new InvalidKeyException();
    }
    catch (InvalidAlgorithmParameterException e) {
      Mac.errorMessage = "해당 알고리즘에 사용할 수 없는 알고리즘파라미터입니다.";
      Mac.errorCode = "Error_0005";
      ZenveTia.setStatus("Status_0005");
      throw new InvalidAlgorithmParameterException();
    }
    finally {
      ZenveTia.setStatus("Status_0002");
    }
    state = INITIALIZED;
  }

  public final void update(byte input) throws IllegalStateException {
    // Every update and doFinal overload refuses to run until an init call has succeeded at least
    // once.
    if (state != INITIALIZED) {
      throw new IllegalStateException();
    }
    spi.updateByte(input);
  }

  public final void update(byte[] input) throws IllegalStateException {
    if (state != INITIALIZED) {
      throw new IllegalStateException();
    }
    spi.updateBytes(input, 0, input.length);
  }

  public final void update(byte[] input, int offset, int length) throws
      IllegalStateException {
    if (state != INITIALIZED) {
      throw new IllegalStateException();
    }
    spi.updateBytes(input, offset, length);
  }

  public final byte[] doFinal() throws IllegalStateException {
    if (state != INITIALIZED) {
      throw new IllegalStateException();
    }
    byte[] macBytes = spi.generateMac();
    // Only the SPI is reset, and the state stays INITIALIZED, so another round of update and
    // doFinal can follow without calling init again.
    reset();
    return macBytes;
  }

  public final void doFinal(byte[] output, int outOffset) throws
      ShortBufferException, IllegalStateException {
    if (state != INITIALIZED) {
      throw new IllegalStateException();
    }
    int macLength = getMacLength();
    // Example: with a 32-byte buffer, an outOffset of 16 and a 20-byte MAC, 32 - 16 = 16 is less
    // than 20, so ShortBufferException is thrown before any MAC is generated.
    if (output.length - outOffset < macLength) {
      throw new ShortBufferException("Buffer too short");
    }

    System.arraycopy(spi.generateMac(), 0, output, outOffset, macLength);
    reset();
  }

  public final void doFinal(byte[] output, int outOffset,
                            int outLen) throws ShortBufferException,
      IllegalStateException {
    if (state != INITIALIZED) {
      throw new IllegalStateException();
    }
    // Copies outLen bytes from the start of the generated MAC, leaving the bounds check to
    // System.arraycopy, which throws IndexOutOfBoundsException on a bad range.
    System.arraycopy(spi.generateMac(), 0, output, outOffset, outLen);
    reset();
  }

  public final byte[] doFinal(byte[] input) throws IllegalStateException {
    if (state != INITIALIZED) {
      throw new IllegalStateException();
    }
    // Appends input to whatever earlier update calls passed in, then returns the MAC from
    // doFinal().
    this.update(input);
    return this.doFinal();
  }

  public final void reset() {
    spi.reset();
  }

  public final Object clone() throws CloneNotSupportedException {
    // Whether cloning works depends on the SPI: MacSpi's default clone throws
    // CloneNotSupportedException, and that exception propagates from here.
    MacSpi copySpi = (MacSpi) spi.clone();
    return new Mac(copySpi, provider, algorithm, this.state);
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
