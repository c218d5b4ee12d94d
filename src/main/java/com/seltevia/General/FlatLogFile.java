package com.seltevia.General;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

/**
 * Log front end. Lines go to a FlatLogFileWriter that is created on first use and dropped by
 * close(), so a closed log reopens when it is next written.
 */
public class FlatLogFile
{
	public FlatLogFile()
	{
		this((String)null);
	}

	public FlatLogFile(boolean threadedOutput)
	{
		this((String)null, threadedOutput);
	}

	public FlatLogFile(String theFileName)
	{
		this(theFileName, false);
	}

	public FlatLogFile(String theFileName, boolean threadedOutput)
	{
		setName(theFileName);
		setThreadIDOutput(threadedOutput);
	}

	/* Physically removes the file, if possible.
	 */
	public synchronized void clear()
	{
		if (m_writer == null)
		{
			m_writer = new FlatLogFileWriter(m_fileName);
		}
		m_writer.clear();
	}

	/* Renames the log file to the given name.
	 */
	public synchronized void renameTo(String theFileName)
	{
		if (theFileName == null)
		{
			close();
			m_fileName = null;
			return;
		}
		else if (theFileName.equalsIgnoreCase(m_fileName))
		{
			return;
		}

		if (m_writer == null)
		{
			m_writer = new FlatLogFileWriter(m_fileName);
		}

		// m_fileName changes before the writer's rename runs, whatever that rename returns.
		m_fileName = theFileName;
		m_writer.renameTo(m_fileName);
	}

	/* Redirects output to a new file.
	 * NOTE: the file is not opened or created at this point.
	 * It's done lazily, upon writing something to it.
	 */
	public synchronized void setName(String theFileName)
	{
		if (theFileName == null)
		{
			// turn off the current file
			close();
			m_fileName = null;
			return;
		}

		if (!theFileName.equalsIgnoreCase(m_fileName))
		{
			// Closing first flushes queued lines into the old file before the name switches.
			close();
			m_fileName = theFileName;
		}
	}

	/* Stops the log writer thread. Does not close the log file.
	 */
	public synchronized void close()
	{
		if (m_writer != null)
		{
			m_writer.close();
			m_writer = null;
		}
	}

	/* Flushes all queued lines to the log file.
	 */
	public synchronized void flush()
	{
		if (m_writer != null)
		{
			m_writer.flush();
		}
	}

	/* Returns the log file length (in bytes)
	 */
	public synchronized long length()
	{
		if (m_fileName == null)
		{
			return 0;
		}

		if (m_writer == null)
		{
			m_writer = new FlatLogFileWriter(m_fileName);
		}

		return m_writer.length();
	}

	/* Prints an empty line to the output.
	 */
	public synchronized void println()
	{
		println("");
	}

	/* Prints a line to the log file.
	 */
	public synchronized void println(String theLine)
	{
		println(theLine, 1);
	}

	/* Prints a line to the log file only if the log level
	 * is greater or equal to the specified one.
	 */
	public synchronized void println(String theLine, int theLogLevel)
	{
		// The level works as a ceiling: a line is written when its level is at most m_level. With
		// the defaults (1 and 1), plain println lines are written and are suppressed only at level
		// 0.
		if (theLogLevel > m_level)
		{
			return;
		}

		// A log without a name drops lines silently.
		if (m_fileName == null)
		{
			return;
		}

		if (m_writer == null)
		{
			m_writer = new FlatLogFileWriter(m_fileName);
		}

		try
		{
			if (getThreadIDOutput())
			{
				// The prefix is the Thread object's hashCode, not its name.
				m_writer.println("" + Thread.currentThread().hashCode() + ": " + theLine);
			}
			else
			{
				m_writer.println(theLine);
			}
		}
		catch (Exception e)
		{
			System.err.println("LogFile: cannot write line, error: " + e.toString());
		}
	}

	/* Outputs an empty 'timed' line.
	 */
	public synchronized void write()
	{
		write("");
	}

	/* Outputs a 'timed' line to the log file.
	 */
	public synchronized void write(String theLine)
	{
		println(DateTime.getTimeStr() + ": " + theLine);
	}

	/* Outputs a 'timed' line to the log file only if the log level
	 * is greater or equal to the specified one.
	 */
	public synchronized void write(String theLine, int theLogLevel)
	{
		println(DateTime.getTimeStr() + ": " + theLine, theLogLevel);
	}

	/* prints the log contents to the stream. The stream is not closed
	 * by this method.
	 */
	public void printToStream(PrintStream theStream)
	{
		// The default order is backwards, newest line first.
		printToStream(theStream, false);
	}

	public synchronized void printToStream(PrintStream theStream, boolean forward)
	{
		if (m_fileName == null)
		{
			return;
		}

		if (m_writer == null)
		{
			m_writer = new FlatLogFileWriter(m_fileName);
		}

		m_writer.printToStream(theStream, forward);
	}

	/* Inner variables */
	private String m_fileName = null;
	private FlatLogFileWriter m_writer = null;


	/* Level management */

	private int m_level = 1;
	public int getLevel()
	{
		return m_level;
	}

	public void setLevel(int theLevel)
	{
		// Negative levels are ignored. Level 0 keeps only lines logged at level 0.
		if (theLevel >= 0)
		{
			m_level = theLevel;
		}
	}


	/* Other flags */

	private boolean m_threadIDOutput = false;
	public void setThreadIDOutput(boolean yesNo)
	{
		m_threadIDOutput = yesNo;
	}
	public boolean getThreadIDOutput()
	{
		return m_threadIDOutput;
	}

	/* Exception logging */

	/* Writes stack trace of the exception into the log, one timed line per trace line.
	 */
	public synchronized void logException(Throwable e)
	{
		logException(e, 1);
	}

	/* Logs exceptions only at given level. Same comments as for logException().
	 */
	public synchronized void logException(Throwable e, int theLogLevel)
	{
		// The level is checked before the trace is rendered, so suppressed exceptions cost no
		// formatting.
		if (theLogLevel > m_level)
		{
			return;
		}

		// The trace is rendered in memory, then each of its lines is written as a separate timed
		// line at the same level.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream os = new PrintStream(baos);
		e.printStackTrace(os);
		BufferedReader rdr = null;
		try
		{
			String line = null;
			rdr = new BufferedReader(new StringReader(baos.toString()));
			while ((line = rdr.readLine()) != null)
			{
				write(line, theLogLevel);
			}
		}
		catch (Exception x)
		{
		}
		finally
		{
			Tools.closeStream(rdr);
			Tools.closeStream(os);
		}
	}
}
