package com.seltevia.General;

import java.io.PrintStream;

/**
 * The application's log: a static front over one LogFile. Before initialize nothing is logged.
 */
public class AppLog
{
	/** Opens the application log on the given file name. */
	public static synchronized void initialize(String fileName)
	{
		ms_log = new LogFile(fileName);
	}

	/** @return the application's LogFile, null before initialize */
	public static LogFile get()
	{
		return ms_log;
	}

	public static void logln(String text)
	{
		logln(text, 1);
	}

	public static void logln(String text, int level)
	{
		LogFile log = ms_log;
		if (log != null) log.println(text, level);
	}

	public static void logException(Exception e)
	{
		LogFile log = ms_log;
		if (log != null) log.logException(e);
	}

	public static void dumpLog(PrintStream stream)
	{
		dumpLog(stream, false);
	}

	public static void dumpLog(PrintStream stream, boolean oldestFirst)
	{
		LogFile log = ms_log;
		if (log != null) log.printToStream(stream, oldestFirst);
	}

	public static void clearLog()
	{
		LogFile log = ms_log;
		if (log != null) log.clear();
	}

	public static void flushLog()
	{
		LogFile log = ms_log;
		if (log != null) log.flush();
	}

	/** Closes the log; later calls log nothing until the next initialize. */
	public static synchronized void close()
	{
		if (ms_log != null) ms_log.close();
		ms_log = null;
	}

	private static LogFile ms_log = null;
}
