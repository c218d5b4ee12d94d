/*
 * Wraps an output stream and repeats every byte written, each flush and the final close onto a log
 * file. closeLog() detaches the log, and writes then continue to the wrapped stream alone.
 */
package com.seltevia.General;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/***************************************************
 * 
 *      LoggingOutputStream
 * 
 ***************************************************/
public class LoggingOutputStream extends FilterOutputStream
{
      protected FileOutputStream
            m_log = null;
      
      protected boolean
            m_closed = false;
      
      public LoggingOutputStream(OutputStream out, File log) throws java.io.FileNotFoundException
      {
            super(out);
            m_log = new FileOutputStream(log);
      }
      
      public void write(int b) throws IOException
      {     
            // The wrapped stream is written first, so if it throws, the byte is not logged.
            out.write(b);
            if(m_closed == false)
                  m_log.write(b);
      }
      
      /**
       * Overriding the array form writes the block in one call instead of FilterOutputStream's
       * default byte-by-byte loop.
       */
      public void write(byte buf[], int offset, int len) throws IOException
      {
            out.write(buf, offset, len);
            if(m_closed == false)
                  m_log.write(buf, offset, len);
      }
      
      public void flush() throws IOException
      {
            out.flush();
            if(m_closed == false)
                  m_log.flush();
      }
      
      public void close() throws IOException
      {
            try
            {
                  out.close();
            }
            finally
            {
                  // Runs even when closing the wrapped stream throws; skipped after closeLog().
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
