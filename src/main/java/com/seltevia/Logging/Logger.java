package com.seltevia.Logging;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A Logger is the central interface for the logging facility.
 */
public class Logger
{
 /**
  * Keys are built as prefix + name + suffix. For "a.b" the level key is
  * "com.seltevia.Logging.Logger.a.b.level". For the root's empty name it is
  * "com.seltevia.Logging.Logger..level".
  */
 private static final String PROPERTY_PREFIX = Logger.class.getName() + ".";
 private static final String PROPERTY_SUFFIX_level = ".level";
 private static final String PROPERTY_SUFFIX_useParentHandlers = ".useParentHandlers";
 private static final String PROPERTY_SUFFIX_handlers = ".handlers";

 /**
  * Gets a Logger, potentially creating it if it does not already exist.
  * @param name the name of the Logger
  */
 public static Logger getLogger(String name) 
 {
  Logger result;
  LogManager lm = LogManager.getLogManager();
  // Lookup and creation happen under the manager's lock, so two threads asking for the same new
  // name get one instance.
  synchronized(lm)
  {
   result = lm.getLogger(name);
   if(result == null) result = Logger.createLogger(name, lm);
  }
  return(result);
 }
 
 /**
  * NOT FOR PUBLIC USE.  Creates a logger with the given name in the given LogManager.
  * @param name the name of the logger
  * @param lm the LogManager to store the logger in
  */
 static Logger createLogger(String name, LogManager lm)
 {
  Logger logger = new Logger(name);
  lm.addLogger(logger); //Register with the LogManager
  // Returns the registered instance, which is an earlier logger if the name was already present.
  return(lm.getLogger(name)); //Return Logger
 }
 
 /**
  * Loads Logger config properties from properties file.
  */
 private synchronized void load()
 {
  // Starts from defaults. Any key not found in the properties keeps its default value.
  reset();
  LogManager lm = LogManager.getLogManager();
  String value;
  if((value = lm.getProperty(PROPERTY_PREFIX + m_name + PROPERTY_SUFFIX_level)) != null)
  {
   try { m_level = Level.parse(value); }
   catch(IllegalArgumentException exc)
   {
    // An unparsable level is only reported, and the default from reset() stays.
    System.err.println(getClass().getName() + ": error parsing level value: " + value);
   }
  }
  if((value = lm.getProperty(PROPERTY_PREFIX + m_name + PROPERTY_SUFFIX_useParentHandlers)) != null)
  {
   // Any value other than "true" (in any case) gives false.
   m_useParentHandlers = Boolean.valueOf(value).booleanValue();
  }
  if((value = lm.getProperty(PROPERTY_PREFIX + m_name + PROPERTY_SUFFIX_handlers)) == null)
  {
   // With no handlers key, a single LogFilesHandler is created. An empty value yields no handlers
   // at all.
   value = DEFAULT_handlers;
  }
  StringTokenizer tokenizer = new StringTokenizer(value); 
  while(tokenizer.hasMoreTokens())
  {
   String handlerClassName = tokenizer.nextToken();
   // A class that is already present is only warned about. It is still instantiated and added
   // below.
   for(Enumeration e = m_handlers.elements(); e.hasMoreElements(); )
   {
    Handler handler = (Handler)e.nextElement();
    if(handler.getClass().getName().equals(handlerClassName))
    {
     System.err.println(getClass().getName() +
      ": handler of such class already present: " + handlerClassName);
    }
   }
   try 
   {
    Class handlerClass = Class.forName(handlerClassName);
    // Each handler class needs a public no-arg constructor. A failing class is reported and
    // skipped, and the remaining tokens still load.
    Handler handler = (Handler)handlerClass.getConstructor().newInstance();
    if(LogFilesHandler.class.isAssignableFrom(handlerClass)) ((LogFilesHandler)handler).setLogger(this);
    m_handlers.add(handler);
   }
   catch(Exception exc)
   { 
    System.err.println(getClass().getName() + ": handler '" +
        handlerClassName + "' initialization failed: " + exc.getClass().getName() + 
        " - " + exc.getMessage());
   }
  }
 }
 
