/*
 * Runs a console-style application: applicationMain registers the command-line options,
 * initializeApplication parses them and then sets up the console command table, configuration, log
 * and periodic garbage collection, and afterwards a console input thread is started unless daemon
 * mode was requested. Option and console handlers are kept in two Vectors searched
 * case-insensitively, and parsing stops, closing the program, as soon as an option handler returns
 * false. A single instance is published through a static field so shutdown() and other static
 * callers can reach it. Shutdown runs in two steps: shutdown() marks the instance closed and
 * schedules it on the Watchdog, whose callback then calls close() to release the log, the
 * non-daemon thread and the shutdown bookkeeping.
 */
package com.seltevia.ConsoleApplication;

import com.seltevia.General.AppConfig;
import com.seltevia.General.AppException;
import com.seltevia.General.AppLog;
import com.seltevia.General.Cwd;
import com.seltevia.General.DateTime;
import com.seltevia.General.GarbageCollector;
import com.seltevia.General.ParamParser;
import com.seltevia.General.ShutdownHandler;
import com.seltevia.General.Watchdog;
import com.seltevia.General.WatchdogCallback;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

//-----------------------------------------------------------------------------
// class StandardMain
//-----------------------------------------------------------------------------

public class StandardMain implements WatchdogCallback
{
   //=== Get version                    ===
   public String getInfoString()
   {
      // Delegates to the package's Version class; the result appears in the started and stopped
      // log lines and at the top of the console help.
      return Version.getInfo();
   }

   //=== Main entry point               ===
   public final void applicationMain( String asArgs[] )
   {
      // Publishes this instance for get(); shutdown() dereferences get(), so it only works after
      // this assignment.
      m_this = this;
      m_cmdlineParams = new Vector( 4, 5 );

      // Options must be registered here, before initializeApplication parses the command line;
      // registering a name twice, ignoring case, makes addCommandLineParameter throw a
      // RuntimeException.
      addCommandLineParameter( "d",
         "<path>", "sets different working directory" );
      addCommandLineParameter( "daemon",
         null, "runs without the console thread. Usefull for services." );
      addCommandLineParameter( "t",
         "<number>", "time correction [milliseconds]" );
      addCommandLineParameter( "gc",
         "<timeout-seconds>", "garbage collection timeout [seconds]" );
      addCommandLineParameter( "h", null, "prints this screen" );
      addCommandLineParameter( "stop", "[<timeout-seconds>]", "stops a running instance of the application" );

      // A false result covers both parse errors and options such as -h and -stop that finish their
      // work during parsing; close() still runs in that case so the shutdown state is released.
      if ( !initializeApplication( asArgs ) )
      {
         close();
         return;
      }

      // Set default timeouts.
      //
      try
      {
         // Sets connect and read timeouts of 30000 ms (30 seconds) for the JDK's URL-based network
         // clients, but only when they are not already set, so values given with -D on the JVM
         // command line are kept. Failures such as a SecurityException are ignored.
         if ( System.getProperty( "sun.net.client.defaultConnectTimeout" ) == null )
            System.setProperty( "sun.net.client.defaultConnectTimeout", "30000" );
         if ( System.getProperty( "sun.net.client.defaultReadTimeout" ) == null  )
            System.setProperty( "sun.net.client.defaultReadTimeout", "30000" );
      }
      catch ( Exception e )
      { }

      // Created only after initialization succeeded; close() closes it and clears the field.
      m_nonDaemonThread = new NonDaemonThread();

      // With the -daemon option no console reader is started, so console commands such as q are
      // not available.
      if ( !getDaemon() )
         ( new ConsoleInputHandler( this ) ).start();
   }

   //=== Application standard locator   ===
   private static StandardMain m_this = null;

   /**
    * Returns null until applicationMain has run.
    */
   public static StandardMain get()
   {
      return m_this;
   }

   //=== Daemon thread mode             ===
   private boolean m_daemon = false;

   public boolean getDaemon()
   {
      return m_daemon;
   }

   public void setDaemon( boolean daemon )
   {
      m_daemon = daemon;
   }

   //=== Garbage collection timeout     ===
   private int m_gcTimeout = 600;   // 10 minutes

   /**
    * Value in seconds; the default 600 is ten minutes, and zero or less leaves collection off.
    */
   public int getGCTimeout()
   {
      return m_gcTimeout;
   }

