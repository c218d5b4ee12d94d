/*
 * Collects log lines in memory and hands them to a background ObjectQueue for writing. Each log
 * name maps to one pending Vector whose element 0 is the name and whose other elements are lines.
 * That Vector is queued only when first created, so later lines for the same log join it until the
 * processor calls removeLines. initialize() builds the table and the queue on first use and blocks
 * until the queue has started. After close(), new lines are dropped.
 */
package com.seltevia.General;

import java.util.Hashtable;
import java.util.Vector;

/**********************************
 * 
 *      LogQueue
 * 
 ***********************************/
public class LogQueue
{
      private static LogQueue
            m_this = null;
      
      public static synchronized LogQueue get()
      {
            if(m_this == null)
                  m_this = new LogQueue();
            return m_this;
      }
      
      public void write(String log)
      {
            write(log, "");
      }
      
      public void write(String log, String line)
      {
            // Prefixes the line with the current time string and a colon before queuing it.
            println(log, DateTime.getTimeStr() + ":" + line);
      }
      
      public void println(String log)
      {
            println(log, "");
      }
      
      public void println(String log, String line)
      {
            if(m_closed) return;
            initialize();
            synchronized(m_logs)
            {
                  // Holding m_logs across fetch, append and schedule keeps a line from landing in
                  // a Vector that the processor has already taken out of the table.
                  Vector v = getLines(log);
                  v.addElement(line);
                  scheduleLines(log, v);
            }
      }
      
      private Vector getLines(String log)
      {
            Vector v = (Vector)m_logs.get(log);
            if(v != null)
                  return v;
            v = new Vector();
            v.addElement(log);
            return v;
      }
      
      private void scheduleLines(String log, Vector v)
      {
            if(m_logs.containsKey(log))
                  return;
            m_logs.put(log, v);
            m_queue.addObject(v);
      }
      
      protected void removeLines(String log)
      {
            synchronized(m_logs)
            {
                  m_logs.remove(log);
            }      
      }

      private int
            m_logLimit = 100;
      
      public int getLogLimit() {return m_logLimit;}
      public void setLogLimit(int value)
      {
            m_logLimit = value;
      }
            
      private Hashtable
            m_logs = null;
      
      private ObjectQueue
            m_queue = null;
      
      private boolean
            m_closed = false;
      
      /**
       * Synchronized and guarded by the m_logs check, so only the first caller builds and starts
       * the queue; it then polls every 250 ms until started() is true.
       */
      private synchronized void initialize()
      {     
            if(m_logs != null) return;
            
            m_logs = new Hashtable();
            m_queue = new ObjectQueue("com.seltevia.General.LogQueueSession", this);
            m_queue.start();
            while(!m_queue.started()) Tools.sleep(250);
      }
      
      public ObjectQueue getQueue()
      {
            if(!m_closed)
                  initialize();
            return m_queue;
      }
      
      public void close()
      {
            m_closed = true;
            if(m_queue != null)
                  m_queue.close();
      }
      
      public LogQueue()
      {
      }
}
