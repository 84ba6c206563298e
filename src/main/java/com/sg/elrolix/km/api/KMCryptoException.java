/*
 * Carries toolkit failures as a BasicException with an int error code. Constructors that take no
 * code leave it at 9999, and getErrorCode reports it.
 */
package com.sg.elrolix.km.api;

import com.sg.common.exception.BasicException;

/**
 * <pre>
 * 문서암호화툴킷에서 사용하는 예외 클레스로 BasicException 을 상속하여 구현하였다.
 *
 *</pre>
 * 
 */
public class KMCryptoException extends BasicException {

	/**
	 * Default code for exceptions created without one.
	 */
	protected int code = 9999;

	public KMCryptoException() {
		super();
	}

	public KMCryptoException(String msg) {
		super(msg);
	}

	public KMCryptoException(Exception ex) {
		super(ex);
	}

	public KMCryptoException(String msg, Exception ex) {
		super(msg, ex);
	}

	public KMCryptoException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public KMCryptoException(int code, Exception ex) {
		super(ex);
		this.code = code;
	}

	public KMCryptoException(int code, String msg, Exception ex) {
		super(msg, ex);
		this.code = code;
	}

	public int getErrorCode() {
		return code;
	}
}