   public void setGCTimeout( int timeoutInSeconds )
   {
      m_gcTimeout = timeoutInSeconds;
      // The running collector is stopped before the new value is applied, so a value of 0 or below
      // leaves it stopped.
      GarbageCollector.gcStop();
      if ( m_gcTimeout > 0 )
         GarbageCollector.gcStart( m_gcTimeout );
   }

   //=== Shutdown control               ===
   private boolean m_closed = false;

   /**
    * Becomes true as soon as shutdown() is called, before close() has actually run.
    */
   public boolean getClosed()
   {
      return m_closed;
   }

   // Marks the application closed and lets the watchdog perform close().
   public static final void shutdown()
   {
      get().m_closed = true;
      Watchdog.schedule( get(), 0, 1 );
   }

   /**
    * Ignores the id and always closes; in the shown code this instance is scheduled only by
    * shutdown().
    */
   public void watchdogCalling( int iID )
   {
      close();
   }

   protected void close()
   {
      // Comes before the log is flushed and closed, so any logging done during it is still
      // written.
      ShutdownHandler.shutdown();

      // The null check covers closing before AppLog.initialize ran, as after a command-line error.
      if ( AppLog.get() != null )
      {
         AppLog.logln( getInfoString() + " - stopped", 0 );
         AppLog.flushLog();
         AppLog.close();
      }

      if ( m_nonDaemonThread != null )
      {
         m_nonDaemonThread.close();
         m_nonDaemonThread = null;
      }

      // Runs on every close, including the early close after a failed or finished command-line
      // parse.
      ShutdownManager.stopped();
   }

   //=== NonDaemonThread                ===
   private NonDaemonThread m_nonDaemonThread = null;

   //=== Console output methods         ===
   public void err( String s )
   {
      // Writes to both the log, at level 1, and standard error, unlike logln, which only logs.
      AppLog.logln( s, 1 );
      System.err.println( s );
   }

   public void err()
   {
      err( "" );
   }

   public void logln( String s )
   {
      AppLog.logln( s, 1 );
   }

   public void logln()
   {
      logln( "" );
   }

   //=== Initialize/close application   ===
   protected boolean initializeApplication( String[] asCmdLine )
   {
      // Default to the user directory when no working directory is set.
      if ( Cwd.get().length() == 0 )
         Cwd.set( System.getProperty( "user.dir" ) );

      try
      {
         // Parsing comes before the configuration, log and collector are set up below, so the
         // working directory and timeout chosen by -d and -gc are already in place when they are.
         if ( !processCommandLine( asCmdLine ) )
            return false;
      }
      catch ( AppException e )
      {
         // Parse errors go only to standard error because the log is not open yet.
         System.err.println( "PARAMETER ERROR: " + e.toString() );
         return false;
      }

      // The table is created here, so addConsoleCommand and the other console-table methods can
      // only be used once initializeApplication has reached this point.
      m_consoleCommands = new Vector( 10, 14 );
      addConsoleCommand( "q", "quit" );
      addConsoleCommand( "v", "print version info" );
      addConsoleCommand( "l", "print application log file" );
      addConsoleCommand( "c", "clear application log file" );
      addConsoleCommand( "m", "print free java memory" );
      addConsoleCommand( "t", "print names of active threads" );
      addConsoleCommand( "p", "list system properties" );
      addConsoleCommand( "r", "reload application configuration file" );
      addConsoleCommand( "g", "perform garbage collection" );
      addConsoleCommand( "f", "perform finalization" );

      try // check whether the SSL package is available
      {
         // loadClass throws when the optional SSL classes are absent, and then the ssl command is
         // not registered.
         getClass().getClassLoader().loadClass( "com.seltevia.General.ssl.SSLStatus" );
         addConsoleCommand( "ssl", "print SSL settings" );
      }
      catch ( Exception e )
      { }

      // Both file names come from overridable methods, so a subclass can choose its own files.
      AppConfig.initialize( getAppConfigFileName() );
      AppLog.initialize( getAppLogFileName() );

      AppLog.logln( getInfoString() + " - started", 0 );
      ShutdownManager.started();

      // Starts the periodic collector with the default or the -gc value, since cl_gc only stores
      // the number.
      setGCTimeout( getGCTimeout() );

      return true;
   }

