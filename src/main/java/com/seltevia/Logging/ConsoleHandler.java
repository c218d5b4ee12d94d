/*
 * Prints each published record to standard error, formatted by the shared simple formatter; close
 * and flush do nothing.
 */
package com.seltevia.Logging;

public class ConsoleHandler extends Handler
{
	public ConsoleHandler()
	{
		super.setFormatter (SimpleFormatter.FORMATTER);
	}
	public void close()
	{}
	public void flush()
	{
	}
	public void publish (LogRecord record)
	{
		String s = super.getFormatter().format (record);
		System.err.print (s);
	}
}
