package com.seltevia.General;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Writes one pending vector from FlatLogQueue: element 0 names the file, and the remaining
 * elements are its lines.
 */
class FlatLogQueueSession extends ObjectQueueProcessor
{
	private FlatLogQueue getLogQueue()
	{
		return (FlatLogQueue)m_token;
	}

	public void processObject(Object theObject)
	{
		Vector lines = (Vector)theObject;
		if (lines == null || lines.size() < 2)
		{
			// Ignore it, there is nothing besides the file name
			return;
		}

		String line;
		String fileName = (String)lines.elementAt(0);

		// Indicate to the queue manager that the file in-progress
		getLogQueue().fileWriteStarted(fileName);

		// Remove the lines from the queue manager
		getLogQueue().removeLines(fileName);

		// Perform actual writing of the lines
		FlatLogFile file = FlatLogFiles.get().get(fileName);
		boolean got_line = false;
		for (Enumeration e = lines.elements(); e.hasMoreElements(); )
		{
			line = (String)e.nextElement();
			if (!got_line)
			{
				// skip first
				got_line = true;
				continue;
			}
			file.println(line);
		}

		file.flush();
		getLogQueue().fileWriteFinished(fileName);
	}

	public FlatLogQueueSession()
	{
	}
}
