package com.sg.elrolix.km.api;

import com.sg.common.logging.Logger;
import com.sg.elrolix.km.logging.KMLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.KeySpec;
import java.util.StringTokenizer;

import zenvetia.core.javax.crypto.Mac;
import zenvetia.core.javax.crypto.spec.SecretKeySpec;

/**
 * Every method except the constructors dereferences mac, so init must run first.
 */
public class KMHMac implements KMConstants {

	public static Logger log = KMLoggerFactory.getInstance().getLogger(KMHMac.class);

	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	CertStore store = CertStore.getInstance();
	Mac mac;

	/**
	 * default 생성자이다.<br>
	 * 임의의 algorithm의 입력을 요구하지 않을 경우는 "HMAC/SHA1" 를 기본 H-Mac 알고리즘으로 수행한다.
	 */
	public KMHMac() {
		algorithm = "HMAC/SHA1";
	}

	/**
	 * algorithm은 "ALGORITM/HASH알고리즘" 의 형태로 정의한다. <br>
	 * ex) HMAC/SHA1
	 * @param algorithm 알고리즘 명.
	 */
	public KMHMac(String algorithm) {
		this.algorithm = algorithm;
	}

	String algorithm;

	/**
	 * HMAC의 초기화를 수행한다.
	 * @param key HMAC알고리즘에서 사용할 KMSecretKey
	 * @throws KMCryptoException
	 */
	public void init(KMSecretKey key) throws KMCryptoException {
		try {
			// The algorithm needs two '/' tokens: "HMAC/SHA1" asks the provider for
			// "HMACwithSHA1". With one token, NoSuchElementException escapes unwrapped, because
			// only three exception types are caught.
			StringTokenizer st = new StringTokenizer(algorithm, "/");
			String algName = st.nextToken();
			String hashalgName = st.nextToken();
			
			mac = Mac.getInstance(algName + "with" + hashalgName, PROVIDER_NAME);

			// The key algorithm is always "HMAC", whatever the first token is.
			KeySpec keySpec = new SecretKeySpec(store.transform(key).getKey(), "HMAC");

			// This cast works only because SecretKeySpec is also a Key.
			mac.init((Key) keySpec);
		} catch (NoSuchAlgorithmException e) {
			throw new KMCryptoException(e);
		} catch (NoSuchProviderException e) {
			throw new KMCryptoException(e);
		} catch (InvalidKeyException e) {
			throw new KMCryptoException(e);
		}
	}

	/**
	 * 입력값을 HMAC 연산에 추가한다.
	 * @param input 입력값
	 * @param offset 시작점
	 * @param length 길이
	 */
	public void update(byte[] input, int offset, int length) {
		mac.update(input, offset, length);
	}

	/**
	 * 입력값을 HMAC 연산에 추가한다. 전체 데이터에대하여 수행한다.
	 * @param input 입력값
	 */
	public void update(byte[] input) {
		update(input, 0, input.length);
	}


	/**
	 * HMAC연산을 수행한다.
	 * @param input
	 * @param offset
	 * @param length
	 * @return 해쉬결과
	 */
	public byte[] digest(byte[] input, int offset, int length) {
		// The range is appended after any earlier update input. doFinal then resets the mac so it
		// can be reused with the same key.
		update(input, offset, length);
		return mac.doFinal();
	}

	/**
	 * HMAC연산을 수행한다.
	 * @param input 입력값
	 * @return 해쉬결과
	 */
	public byte[] digest(byte[] input) {
		// Includes input passed to earlier update calls, then resets like the other digest
		// overloads.
		return mac.doFinal(input);
	}

	/**
	 * 입력되어진 데이터에 대하여  HMAC연산을 수행한다.
	 * @return HMAC연산 결과.
	 * 
	 */
	public byte[] digest(){
		
		return mac.doFinal();
	}

	/**
	 * HMAC 연산 상태를 초기화한다.
	 */
	public void reset() {
		mac.reset();
	}

	public int getMacLength() {

		return mac.getMacLength();
	}

}
