package com.sg.common.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** Loads the settings file NAME.properties of a folder; one loader per name. */
public class ConfigureLoader {

	private static final Map<String, ConfigureLoader> loaders = new HashMap<>();

	private final String name;
	private boolean logEnable = true;
	private ConfigUtils config;

	private ConfigureLoader(String name) {
		this.name = name;
	}

	public static synchronized ConfigureLoader getInstance(String name) {
		return loaders.computeIfAbsent(name, ConfigureLoader::new);
	}

	/** Whether load reports the file it reads on standard output. */
	public void setLogEnable(boolean logEnable) {
		this.logEnable = logEnable;
	}

	public void load(String homeDir) throws IOException, ConfigureException {
		File dir = new File(homeDir);
		if (!dir.isDirectory())
			throw new ConfigureException("Not a settings folder: " + homeDir);
		File file = new File(dir, name + ".properties");
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		}
		if (logEnable)
			System.out.println("[" + name + "] settings loaded from " + file.getPath());
		config = new ConfigUtils(props, dir);
	}

	/** The settings of the last load, or null before it. */
	public ConfigUtils getConfigUtils() {
		return config;
	}
}
