package com.seltevia.General;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/* This queue receives multiline information that must be written to a file.
 * When a line is put to the log, it comes with a log name.
 * The information is queued and written lazily into the logs.
 */

public class FlatLogQueue
{
	/* The first time initializeInstance() is called, an object of FlatLogQueue is created
	 * and a reference is made to it.
	 */
	private static FlatLogQueue m_this = null;
	public static void initializeInstance()
	{
		if (m_this != null)
		{
			return;
		}

		// Need to force-initialize the log files system...
		FlatLogFiles.initializeInstance();

		m_this = new FlatLogQueue();
	}

	public static FlatLogQueue get()
	{
		// Returns null until initializeInstance has run.
		return m_this;
	}

	/* Closes the processing thread */
	public void close()
	{
		m_closed = true;
		m_queue.close();
	}

	/* Writes a timed line to the selected log file,
	 * and returns immediately.
	 */

	public boolean write(String theFileName)
	{
		return write(theFileName, "");
	}

	public boolean write(String theFileName, String theLine)
	{
		// Separator is ":" with no space, unlike FlatLogFile.write.
		return println(theFileName, DateTime.getTimeStr() + ":" + theLine);
	}


	/* Writes a line to the selected log file,
	 * and returns immediately.
	 */

	public boolean println(String theFileName)
	{
		return println(theFileName, "");
	}

	public boolean println(String theFileName, String theLine)
	{
		if (m_closed)
		{
			return false;
		}

		// Getting, appending and scheduling happen under one lock. That way a line is never added
		// to a vector after the session has removed it from m_logs.
		synchronized(m_logs)
		{
			// Each file has at most one pending vector: element 0 is the file name and the rest
			// are lines. Only a new vector is queued; later lines append to the queued one.
			Vector v = getLines(theFileName);
			v.addElement(theLine);
			scheduleLines(theFileName, v);
		}
		return true;
	}

	/* Forces immediate flushing of the file specified.
	 */
	public void flush(String theFileName)
	{
		if (m_closed)
		{
			return;
		}
		// Waits up to 20 × 500 ms while the session writes this file, then clears the in-progress
		// mark and goes on.
		int maxWaits = 20;

		while (true)
		{
			boolean isFileInProgress = false;

			synchronized(m_filesInProgress)
			{
				isFileInProgress = m_filesInProgress.containsKey(theFileName);
			}

			if (!isFileInProgress)
			{
				break;
			}

			// Somebody writes the file. So, we continue to wait until the writer is done.
			// Before that we cannot flush it even if the file still has something in
			// the pending queue.

			if (maxWaits-- > 0)
			{
				Tools.sleep(500);
				continue;
			}

			// Enough waiting for it. Perhaps, it somehow lost its status
			// and stuck, so we just get rid of it.

			synchronized(m_filesInProgress)
			{
				m_filesInProgress.remove(theFileName);
			}
		}

		Vector lines = null;

		synchronized (m_logs)
		{
			lines = removeLines(theFileName);
			if (lines != null)
			{
				// The queued vector stays with the session; keep only its file name there.
				Vector pending = lines;
				lines = (Vector)pending.clone();
				pending.setSize(1);
			}
		}

		// A size under 2 means the vector holds only the file name.
		if (lines == null || lines.size() < 2)
		{
			// No lines to output, or only the first one is there,
			// which is not interesting anyway
			return;
		}

		lines.removeElementAt(0); // remove filename
		FlatLogFile file = FlatLogFiles.get().get(theFileName);

		// Here it goes
		String line;
		for (Enumeration e = lines.elements(); e.hasMoreElements(); )
		{
			line = (String)e.nextElement();
			file.println(line);
		}

		file.flush();
	}


	/* Implementation */

	private Hashtable m_filesInProgress = new Hashtable();
	protected void fileWriteStarted(String theFileName)
	{
		synchronized (m_filesInProgress)
		{
			// The Hashtable is used as a set of names.
			m_filesInProgress.put(theFileName, theFileName);
		}
	}
	protected void fileWriteFinished(String theFileName)
	{
		synchronized (m_filesInProgress)
		{
			m_filesInProgress.remove(theFileName);
		}
	}

	private Vector getLines(String theFileName)
	{
		Vector v = (Vector)m_logs.get(theFileName);
		if (v != null)
		{
			return v;
		}

		// The new vector is not stored here; scheduleLines adds it to m_logs and to the queue.
		v = new Vector();
		v.addElement(theFileName);
		return v;
	}

	private void scheduleLines(String theFileName, Vector theLines)
	{
		if (m_logs.containsKey(theFileName))
		{
			// The line is already correctly linked to the queue
			return;
		}

		// The vector is new, need to add it!
		m_logs.put(theFileName, theLines);
		m_queue.addObject(theLines);
	}

	protected Vector removeLines(String theFileName)
	{
		Vector v = null;
		// Locking m_logs again from flush is allowed because Java monitors are reentrant.
		synchronized (m_logs)
		{
			v = (Vector)m_logs.get(theFileName);
			if (v != null)
			{
				m_logs.remove(theFileName);
			}
		}
		return v;
	}

	/* Inner Variables */
	private Hashtable m_logs = new Hashtable();
	private ObjectQueue m_queue = null;
	private boolean m_closed = false;

	public FlatLogQueue()
	{
		// The session class is given by name, and this queue is its token (FlatLogQueueSession
		// reads it back from m_token).
		m_queue = new ObjectQueue("com.seltevia.General.FlatLogQueueSession", this);
		m_queue.start();
		// The constructor blocks, polling every 250 ms, until the queue thread reports it has
		// started.
		while (!m_queue.started())
		{
			Tools.sleep(250);
		}
	}

	public ObjectQueue getQueue()
	{
		return m_queue;
	}

	/* Shows the queue contents at the moment. The dumped information
	 * is not always correct, due to synchronization problems.
	 * It is intended for internal diagnostic purposes only.
	 */
	public void dump(PrintStream theStream)
	{
		synchronized(m_logs)
		{
			theStream.println("DUMP - FlatLogQueue: " + toString());
			theStream.println("  Input queue size: " + m_logs.size());

			Vector item = null;
			boolean isFileName = false;
			for (Enumeration e = m_logs.elements(); e.hasMoreElements(); )
			{
				item = (Vector)e.nextElement();
				// The first element of each vector is the file name.
				isFileName = true;
				for (Enumeration e2 = item.elements(); e2.hasMoreElements(); )
				{
					if (isFileName)
					{
						theStream.println("    File " + ((String)e2.nextElement()) + ":");
						isFileName = false;
					}
					else
					{
						theStream.println("      >" + ((String)e2.nextElement()) + ":");
					}
				}
			}

			theStream.println();
			theStream.println("  Processing queue dump:");
			getQueue().dump(theStream);

			theStream.println("---------------------------------------------");
			theStream.println();
		}
	}
}
