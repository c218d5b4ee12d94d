/*
 * Base for log formatters: subclasses render a record as text, and formatMessage substitutes the
 * record's parameters into its message.
 */
package com.seltevia.Logging;

import java.text.MessageFormat;

public abstract class Formatter
{
	protected Formatter()
	{}
	public abstract String format (LogRecord lr);
	public String getHead (Handler h)
	{ return ""; }
	public String getTail (Handler h)
	{ return ""; }
	public String formatMessage (LogRecord lr)
	{
		String msg = lr.getMessage();

		if (msg == null) {
			return "";
		}
		// Only messages containing a {0 marker go through MessageFormat; a malformed pattern falls
		// back to the raw text.
		if (msg.indexOf ("{0") == -1) {
			return msg;
		}

		try {
			return MessageFormat.format (msg, lr.getParameters());
		} catch (IllegalArgumentException e) {
			return msg;
		}
	}
}