   protected String getAppConfigFileName()
   {
      return "application.cfg";
   }

   protected String getAppLogFileName()
   {
      return "application.log";
   }

   //=== Command line handling          ===
   private boolean processCommandLine( String[] asCmdLine )
           throws AppException
   {
      ParamParser parser = new ParamParser( asCmdLine );

      // Handlers receive the same parser and may take their own arguments from it, so the loop
      // continues after them; the first false result stops parsing.
      while ( parser.hasMoreParams() )
         if ( !handleOneParameter( parser.nextParam(), parser ) )
            return false;

      return true;
   }

   private boolean handleOneParameter( String param, ParamParser parser )
           throws AppException
   {
      // Both prefixes are accepted, so -gc and /gc name the same option.
      if ( !param.startsWith( "-" ) && !param.startsWith( "/" ) )
         throw new AppException( "Parameter must start with '-' or '/': " + param );

      // A bare '-' or '/' carries no option name.
      if ( param.length() == 1 )
         throw new AppException( "Missing parameter: " + param );

      // Only '-?' is mapped to the help option h; otherwise the text after the first character is
      // used, for example '-GC' gives 'GC', which matches the registered 'gc' because comparison
      // ignores case.
      String name = param.equals( "-?" ) ? "h" : param.substring( 1 );
      Enumeration prms;
      for ( prms = m_cmdlineParams.elements(); prms.hasMoreElements(); )
      {
         CmdlineParam cmdParam = ( CmdlineParam )prms.nextElement();
         if ( name.equalsIgnoreCase( cmdParam.param() ) )
            return cmdParam.handle( parser );
      }

      throw new AppException( "Unknown parameter: " + param );
   }

   //=== Thread dump                    ===
   public void printThreads( PrintStream ps )
   {
      if ( ps == null )
         return;
      // Only the current thread's group and its subgroups are listed, not threads of parent
      // groups.
      ThreadGroup root = Thread.currentThread().getThreadGroup();
      // Twice the active count leaves room for threads started meanwhile.
      Thread[] threads = new Thread[root.activeCount() * 2];
      // Fills the array from index 0; unused slots stay null, which the loop below treats as the
      // end.
      root.enumerate( threads );
      // Display information on all threads in the array
      for ( int index = 0; index < threads.length; index++ )
      {
         Thread thread = threads[index];
         if ( thread == null )
            break; // end of the filled part of the array
         StringBuffer buf = new StringBuffer();
         buf.append( '[' );
         buf.append( thread.getPriority() );
         buf.append( ' ' );
         buf.append( thread.isAlive() ? 'A' : '-' );
         buf.append( thread.isDaemon() ? 'D' : '-' );
         buf.append( thread.isInterrupted() ? 'I' : '-' );
         buf.append( ' ' );
         buf.append( thread.hashCode() );
         buf.append( "] " );
         buf.append( thread.getName() );
         ps.println( buf.toString() );
      }
   }

   //=== Version output                 ===
   public void printVersion( PrintStream ps )
   {
      if ( ps == null )
         return;
      printVersionHeader( ps );
      printVersionBody( ps );
   }

   protected void printVersionHeader( PrintStream ps )
   {
      if ( ps == null )
         return;
      Properties props = System.getProperties();
      ps.println( CONSOLE_SEPARATOR_LINE );
      ps.println( "Java Version    : "
         + props.getProperty( "java.version" ) + ", "
         + "Classes "
         + props.getProperty( "java.class.version" ) );
      ps.println( "VM Vendor       : "
         + props.getProperty( "java.vendor" ) + ", "
         + props.getProperty( "java.vendor.url" ) );
      ps.println( "OS Info         : "
         + props.getProperty( "os.name" ) + ", "
         + "Version "
         + props.getProperty( "os.version" ) + ", "
         + "Architecture "
         + props.getProperty( "os.arch" ) );
      ps.println( "Default Locale  : "
         + Locale.getDefault().getDisplayName() );
      // An InputStreamReader built without a charset uses the platform default, so getEncoding()
      // reports that default; the empty byte array is never read.
      ps.println( "Default Encoding: "
         + ( new InputStreamReader( new ByteArrayInputStream( new byte[0] ) ) ).getEncoding() );
      ps.println();
   }

