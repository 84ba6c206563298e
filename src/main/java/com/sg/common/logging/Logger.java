package com.sg.common.logging;

import java.util.logging.Level;

/** A named logger of the SG libraries, over java.util.logging. */
public class Logger {

	private final java.util.logging.Logger logger;

	public Logger(String name, Level level) {
		logger = java.util.logging.Logger.getLogger(name);
		logger.setLevel(level);
	}
}
