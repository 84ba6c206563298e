package com.sg.common.configuration;

import java.io.File;
import java.util.Properties;

/** Loaded settings: the values of one properties file and the folder it was read from. */
public class ConfigUtils {

	private final Properties props;
	private final File homeDir;

	ConfigUtils(Properties props, File homeDir) {
		this.props = props;
		this.homeDir = homeDir;
	}

	/** The trimmed value, or null when absent. */
	public String getString(String key) {
		String value = props.getProperty(key);
		return value == null ? null : value.trim();
	}

	public String getString(String key, String defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : value;
	}

	/** A path setting: absolute as given, otherwise under the settings folder; null when absent. */
	public File getFile(String key) {
		String value = getString(key);
		if (value == null)
			return null;
		File file = new File(value);
		return file.isAbsolute() ? file : new File(homeDir, value);
	}
}