 /**
  * Saves Logger config properties to properties file.
  */
 private synchronized void save()
 {
  LogManager lm = LogManager.getLogManager();
  //Compute current handlers string and store in properties
  lm.putProperty(PROPERTY_PREFIX + m_name + PROPERTY_SUFFIX_level,
   m_level == null ? "null" : m_level.toString());
  lm.putProperty(PROPERTY_PREFIX + m_name + PROPERTY_SUFFIX_useParentHandlers,
   (new Boolean(m_useParentHandlers)).toString());
  lm.putProperty(PROPERTY_PREFIX + m_name + PROPERTY_SUFFIX_handlers,
   getHandlersString());
 }
 
 /**
  * Gets handlers as a string where each handler is his class name.
  */
 private String getHandlersString()
 {
  // Class names are separated by single spaces, the same form load() tokenizes. For example, "x.A
  // y.B".
  StringBuffer sb = new StringBuffer();
  boolean first = true;
  for(Enumeration e = m_handlers.elements(); e.hasMoreElements(); )
  {
   if(first) first = false;
   else sb.append(' ');
   sb.append(((Handler)e.nextElement()).getClass().getName());
  }
  return(sb.toString());
 }
 
 /**
  * Creates a logger with given name.
  * @param name the name of the logger, as dot separated namespace
  */
 protected Logger(String name)
 {
  // An empty name is allowed and makes the root logger.
  if(name == null) throw(new IllegalArgumentException("Logger name must not be null"));
  if(name.startsWith(".")) throw(new IllegalArgumentException("Logger name must not start with dot: " + name));
  if(name.endsWith(".")) throw(new IllegalArgumentException("Logger name must not end with dot: " + name));
  m_name = name;
  // Settings are read once, here. Later property changes are not picked up by an existing logger.
  load(); //Compute properties
 }
 
 private String m_name;
 private Logger m_parent;
 private Level m_level;
 private boolean m_useParentHandlers;
 private Vector m_handlers;
 
 /**
  * Resets Logger configuration to default state.
  * Any previous handlers are closed.
  */
 private void reset()
 {
  // Cleared here. LogManager assigns the real parent after registration.
  m_parent = DEFAULT_parent;
  if(isRoot())
  {
   m_level = DEFAULT_ROOT_level;
   m_useParentHandlers = DEFAULT_ROOT_useParentHandlers;  
  }
  else
  {
   m_level = DEFAULT_level;
   m_useParentHandlers = DEFAULT_useParentHandlers;  
  }
  //Dispose any old handlers
  if(m_handlers != null) for(Enumeration e = m_handlers.elements(); e.hasMoreElements(); ) 
   ((Handler)e.nextElement()).close();
  m_handlers = new Vector();
 }
 
 /**
  * A non-root logger defaults to INFO and forwards to its parent. The root defaults to SEVERE and
  * does not forward.
  */
 private static final Logger DEFAULT_parent = null;
 private static final Level DEFAULT_level = Level.INFO;
 private static final boolean DEFAULT_useParentHandlers = true;
 private static final String DEFAULT_handlers = LogFilesHandler.class.getName();
 
 private static final Level DEFAULT_ROOT_level = Level.SEVERE;
 private static final boolean DEFAULT_ROOT_useParentHandlers = false;  

 /**
  * Retrieves the name of this logger.
  * @return the name of this logger
  */
 public String getName() { return(m_name); }

 /**
  * Sets the parent of this logger.
  * @param parent the parent of this logger
  */
 public void setParent(Logger parent) { m_parent = parent; }

 /**
  * Gets the parent of this logger.
  * @return the parent of this logger
  */
 public Logger getParent() { return(m_parent); }

 /**
  * Gets the Level of this Logger.  NOTE: this is this Logger's configured Level and
  * may be null.  In this case the effective level of the Logger is inherited from
  * the nearest ancestor that has a Level.
  * @return this Logger's configured Level
  */
 public Level getLevel() { return(m_level); }
 
