/*
 * Serves an XML snapshot of thread counts, heap figures and processor count, or a 403 when the
 * server has JVM reporting switched off. processTemplate checks the switch first. writeReport then
 * counts the threads that getThreads gathers from the root group and prints the fixed list of
 * elements.
 */
package com.seltevia.Http2;

import java.io.IOException;
import java.io.PrintStream;

public class JVMReport extends Html
{

  public void processTemplate(HttpParams httpParams) throws IOException
  {
    if (!httpParams.server().isJVMReportingEnabled())
    {
      // write out an error
      httpParams.request().writeErrorResponse(403, httpParams.server().s().getString("error.message.jvmreporting.forbidden"));
      // Returning here means the content type is never set and no report is written after the
      // error response.
      return;
    }
    httpParams.hps().setContentType("text/xml");
    writeReport(httpParams.ps());
  }

  private void writeReport(PrintStream ps)
  { 
    Thread threads[];
    long liveCounter, deadCounter;
    Runtime  rt;
    ps.println("<?xml version=\"1.0\"?>");
    ps.println("<JVMReport version=\"1\">");
    threads = getThreads();
    liveCounter = 0;
    deadCounter = 0;
    for (int i=0; i<threads.length; i++)
    {
      // A thread that ends between enumeration and this check is the only kind counted as dead.
      if (threads[i].isAlive())
      {
        liveCounter++;
      }
      else
      {
        deadCounter++;
      }
    }
    ps.println("  <AllThreads >"+threads.length+"</AllThreads>");
    ps.println("  <LiveThreads>"+liveCounter+"</LiveThreads>");
    ps.println("  <DeadThreads>"+deadCounter+"</DeadThreads>");
    rt = Runtime.getRuntime();
    ps.println("  <FreeMemory >"+rt.freeMemory()+"</FreeMemory>");
    ps.println("  <TotalMemory>"+rt.totalMemory()+"</TotalMemory>");
    ps.println("  <MaxMemory  >"+rt.maxMemory()+"</MaxMemory>");
    ps.println("  <Processors >"+rt.availableProcessors()+"</Processors>");
    ps.println("</JVMReport>");
  }

  private Thread[] getThreads() 
  {
    ThreadGroup tg = Thread.currentThread().getThreadGroup();
    // Climbing to the root group makes the enumeration cover every group, not just the caller's
    // own.
    while (tg.getParent() != null) 
    {
      tg = tg.getParent();
    }
    int enumresult;
    int n = tg.activeCount() * 2;
    Thread allThreads[] = new Thread [n];
    do
    {
      enumresult = tg.enumerate(allThreads, true);
      // enumerate drops any threads that do not fit, so a completely full array may be truncated.
      // For example, 20 active threads give 40 slots; if all 40 come back filled, the loop retries
      // with 80.
      if (enumresult < allThreads.length) 
      {
        break;
      }
      n = allThreads.length;
      allThreads = new Thread [n * 2];
    } while (true);
    Thread threads[] = new Thread [enumresult];
    System.arraycopy(allThreads, 0, threads, 0, enumresult);
    return threads;
  }

}