   protected void printVersionBody( PrintStream ps )
   {
      if ( ps == null )
         return;

      ps.println( "com.seltevia.General - build " + com.seltevia.General.Version.getBuild() );
      try
      {
         // When the optional SSL package is absent this throws an Error such as
         // NoClassDefFoundError, and the line is left out.
         ps.println( "com.seltevia.General.ssl - build " + com.seltevia.General.ssl.Version.getBuild() );
      }
      catch ( Error e )
      {
      }
      ps.println( "com.seltevia.ConsoleApplication - build " + Version.getBuild() );
   }

   public void printSsl( PrintStream ps )
   {
      if ( ps == null )
         return;
      try
      {
         // Called through reflection so the SSL package stays optional.
         Class c = getClass().getClassLoader().loadClass( "com.seltevia.General.ssl.SSLStatus" );
         Class psc = getClass().getClassLoader().loadClass( "java.io.PrintStream" );
         Method m = c.getMethod( "printSsl", new Class[]{psc} );
         if ( m == null )
            throw new NoSuchMethodException();
         // The null target works because printSsl is called as a static method; any failure,
         // including a missing class or method, ends in the catch below.
         m.invoke( null, new Object[]{ps} );
      }
      catch ( Throwable e )
      {
         // Errors go to the same stream the caller reads, not to the log.
         e.printStackTrace( ps );
      }
   }

   public void printInfo( PrintStream ps )
   {
      if ( ps == null )
         return;
      ps.println( getInfoString() );
   }

   //=== Console support                ===
   public void consoleCommand( String command,
                               BufferedReader stdin, PrintStream stdout )
   {
      // Public and non-final so subclasses can intercept console input; the default just delegates
      // to handleCommand.
      handleCommand( command, stdin, stdout );
   }

   public final void handleCommand( String asCommand,
                                    BufferedReader stdin, PrintStream stdout )
   {
      String command, args[];
      // The first token is the command name and all remaining tokens become its arguments.
      ParamParser pp = new ParamParser( asCommand );
      // The do-while(false) is a block that break can leave: empty input, a parser error or an
      // unknown command all fall through to printConsoleHelp, while a matched command returns
      // before it.
      do
      {
         if ( !pp.hasMoreParams() )
            break;
         try
         {
            command = pp.nextParam();
            Vector v = new Vector();
            while ( pp.hasMoreParams() )
               v.add( pp.nextParam() );
            args = new String[v.size()];
            for ( int n = 0; n < v.size(); n++ )
               args[n] = ( String )v.get( n );
            Enumeration enm;
            for ( enm = m_consoleCommands.elements(); enm.hasMoreElements(); )
            {
               ConsoleCommand cmd = ( ConsoleCommand )enm.nextElement();
               // Names match regardless of case, so 'Q' runs the q command.
               if ( command.equalsIgnoreCase( cmd.command() ) )
               {
                  cmd.handle( args, stdin, stdout );
                  return;
               }
            }
         }
         catch ( AppException e )
         {
            break;
         }
      }
      while ( false );

      printConsoleHelp( stdout );
   }

   public final void printConsoleHelp( PrintStream stdout )
   {
      stdout.println( CONSOLE_SEPARATOR_LINE );
      printInfo( stdout );
      stdout.println();
      stdout.println( "Console Commands:" );
      stdout.println();
      // Determine longest command for aligning
      int max_command_len = 1, command_len;
      Enumeration enm;
      for ( enm = m_consoleCommands.elements(); enm.hasMoreElements(); )
      {
         ConsoleCommand cmd = ( ConsoleCommand )enm.nextElement();
         command_len = cmd.command().length();
         if ( command_len > max_command_len )
            max_command_len = command_len;
      }
      // Print the commands
      for ( enm = m_consoleCommands.elements(); enm.hasMoreElements(); )
      {
         ConsoleCommand cmd = ( ConsoleCommand )enm.nextElement();
         // Each row is formatted with the longest command name length as the column width.
         stdout.println( cmd.toString( max_command_len ) );
      }
      stdout.println( CONSOLE_SEPARATOR_LINE );
   }

   public final void addConsoleCommand( String command, String description )
   {
      addConsoleCommand( command, null, description );
   }

