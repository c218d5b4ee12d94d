/*
 * Adapts a java.io.RandomAccessFile to the RandomAccess type by forwarding each read, write,
 * positioning and close call straight to the wrapped file. Nothing is buffered or checked here, so
 * byte formats and exceptions are those of RandomAccessFile. Numbers are big-endian, fixed-size
 * reads throw EOFException at the end, and reads and writes start at the file's pointer and
 * advance it.
 */
package com.seltevia.MibAccess;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomFileAccess
	extends RandomAccess
{
	/**
	 * The only state here; its pointer is shared with any other code holding the same
	 * RandomAccessFile.
	 */
	private RandomAccessFile m_file = null;

	// ------------------------------------------------
	public RandomFileAccess(RandomAccessFile file)
	{
		// The file must already be open; one opened with mode "r" makes the write methods throw
		// IOException.
		m_file = file;
	}
	
	// ------------------------------------------------
	public void close() throws IOException
	{
		// Closes the wrapped file itself, so later calls through this object, or by the code that
		// supplied the file, throw IOException.
		m_file.close();
	}
	
	// ------------------------------------------------
	public byte readByte()
			throws IOException
	{
		return m_file.readByte();
	}
	
	// ------------------------------------------------
	public boolean readBoolean()
			throws IOException
	{
		// Any nonzero byte gives true.
		return m_file.readBoolean();
	}
	
	// ------------------------------------------------
	public char readChar()
			throws IOException
	{
		return m_file.readChar();
	}
	
	// ------------------------------------------------
	public double readDouble()
			throws IOException
	{
		return m_file.readDouble();
	}
	
	// ------------------------------------------------
	public float readFloat()
			throws IOException
	{
		return m_file.readFloat();
	}
	
	// ------------------------------------------------
	public void readFully(byte[] buff)
			throws IOException
	{
		m_file.readFully(buff);
	}
	
	// ------------------------------------------------
	public void readFully(byte[] buff, int offset, int length)
			throws IOException
	{
		m_file.readFully(buff, offset, length);
	}
	
	// ------------------------------------------------
	public short readShort()
			throws IOException
	{
		return m_file.readShort();
	}
	
	// ------------------------------------------------
	public int readInt()
			throws IOException
	{
		return m_file.readInt();
	}
	
	// ------------------------------------------------
	public long readLong()
			throws IOException
	{
		return m_file.readLong();
	}
	
	// ------------------------------------------------
	public String readLine()
			throws IOException
	{
		// Stops at a line feed, a carriage return or both, and turns each byte into one char
		// without decoding; returns null only at end of file.
		return m_file.readLine();
	}
	
	// ------------------------------------------------
	public int readUnsignedByte()
			throws IOException
	{
		// Gives 0 to 255, where readByte gives -128 to 127 for the same byte.
		return m_file.readUnsignedByte();
	}
	
	// ------------------------------------------------
	public int readUnsignedShort()
			throws IOException
	{
		return m_file.readUnsignedShort();
	}
	
	// ------------------------------------------------
	public String readUTF()
			throws IOException
	{
		// Expects a two-byte length followed by modified UTF-8, as written by writeUTF.
		return m_file.readUTF();
	}

	// ------------------------------------------------
	public long getFilePointer()
			throws IOException
	{
		return m_file.getFilePointer();
	}

	// ------------------------------------------------
	public long length()
			throws IOException
	{
		return m_file.length();
	}
	
	// ------------------------------------------------
	public void seek(long position)
			throws IOException
	{
		// Seeking past the end is allowed and leaves the length unchanged until something is
		// written there.
		m_file.seek(position);
	}
	
	// ------------------------------------------------
	public int skipBytes(int n)
			throws IOException
	{
		// May skip fewer than n bytes near the end and never throws EOFException; the return value
		// is the count actually skipped.
		return m_file.skipBytes(n);
	}
	
	// ------------------------------------------------
	public void write(byte[] b)
			throws IOException
	{
		m_file.write(b);
	}
	
	// ------------------------------------------------
	public void write(byte[] b, int off, int len)
			throws IOException
	{
		m_file.write(b, off, len);
	}
	
	// ------------------------------------------------
	public void write(int b)
			throws IOException
	{
		// Only the low eight bits of b are written, so 256 becomes 0.
		m_file.write(b);
	}
	
	// ------------------------------------------------
	public void writeBoolean(boolean v)
			throws IOException
	{
		m_file.writeBoolean(v);
	}
	
	// ------------------------------------------------
	public void writeByte(int v)
			throws IOException
	{
		m_file.writeByte(v);
	}
	
	// ------------------------------------------------
	public void writeBytes(String s)
			throws IOException
	{
		// One byte per character; the high eight bits of each char are dropped.
		m_file.writeBytes(s);
	}
	
	// ------------------------------------------------
	public void writeChar(int v)
			throws IOException
	{
		m_file.writeChar(v);
	}
	
	// ------------------------------------------------
	public void writeChars(String s)
			throws IOException
	{
		m_file.writeChars(s);
	}
	
	// ------------------------------------------------
	public void writeDouble(double v)
			throws IOException
	{
		m_file.writeDouble(v);
	}
	
	// ------------------------------------------------
	public void writeFloat(float v)
			throws IOException
	{
		m_file.writeFloat(v);
	}
	
	// ------------------------------------------------
	public void writeShort(int v)
			throws IOException
	{
		m_file.writeShort(v);
	}
	
	// ------------------------------------------------
	public void writeInt(int v)
			throws IOException
	{
		m_file.writeInt(v);
	}
	
	// ------------------------------------------------
	public void writeLong(long v)
			throws IOException
	{
		m_file.writeLong(v);
	}
	
	// ------------------------------------------------
	public void writeUTF(String s)
			throws IOException
	{
		m_file.writeUTF(s);
	}
}; // class
