package com.seltevia.Logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 ** This Formatter class generates the logging output for an EMail Handler.
 **/
public class EmailFormatter extends Formatter
{
	/**
	 ** Convenient access to an instance of this Formatter class.
	 **/
	public static final Formatter FORMATTER = new EmailFormatter();

	/**
	 * Builds a multi-line body: the timestamp, a blank line, one labelled field per line, then the
	 * stack trace if any.
	 */
	public String format (LogRecord lr)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter (sw);

		pw.println (new Date (lr.getMillis()));
		pw.println();
		pw.println ("Thread ID: " + lr.getThreadID());
		pw.println ("Level:     " + lr.getLevel().toString());
		pw.println ("Logger:    " + lr.getLoggerName());
		pw.println ("Class:     " + lr.getSourceClassName());
		pw.println ("Method:    " + lr.getSourceMethodName());
		pw.println ("Message:   " + super.formatMessage (lr));

		Throwable t = lr.getThrown();
		if (t != null) {
			pw.println();
			t.printStackTrace (pw);
		}
		// Closing the PrintWriter flushes it into the StringWriter before the text is read.
		pw.close();

		return sw.toString();
	}
}
