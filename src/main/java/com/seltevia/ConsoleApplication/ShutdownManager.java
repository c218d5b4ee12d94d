package com.seltevia.ConsoleApplication;

import java.io.File;

/**
 * <code>ShutdownManager</code> manages shutdown initiation and shutdown completion. The manager is based on
 * a set of monitored/watched files.
 */
abstract class ShutdownManager
 {
 /**
  * Relative file names resolve against the working directory, so both sides must share it.
  */
 private static final String STOP=ShutdownManager.class.getName()+".stop";
 private static final String STOPPED=ShutdownManager.class.getName()+".stopped";
 private static boolean m_createStopped=false;

 /**
 Starts the shutdown manager.
 */
 static void started()
  {
  try
   {
   // Leftover files from an earlier run are removed first, so a stale STOP file does not trigger
   // shutdown at once.
   new File(STOP).delete();
   new File(STOPPED).delete();
   new StopThread().start();
   }
  catch(Exception e)
   { e.printStackTrace(); }
  }

 /**
 Notifies the shutdown manager that shutdown has taken place. The STOPPED file is only
 created if shutdown was initiated through the STOP file (see stop()).
 */
 static void stopped()
  {
  // STOPPED is written only after the watcher has seen STOP, so any other exit leaves no file
  // behind.
  if (!m_createStopped) return;
  
  try
   { new File(STOPPED).createNewFile(); }
  catch(Exception e)
   { e.printStackTrace(); }
  }

 /**
 Notifies the shutdown manager that shutdown should be initiated and waits for
 the STOPPED file to appear.
 @param timeoutSeconds the amount of time to wait for shutdown to take place.
 @return true for success, false for failure, timeout or error.
 */
 static boolean stop(int timeoutSeconds)
  {
  try
   {
   new File(STOP).createNewFile();
   
   // STOPPED is polled once per second, so the timeout is only accurate to about a second.
   long endTime=System.currentTimeMillis()+timeoutSeconds*1000;
   File stopped=new File(STOPPED);
   while(true)
    {
    if (System.currentTimeMillis()>endTime) return false; // fail
    if (stopped.exists())
     {
     // STOPPED is consumed on success; STOP is removed in the finally block on every path.
     stopped.delete();
     return true; // success
     }
    Thread.sleep(1000);
    }
   }
  catch(Exception e)
   { e.printStackTrace(); }
  finally
   { try { new File(STOP).delete(); } catch(Exception e) { } }
  return false;
  }

 private static class StopThread extends Thread
  {
  StopThread()
   {
   setName(StopThread.class.getName());
   setDaemon(true);
   }

  public void run()
   {
   // Make sure shutdown watcher thread runs at one level lower than the creator of this object.
   if (this.getPriority()>Thread.MIN_PRIORITY) this.setPriority(this.getPriority()-1);

   try
    {
    File stop=new File(ShutdownManager.STOP);
    while(true)
     {
     if (stop.exists())
      {
      // Set before StandardMain.shutdown(), so a later stopped() call creates the STOPPED file.
      ShutdownManager.m_createStopped=true; // we're trying to stop
      StandardMain.shutdown();
      stop.delete();
      break;
      }
     Thread.sleep(1000);
     }
    }
   catch(Exception e)
    { e.printStackTrace(); }
   }
  }
 }
