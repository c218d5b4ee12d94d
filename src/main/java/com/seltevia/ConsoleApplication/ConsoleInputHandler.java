package com.seltevia.ConsoleApplication;

import com.seltevia.General.CSThread;
import com.seltevia.General.Tools;

import java.io.BufferedReader;

/**
Class used to continuously read/process commands from
System.in. This thread is a daemon thread; when it runs, its
priority is lowered by one level.
*/
final class ConsoleInputHandler extends CSThread
 {
 private StandardMain m_main=null;

 /**
 Creates an ConsoleInputHandler object for the
 specified StandardMain instance.
 @param cp the StandardMain instance that processes the commands read.
 */
 protected ConsoleInputHandler(StandardMain cp)
  {
  m_main=cp;

  // As a daemon, this thread blocked in readLine() does not keep the JVM alive.
  setDaemon(true);
  setName("ConsoleInputHandler");
  }

 /**
 Reads commands from System.in while the StandardMain instance has not been closed.
 Each trimmed command line is passed to StandardMain.consoleCommand().
 */
 public void run()
  {
  // ensure that task processing runs at one level lower than the creator of this object.
  if (this.getPriority()>Thread.MIN_PRIORITY) this.setPriority(this.getPriority()-1);

  String cmdLine;
  m_main.printConsoleHelp(System.out);

  BufferedReader reader=Tools.getSystemInReader();

  while(!m_main.getClosed())
   {
   System.out.print(">");
   System.out.flush();

   try
    { cmdLine=reader.readLine(); }
   catch(Exception e)
    { break; }
   // Closing can happen while readLine() blocks, so the closed state is checked again and that
   // last line is dropped.
   if (m_closed || m_main.getClosed()) break;
   
   // null means end of input and ends the loop. Blank lines are still passed on as empty strings.
   if (cmdLine==null) break;
   cmdLine=cmdLine.trim();

   m_main.consoleCommand(cmdLine,reader,System.out);
   }
  }
 }