   public final void addConsoleCommand( String command,
                                        String argDescription,
                                        String description )
   {
      Enumeration enm;
      // Duplicates are checked ignoring case; a duplicate is reported through err and ignored, so
      // the first registration stays in effect.
      for ( enm = m_consoleCommands.elements(); enm.hasMoreElements(); )
         if ( command.equalsIgnoreCase( ( ( ConsoleCommand )enm.nextElement() ).command() ) )
         {
            err( "Console command " + command + " already registered" );
            return;
         }

      m_consoleCommands.add( new ConsoleCommand( this, command,
         argDescription, description ) );
   }

   public final Enumeration getConsoleCommands()
   {
      // Returns a snapshot of names in registration order, so later additions or removals do not
      // change an enumeration already handed out.
      Vector v = new Vector( m_consoleCommands.size() );
      for ( Enumeration enm = m_consoleCommands.elements();
            enm.hasMoreElements(); )
      {
         v.add( ( ( ConsoleCommand )enm.nextElement() ).command() );
      }

      return v.elements();
   }

   public final Map getConsoleCommandsMap()
   {
      // Keys keep their registered spelling and are case-sensitive here, unlike the lookups
      // elsewhere in this class, and the HashMap keeps no order.
      Map map = new HashMap( m_consoleCommands.size() );
      for ( Iterator it = m_consoleCommands.iterator();
            it.hasNext(); )
      {
         ConsoleCommand cmd = ( ConsoleCommand )it.next();
         map.put( cmd.command(), cmd.description() );
      }
      return map;
   }

   public final void removeConsoleCommand( String command )
   {
      Enumeration enm;
      for ( enm = m_consoleCommands.elements(); enm.hasMoreElements(); )
      {
         ConsoleCommand cmd = ( ConsoleCommand )enm.nextElement();
         // Only the first case-insensitive match is removed and the method returns at once, so the
         // enumeration is not advanced over the changed Vector; an unknown name is ignored.
         if ( command.equalsIgnoreCase( cmd.command() ) )
         {
            m_consoleCommands.remove( cmd );
            return;
         }
      }
   }

   public void cc_q( String[] asArgs, BufferedReader stdin, PrintStream stdout )
   {
      // Only schedules the shutdown; the actual close happens later through the watchdog callback.
      stdout.println( "Stopping..." );
      shutdown();
   }

   public void cc_v( String[] asArgs, BufferedReader stdin, PrintStream stdout )
   {
      printVersion( stdout );
   }

   public void cc_l( String[] asArgs, BufferedReader stdin, PrintStream stdout )
   {
      AppLog.dumpLog( stdout );
   }

   public void cc_c( String[] asArgs, BufferedReader stdin, PrintStream stdout )
   {
      AppLog.clearLog();
      // Logged after the clear, so this note is kept in the emptied log.
      AppLog.logln( "Application log was cleared" );
      stdout.println( "Application log was cleared." );
   }

   /**
    * Formats a byte count with US grouping separators, right-aligned in a 28-character field and
    * followed by ' bytes'.
    */
   private final class MemoryRightAlligned
   {
      MemoryRightAlligned( long l )
      {
         m_l = l;
      }

      public String toString()
      {
         String ls = NumberFormat.getNumberInstance( Locale.US ).format( m_l );
         StringBuffer sb = new StringBuffer();
         // For 1048576 the text '1,048,576' has 9 characters, so 19 spaces precede it; text of 28
         // characters or more gets no padding.
         int i = 28 - ls.length();
         while ( i-- > 0 )
            sb.append( ' ' );
         sb.append( ls );
         return sb.append( " bytes" ).toString();
      }

      private long m_l;
   }

   public void cc_m( String[] asArgs, BufferedReader stdin, PrintStream stdout )
   {
      Runtime rt = Runtime.getRuntime();
      stdout.println( "Total Memory: " + new MemoryRightAlligned( rt.totalMemory() ) );
      stdout.println( "Free Memory : " + new MemoryRightAlligned( rt.freeMemory() ) );

      try
      {
         // Looked up through reflection; if the method is missing, getMethod throws and the catch
         // leaves the line out. Runtime.maxMemory returns Long.MAX_VALUE when there is no limit,
         // which is printed as text instead of a number.
         Method m = rt.getClass().getMethod( "maxMemory", null );
         if ( m != null )
         {
            long lMaxMem = ( ( Long )m.invoke( rt, null ) ).longValue();
            stdout.println( "Max Memory  : "
               + ( lMaxMem == Long.MAX_VALUE ? "no inherent limit" : new MemoryRightAlligned( lMaxMem ).toString() ) );
         }
      }
      catch ( Exception e )
      { }

      try
      {
         // Same reflective pattern; the processor count is skipped if the lookup or call fails.
         Method m = rt.getClass().getMethod( "availableProcessors", null );
         if ( m != null )
         {
            int iNumProcs = ( ( Integer )m.invoke( rt, null ) ).intValue();
            stdout.println();
            stdout.println( "Available Processors: " + iNumProcs );
         }
      }
      catch ( Exception e )
      { }
   }

