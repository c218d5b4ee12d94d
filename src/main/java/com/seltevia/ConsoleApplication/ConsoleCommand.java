package com.seltevia.ConsoleApplication;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

/**
Class used by StandardMain to register a console command. The class is
instantiated with information about
the command, including what the command should be called, how the args
(if any) should be displayed, and a short
description of the command/args. The command/args/descriptions are used
when displaying help for the command.
When a console command is <em>issued</em>, the <code>handle()</code> is
used to process the command. The command
and the arguments specified from the System.in console window are
passed to this method and forwarded to
the parent/"owner" object.
<p>
@see com.seltevia.ConsoleApplication.StandardMain
*/
final class ConsoleCommand
 {
 /**
 The min width at which the command field will be displayed.
 */
 private int CMD_LENGTH_MIN=3;

 /**
 The max width at which the command field will be displayed.
 */
 private int CMD_LENGTH_MAX=10;

 /**
 The object which owns the handler to be invoked for the command.
 */
 private Object m_obj;

 /**
 The command.
 */
 private String m_cmd;

 /**
 The method object for handling the command.
 */
 private Method m_handler;

 /**
 A description for the handler.
 */
 private String m_description;

 /**
 The arg description for the handler.
 */
 private String m_argDescription;

 /**
 Class array used to find the old = deprecated issued command handler.
 */
 private static Class[] m_oldHandlerParameterTypes=
  { String[].class,
    DataInputStream.class,
    PrintStream.class };
 /**
 Class array used to find the <em>new</em> issued command handler.
 */
 private static Class[] m_handlerParameterTypes=
  { String[].class,
    BufferedReader.class,
    PrintStream.class };

 /**
 Constructs a console command object with the specified command and description.
 Uses a null <code>argDescription</code> when instantiating this object. Calls
 <code>ConsoleCommand(obj,cmd,argDescription,description)</code>.
 @param obj the parent/"owner" object. a handler for the command
  <code>String methodName="cc_"+cmd</code>
  must exist in the parent/"owner" object's class: this handler
  will be executed when the command is issued (using a System.in
  console window).
 @param cmd the command is displayed in help output.
 @param description the description is displayed in help output.
 */
 ConsoleCommand(Object obj,String cmd,String description)
  { this(obj,cmd,null,description); }

 /**
 Constructs a console command object with the specified command, arg description, and
 description. An exception is thrown if a method handler for the command
 is not available in the owner/parent <code>obj</code> class.
 <p>That is, a handler for the command
  <code>String methodName="cc_"+cmd</code>
  must exist in the parent/"owner" object's class: this handler
  will be executed when the command is issued (using a System.in
  console window). The handler may be defined using an old signature (it'll still
  be found but an error, i.e., an exception, will be thrown) or new
  signature.
 @param obj the parent/"owner" object.
 @param cmd the command. This command will be displayed in help output.
 @param argDescription the description of the command argument. This is displayed in
  help output. May be <code>null</code>.
 @param description the description of the command itself: this text describes
  what the command does. The description is displayed in help output.
 */
 ConsoleCommand(Object obj, String cmd, String argDescription, String description)
  {
  m_obj=obj;

  // The handler is the public method named "cc_" plus the command; e.g. command "list" needs
  // cc_list(String[], BufferedReader, PrintStream). getMethod finds only public methods, inherited
  // ones included.
  String methodName="cc_"+cmd;
  // The new signature is tried first, so a class that defines both the new and the old handler is
  // accepted.
  try
   { m_handler=obj.getClass().getMethod(methodName,m_handlerParameterTypes); }
  catch(NoSuchMethodException e)
   {
   try
    {
    // Finding the old signature still fails construction. The RuntimeException below is not a
    // NoSuchMethodException, so the inner catch does not take it; only the message differs from
    // the not-found case.
    m_handler=obj.getClass().getMethod(methodName,m_oldHandlerParameterTypes);
    // Handlers with the old signature are found but rejected.
    throw new RuntimeException ("ConsoleCommand constructor fails, method "+methodName
     +" in class "+obj.getClass().getName()+" uses old parameters. Please update according to "
     +"ConsoleApplication build 14!");
    }
   catch(NoSuchMethodException e2)
    { throw new RuntimeException ("ConsoleCommand constructor fails, method "+methodName
       +" not found in class "+obj.getClass().getName()); }
   }

  // The fields are set only after a handler has been resolved; any lookup failure has already
  // thrown.
  m_cmd=cmd;
  m_argDescription=argDescription;
  m_description=description;
  }

 /**
 Returns command.
 */
 String command()
  { return m_cmd; }

 /**
 Returns argument description.
 */
 String argDescription()
  { return m_argDescription; }

 /**
 Returns command description.
 */
 String description()
  { return m_description; }

 /**
 Executes handler for this command with the specified parameters.
 Invoked when command is <u>issued</u>,
  via System.in console window.
 Note that the actual parent/"owner" object-class handler (i.e., a
 String methodName="cc_"+cmd method)
  is invoked with the args, reader and stream arguments described below.
 @param args holds any args given with the command.
 @param reader an open BufferedReader. This may be used by a handler that requires
  additional data to be read/input. If no additional data is read, the reader
  must not be used. <i>Note that the reader does <u>not</u> need to be
  closed after the input is read.</i>
 @param stream an open PrintStream. Use stream.println() to write/print data
  to the console window. <i>Note that the stream does <u>not</u> need to be flushed
  and does <u>not</u> need to be closed.</i>
 */
 void handle(String[] args, BufferedReader reader, PrintStream stream)
  {
  // Any exception from the lookup or the handler is printed to System.err and not rethrown, so the
  // caller continues after a failing command.
  try
   { m_handler.invoke(m_obj,args,reader,stream); }
  catch(Exception e)
   { System.err.println(e.getCause()!=null ? e.getCause().toString() : e.toString()); }
  }

 /**
 Returns a string representation of the object. Calls
 <code>toString(CMD_LENGTH_MIN)</code>.
 */
 public String toString()
  { return toString(CMD_LENGTH_MIN); }

 /**
 Returns a string representation of the object for the specified min width.
 @param minWidth the min allowed width of the command field, limited to
  the range CMD_LENGTH_MIN..CMD_LENGTH_MAX.
  If the width of this command is less than <code>minWidth</code> the
  command is expanded (padded) to minWidth.
 */
 public String toString(int minWidth)
  {
  // Clamps the width to CMD_LENGTH_MIN..CMD_LENGTH_MAX: 1 becomes 3, 25 becomes 10, 7 stays 7.
  minWidth=Math.min(Math.max(CMD_LENGTH_MIN,minWidth),CMD_LENGTH_MAX);

  StringBuffer buff=new StringBuffer();
  buff.append(m_cmd);

  // An empty arg description is treated like null, so no trailing space is added.
  if (m_argDescription!=null && m_argDescription.length()>0)
   {
   buff.append(' ');
   buff.append(m_argDescription);
   }

  // Padding covers the command and arg description together and never truncates. E.g. "go" with
  // arg "n" at width 6 gives "go n  - " and then the description.
  while (buff.length()<minWidth)
   { buff.append(' '); }
  buff.append(" - ");

  // A null description is appended as the text "null".
  buff.append(m_description);
  return buff.toString();
  }
 }
