package com.seltevia.General;

/**
 * The application's configuration: one Config, loaded from the application's config file.
 */
public class AppConfig
{
	/**
	 * Opens the application's Config on the given file and loads it (a missing file gives an
	 * empty config).
	 */
	public static synchronized void initialize(String fileName)
	{
		ms_config = new Config(fileName);
		ms_config.load();
	}

	/** Opens the application's Config on "application.cfg". */
	public static void initialize()
	{
		initialize("application.cfg");
	}

	/** @return the application's Config, null before initialize */
	public static Config get()
	{
		return ms_config;
	}

	private static Config ms_config = null;
}
