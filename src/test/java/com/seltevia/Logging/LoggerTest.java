/*
 * Two checks of the Logging package. The first writes a logging.properties into a temporary
 * working directory that gives logger app the level FINE, two handlers and no parent handlers. It
 * then logs at three levels and checks three things: FINE and SEVERE reach the log file, FINER is
 * filtered out, and the console handler writes to System.err. The second checks that a placeholder
 * which cannot be parsed leaves the message text unchanged.
 */
package com.seltevia.Logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltevia.General.Cwd;
import com.seltevia.General.ShutdownHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void recordsGoThroughTheConfiguredLogFilesHandler() throws Exception
	{
		File dir = tmp.getRoot();
		// The working directory is set and the properties file written before Logger.getLogger is
		// first called here, so the logger can take its configuration from that file.
		Cwd.set(dir.getPath());
		FileWriter w = new FileWriter(new File(dir, "logging.properties"));
		w.write("com.seltevia.Logging.Logger.app.level=FINE\n");
		w.write("com.seltevia.Logging.Logger.app.handlers=com.seltevia.Logging.LogFilesHandler com.seltevia.Logging.ConsoleHandler\n");
		w.write("com.seltevia.Logging.Logger.app.useParentHandlers=false\n");
		w.close();

		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// System.err is replaced with a buffer so that what the ConsoleHandler writes can be
		// asserted.
		System.setErr(new PrintStream(console, true));
		Logger logger = Logger.getLogger("app");
		logger.fine("fine message");
		logger.finer("finer message");
		logger.severe("severe message");
		ShutdownHandler.shutdown(); // closes the log files, as the program does when it stops
		// LogFilesHandler writes into a folder named after its class, and app.1.log is the file
		// for logger app.
		String log = new String(Files.readAllBytes(
			new File(dir, "com.seltevia.Logging.LogFilesHandler/app.1.log").toPath()), "UTF-8");
		assertTrue(log, log.contains("fine message"));
		assertTrue(log, log.contains("severe message"));
		assertFalse(log, log.contains("finer message"));
		assertTrue(console.toString(), console.toString().contains(" Message:   severe message"));
		assertFalse(console.toString(), console.toString().contains("finer message"));
	}

	@Test
	public void malformedPlaceholderKeepsTheMessage()
	{
		// The text {0 files} is not a valid MessageFormat placeholder, so formatMessage keeps the
		// raw text instead of failing.
		LogRecord lr = new LogRecord(Level.INFO, "Copied {0 files}");
		assertEquals("Copied {0 files}", SimpleFormatter.FORMATTER.formatMessage(lr));
	}
}
