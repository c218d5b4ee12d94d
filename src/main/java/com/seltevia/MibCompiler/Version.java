package com.seltevia.MibCompiler;

/**
 * Version - provides the information about the current version of the MibCompiler;
 * getVersion returns current version major and minor (2.1) and the build number.
 */
public class Version
{
		
	public static int getBuild()
	{
		// Fixed build number, which SmtpSenderThread.getVersion also reports.
		return 61;
	}
	
	public static String getVersion() {
		// The text is built from getBuild, so the string and the number always agree.
		return (new StringBuffer())
			.append("com.seltevia.MibCompiler, Version 2.1 (build ")
			.append(getBuild())
			.append("), Copyright (c) 1996-2002, Sample Corp.")
			.toString();
	}
}
