package com.sg.elrolix.km.api;

import com.sg.common.logging.Logger;
import com.sg.elrolix.km.logging.KMLoggerFactory;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.StringTokenizer;

import zenvetia.core.javax.crypto.BadPaddingException;
import zenvetia.core.javax.crypto.Cipher;
import zenvetia.core.javax.crypto.IllegalBlockSizeException;
import zenvetia.core.javax.crypto.NoSuchPaddingException;
import zenvetia.core.javax.crypto.SecretKey;
import zenvetia.core.javax.crypto.SecretKeyFactory;
import zenvetia.core.javax.crypto.ShortBufferException;
import zenvetia.core.javax.crypto.spec.IvParameterSpec;
import zenvetia.core.javax.crypto.spec.SecretKeySpec;

/**
 * 문서암호화를 위한 방법을 제공하는 클래스이다.
 *
 *
 *@see com.sg.elrolix.km.api.KMConstants
 *@see com.sg.elrolix.km.api.CertStore
 *
 */
public class KMCipher implements KMConstants{

	/**
	 * Unlike InnerCipher there is no state check, so calling update or doFinal before init
	 * dereferences a null cipher.
	 */
	public static Logger log = KMLoggerFactory.getInstance().getLogger(KMCipher.class);

	Cipher cipher = null;
    String algorithm = null;
    CertStore store = CertStore.getInstance();

    /**
     * Default생성자로서 기본 알고리즘 "ARIA/CBC/PKCS5" 를 사용한다.
     *
     */
	public KMCipher() {
		algorithm = "ARIA/CBC/PKCS5";
	}
	
	/** 
     * algorithm은 "ALGORITHM/ALGORIMTH 모드/패딩방법" 의 
     *     형태로 정의한다. 
     *<br> ex) ARIA/CBC/PKCS5 
     *
     */ 
	
	public KMCipher(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
     * 암호화 방식에 대한 초기화를 한다.
	 *
     *@param mode 암복호화 모드를 설정함.
     *@param key 암복호화를 위한 키
     *@throws KMCryptoException
     *
     */
	public void init(int mode, KMSecretKey key)  throws KMCryptoException{
		StringTokenizer st = new StringTokenizer(algorithm, "/");
    	// The first '/' token is the key algorithm, e.g. "ARIA" from "ARIA/CBC/PKCS5". This runs
    	// outside the try, so an empty string is not wrapped.
    	String algName = st.nextToken();

		try {
			cipher = Cipher.getInstance(algorithm, PROVIDER_NAME);

			// CertStore turns the KMSecretKey into the raw key bytes and the IV used below.
			CipherParameter param = store.transform(key);

			KeySpec keySpec = new SecretKeySpec(param.getKey(), algName);
    	    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName, PROVIDER_NAME);
    	    SecretKey secretKey = keyFactory.generateSecret(keySpec);

    	    if(cipher == null) {
    	        throw new KMCryptoException("initialize failure!!");
    	    } else {
    	        // An IV is always passed here. A null IV from the store is not special-cased,
    	        // unlike in InnerCipher, and any resulting exception is wrapped by the catch-all
    	        // below.
    	        IvParameterSpec ivp = new IvParameterSpec(param.getIv());
    	        cipher.init(mode, secretKey, ivp);
    	    }

		} catch (NoSuchAlgorithmException e) {
			throw new KMCryptoException(e);
		} catch (NoSuchProviderException e) {
			throw new KMCryptoException(e);
		} catch (InvalidKeySpecException e) {
			throw new KMCryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new KMCryptoException(e);
		} catch (Exception e) {
			throw new KMCryptoException(e);
		}
	}

	/**
	 * Neither update overload declares a checked exception, so unchecked provider exceptions reach
	 * the caller unwrapped.
	 */
	public byte[] update(byte[] input) {
		return update(input, 0, input.length);
	}

	/**
	 * @param input	입력 byte[]
	 * @param	offset	입력 offset
	 * @param length	입력 길이
	 * @return	byte[]
	 */
	public byte[] update(byte[] input, int offset, int length) {

		return cipher.update(input, offset, length);
	}

	/**
	 * @param input 입력 byte[]
	 * @return	최종 출력 byte[]
	 * @throws KMCryptoException
	 */
	public byte[] doFinal(byte[] input) throws KMCryptoException {
		return doFinal(input, 0, input.length);
	}

	/**
	 * After a successful doFinal the cipher returns to its post-init state. This is why
	 * KMInit.main calls init again to switch to decryption on the same instance.
	 */
	public byte[] doFinal(byte[] input, int offset, int length) throws KMCryptoException {
		try {
			return cipher.doFinal(input, offset, length);
		} catch(IllegalStateException e) {
			throw new KMCryptoException(e);
		}catch (IllegalBlockSizeException e) {
			throw new KMCryptoException(e);
		} catch (BadPaddingException e) {
			throw new KMCryptoException(e);
		}
	}

	/**
	 * @param input 입력 byte[]
	 * @param inputOff 입력 offset
	 * @param inputLen 입력 길이
	 * @param output 출력 byte[]
	 * @param outputOff 출력 offset
	 * @return output 에 저장된 byte 수
	 * @throws KMCryptoException
	 */
	public int doFinal(byte[] input, int inputOff, int inputLen, byte[] output, int outputOff) throws KMCryptoException {
		// If output has too little room after outputOff, the resulting ShortBufferException is
		// wrapped like the other failures.
		try {
			return cipher.doFinal(input, inputOff, inputLen, output, outputOff);
		} catch (IllegalStateException e) {
			throw new KMCryptoException(e);
		} catch(IllegalBlockSizeException e) {
			throw new KMCryptoException(e);
		} catch (BadPaddingException e) {
			throw new KMCryptoException(e);
		} catch (ShortBufferException e) {
			throw new KMCryptoException(e);
		}
	}

	/**
	 * @return 최종 출력 byte[]
	 * @throws KMCryptoException
	 */
	public byte[] doFinal() throws KMCryptoException {
		// Empty input flushes whatever earlier update calls buffered and adds padding.
		return doFinal(new byte[0]);
	}

}
