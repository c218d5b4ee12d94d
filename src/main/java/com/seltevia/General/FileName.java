package com.seltevia.General;

import java.io.File;

public class FileName
{
	/* Returns the file object for the given path string. The file
	 * object can point to a file or directory. Please, use
	 * isDirectory() to know what it is.
	 */
	public static File getAbsoluteFile(String theFile)
	{
		File file = new File(theFile);
		if (file.isAbsolute())
		{
			return file;
		}

		// The file name is relative. Adjust it to the current CWD, if the latter is defined.
		if (Cwd.get().length() > 0)
		{
			// Cwd.get() is joined as is with no separator added, so it is expected to end with
			// one.
			file = new File(Cwd.get() + theFile);
			file = new File(file.getAbsolutePath());
		}
		else
		{
			// no CWD. Perhaps there is something relative like "." or so...
			file = new File(file.getAbsolutePath());
		}

		return file;
	}

	/* Returns a modified path to the file, which is relative to CWD,
	 * if possible.
	 */
	public static String getRelativePathToCwd(String theFile)
	{
		String sCwd = Cwd.get();
		if (sCwd.length() == 0)
		{
			return theFile;
		}

		String abs = getAbsolutePath(theFile);
		// This is a plain string prefix test. A path is made relative only when its absolute form
		// begins with exactly the Cwd text.
		if (!abs.startsWith(sCwd))
		{
			return theFile;
		}

		// Got it! This one is inside the CWD, so it's possible to make relative.
		abs = abs.substring(sCwd.length(), abs.length());
		if (abs.endsWith(System.getProperty("file.separator")))
		{
			abs = abs.substring(0, abs.length() - 1);
		}
		if (abs.length() == 0)
		{
			// The Cwd itself comes back as "." rather than an empty string.
			abs = ".";
		}
		return abs;
	}

	/* Returns the absolute name of the file, as resolved by getAbsoluteFile().
	 */
	public static String getAbsolutePath(String theFile)
	{
		return getAbsoluteFile(theFile).getAbsolutePath();
	}

	/* Returns the path name to the directory that contains the given file.
	 * The returned string would always end with the file separator character(s).
	 * If the file cannot be found, the method still returns a name, but its
	 * existence cannot be guaranteed.
	 */
	public static String getDirectory(String theFile)
	{
		File file = getAbsoluteFile(theFile);
		String d = null;
		if (file.isDirectory())
		{
			d = "" + file.getAbsolutePath();
		}
		else
		{
			d = "" + file.getParent();
		}
		if (!d.endsWith(System.getProperty("file.separator")))
		{
			d += System.getProperty("file.separator");
		}
		return d;
	}

	/* Returns the file component of the file name, without any path components.
	 */
	public static String getFileName(String theFile)
	{
		// This is not resolved against Cwd. A relative path is checked against the process working
		// directory, and a path that does not exist returns its last name component.
		File file = new File(theFile);
		if (file.isDirectory())
		{
			return "";
		}
		return file.getName();
	}
}
