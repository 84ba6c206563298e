/*
 * Wraps a provider Cipher for use inside the package. init splits the algorithm string to get the
 * key algorithm, builds a SecretKey from a CipherParameter's key bytes, and initializes the cipher
 * with or without that parameter's IV. update and doFinal then pass data through to the cipher.
 * The update, doFinal and getter methods other than getAlgorithm first call checkState, so init
 * must run before them. Checked provider exceptions are rethrown as KMCryptoException.
 */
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
import zenvetia.core.javax.crypto.spec.IvParameterSpec;
import zenvetia.core.javax.crypto.spec.SecretKeySpec;

class InnerCipher implements KMConstants{

	private static Logger log = KMLoggerFactory.getInstance().getLogger(InnerCipher.class);
	
	private String algorithm = "ARIA/CBC/PKCS5";

	/**
	 * Stays null until init assigns it; checkState treats null as not initialized.
	 */
	private Cipher cipher = null;

	public InnerCipher() {
		algorithm = "ARIA/CBC/PKCS5";
	}

	/**
     * algorithm은 "ALGORITHM/ALGORIMTH 모드/패딩방법" 의
     *     형태로 정의한다.
     *<br> ex) ARIA/CBC/PKCS5
     *
     */
	public InnerCipher(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * 암호화 사용을 위한 cipher를 초기화한다.
	 *
	 * @param type
	 * @param params
	 * @throws 	KMCryptoException
	 */
	public void init(int type, CipherParameter params) throws KMCryptoException{
		// The first token before a slash names the key algorithm, e.g. "ARIA/CBC/PKCS5" gives
		// "ARIA" for the key spec and key factory, while the full string selects the cipher. This
		// split runs before the try, so an empty algorithm string throws NoSuchElementException
		// unwrapped.
		StringTokenizer st = new StringTokenizer(algorithm, "/");
    	String algName = st.nextToken();

		try {
			cipher = Cipher.getInstance(algorithm, PROVIDER_NAME);

    	    KeySpec keySpec = new SecretKeySpec(params.getKey(), algName);
    	    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName, PROVIDER_NAME);
    	    SecretKey secretKey = keyFactory.generateSecret(keySpec);

			// A null IV initializes the cipher with the key alone; otherwise the IV bytes are
			// wrapped in an IvParameterSpec.
			if( params.getIv() == null) {
                cipher.init(type, secretKey);
            } else {
                IvParameterSpec ivp = new IvParameterSpec(params.getIv());
                cipher.init(type, secretKey, ivp);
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

	public byte[] update(byte[] data) {
		// A null array throws NullPointerException here, before checkState runs.
		return update(data, 0, data.length);
	}

	public byte[] update(byte[] in, int offset, int len) {

		checkState();

		return cipher.update(in, offset, len);
	}

	public byte[] doFinal(byte[] data) throws KMCryptoException {
		return doFinal(data, 0, data.length);
	}

	public byte[] doFinal(byte[] data, int off, int len) throws KMCryptoException {
		checkState();

		byte[] resultbytes = null;

		try {
			resultbytes = cipher.doFinal(data, off, len);
		} catch (IllegalBlockSizeException e) {
			throw new KMCryptoException(e);
		} catch (BadPaddingException e) {
			throw new KMCryptoException(e);
		} catch (Exception e) {
			throw new KMCryptoException(e);
		}
		return resultbytes;
	}

	public byte[] doFinal() throws KMCryptoException {
		checkState();

		byte[] resultbytes = null;
		try {
			// Passing an empty array finishes the operation over any input buffered by earlier
			// update calls.
			resultbytes = cipher.doFinal(new byte[0]);
		} catch(IllegalStateException e) {
			throw new KMCryptoException(e);
		}catch (IllegalBlockSizeException e) {
			throw new KMCryptoException(e);
		} catch (BadPaddingException e) {
			throw new KMCryptoException(e);
		}
		return resultbytes;
	}

	public void reset() {

		try {
			if(cipher != null) cipher.doFinal(null);
		} catch(Exception e) {
		}
	}

	public int getBlockSize() {
		checkState();
		return cipher.getBlockSize();
	}

	public int getOutputSize(int inputLen) {
		checkState();
		return cipher.getOutputSize(inputLen);
	}

	public byte[]  getIV(){
		checkState();
		return cipher.getIV();
	}

    public String getAlgorithm() {
        return algorithm;
	}

	/**
	 * Throws IllegalStateException when init has not assigned a cipher.
	 */
	private void checkState() {
		if(cipher == null)
			throw new IllegalStateException("not initialized!!");
	}
}
