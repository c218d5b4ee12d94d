/*
 * Background processor for LogQueue: it takes one pending Vector, writes its lines to the named
 * LogFile, then flushes and closes that file.
 */
package com.seltevia.General;

import java.util.Enumeration;
import java.util.Vector;

/**********************************
 * 
 *     LogQueueSession
 * 
 ***********************************/
class LogQueueSession extends ObjectQueueProcessor
{     
      private LogQueue getLogQueue() {return (LogQueue)m_token;}
      
      public LogQueueSession()
      {
      }
      
      public void processObject(Object o)
      {
            Vector v = (Vector)o;
            // Fewer than two elements means the Vector holds only the log name and no lines.
            if(v == null || v.size() < 2 ) return;
            String log = (String)v.elementAt(0);
            // Removing the entry first makes lines that arrive during the write start a new Vector
            // that is queued again, instead of being appended to this one.
            getLogQueue().removeLines(log);
            LogFile lf = LogFiles.get().get(log, 
                  getLogQueue().getLogLimit());
            boolean skipLog = true; // the first element in the vector is the LogFile name
            for(Enumeration e = v.elements(); e.hasMoreElements();)
            {
                  String line = (String)e.nextElement();
                  if(skipLog)
                  {
                        skipLog = false;
                        continue;
                  }
                  lf.println(line);            
            }
            lf.flush();
            LogFiles.get().close(log);
      }     
}
