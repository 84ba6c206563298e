package com.sg.elrolix.km.api;

import java.io.Serializable;

import zenvetia.core.crypto.util.Base64Util;

/**
 * <pre>
 * 문서암호화시 사용되어지는 대칭키를 위한 클래스
 * </pre>
 *
 * @see KMSecretKeyFactory
 */
public class KMSecretKey implements Serializable {
	private static final long serialVersionUID = 2699863645440631400L;

	private byte[] encoded;
	private byte[] iv;
	private int keyLength = 16;

	/**
	 * The arrays are stored by reference, and the getters return those same arrays. The single
	 * constructor always overwrites the default keyLength of 16.
	 */
	public KMSecretKey(byte[] encoded, byte[] iv, int keylength) {
		this.iv = iv;
		this.encoded = encoded;
		this.keyLength = keylength;
	}
	/**
	 * @return  Returns the iv.
	 */
	public byte[] getIv() {
		return iv;
	}

	/**
	 * @return  Returns the keyLength.
	 */
	public int getKeyLength() {
		return keyLength;
	}

	/**
	 * 인코딩된 키 값을 반환한다.
	 */
	public byte[] getEncoded() {
		return encoded;
	}
	
	/**
	 * Encodes only the key bytes. The IV and keyLength are left out.
	 */
	public String toString() {
		return Base64Util.encode(encoded, false);
	}
}
