/*
 * Holds one log event: the level, message and creation time are fixed by the constructor, and the
 * logger name, thread ID, source class and method, throwable and parameters can be set afterwards.
 * Logger builds these records and passes them to its handlers and then up to its parents, and
 * SimpleFormatter reads them back as text.
 */
package com.seltevia.Logging;

import java.io.Serializable;

/**
 * LogRecord objects are passed to Logger objects for publication.
 * This class is serializable.
 */
public class LogRecord implements Serializable 
{ 
 private Level m_level; 
 private String m_msg; 
 private long m_millis; 

 private String m_loggerName;
 private int m_threadID;
 private String m_sourceClassName;
 private String m_sourceMethodName;
 private Throwable m_thrown;
 private Object[] m_parameters;

 public LogRecord(Level level, String msg)
 { 
  // The level is required because SimpleFormatter calls toString on it without a null check.
  if(level == null) throw(new IllegalArgumentException("Level must not be null"));
  m_level = level; 
  m_msg = msg; 
  m_millis = System.currentTimeMillis(); 
  // The thread ID defaults to the creating thread's hash code, not a thread number; setThreadID
  // can replace it.
  m_threadID = Thread.currentThread().hashCode();
 } 
 
 public Level getLevel() { return(m_level); } 
 public String getMessage() { return(m_msg); } 
 public long getMillis() { return(m_millis); } 
 
 /**
  * Logger.log fills in its own name only while this is null, so a record passed up to parent
  * loggers keeps the first logger's name.
  */
 public void setLoggerName(String loggerName) { m_loggerName = loggerName; }
 public String getLoggerName() { return(m_loggerName); }
 public void setThreadID(int threadID) { m_threadID = threadID; }
 public int getThreadID() { return(m_threadID); }
 public void setSourceClassName(String sourceClassName) { m_sourceClassName = sourceClassName; }
 public void setSourceMethodName(String sourceMethodName) { m_sourceMethodName = sourceMethodName; }
 public String getSourceClassName() { return(m_sourceClassName); }
 public String getSourceMethodName() { return(m_sourceMethodName); }
 public void setThrown(Throwable thrown) { m_thrown = thrown; }
 public Throwable getThrown() { return(m_thrown); }
 public void setParameters(Object[] parameters) { m_parameters = parameters; }
 public Object[] getParameters() { return(m_parameters); }

}
