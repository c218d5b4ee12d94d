package com.seltevia.SnmpPackage;

/**
 * Provides runtime version information for the API.
 */

public class Version
{		
	/**
	 * Returns the numeric build number of the API.
	 */
	public static int getBuild()
	{
		return BUILD;
	}

	/**
	 * Returns the String identifying version of the API.
	 */
	public static String getVersion()
	{
		return "com.seltevia.SnmpPackage (build " + getBuild() + "), Copyright (c) 1996-2003, Northwind Systems";
	}

	/**
	 * The build number returned by getBuild() and embedded in getVersion()'s text.
	 */
	private static final int BUILD = 88;
}
