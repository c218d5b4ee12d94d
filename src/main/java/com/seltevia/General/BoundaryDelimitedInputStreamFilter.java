/*
 * Exposes the bytes of a wrapped stream up to a delimiter made of CR, LF, two hyphens and a given
 * boundary, which is the delimiter form of MIME multipart bodies, and then reports end of data.
 * Every read goes through read(), which looks ahead using the wrapped stream's mark and reset to
 * tell a real delimiter from a lone CR; this is why the wrapped stream must support mark. After
 * the delimiter, read() consumes the rest of that line and records whether two hyphens followed,
 * which wasBoundaryEnding reports. close reads up to the delimiter and does not close the wrapped
 * stream.
 */
package com.seltevia.General;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

//====================================================================
//
//--------------------------------------------------------------------
public final class BoundaryDelimitedInputStreamFilter extends FilterInputStream
{
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  public BoundaryDelimitedInputStreamFilter(InputStream stream, String boundary) 
  {
    super(stream);
        
    // Mark support is required because read() rewinds the wrapped stream when the bytes after a CR
    // turn out not to be the delimiter.
    if (!stream.markSupported())
    {
      throw new IllegalArgumentException(getClass().getName()+
        " - the underlaying input stream does not support 'mark'");
    }
        
    if (boundary == null)
    {
      throw new IllegalArgumentException(getClass().getName()+
        " - boundary is null");
    }    
    else if (boundary.length() == 0)
    {
      throw new IllegalArgumentException(getClass().getName()+
        " - boundary is empty");
    }    
      
    // The delimiter is the boundary with CR, LF and two hyphens in front, so boundary "xyz" gives
    // 7 bytes; each char is cut to its low byte.
    m_boundary = new byte[4 + boundary.length()];
    
    m_boundary[0] = (byte)'\r';
    m_boundary[1] = (byte)'\n';
    m_boundary[2] = (byte)'-';
    m_boundary[3] = (byte)'-';
        
    for (int i = 0; i < boundary.length(); i++)
    {
      m_boundary[i+4] = (byte)boundary.charAt(i);
    }
  }
    
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  public void close() throws IOException 
  {
    // need to read through the rest of the stream until boundary is found
        
    while (read() != -1);
  }
    
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  public boolean markSupported() { return false; }

  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  public synchronized void mark(int readLimit) {}
  
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  public synchronized void reset() throws IOException  
  {
    // Callers get no marking, since read() itself uses the wrapped stream's mark; mark() does
    // nothing and reset always fails.
    throw new IOException("mark not supported");
  }
    
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  public long skip(long n) throws IOException { return 0; }

  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  public int read(byte buff[], int off, int len) throws IOException 
  {
    // Fills the block one byte at a time through read(), so the delimiter check covers every byte;
    // a zero-length request returns 0 rather than -1.
    if (len == 0) return 0;
    
    int count = 0;
    
    for (; count < len; count++)
    {
      int value = read();
      if (value == -1) break;
      buff[off + count] = (byte)(value & 0xff);
    }
    
    // Returns -1 only when nothing was copied. A short count means the delimiter came mid-block:
    // len 10 with 4 data bytes before the delimiter returns 4, and the next call returns -1.
    return count == 0 ? -1 : count;
  }
  
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  private boolean m_endReached = false;
  
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  public int read() throws IOException 
  {
    // Once the delimiter is consumed, every later call returns -1 without touching the wrapped
    // stream.
    if (m_endReached) return -1;
    
    // first read from the underlying stream
    
    int value = super.read();
    
    // Running out of input before the delimiter is an error, not end of data.
    if (value == -1)
    {
      throw new IOException("end of stream reached before boundary found");
    }
    
    if (value != m_boundary[0]) return value;
    
    // first boundary character read - try to read the rest
    
    super.mark(m_boundary.length);
    
    // Compares the following bytes with the rest of the delimiter; the mark set just before spans
    // the whole delimiter length.
    for (int i = 1; i < m_boundary.length; i++)
    {
      value = super.read();
      
      if (value == -1)
      {
        throw new IOException("end of stream reached before boundary found");
      }      
      else if (value != m_boundary[i]) // other initial bytes belong to the stream
      {
        // On a mismatch the wrapped stream goes back to just after the CR, and the CR is returned
        // as data, so the bytes after it are read again and may start a delimiter themselves. For
        // example, CR CR LF -- xyz yields one CR of data and then end.
        super.reset();
        return m_boundary[0];
      }
    }
    
    // From here on the stream reports end; the two-byte mark lets it look ahead for the closing
    // form, which is the delimiter followed by two hyphens.
    m_endReached = true;    
    super.mark(2);
    
    if ((super.read() == '-') && (super.read() == '-'))
    {
      m_end = true;
    }
    else
    {
      // Without the two hyphens, the bytes looked at are put back so the line scan below sees
      // them.
      super.reset();
    }
        
    // read to the end of the line
    
    while (true)
    {
      // Discards the rest of the delimiter line up to LF; end of input here ends the line and is
      // not an error.
      value = super.read();
      
      if ((value == -1) || (value == '\n'))
      {
        return -1;
      }
      else if (value == '\r') // CR may be followed by <LF>
      {        
        // A CR also ends the line; a following LF is consumed, and any other byte is pushed back
        // for the next reader of the wrapped stream.
        super.mark(1);
        
        if (super.read() != '\n')
        {
          super.reset();
        }
        
        return -1;
      }
    }
  }// read
  
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  private boolean m_end = false;
  
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  public boolean wasBoundaryEnding() { return m_end; }
  
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  private byte[] m_boundary;
} // BoundaryDelimitedInputStreamFilter
//====================================================================
