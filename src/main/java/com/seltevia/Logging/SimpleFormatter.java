/*
 * Turns a LogRecord into plain text. The first line is the timestamp, followed by one indented,
 * labelled line each for the message, level, logger, thread ID, source class, method and
 * throwable, with every line ending in the platform line separator.
 */
package com.seltevia.Logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A Formatter for producing logging messages in a simple plain text 
 * format.
 */
public class SimpleFormatter extends Formatter
{
 private static final String NL = System.getProperty("line.separator");
 private static final String dateFormat = "yyyy.MM.dd HH:mm:ss.SSS";
 private static final String INDENT = " ";

 public static final Formatter FORMATTER = new SimpleFormatter();

 public String format(LogRecord logRecord)
 {
  StringBuffer sb = new StringBuffer();
  // A new SimpleDateFormat is built on each call because that class is not thread-safe, and the
  // static FORMATTER instance is shared.
  DateFormat df = new SimpleDateFormat(dateFormat);
  Date date = new Date(logRecord.getMillis());
  sb.append(df.format(date));
  sb.append(NL);
  sb.append(INDENT);
  sb.append("Message:   ");
  sb.append(super.formatMessage(logRecord));
  sb.append(NL);
  sb.append(INDENT);
  sb.append("Level:     ");
  sb.append(logRecord.getLevel().toString());
  sb.append(NL);
  sb.append(INDENT);
  sb.append("Logger:    ");
  sb.append(logRecord.getLoggerName());
  sb.append(NL);
  sb.append(INDENT);
  sb.append("Thread ID: ");
  sb.append(logRecord.getThreadID());
  sb.append(NL);
  sb.append(INDENT);
  sb.append("Class:     ");
  // Fields that were never set are appended as the text "null".
  sb.append(logRecord.getSourceClassName());
  sb.append(NL);
  sb.append(INDENT);
  sb.append("Method:    ");
  sb.append(logRecord.getSourceMethodName());
  sb.append(NL);
  sb.append(INDENT);
  sb.append("Throwable: ");
  sb.append(logRecord.getThrown());
  sb.append(NL);
  return(sb.toString());
 }
 
}
