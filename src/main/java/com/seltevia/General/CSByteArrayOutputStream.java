/*
 * Collects written bytes in memory, as ByteArrayOutputStream does, until their count would pass a
 * limit. It then moves them to a temporary file and appends all later writes there. m_useFile
 * selects the mode in every write, flush, close, reset and writeTo; in file mode the inherited
 * count keeps the total written while buf is released. Each stream takes its limit from the
 * class-wide DEFAULT_LIMIT when built and can change it only while empty. Data comes back out only
 * through writeTo, since toByteArray and toString(String) throw. If the temporary file can't be
 * created, the stream stays in memory mode.
 */
package com.seltevia.General;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

///////////////////////////////////////////////////////////////////////
//
///////////////////////////////////////////////////////////////////////
public final class CSByteArrayOutputStream extends ByteArrayOutputStream
{
  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  public static void setDefaultLimit(int limit)
  {
    // Affects only streams created afterwards, because each constructor copies this value into
    // m_limit.
    if (limit < 0) 
    {
      throw new IllegalArgumentException("Negative limit: " + limit);
    }
    
    DEFAULT_LIMIT = limit;
  }
  
  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  public synchronized void setLimit(int limit)
  {
    if (limit < 0) 
    {
      throw new IllegalArgumentException("Negative limit: " + limit);
    }
    else if (count > 0)
    {
      // Allowed only on an empty stream, so the swap check never starts with data already beyond a
      // new, smaller limit.
      throw new IllegalStateException("Limit cannot be set when buffer not empty, count: " + count);
    }
    
    m_limit = limit;
  }
  
  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  public CSByteArrayOutputStream() 
  {
    // Starts with room for half the default limit, 32767 bytes when the limit is 65535.
    this(DEFAULT_LIMIT >> 1);
  }

  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  public CSByteArrayOutputStream(int size) 
  {
    super();
    
    if (size < 0) 
    {
      throw new IllegalArgumentException("Negative initial size: "+size);
    }
        
    m_limit   = DEFAULT_LIMIT;
    m_useFile = false;
        
    // An initial size above the limit goes straight to file mode, and the array made by super() is
    // released there.
    if (size <= m_limit)
    {
      buf = new byte[size];
    }
    else
    {
      swapToFile();
    }
  }
  
  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  private void createFile() throws IOException
  {
    // File.createTempFile picks the directory and a unique name around this prefix and suffix.
    m_file = File.createTempFile("cs.", ".baos");

    // delete the file when jvm terminated
      
    m_file.deleteOnExit(); 
    m_fileOutputStream = new FileOutputStream(m_file);
    m_useFile = true;
  }
  
  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  private void swapToFile()
  {
    if (m_useFile)
    {
      throw new IllegalStateException("File mode operation already in place");
    }
    
    try
    {
      createFile();

      // Copies the bytes buffered so far into the new file before the array is released, so the
      // file holds every byte in order.
      if (count > 0) super.writeTo(m_fileOutputStream);
      
      // release memory
      
      buf = null;
    }
    catch (IOException ioe)
    {
      // On failure, the partly made file is closed and removed and the stream goes on in memory
      // mode with its current array.
      Tools.closeStream(m_fileOutputStream);
      m_fileOutputStream = null;
      if (m_file != null) { try { m_file.delete(); } catch (Exception e) {} m_file = null; }
      m_useFile = false;
    }
  }
  
  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  protected void finalize() throws Throwable
  {
    // Closes the file stream and deletes the temporary file when the object is collected.
    Tools.closeStream(m_fileOutputStream);
    
    if (m_file != null)
    {
      try { m_file.delete(); } catch (Exception e) {}
    }
    
    super.finalize();
  }
  
  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  public synchronized void close() throws IOException 
  {
    if (!m_useFile)
    {
      super.close();
    }
    else
    {
      // In file mode, close only closes the file stream; the file stays, so writeTo can still copy
      // it.
      Tools.closeStream(m_fileOutputStream);
      m_fileOutputStream = null;
    }
  }
 
  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  public synchronized void reset() 
  {
    if (!m_useFile)
    {
      super.reset();
    }
    else
    {
      // In file mode, reset deletes the file and starts a new empty one; if that fails, the stream
      // falls back to memory with an empty array.
      count = 0;
      Tools.closeStream(m_fileOutputStream);
      m_fileOutputStream = null;
      
      try { m_file.delete(); } catch (Exception e) {}
      
      m_file = null;
      
      try { createFile(); } catch (IOException e) { m_useFile = false; buf = new byte[0]; }
    }
  }

  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  public void flush() throws IOException 
  {
    if (!m_useFile)
    {
      super.flush();
    }
    else
    {
      m_fileOutputStream.flush();
    }
  }
  
  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  public synchronized byte[] toByteArray() 
  {
    // not supported
    
    throw new UnsupportedOperationException();
  }
  
  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  public String toString(String enc) throws UnsupportedEncodingException 
  {
    // not supported
    
    throw new UnsupportedOperationException();
  }
  
  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  public String toString() 
  {
    // Gives only the class name and hash code, since the content may be on disk.
    return getClass().getName() + "@" + Integer.toHexString(hashCode());
  }
  
  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  public synchronized void writeTo(OutputStream stream) throws IOException
  {
    if (!m_useFile)
    {
      super.writeTo(stream);
      
      return;
    }
  
    // Flushes pending file writes so the copy below sees every byte; after close the stream is
    // null and the file is already complete.
    if (m_fileOutputStream != null) m_fileOutputStream.flush();
    
    FileInputStream fis = null;
    
    try
    {
      fis = new FileInputStream(m_file);
    
      Tools.copyStream(fis, stream);
    }
    finally
    {
      Tools.closeStream(fis);
    }
    
  }// writeTo 
  
  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  public synchronized void write(byte b[], int off, int len) 
  {
    // check for a swap to file
    
    if (!m_useFile && (count + len > m_limit))
    {
      // Swaps when this write would take the count past the limit, for example count 65000 plus
      // len 1000 against 65535; a failed swap leaves m_useFile false, so the write goes to memory.
      swapToFile();
    }
    
    if (!m_useFile)
    {
      super.write(b, off, len);
    }
    else
    {
      try
      {
        // count still advances in file mode, so setLimit and the size checks see the total
        // written.
        m_fileOutputStream.write(b, off, len); count += len;
      }
      catch (IOException ioe)
      {
        // IOException is wrapped because the inherited write signatures declare none.
        throw new RuntimeException(ioe.toString());
      }
    }
  } 
  
  public synchronized void write(int b) 
  {
    // check for a swap to file
    
    if (!m_useFile && (count == m_limit))
    {
      // A single-byte write swaps only when the count is exactly at the limit, the point where one
      // more byte would pass it.
      swapToFile();
    }
    
    if (!m_useFile)
    {
      super.write(b);
    }
    else
    {
      try
      {
        m_fileOutputStream.write(b); count++;
      }
      catch (IOException ioe)
      {
        throw new RuntimeException(ioe.toString());
      }
    }
  } 
  
  //--------------------------------------------------------------------
  //
  //--------------------------------------------------------------------
  private static int DEFAULT_LIMIT  = 65535;

  // tells whether the limit has passed, thus the buffer is a file
  
  private boolean   m_useFile;

  // limit for the buffered data size
    
  private int       m_limit;

  // the file on the disk to store the buffer information
	
  private File	 m_file;
	
  // the output stream of m_file

  private FileOutputStream m_fileOutputStream;
} // CSByteArrayOutputStream extends ByteArrayOutputStream
///////////////////////////////////////////////////////////////////////
