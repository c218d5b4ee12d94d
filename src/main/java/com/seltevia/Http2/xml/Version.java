package com.seltevia.Http2.xml;

/**

<p>
Folder xml class contains <code>getVersion</code> static
method that returns the version information string for
XML-related classes in the Http2 package.
</p>

*/

public class Version
{
	public static int getBuild()
	{
		// Build number inserted by getVersion, which gives "com.seltevia.Http2.xml (build 11)"
		// followed by the notice.
		return 11;
	}

	/**

	Returns the version information for the XML classes 
	in package com.seltevia.Http2.xml.  The returned string 
	contains the package name and the build number.

	@return The version string with the build number.
	<pre>
	*/

	public static String getVersion()
	{
		return 
			"com.seltevia.Http2.xml (build " +
			getBuild() +
			"), Copyright (c) 2002-2003, Example Vendor Ltd.";
	}
}
