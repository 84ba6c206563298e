package com.sg.common.configuration;

import com.sg.common.exception.BasicException;

/** Settings that cannot be loaded or lack a required value. */
public class ConfigureException extends BasicException {

	public ConfigureException(String msg) {
		super(msg);
	}
}
