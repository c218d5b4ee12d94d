/*
 * Formats a record as one log-file line: timestamp, thread id, logger name, level, an optional
 * class.method part and the message, with any exception's stack trace on the following lines.
 */
package com.seltevia.Logging;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 ** This Formatter class generates the logging output for a LogFile Handler.
 **/
public class LogFileFormatter extends Formatter
{
	private static final String dateFormat = "yyyy.MM.dd HH:mm:ss.SSS";

	private static final String NL = System.getProperty ("line.separator");

	/**
	 ** Convenient access to an instance of this Formatter class.
	 **/
	public static final Formatter FORMATTER = new LogFileFormatter();

	public String format (LogRecord lr)
	{
		StringBuffer sb = new StringBuffer();
		// Created on each call, so no date formatter instance is shared between threads.
		SimpleDateFormat fmt = new SimpleDateFormat (dateFormat);

		sb.append (fmt.format (new Date (lr.getMillis())));
		sb.append (' ');
		sb.append (Integer.toString (lr.getThreadID()));
		sb.append (' ');
		sb.append (lr.getLoggerName());
		sb.append (' ');
		sb.append (lr.getLevel().toString());
		sb.append (' ');
		String clsName = lr.getSourceClassName();
		String mthName = lr.getSourceMethodName();
		// If either name is present the dot is still written, so a missing method gives "Foo. ";
		// only when both are null is the part left out.
		if (clsName != null || mthName != null) {
			if (clsName != null) {
				sb.append (clsName);
			}
			sb.append ('.');
			if (mthName != null) {
				sb.append (mthName);
			}
			sb.append (' ');
		}
		sb.append (super.formatMessage (lr));

		Throwable t = lr.getThrown();
		if (t != null) {
			// The trace goes through a PrintStream into a byte buffer and is appended as text
			// decoded with the platform default charset.
			sb.append (NL);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream (baos);
			t.printStackTrace (ps);
			ps.flush();
			sb.append (baos);
		}

		return sb.toString();
	}
}
