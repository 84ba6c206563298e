package com.sg.common.exception;

/** The checked exception the SG libraries derive theirs from. */
public class BasicException extends Exception {

	public BasicException() {
		super();
	}

	public BasicException(String msg) {
		super(msg);
	}

	public BasicException(Exception ex) {
		super(ex);
	}

	public BasicException(String msg, Exception ex) {
		super(msg, ex);
	}
}
