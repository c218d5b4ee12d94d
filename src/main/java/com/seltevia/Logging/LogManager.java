package com.seltevia.Logging;

import com.seltevia.General.Config;

import java.io.PrintStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * The LogManager takes responsibility for the collection of active loggers and their hierarchical relationships and
 * persistent configuration info.  This class is derived so that the type of back end logger configuration storage can be
 * configured at run time using system property "com.seltevia.logging.manager".  The name of a class extending this to
 * implement logger configuration storage in an alternative manner can be accommodated.
 *
 * The provided configuration file is "logging.properties".
 */
public class LogManager
{ 
 /**
  * Single instance for the whole process. The static block below chooses it once and never
  * replaces it.
  */
 private static LogManager m_this = null; 

 static
 { 
  String managerClassName = null;
  try
  { //First see if there is an overriding LogManager class than this one
   // The named class must extend LogManager and have an accessible no-arg constructor. Any failure
   // (class not found, wrong type, no such constructor) is printed, and the default manager is
   // used instead.
   if((managerClassName = System.getProperty("com.seltevia.logging.manager")) != null)
    m_this = (LogManager)Class.forName(managerClassName).newInstance();
  }
  catch(Exception e)
  { //Display message and print trace
   System.err.println("Could not load LogManager \"" + managerClassName + "\"");
   e.printStackTrace();
  }
  //If didn't get overriding LogManager, then use default
  if(m_this == null) m_this = new LogManager(); 
  // m_this must be assigned before this call. The Logger constructor loads its settings through
  // getLogManager(), and createLogger registers with this manager. The empty name is what marks
  // the root.
  m_this.m_rootLogger = Logger.createLogger("", m_this); //Make the root logger of all loggers
 }
 
 public static LogManager getLogManager() { return(m_this); }
 
 private static final String DEFAULT_PROPERTIES_FILE_NAME = "logging.properties";
 
 /**
  * Keyed by logger name.
  */
 private Map m_loggers = Collections.synchronizedMap(new WeakHashMap());
 
 private Config m_config;

 protected LogManager()
 {
  m_config  = new Config(DEFAULT_PROPERTIES_FILE_NAME);
  m_config.setAutoSave(true);
 }
 
 private Logger m_rootLogger;
 
 public boolean addLogger(Logger logger)
 {
  boolean result = false;
  String loggerName = logger.getName();
  synchronized(m_loggers)
  { //Only add unique named loggers
   // A duplicate name leaves the existing logger in place and returns false. createLogger then
   // hands back the registered one.
   if(m_loggers.containsKey(loggerName)) return(result);
   m_loggers.put(loggerName, logger);
   // Reparenting runs on every add, so a logger registered before its ancestor moves under that
   // ancestor later. For example, "a.b.c" starts under the root and moves under "a" once "a" is
   // added.
   reinitializeParents(); //Recompute logger parentage
   result = true;
  }
  return(result);
 }
 
 public Logger getLogger(String loggerName)
 {
  Logger result;
  synchronized(m_loggers) { result = (Logger)m_loggers.get(loggerName); }
  return(result);
 }

 /**
  * The parent is the registered logger with the longest name that is a dot-prefix of this one. For
  * example, "a.b.c" with "a" and "a.b" registered gets "a.b". "ab" never parents "abc" because the
  * dot is required. Cost grows with the square of the number of loggers.
  */
 private void reinitializeParents()
 {
  for(Iterator es = m_loggers.entrySet().iterator(); es.hasNext(); )
  {
   Map.Entry entry = (Map.Entry)es.next();
   Logger logger = (Logger)entry.getValue();
   if(logger == m_rootLogger) continue; //The root logger does not have a parent
   String loggerName = (String)entry.getKey();
   Logger parent = null; //Initialize to null for each logger around loop
   //Find the most immediate parent of the current logger
   for(Iterator es2 = m_loggers.entrySet().iterator(); es2.hasNext(); )
   {
    Map.Entry entry2 = (Map.Entry)es2.next();
    Logger logger2 = (Logger)entry2.getValue();
    String loggerName2 = (String)entry2.getKey();
    // The root's empty name never matches here, because names cannot start with a dot. Loggers
    // with no match fall back to the root below.
    if(loggerName.startsWith(loggerName2 + "."))
    { //If a parent has not been selected or if the current parent candidate is longer in name
     //(a closer ancestor), then this parent candidate is better, so make it the parent
     if(parent == null) parent = logger2; 
     else if(loggerName2.length() > parent.getName().length()) parent = logger2; 
    }
   }
   if(parent == null) parent = m_rootLogger; //If no parent found, then make parent the root
   logger.setParent(parent); //Set this as the new parent of the logger
  }
 }
 
 /**
  * Gets property in properties file.  If property is not found then null is returned.
  */
 public String getProperty(String key) { return(m_config.get(key)); }
 
 /**
  * A missing or unparsable value gives dflt. Surrounding spaces are trimmed first.
  */
 int getIntProperty(String key, int dflt) { 
  String prop = getProperty(key);
  if(prop == null) return(dflt);
  try { return(Integer.parseInt(prop.trim())); }
  catch(Exception exc) { return(dflt); }
 }
 
 /**
  * Only true/false/1/0 are accepted, ignoring case. Anything else, including values with spaces
  * around them, gives dflt.
  */
 boolean getBooleanProperty(String key, boolean dflt) {
  String prop = getProperty(key);
  if(prop == null) return(dflt);
  String bval = prop.toLowerCase();
  if(bval.equals("true") || bval.equals("1")) return(true);
  if(bval.equals("false") || bval.equals("0")) return(false);
  return(dflt);
 }
 
 void putProperty(String key, String value) { m_config.put(key, value); }
 void removeProperty(String key) { m_config.remove(key); }
 
 public void dump(PrintStream ps)
 {
  synchronized(m_loggers)
  {
  for(Iterator es = m_loggers.entrySet().iterator(); es.hasNext(); )
  {
   Map.Entry entry = (Map.Entry)es.next();
   String key = (String)entry.getKey();
   Logger logger = (Logger)entry.getValue();
   ps.println("Name (key):           " + key);
   logger.dump(ps);
  }
  }
 }
 
 /**
  * Matches parents by identity and returns a snapshot, so later reparenting does not change an
  * iterator already handed out.
  */
 Iterator getChildren(Logger parent)
 {
  Vector children = new Vector();
  synchronized(m_loggers)
  {
  for(Iterator es = m_loggers.entrySet().iterator(); es.hasNext(); )
  {
   Map.Entry entry = (Map.Entry)es.next();
   Logger logger = (Logger)entry.getValue();
   if(logger.getParent() == parent) children.add(logger);
  }
  }
  return(children.iterator());
 }
 
 synchronized void setDefaultsAll()
 {
  synchronized(m_loggers)
  {
  for(Iterator es = m_loggers.entrySet().iterator(); es.hasNext(); )
  {
   Map.Entry entry = (Map.Entry)es.next();
   Logger logger = (Logger)entry.getValue();
   logger.setDefaults();
  }
  }
 }

 synchronized void clearAll()
 {
  synchronized(m_loggers)
  {
  for(Iterator es = m_loggers.entrySet().iterator(); es.hasNext(); )
  {
   Map.Entry entry = (Map.Entry)es.next();
   Logger logger = (Logger)entry.getValue();
   logger.clear();
  }
  }
 }
 
}
