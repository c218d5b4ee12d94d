/*
 * Wraps an input stream and copies every byte read through it into a log file. closeLog() stops
 * the copying and closes the file, while reads keep passing through to the caller.
 */
package com.seltevia.General;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/***************************************************
 * 
 *      LoggingInputStream
 * 
 ***************************************************/
public class LoggingInputStream extends FilterInputStream
{
      protected FileOutputStream
            m_log = null;
      
      protected boolean
            m_closed = false;
      
      public LoggingInputStream(InputStream in, File log) throws java.io.FileNotFoundException
      {
            super(in);
            m_log = new FileOutputStream(log);
      }
      
      public int read() throws IOException
      {     
            int b = in.read();
            // A result of -1 marks end of stream and is not written.
            if(b >= 0 && !m_closed)
                  m_log.write(b);
            return b;
      }
      
      public int read(byte buf[], int offset, int len) throws IOException
      {
            int n = in.read(buf, offset, len);
            // Only the n bytes actually filled are copied; a result of 0 or -1 writes nothing.
            if(n > 0 && !m_closed)
                  m_log.write(buf, offset, n);
            return n;
      }
      
      /**
       * With marks refused, each byte passes through read only once, so the log holds the stream
       * in order without repeats.
       */
      public boolean markSupported()
      {
            return false;     
      }
      
      public void reset() throws IOException
      {
            throw new IOException("mark not supported");
      }
      
      public void close() throws IOException
      {
            try
            {
                  in.close();
            }
            finally
            {
                  // The log is closed even if closing the wrapped stream throws, but this is
                  // skipped when closeLog() has already closed it.
                  if(m_closed == false)
                        m_log.close();
            }
      }
      
      public void closeLog() throws IOException
      {
            m_closed = true;
            m_log.close();
      }
}
