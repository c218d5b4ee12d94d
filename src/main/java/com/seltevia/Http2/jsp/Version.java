package com.seltevia.Http2.jsp;

/**

<p>
Folder jsp class contains <code>getVersion</code> static
method that returns the version information string for
JSP-related classes in the Http2 package.
</p>

*/

public class Version
{
	public static int getBuild()
	{
		// Build number inserted by getVersion, which gives "com.seltevia.Http2.jsp (build 4)"
		// followed by the notice.
		return 4;
	}

	/**

	Returns the version information for the JSP classes 
	in package com.seltevia.Http2.jsp.  The returned string 
	contains the package name and the build number.

	@return The version string with the build number.
	<pre>
	*/

	public static String getVersion()
	{
		return 
			"com.seltevia.Http2.jsp (build " +
			getBuild() +
			"), Copyright (c) 2003, Example Vendor Ltd.";
	}
}