 /**
  * Sets the Level for messages published by this logger.
  * If the level argument is not null, the log level is set to that; otherwise
  * the log level for the logger is inherited from an ancestor.  It is a no-go
  * for the root logger to have null Level.
  * @param level the Level to set or null
  */
 public void setLevel(Level level) 
 {
  // The comparison is by identity. An unchanged level is not saved again.
  if(m_level == level) return;
  // A null level on the root is ignored, which keeps getEffectiveLevel's walk ending on a level.
  if(isRoot() && (level == null)) return;
  synchronized(this) { m_level = level; save(); }
 }

 /**
  * Gets whether or not parent Logger handlers should be used in addition
  * to handlers defined for this Logger.
  * @return this Logger's configured useParentHandlers
  */
 public boolean getUseParentHandlers() { return(m_useParentHandlers); }
 
 /**
  * Sets whether or not parent Logger handlers should be used in addition
  * to handlers defined for this Logger. 
  * @param useParentHandlers whether to use parent handlers
  */
 public void setUseParentHandlers(boolean useParentHandlers)
 {
  if(m_useParentHandlers == useParentHandlers) return;
  // The root's flag cannot be changed through this setter.
  if(isRoot()) return;
  synchronized(this) { m_useParentHandlers = useParentHandlers; save(); }
 }
 
 /**
  * Tests if this logger is configured above the level specified.
  * @param level Level for applicable test
  * @return true if this logger is configured above the level specified; false otherwise
  */
 public boolean isLoggable(Level level)
 {
  // Null and OFF are never loggable. Otherwise a record passes when its level's intValue is at
  // least the effective level's.
  if((level == null) || level.equals(Level.OFF)) return(false);
  return(getEffectiveLevel().intValue() <= level.intValue());
 }

 /**
  * Applicable Level is the closest one above used to configure this logger.
  * It is a fact that root logger never has null Level.
  * @return the Level that applies to this logger
  */
 public synchronized Level getEffectiveLevel()
 {
  // Walks up the parents until one has a level. If the chain ends without one, SEVERE is used.
  // Only this logger's lock is held during the walk.
  Logger logger = this;
  Logger parent = logger.getParent();
  Level result = logger.m_level;
  for(;(result == null) && (parent != null); parent = logger.getParent()) 
   result = (logger = parent).m_level;
  return(result == null ? DEFAULT_ROOT_level :  result);
 }

 /**
  * Add the given handler to this logger.  If unique then add and serialize.
  * @param handler a Handler for the Logger
  */
 public void addHandler(Handler handler)
 {
  synchronized(this)
  { //Only add unique handler classes
   // Uniqueness is by exact class. A second handler of the same class is ignored and nothing is
   // saved.
   Class handlerClass = handler.getClass();
   for(Enumeration e = m_handlers.elements(); e.hasMoreElements(); )
    if(((Handler)e.nextElement()).getClass() == handlerClass) return;  
   if(handler instanceof LogFilesHandler) ((LogFilesHandler)handler).setLogger(this);
   m_handlers.add(handler);
   save();
  }
 } 
 
 /**
  * Delete the given handler from this logger.
  * @param handler a Handler for the Logger
  */
 public void removeHandler(Handler handler)
 {
  // Saves even if the handler was not present.
  synchronized(this) { m_handlers.remove(handler); save(); }
 }

 /**
  * Logs given logRecord.  Does nothing if the level of the message is not loggable by this logger,
  * otherwise passes message to each handler.  Parent used only if useParentHandlers
  * is true AND parent is not null.  Supplies the logger name if the record has none.
  * @param logRecord the record to log
  */
 public void log(LogRecord logRecord)
 {
  // Checked against this logger's effective level. When the record is forwarded, each parent's
  // log() checks again against its own level.
  if(!isLoggable(logRecord.getLevel())) return;
  // The name is set only once, so parents keep the originating logger's name.
  if(logRecord.getLoggerName() == null)
  {
   logRecord.setLoggerName(m_name);
   getSourceClassMethod(logRecord);
  }
  synchronized(this)
  {
   for(Enumeration e = m_handlers.elements(); e.hasMoreElements(); )
   {
    Handler handler = (Handler)e.nextElement();
    // A failing handler is printed and skipped. The other handlers and the parent still receive
    // the record.
    try { if(handler.isLoggable(logRecord)) handler.publish(logRecord); }
    catch(Exception exc) { exc.printStackTrace(); }
   }
  }
  // The parent is called after this logger's lock is released.
  if(m_useParentHandlers && (m_parent != null)) m_parent.log(logRecord);
 } 
  