   public void cc_t( String[] asArgs, BufferedReader stdin, PrintStream stdout )
   {
      printThreads( stdout );
   }

   public void cc_p( String[] asArgs, BufferedReader stdin, PrintStream stdout )
   {
      if ( asArgs == null || asArgs.length == 0 )
      {
         // The TreeMap copy sorts the properties by key for printing.
         TreeMap tm = new TreeMap( System.getProperties() );
         for ( Iterator iter = tm.entrySet().iterator(); iter.hasNext(); )
         {
            Map.Entry entry = ( Map.Entry )iter.next();
            String key = ( String )entry.getKey();
            String value = ( String )entry.getValue();
            stdout.println( key + "=" + value );
         }
      }
      else if ( asArgs.length == 1 )
      {
         // With one argument, 'name' just prints the value; 'name=value' sets everything after the
         // first '=', so 'a=b=c' sets a to 'b=c'; 'name=' gives a single token but contains '=',
         // so the property is removed and then printed as null.
         StringTokenizer st = new StringTokenizer( asArgs[0], "=" );
         String name = st.nextToken();
         if ( st.hasMoreTokens() )
         {
            System.setProperty( name, asArgs[0].substring( asArgs[0].indexOf( '=' ) + 1 ) );
         }
         else if ( asArgs[0].indexOf( '=' ) != -1 )
         {
            Properties props = System.getProperties();
            props.remove( name );
            System.setProperties( props );
         }
         stdout.println( name + "=" + System.getProperty( name ) );
      }
      // The usage tips are printed in every case, including when more than one argument was given,
      // which is otherwise ignored.
      stdout.println();
      stdout.println( "Usage tips:" );
      stdout.println( " p                .. print all system properties" );
      stdout.println( " p <name>         .. print system property" );
      stdout.println( " p <name>=<value> .. set system property" );
      stdout.println( " p <name>=        .. remove system property" );
   }

   public void cc_ssl( String[] asArgs, BufferedReader stdin, PrintStream stdout )
   {
      printSsl( stdout );
   }

   public void cc_r( String args[], BufferedReader stdin, PrintStream stdout )
   {
      AppConfig.get().load();
      stdout.println( "Configuration has been reloaded." );
   }

   public void cc_g( String args[], BufferedReader stdin, PrintStream stdout )
   {
      System.gc();
      stdout.println( "Garbage collection has finished" );
   }

   public void cc_f( String args[], BufferedReader stdin, PrintStream stdout )
   {
      System.runFinalization();
      stdout.println( "Finalization has finished" );
   }

   //=== Command line parameters        ===
   public final void addCommandLineParameter( String param,
                                              String argDescription,
                                              String description )
   {
      Enumeration enm;
      // Unlike console commands, a duplicate option name throws a RuntimeException instead of
      // being skipped.
      for ( enm = m_cmdlineParams.elements(); enm.hasMoreElements(); )
         if ( param.equalsIgnoreCase( ( ( CmdlineParam )enm.nextElement() ).param() ) )
         {
            throw new RuntimeException( "Command line parameter "
               + param + " already registered" );
         }

      // Requires m_cmdlineParams, which exists only once applicationMain has created it.
      m_cmdlineParams.add( new CmdlineParam( this, param,
         argDescription, description ) );
   }

   public void cl_d( ParamParser pp ) throws AppException
   {
      String sPath = pp.nextParam();
      // A null from the parser means no argument followed -d.
      if ( sPath != null )
         Cwd.set( sPath );
      else
         throw new AppException( "missing path after -d switch." );
   }

   public void cl_daemon( ParamParser pp ) throws AppException
   {
      // Note: parser is not used
      m_daemon = true;
   }

