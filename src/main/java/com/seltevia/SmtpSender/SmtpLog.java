package com.seltevia.SmtpSender;

import com.seltevia.General.AppConfig;
import com.seltevia.General.LogFile;

import java.io.PrintStream;

/**
 * This class manages the SMTP sender log file and log level.<br>
 * A message is written only if its level is not greater than the
 * current log level; the default level is 1.
 */
public class SmtpLog
{
	/**
	 * initialize log by the log file name.<br>
	 * If the log file is already initialized, second initialization
	 * request with different log file will be silently ignored.<br>
	 * @param logname path to log file
	 */
	public static void initialize(String logname)
	{
		// The check is repeated inside the lock so that only the first caller creates the LogFile.
		// Later calls, even with another name, return without effect.
		if(m_log != null)
			return;
		synchronized(m_sync) {
			if(m_log != null)
				return;
			m_log = new LogFile(logname);
		}
	}
	/** initialize log by the default log file name */
	public static void initialize() { initialize("smtpsender.log"); }

	/**
	 * initialize log by the log file name; same as initialize(String).
	 * @see #initialize(String logname)
	 */
	public static void Initialize(String logname) { initialize(logname); }
	/** same as initialize() */
	public static void Initialize() { initialize(); }

	/** prints log to the provided stream */
	public static void printLog(PrintStream out) { m_log.printToStream(out); }
	/** clears current log */
	public static void clearLog() { m_log.clear(); }
	/** flush log */
	public static void flushLog() { m_log.flush(); }
	/** flush and close log */
	public static void close()
	{
		// After close, m_log is null, so logln, printLog, clearLog and flushLog need a new
		// initialize first. updateSettings returns early instead.
		m_log.flush();
		m_log.close();
		m_log = null;
	}

	private static Object m_sync = new Object();
	private static LogFile m_log = null;
	// logging levels
	private static int m_level = 1;

	/**
	 * sets log level; negative values are ignored.
	 * @param lev new log level
	 */
	private static void setLevel(int lev)
	{
		// A negative value keeps the current level. 0 suppresses every message, because the lowest
		// level used is 1.
		if(lev < 0)
			return;
		m_level = lev;
	}
	/** sets maximum log file size */
	private static void setLimit(int lim) { m_log.setLimit(lim); }
	/** writes one text line into the log file */
	public static void logln(String msg) { logln(msg, 1); }
	/** writes one text line into the log file; log level specified */
	public static void logln(String msg, int level)
	{
		// Lower numbers are more important. A level 1 message appears at the default setting,
		// while level 3 needs smtp.logging of 3 or more.
		if(level <= m_level)
			m_log.write(msg);
	}

	/** Updates log level and log file size settings from the application properties */
	public static void updateSettings()
	{
		if(m_log == null)
			return;
		// The properties are reloaded on every call, so changes to smtp.logging and smtp.limit
		// take effect on the next sending cycle.
		AppConfig.get().load();
		setLevel(AppConfig.get().getInt("smtp.logging", 1));
		setLimit(AppConfig.get().getInt("smtp.limit", 100));
	}
}