 public void log(Level level, String msg) { log(new LogRecord(level, msg)); } 
 
 public void log(Level level, String msg, Object param) 
 { 
  LogRecord logRecord = new LogRecord(level, msg);
  logRecord.setParameters(new Object[]{param});
  log(logRecord);
 } 
 
 public void log(Level level, String msg, Object[] params) 
 { 
  LogRecord logRecord = new LogRecord(level, msg);
  logRecord.setParameters(params);
  log(logRecord); 
 }
 
 public void log(Level level, String msg, Throwable thrown)
 {
  LogRecord logRecord = new LogRecord(level, msg);
  logRecord.setThrown(thrown);
  log(logRecord); 
 }

 public void logp(Level level, String sourceClassName, String sourceMethodName, String msg)
 {
  LogRecord logRecord = new LogRecord(level, msg);
  logRecord.setSourceClassName(sourceClassName);
  logRecord.setSourceMethodName(sourceMethodName);
  log(logRecord);
 }
 
 public void logp(Level level, String sourceClassName, String sourceMethodName, String msg, Object param)
 {
  LogRecord logRecord = new LogRecord(level, msg);
  logRecord.setSourceClassName(sourceClassName);
  logRecord.setSourceMethodName(sourceMethodName);
  logRecord.setParameters(new Object[]{param});
  log(logRecord);
 }
 
 public void logp(Level level, String sourceClassName, String sourceMethodName, String msg, Object[] params) 
 { 
  LogRecord logRecord = new LogRecord(level, msg);
  logRecord.setSourceClassName(sourceClassName);
  logRecord.setSourceMethodName(sourceMethodName);
  logRecord.setParameters(params);
  log(logRecord); 
 }

 public void logp(Level level, String sourceClassName, String sourceMethodName, String msg, Throwable thrown)
 {
  LogRecord logRecord = new LogRecord(level, msg);
  logRecord.setSourceClassName(sourceClassName);
  logRecord.setSourceMethodName(sourceMethodName);
  logRecord.setThrown(thrown);
  log(logRecord);
 }

 public void throwing(String sourceClassName, String sourceMethodName, Throwable thrown)
 {
  LogRecord logRecord = new LogRecord(Level.FINER, "THROW"); 
  logRecord.setSourceClassName(sourceClassName);
  logRecord.setSourceMethodName(sourceMethodName);
  logRecord.setThrown(thrown);
  log(logRecord);
 }
 
 public void severe(String msg) { log(new LogRecord(Level.SEVERE, msg)); }
 public void warning(String msg) { log(new LogRecord(Level.WARNING, msg)); }
 public void info(String msg) { log(new LogRecord(Level.INFO, msg)); }
 public void config(String msg) { log(new LogRecord(Level.CONFIG, msg)); }
 public void fine(String msg) { log(new LogRecord(Level.FINE, msg)); }
 public void finer(String msg) { log(new LogRecord(Level.FINER, msg)); }
 public void finest(String msg) { log(new LogRecord(Level.FINEST, msg)); }

 public void entering(String sourceClassName, String sourceMethodName)
 {
  LogRecord logRecord = new LogRecord(Level.FINER, "ENTRY"); 
  logRecord.setSourceClassName(sourceClassName);
  logRecord.setSourceMethodName(sourceMethodName);
  log(logRecord);
 }
 
