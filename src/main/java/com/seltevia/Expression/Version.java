package com.seltevia.Expression;

/**
 *
 * This class provides the build number and version text of the package.
 *
 */
public class Version
{
	public Version()
	{
	}

	public static int getBuild()
	{
		return 6;
	}

	/**
	 * The text embeds getBuild, so both always report the same build.
	 */
	public static String getVersion()
	{
		return "com.seltevia.Expression (build " + getBuild() + "), Copyright (c) 2000, Sample Vendor Ltd.";
	}
}
