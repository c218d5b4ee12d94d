/*
 * Keeps one process-wide, size-bounded cache of open LogFile objects, keyed by log name. The
 * instance is built lazily by get() under a lock. It registers itself with ShutdownHandler, so
 * onShutdown closes it. A lookup reuses a cached file or opens a new one, and when the cache is
 * full the least recently used file is pushed out and closed. close() flushes and closes every
 * cached file and empties the cache, and setSize() does the same before starting a fresh cache.
 */
package com.seltevia.General;

import java.util.Enumeration;
import java.util.Vector;

/**********************************
 * 
 *      Log Files Repository
 * 
 ***********************************/
public class LogFiles implements Shutdownable
{
      public void onShutdown()
      {
            close();
      }
      
      /**
       * Volatile so that the unlocked first check in get() sees a fully built instance.
       */
      private static volatile LogFiles
            m_this = null;
      
      protected LogFiles()
      {
            ShutdownHandler.register(this);
      }
      
      public static LogFiles get()
      {
            if( LogFiles.m_this != null) return LogFiles.m_this;
            synchronized( m_sync)
            {
                  if( LogFiles.m_this == null)
                  {
                        // The instance is published only after initialize(), so no caller sees it
                        // with a null cache.
                        LogFiles created = new LogFiles();
                        created.initialize();
                        LogFiles.m_this = created;
                  }
            }
            return LogFiles.m_this;
      }
      
      private static Object
            m_sync = new Object();
      
      private int
            m_size = 64;
      
      /**
       * Flushes and closes the cached files, then replaces the cache with an empty one of the new
       * size.
       */
      public synchronized void setSize(int size)
      {
            m_size = size;
            close();
            initialize();
      }
      
      public synchronized LogFile get(String log)
      {
            return get(log, 100);         
      }
      
      public synchronized LogFile get(String log, int limit)
      {
            LogFile lf = (LogFile)m_cache.get(log);
            if(lf == null)
            {
                  lf = new LogFile(log, limit);
                  // A value returned here is the least recently used file, evicted to make room;
                  // it is closed so its handle is released.
                  LogFile oldLog = (LogFile)m_cache.put(log, lf);
                  if(oldLog != null)
                        oldLog.close();
            }
            return lf;
      }
      private ObjectCache
            m_cache = null;
      
      private void initialize()
      {
            m_cache = new ObjectCache(m_size);
      }
      
      public synchronized void reset()
      {
            close();
      }
      
      public synchronized void close()
      {
            Vector v = m_cache.resetReturnObjects();
            for(Enumeration e = v.elements(); e.hasMoreElements();)
            {
                  LogFile lf = (LogFile)e.nextElement();
                  lf.flush();
                  lf.close();
            }
      }
      
      /**
       * Closes without flushing and drops the entry, so the next get() for this name opens a new
       * LogFile.
       */
      public synchronized void close(String log)
      {
            LogFile lf = (LogFile)m_cache.get(log);
            if(lf != null)
            {
                  m_cache.remove(log);
                  lf.close();                  
            }
      }
}