 public void entering(String sourceClassName, String sourceMethodName, Object param)
 {
  LogRecord logRecord = new LogRecord(Level.FINER, "ENTRY {0}"); 
  logRecord.setSourceClassName(sourceClassName);
  logRecord.setSourceMethodName(sourceMethodName);
  logRecord.setParameters(new Object[]{param});
  log(logRecord);
 }
 
 public void entering(String sourceClassName, String sourceMethodName, Object[] params)
 { //Build format string
  // Two params give "ENTRY {0} {1}". Null or empty params give "ENTRY".
  StringBuffer sb = new StringBuffer("ENTRY");
  if(params != null) for(int i=0; i<params.length; i++) 
   sb.append(" {").append(i).append("}");
  LogRecord logRecord = new LogRecord(Level.FINER, sb.toString()); 
  logRecord.setSourceClassName(sourceClassName);
  logRecord.setSourceMethodName(sourceMethodName);
  logRecord.setParameters(params);
  log(logRecord);
 }
  
 public void exiting(String sourceClassName, String sourceMethodName)
 {
  LogRecord logRecord = new LogRecord(Level.FINER, "RETURN"); 
  logRecord.setSourceClassName(sourceClassName);
  logRecord.setSourceMethodName(sourceMethodName);
  log(logRecord);
 }

 public void exiting(String sourceClassName, String sourceMethodName, Object param)
 {
  LogRecord logRecord = new LogRecord(Level.FINER, "RETURN {0}"); 
  logRecord.setSourceClassName(sourceClassName);
  logRecord.setSourceMethodName(sourceMethodName);
  logRecord.setParameters(new Object[]{param});
  log(logRecord);
 }
  
 private void getSourceClassMethod(LogRecord logRecord)
 {
  if(logRecord.getSourceClassName() != null) return;
 }
 
 public void dump(PrintStream ps)
 {
  synchronized(this)
  {
   ps.println("Logger Name:          " + m_name);
   ps.println(" Level:               " + m_level);
   ps.println(" Parent:              " + (m_parent == null ? null : m_parent.getName()));
   ps.println(" Effective Level:     " + getEffectiveLevel());
   ps.println(" Use Parent Handlers: " + m_useParentHandlers);
   ps.println(" Handlers:            " + getHandlersString());
  }
 }
 
 public static void dumpAllLoggers(PrintStream ps) { LogManager.getLogManager().dump(ps); }

 public void printToStream(PrintStream ps, boolean xml)
 {
  synchronized(this)
  {
   for(Enumeration e = m_handlers.elements(); e.hasMoreElements(); )
   {
    Object o = e.nextElement();
    // Only the first LogFilesHandler is used.
    if(LogFilesHandler.class.isAssignableFrom(o.getClass())) 
    {
     ((LogFilesHandler)o).printToStream(ps, xml);
     break;
    }
   }
  }
 }
 
 public void printToStream(PrintStream ps) { printToStream(ps, false); }
 
 public void clear()
 {
  synchronized(this)
  {
   for(Enumeration e = m_handlers.elements(); e.hasMoreElements(); )
   {
    Object o = e.nextElement();
    if(LogFilesHandler.class.isAssignableFrom(o.getClass())) 
    {
     ((LogFilesHandler)o).clear();
     break;
    }
   }
  }
 }
 
 public Iterator getChildren() { return(LogManager.getLogManager().getChildren(this)); }
 
 public void setDefaults()
 {
  Level level = isRoot() ? DEFAULT_ROOT_level : DEFAULT_level;
  boolean useParentHandlers = isRoot() ? DEFAULT_ROOT_useParentHandlers : DEFAULT_useParentHandlers;
  // Handlers are left as they are. Only the level and flag return to their defaults.
  if((m_level == level) && (m_useParentHandlers == useParentHandlers)) return;
  synchronized(this) { m_level = level; m_useParentHandlers = useParentHandlers; save(); }
 }
 
 public static void setDefaultsAll() { LogManager.getLogManager().setDefaultsAll(); }
 
 public static void clearAll() { LogManager.getLogManager().clearAll(); }
 
 /**
  * The root is identified solely by its empty name.
  */
 public boolean isRoot() { return(m_name.length() == 0); }

}