   public void cl_t( ParamParser pp ) throws AppException
   {
      String sTime = pp.nextParam();
      try
      {
         // A missing or non-numeric argument makes parseLong throw, which is reported as an
         // AppException showing the received value, or null when absent.
         DateTime.setTimeDelta( Long.parseLong( sTime ) );
      }
      catch ( Exception e )
      {
         throw new AppException( "Number expected after \"-t\", got "
            + sTime );
      }
   }

   public void cl_gc( ParamParser pp ) throws AppException
   {
      String sTimeout = pp.nextParam();
      try
      {
         // Only stores the value; initializeApplication later passes it to setGCTimeout, where
         // zero or a negative number leaves collection off.
         m_gcTimeout = Integer.parseInt( sTimeout );
      }
      catch ( Exception e )
      {
         throw new AppException( "Number expected after \"-gc\", got "
            + sTimeout );
      }
   }

   /**
    * Returning false stops command-line processing, so the application closes after printing the
    * option list.
    */
   public boolean cl_h( ParamParser pp ) throws AppException
   {
      System.out.println();
      System.out.println( CONSOLE_SEPARATOR_LINE );
      Enumeration enm;
      for ( enm = m_cmdlineParams.elements(); enm.hasMoreElements(); )
      {
         CmdlineParam prm = ( CmdlineParam )enm.nextElement();
         String sArgDescr = prm.argDescription();
         // An empty argument description is treated like null so no extra space is printed, giving
         // for example '-h ... prints this screen'.
         if ( sArgDescr != null && sArgDescr.length() == 0 )
            sArgDescr = null;
         System.out.println(
            "-" + prm.param() + " "
               + ( sArgDescr == null ? "" : sArgDescr + " " )
               + "... " + prm.description() );
      }
      System.out.println( CONSOLE_SEPARATOR_LINE );
      System.out.println();
      // Note: parser is not used
      return false;
   }

   public boolean cl_stop( ParamParser pp ) throws AppException
   {
      // The timeout is optional; when the parser has no further token the default of 5 seconds is
      // used.
      String timeout_seconds = pp.nextParam();

      int timeout = 5;
      if ( timeout_seconds != null )
      {
         try
         {
            timeout = Integer.parseInt( timeout_seconds );
         }
         catch ( Exception e )
         {
            throw new AppException( "Timeout in seconds expected after \"-stop\", got " + timeout_seconds );
         }
      }

      System.out.println( "Forcing application stop, wait " + timeout + " seconds for shutdown completion.." );
      // The result of ShutdownManager.stop only chooses the message; either way this returns
      // false, so this process closes instead of starting.
      if ( ShutdownManager.stop( timeout ) )
         System.out.println( "Stopped within timeout." );
      else
         System.out.println( "Timeout passed or failure occured." );

      return false;
   }

   //=== Settings/preferences methods   ===
   public String getSetting( String key )
   {
      return AppConfig.get().get( key );
   }

   public String getSetting( String key, String defValue )
   {
      return AppConfig.get().get( key, defValue );
   }

   public int getSetting( String key, int defValue )
   {
      // A missing key returns the default; a value that does not parse, such as 'abc', is logged
      // and the default is returned as well.
      String sValue = AppConfig.get().get( key );
      if ( sValue == null )
         return defValue;
      else
      {
         try
         {
            return Integer.parseInt( sValue );
         }
         catch ( NumberFormatException e )
         {
            AppLog.logln( "Main.getSetting(String, int) - integer value expected for key=" + key + ", value=" + sValue );
         }
      }
      return defValue;
   }

   public long getSetting( String key, long defValue )
   {
      // Same rules as the int version, parsed with Long.parseLong.
      String sValue = AppConfig.get().get( key );
      if ( sValue == null )
         return defValue;
      else
      {
         try
         {
            return Long.parseLong( sValue );
         }
         catch ( NumberFormatException e )
         {
            AppLog.logln( "Main.getSetting(String, long) - long value expected for key=" + key + ", value=" + sValue );
         }
      }
      return defValue;
   }

   //=== Console commands               ===
   private Vector /* of ConsoleCommand */ m_consoleCommands;
   /**
    * Printed around the console help and before the version header; it is static and non-final, so
    * a subclass may replace it.
    */
   protected static String CONSOLE_SEPARATOR_LINE = "------------------------------------------------------------------------------";

   //=== Command line parameters        ===
   private Vector /* of CmdlineParam */ m_cmdlineParams;
}
