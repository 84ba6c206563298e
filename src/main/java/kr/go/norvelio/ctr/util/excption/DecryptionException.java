/*
 * Being a RuntimeException, it needs no throws clause; it carries either a message or a cause.
 */
package kr.go.norvelio.ctr.util.excption;

/** 복호화·검증 실패. 확인하지 않는 예외이다. */
public class DecryptionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DecryptionException(String message) {
		super(message);
	}

	public DecryptionException(Throwable cause) {
		super(cause);
	}
}
