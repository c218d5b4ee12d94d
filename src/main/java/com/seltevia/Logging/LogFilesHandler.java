/*
 * Writes formatted records to a log file that LogFiles returns for this handler's name and limit;
 * setLogger must run first, since close, flush, publish, printToStream and clear all throw
 * IllegalStateException while no name is set. The file is looked up again on every call rather
 * than stored.
 */
package com.seltevia.Logging;

import com.seltevia.General.FileName;
import com.seltevia.General.LogFile;
import com.seltevia.General.LogFiles;

import java.io.File;
import java.io.PrintStream;

/**
 ** This handler uses {@link com.seltevia.General.LogFiles LogFiles} to save
 ** the logging information.
 **/
public class LogFilesHandler extends Handler
{
	private static final String LOG_DIRECTORY = LogFilesHandler.class.getName();

	private static final String LOG_NAME_HEAD = LOG_DIRECTORY + "/";

	private static final String LOG_NAME_TAIL = ".log";

	/**
	 * Stays 100 until setLogger reads the configured limit.
	 */
	private int m_limit = 100;

	private String m_name;

	void setLogger (Logger l)
	{
		// The directory is created before the name is set, so a failed mkdir leaves the handler
		// without a name and unusable.
		createDirectory();

		// E.g. logger "app" logs to "com.seltevia.Logging.LogFilesHandler/app.log".
		m_name = LOG_NAME_HEAD + l.getName() + LOG_NAME_TAIL;

		LogManager mgr = LogManager.getLogManager();

		// The per-logger limit property, e.g. "com.seltevia.Logging.Logger.app.limit", defaults to
		// 100.
		String pname = Logger.class.getName() + "." + l.getName() + ".limit";

		m_limit = mgr.getIntProperty (pname, 100);
	}
	private void createDirectory()
	{
		File dir = FileName.getAbsoluteFile (LOG_DIRECTORY);

		// An existing directory is reused; mkdir creates only the last path component, so a
		// missing parent directory makes it fail.
		if (dir.isDirectory()) {
			return;
		}

		if (!dir.mkdir()) {
			throw new RuntimeException ("mkdir failed creating log directory"
									+ LOG_DIRECTORY);
		}
	}

	public LogFilesHandler()
	{
		super.setFormatter (LogFileFormatter.FORMATTER);
	}
	public void close()
	{
		precondition();
		getLogFile().close();
	}
	public void flush()
	{
		precondition();
		getLogFile().flush();
	}
	public void publish (LogRecord lr)
	{
		precondition();
		getLogFile().println (super.getFormatter().format (lr));
	}

	private void precondition()
	{
		if (m_name == null) {
			throw new IllegalStateException ("log file name has not been set");
		}
	}

	public void printToStream (PrintStream ps, boolean head)
	{
		precondition();
		getLogFile().printToStream (ps, head);
	}
	public void clear()
	{
		precondition();
		getLogFile().clear();
	}
	private LogFile getLogFile()
	{
		return LogFiles.get().get (m_name, m_limit);
	}
}
