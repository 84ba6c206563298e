package com.sg.elrolix.km.logging;

import java.util.logging.Level;

import com.sg.common.configuration.ConfigUtils;
import com.sg.common.logging.Logger;

/**
 * Hands out the KM API's loggers. The log settings (km.log.enable, km.log.level) set the level
 * of the loggers made after setConfig; logging is off until then.
 */
public class KMLoggerFactory {

	private static final KMLoggerFactory instance = new KMLoggerFactory();

	private Level level = Level.OFF;

	private KMLoggerFactory() {
	}

	public static KMLoggerFactory getInstance() {
		return instance;
	}

	public void setConfig(ConfigUtils config) {
		boolean enable = Boolean.parseBoolean(config.getString("km.log.enable", "false"));
		level = enable ? Level.parse(config.getString("km.log.level", "INFO")) : Level.OFF;
	}

	public Logger getLogger(Class cls) {
		return new Logger(cls.getName(), level);
	}
}
