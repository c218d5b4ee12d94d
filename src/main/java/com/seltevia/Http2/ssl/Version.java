package com.seltevia.Http2.ssl;

/**

<p>
Folder ssl class contains <code>getVersion</code> static
method that returns the version information string for
SSL-related classes in the Http2 package.
</p>

*/

public class Version
{
	public static int getBuild()
	{
		// Build number inserted by getVersion, which gives "com.seltevia.Http2.ssl (build 8)"
		// followed by the notice.
		return 8;
	}

	/**

	Returns the version information for the SSL classes 
	in package com.seltevia.Http2.ssl.  The returned string 
	contains the package name and the build number.

	@return The version string with the build number.
	<pre>
	*/

	public static String getVersion()
	{
		return 
			"com.seltevia.Http2.ssl (build " +
			getBuild() +
			"), Copyright (c) 2001-2002, Example Vendor Ltd.";
	}
}
