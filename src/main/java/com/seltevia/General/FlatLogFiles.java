package com.seltevia.General;

import java.io.PrintStream;
import java.util.Enumeration;

/**
 * Process-wide cache of FlatLogFile objects keyed by the exact file name string, with capacity
 * m_size.
 */
public class FlatLogFiles
{
	/* The first time get() is called, an object of FlatLogFiles is created
	 * and a reference is made to it.
	 */
	private static volatile FlatLogFiles m_this = null;
	public static void initializeInstance()
	{
		get();
	}
	private static Object m_sync = new Object();
	public static FlatLogFiles get()
	{
		if (m_this == null)
		{
			synchronized(m_sync)
			{
				// The second check stops two threads that both saw null from each creating an
				// instance.
				if (m_this == null)
				{
					m_this = new FlatLogFiles();
				}
			}
		}
		return m_this;
	}

	public FlatLogFiles()
	{
		m_cache = new ObjectCache(m_size);
	}


	private int m_size = 64;
	private ObjectCache m_cache = null;

	/* Should be called before the first file is accessed.
	 */
	public synchronized void setSize(int theLogsNumber)
	{
		// Resizing closes and drops every cached log. Later get calls recreate them.
		m_size = theLogsNumber;
		resetContents();
		m_cache = new ObjectCache(m_size);
	}


	/* Returns the log file object for the given file name,
	 * creating and caching it if needed.
	 */

	public synchronized FlatLogFile get(String theFileName)
	{
		FlatLogFile file = (FlatLogFile)m_cache.get(theFileName);
		if (file != null)
		{
			return file;
		}

		file = new FlatLogFile(theFileName);
		FlatLogFile oldFile = (FlatLogFile)m_cache.put(theFileName, file);
		// Whatever put returns is closed, which flushes its queued lines and stops its writer
		// thread.
		if (oldFile != null)
		{
			oldFile.close();
		}
		return file;
	}

	/* Deletes all FlatLog objects from memory, having previously
	 * closed them, so the actual objects are deleted as well.
	 */
	public synchronized void resetContents()
	{
		for (Enumeration e = m_cache.resetReturnObjects().elements(); e.hasMoreElements(); )
		{
			FlatLogFile item = (FlatLogFile)e.nextElement();
			item.close();
		}
	}

	/* Closes the logfile specified by the parameter.
	 * Next time it's accessed, it will be recreated,
	 * so that's quite OK to do it from within a thread in the
	 * background, to close idle log files, for instance.
	 */
	public synchronized void close(String theFileName)
	{
		FlatLogFile file = (FlatLogFile)m_cache.get(theFileName);
		if (file == null)
		{
			return;
		}

		// Removing the entry first means the next get builds a fresh FlatLogFile.
		m_cache.remove(theFileName);
		file.close();
	}

	/* Closes all files.
	 */
	public void close()
	{
		// Delegates to resetContents, which is synchronized.
		resetContents();
	}

	/* Dumps the cache contents to the stream.
	 */
	public synchronized void dump(PrintStream out)
	{
		m_cache.dump(out);
	}
}
