package com.seltevia.Graph;

import java.io.PrintWriter;

class GraphLogPrintWriter extends PrintWriter
{
   private GraphLog m_log;
   private int      m_skip;
   private int      m_skipped = 0;
   
   GraphLogPrintWriter(GraphLog log, int skip) {
      super(System.err);
      
      m_log = log;
      m_skip = skip;
   }
   
   /**
    * Overridden to only flush, so closing this writer never closes the shared System.err stream.
    */
   public void close()
   {
      // Nothing really can be done to close this...
      flush();
   }
   
   /**
    * Flushes buffered text to the underlying stream.
    */
   public void flush()
   {
   	super.flush();
   }
}
