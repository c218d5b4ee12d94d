/*
 * Holds a fixed-capacity byte array that the write methods fill from the front and readByte reads
 * back in order, using separate write and read cursors. The write cursor is also the data length,
 * so readByte stops at what has been written and getLength reports it. A write that would pass the
 * capacity throws AppException rather than growing the array. resetRead rewinds only the read
 * cursor for a second pass, while reset empties the buffer. The dump methods print the written
 * bytes as a hex and character listing, either to a given stream or to a new .pkt file.
 */
package com.seltevia.General;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

////////////////////////////////////////////////////////////////////
//
/////////////////////////////////////////////////////////////////////
public final class Buffer 
{
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  public synchronized void resetRead() 
  {
		// Rewinds reading only; the written data and length stay, so the same bytes can be read
		// again.
		m_readPosition = 0;
  }
    
	//------------------------------------------------------------------
	//
	//------------------------------------------------------------------
	public synchronized boolean readingAtEnd() 
	{ 
	  // True once every written byte has been read; capacity beyond the write cursor is never
	  // readable.
	  return m_readPosition >= m_writePosition; 
	}

  //------------------------------------------------------------------
	//
	//------------------------------------------------------------------
	public synchronized int readByte() throws AppException 
	{
		if (readingAtEnd())
		{
			throw new AppException("Buffer.readByte: reading past the end of buffer.");
		}

		// Masks to 0..255, so a stored 0xF0 comes back as 240 rather than -16.
		return m_buffer[m_readPosition++] & 0xff;
	}

	//------------------------------------------------------------------
	//
	//------------------------------------------------------------------
	public synchronized void writeCharArray(char chars[]) throws AppException 
	{
		// The whole length is checked before any byte is stored, so an overflowing call writes
		// nothing.
		if (m_writePosition + chars.length > m_buffer.length)
		{
			throw new AppException("Buffer.writeCharArray: buffer overflow.");
		}
		
		for (int i = 0; i < chars.length; i++)
		{
			// Keeps only the low 8 bits of each char, so a char above 255 loses its high byte.
			m_buffer[m_writePosition++] = (byte)chars[i];
		}
	}

	//------------------------------------------------------------------
	//
	//------------------------------------------------------------------
	public synchronized void writeString(String s) throws AppException 
	{ 
	  // Converts with the platform default charset and then goes through the capacity check in
	  // writeBuffer.
	  writeBuffer(s.getBytes());
	}

	//------------------------------------------------------------------
	//
	//------------------------------------------------------------------
	public synchronized void dump(String name) 
	{
    // A null name gives a file named only by the DateTime.getTimeLong value, a space and .pkt.
    if (name == null) name = "";

    PrintStream out = null;

    try
    {
      out = new PrintStream(new BufferedOutputStream(
        new FileOutputStream(DateTime.getTimeLong() + " " + name + ".pkt")));

      dump(out);      
    }
    catch (Exception e)
    {        
      // Failure to create or write the file is printed to standard error and never reaches the
      // caller.
      System.err.println("Buffer.dump: exception "+e);
    }
    finally
    {
      Tools.closeStream(out);
    }
	}

	//------------------------------------------------------------------
	//
	//------------------------------------------------------------------
	public synchronized void dump(PrintStream out) 
	{
	  if (out == null) return;
    
    out.println("Buffer length: "+getLength());
    out.println();

    int col = 0;
    StringBuffer chars = new StringBuffer(16);

    // Lists 16 bytes per row; each row starts with its offset right-aligned in four columns and
    // ends with the bytes as characters.
    out.print("   0: ");

    for (int i = 0; i < getLength(); i++) 
    {
      if (col >= 16) 
      {
        out.println(" " + chars);
        col = 0;
        chars.setLength(0);

        // Pads the offset to width four: row 16 prints "  16: ", row 112 prints " 112: ", and
        // offsets from 1000 up get no padding.
        if (i >= 1000)
        {
          out.print(i + ": ");
        }
        else if (i >= 100)
        {
          out.print(" " + i + ": ");
        }
        else
        {
          out.print("  " + i + ": ");
        }
      }

      if (col++ > 0) out.print(" ");

      int v = m_buffer[i] & 0xff;
      
      out.print(Tools.byteToHex(v));

      // Bytes below 32 show as a dot; all others, including values from 127 up, are cast straight
      // to char.
      if (v < 32)
      {
        chars.append(".");
      }
      else
      {
        chars.append((char)v);
      }
    }
  
    if (col > 0) 
    {
      // A short last row is padded with three spaces per missing byte so its characters line up; a
      // row of 5 bytes gets 11 pads.
      for (int i = 0; i < 16 - col; i++) out.print("   ");
      
      out.println(" " + chars);
    }
	}

	//------------------------------------------------------------------
	//
	//------------------------------------------------------------------
	public synchronized void writeBuffer(byte buffer[], int bufferLength) throws AppException 
	{
		// Copies from the start of the source; a length above the source size is cut to it, so 20
		// with a 12-byte array copies 12.
		if (bufferLength > buffer.length ) bufferLength = buffer.length;
		
		// Checked before copying, so an overflowing call changes neither the array nor the write
		// cursor.
		if (m_writePosition + bufferLength > m_buffer.length)
		{
			throw new AppException("Buffer.writeBuffer: buffer overflow.");
		}

		System.arraycopy(buffer, 0, m_buffer, m_writePosition, bufferLength);
		m_writePosition += bufferLength;
	}

	//------------------------------------------------------------------
	//
	//------------------------------------------------------------------
	public synchronized void writeBuffer(byte buffer[]) throws AppException 
	{
		writeBuffer(buffer, buffer.length);
	}

	//------------------------------------------------------------------
	//
	//------------------------------------------------------------------
	public synchronized void writeByte(int value) throws AppException 
	{
		if (m_writePosition + 1 > m_buffer.length)
		{
			throw new AppException("Buffer.writeByte: write after end of buffer.");
		}
		
		m_buffer[m_writePosition++] = (byte)value;
	}

	//------------------------------------------------------------------
	//
	//------------------------------------------------------------------
	public synchronized byte[] getBuffer() 
	{
		// Returns the internal array itself at full capacity; only the first getLength bytes are
		// data.
		return m_buffer;
	}

	//------------------------------------------------------------------
	//
	//------------------------------------------------------------------
	public synchronized int getLength() 
	{
		return m_writePosition;
	}
	
	//------------------------------------------------------------------
	//
	//------------------------------------------------------------------
	public synchronized void reset() 
	{
		m_readPosition = m_writePosition = 0;
	}
	
	//------------------------------------------------------------------
	//
	//------------------------------------------------------------------
	public Buffer(int size) 
	{
		m_buffer = new byte[size];
		// A new buffer starts empty for both reading and writing.
		reset();
	}

	private int    m_writePosition = 0;
	private int    m_readPosition  = 0;
	private byte[] m_buffer        = null;
 }// Buffer
////////////////////////////////////////////////////////////////////
