/*
 * Finds the class that a provider registers for a type and algorithm, and creates an instance of
 * it. Both public overloads first pick a Provider, then share the private lookup, which returns
 * the instance at index 0 and the Provider at index 1. The engines cast the two elements in that
 * order.
 */
package zenvetia.core.javax.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

import zenvetia.core.provider.ZenveTia;

/**
 * 엔진 클래스가 Provider에 등록된 구현 클래스를 찾을 때 쓴다.
 * 결과는 {구현 객체, Provider} 이다.
 */
final class Support {

  /**
   * Holds only static methods.
   */
  private Support() {
  }

  /** 등록된 ZenveTia Provider에서 찾는다. */
  static Object[] getImplementation(String type, String algorithm)
      throws NoSuchAlgorithmException {
    // Used when the caller names no provider. Only the provider registered as ZenveTia.NAME is
    // searched.
    Provider provider = Security.getProvider(ZenveTia.NAME);
    if (provider == null) {
      throw new NoSuchAlgorithmException(algorithm + " : " + ZenveTia.NAME + " is not registered");
    }
    return getImplementation(type, algorithm, provider);
  }

  static Object[] getImplementation(String type, String algorithm, String providerName)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    // A null name is reported as NoSuchProviderException without calling Security.getProvider.
    Provider provider = providerName == null ? null : Security.getProvider(providerName);
    if (provider == null) {
      throw new NoSuchProviderException(providerName);
    }
    return getImplementation(type, algorithm, provider);
  }

  private static Object[] getImplementation(String type, String algorithm, Provider provider)
      throws NoSuchAlgorithmException {
    // A null algorithm is treated as not found.
    Provider.Service service = algorithm == null ? null : provider.getService(type, algorithm);
    if (service == null) {
      throw new NoSuchAlgorithmException(type + " " + algorithm + " not found in " + provider.getName());
    }
    try {
      // The class needs an accessible no-argument constructor. Any reflective failure is reported
      // as NoSuchAlgorithmException carrying the cause's text.
      Object impl = Class.forName(service.getClassName()).getDeclaredConstructor().newInstance();
      return new Object[] { impl, provider };
    } catch (ReflectiveOperationException e) {
      throw new NoSuchAlgorithmException(type + " " + algorithm + " : " + e);
    }
  }
}
