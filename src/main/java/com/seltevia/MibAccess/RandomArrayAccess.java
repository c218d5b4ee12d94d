package com.seltevia.MibAccess;

import java.io.EOFException;
import java.io.IOException;

/**
 * This class implements random access to data contained in array of bytes.
 */
public class RandomArrayAccess extends RandomAccess {
    /**
     * Close this object, closing the underlying I/O streams, freeing up
     * resources and closing open files.
     */
    public void close() {
        // After close() the buffer is gone, so every later read, write, seek or length() call
        // throws NullPointerException.
        m_ptr= null;
        m_position= 0;
    }
    /**
     * Read boolean value from the file / buffer.
     */
    public boolean readBoolean()
                    throws IOException
    {
        byte bt= readByte();
        // Only the byte value 1 reads as true; any other value, including 2 or -1, reads as false.
        return bt == 1 ? true : false;
    }
    /**
     * Read signed BYTE from the file / buffer.
     */
    public byte readByte()
                    throws IOException
    {
        // m_position is a long but is cast to int for indexing, so positions are limited to the
        // int range of a Java array.
        if (m_position >= length())
            throw new IOException("Reading past the end of array");
        byte bt= m_ptr[(int)m_position++];
        return bt;
    }
    /**
     * Read CHARACTER value from the file / buffer.
     */
    public char readChar()
                    throws IOException
    {
        // The signed short is reinterpreted as an unsigned 16-bit char, e.g. bytes FF 01 give
        // 0xFF01.
        return (char)readShort();
    }
    /**
     * Read DOUBLE floating point value from the file / buffer.
     */
    public double readDouble()
                    throws IOException
    {
        throw new IOException("readDouble not implemented in class RandomArrayAccess");
    }
    /**
     * Read FLOAT value from the file / buffer.
     */
    public float readFloat()
                    throws IOException
    {
        throw new IOException("readFloat not implemented in class RandomArrayAccess");
    }
    /**
     * Read the specified amount of bytes from the file.  The bytes will
     * be stored into the given buffer.
     *
     * @param b the buffer
     */
    public void readFully(byte[] b)
                    throws IOException
    {
        readFully(b, 0, b.length);
    }
    /**
     * Read the specified amount of bytes from the file.  The bytes will
     * be stored into the given buffer.
     *
     * @param b the buffer
     * @param offset offset in the buffer to start storing into
     * @param len number of bytes to store
     */
    public void readFully(byte[] b,
                          int offset,
                          int len)
                  throws IOException
    {
        // The full length is checked before copying, so a short buffer throws without moving the
        // position or filling part of b.
        if (m_position + len > length())
            throw new EOFException();
        System.arraycopy(m_ptr, (int)m_position, b, offset, len);
        m_position+= len;
    }
    /**
     * Read signed SHORT value from the file / buffer.
     */
    public short readShort()
                    throws IOException
    {
        // Big-endian. Java evaluates the two reads left to right, so the first byte is the high
        // one. Only the high byte keeps its sign: FF 01 gives 0xFF01 = -255.
        return (short)((readByte() << 8) | (readByte() & 0xFF));
    }
    /**
     * Read signed INTEGER value from the file / buffer.
     */
    public int readInt()
                    throws IOException
    {
        // Big-endian, high byte first. Every byte after the first is masked to stop sign
        // extension, e.g. 00 00 01 02 gives 258.
        return (((((readByte() << 8)
               | (readByte() & 0xFF)) << 8)
               | (readByte() & 0xFF)) << 8)
               | (readByte() & 0xFF);
    }
    /**
     * Read signed LONG value from the file / buffer.
     */
    public long readLong()
                    throws IOException
    {
        long ival=
            ((((((((((((((long)readByte() << 8)
               | (readByte() & 0xFF)) << 8)
               | (readByte() & 0xFF)) << 8)
               | (readByte() & 0xFF)) << 8)
               | (readByte() & 0xFF)) << 8)
               | (readByte() & 0xFF)) << 8)
               | (readByte() & 0xFF)) << 8)
               | (readByte() & 0xFF);
        return ival;
    }
    /**
     * Read entire line from the file.
     */
    public String readLine()
                    throws IOException
    {
        throw new IOException("readLine not implemented in class RandomArrayAccess");
    }
    /**
     * Read UNSIGNED BYTE value from the file / buffer.
     */
    public int readUnsignedByte()
                    throws IOException
    {
        // Masking turns -1 into 255, giving the range 0 to 255.
        return readByte() & 0xFF;
    }
    /**
     * Read UNSIGNED SHORT value from the file / buffer.
     */
    public int readUnsignedShort()
                    throws IOException
    {
        // << binds tighter than |, so FF 01 gives 0xFF00 | 0x01 = 65281.
        return (readByte() & 0xFF) << 8| (readByte() & 0xFF);
    }
    /**
     * Read UTF string from the file.
     */
    public String readUTF()
                    throws IOException
    {
        throw new IOException("readUTF not implemented in class RandomArrayAccess");
    }
    /**
     * Constructor for RandomArrayAccess.  This constructor will give
     * random access to the given array of bytes.
     *
     * @param ptr array of bytes to be accessed
     */
    public RandomArrayAccess(byte[] ptr) {
        // The array is not copied: writes go straight into the caller's array, and it never grows,
        // so the buffer must be sized before writing.
        m_ptr= ptr;
        m_position= 0;
    }
    /**
     * Returns the current offset in the file.
     */
    public long getFilePointer() {
        return m_position;
    }
    /**
     * Returns the length of the file.
     */
    public long length() {
        return m_ptr.length;
    }
    /**
     * Place file pointer in the file at the given offset.
     */
    public void seek(long pos)
                    throws IOException
    {
        if (pos >= length())
            throw new IOException("Positioning past the end of array");
        m_position= pos;
    }
    /**
     * Skip characters in the file.  No more than n bytes will be
     * skipped.  The actual number of bytes that will be skipped will
     * be returned.
     */
    public int skipBytes(int n)
                    throws IOException
    {
        if (m_position + n > length())
            n= (int)(length() - m_position);
        m_position+= n;
        return n;
    }
    /**
     * Write array of bytes to the file.
     */
    public void write(byte[] b)
                    throws IOException
    {
        write(b, 0, b.length);
    }
    /**
     * Write bytes from the byte array to the file.
     */
    public void write(byte b[], int off, int len)
                    throws IOException
    {
        // As with readFully, an overflowing write is rejected whole before any byte is copied.
        if (m_position + len > length())
            throw new EOFException();
        System.arraycopy(b, off, m_ptr, (int)m_position, len);
        m_position+= len;
    }
    /**
     * Write single byte to the file.
     */
    public void write(int b)
                    throws IOException
    {
        if (m_position >= length())
            throw new IOException("Write past the end of array");
        m_ptr[(int)m_position++]= (byte)(b & 0xFF);
    }
    /**
     * Write boolean value to the file.
     */
    public void writeBoolean(boolean v)
                    throws IOException
    {
        if (v)
            writeByte(1);
        else
            writeByte(0);
    }
    /**
     * Write byte value to the file.
     */
    public void writeByte(int v)
                    throws IOException
    {
        if (m_position >= length())
            throw new IOException("Write past the end of array");
        m_ptr[(int)m_position++]= (byte)(v & 0xFF);
    }
    /**
     * Write bytes to the file.
     */
    public void writeBytes(String s)
                    throws IOException
    {
        // Only the low 8 bits of each char are kept, so characters above 0xFF lose their high
        // byte.
        byte[] bytes= new byte[s.length()];
        for (int cnt= 0; cnt < s.length(); cnt++)
            bytes[cnt]= (byte)s.charAt(cnt);
        write(bytes);
    }
    /**
     * Write character value to the file.
     */
    public void writeChar(int v)
                    throws IOException
    {
        writeShort(v & 0xFFFF);
    }
    /**
     * Write character sequence to the file.
     */
    public void writeChars(String s)
                    throws IOException
    {
        // Two bytes per character, high byte first, through writeChar.
        for (int cnt=0; cnt < s.length(); cnt++)
            writeChar(s.charAt(cnt));
    }
    /**
     * Write double value to the file.
     */
    public void writeDouble(double v)
                    throws IOException
    {
        throw new IOException("writeDouble not implemented in class RandomArrayAccess");
    }
    /**
     * Write float value to the file.
     */
    public void writeFloat(float v)
                    throws IOException
    {
        throw new IOException("writeFloat not implemented in class RandomArrayAccess");
    }
    /**
     * Write short value to the file.
     */
    public void writeShort(int v)
                    throws IOException
    {
        // Space for both bytes is checked first, so a failing write never leaves half a value in
        // the buffer.
        if (m_position + 2 > length())
            throw new IOException("Write past the end of array");
        writeByte((v & 0xFF00) >> 8);
        writeByte(v & 0xFF);
    }
    /**
     * Write integer value to the file.
     */
    public void writeInt(int v)
                    throws IOException
    {
        // Checked up front for the same reason as writeShort. The >> 24 sign-extends when the top
        // bit is set, but writeByte keeps only the low 8 bits, so 258 is stored as 00 00 01 02 and
        // -1 as FF FF FF FF.
        if (m_position + 4 > length())
            throw new IOException("Write past the end of array");
        writeByte((v & 0xFF000000) >> 24);
        writeByte((v & 0xFF0000) >> 16);
        writeByte((v & 0xFF00) >> 8);
        writeByte(v & 0xFF);
    }
    /**
     * Write long value to the file.
     */
    public void writeLong(long v)
                    throws IOException
    {
        // All 8 bytes are checked up front, so the value is written whole or not at all.
        if (m_position + 8 > length())
            throw new IOException("Write past the end of array");
        writeByte((int)((v & 0xFF00000000000000L) >> 56));
        writeByte((int)((v & 0xFF000000000000L) >> 48));
        writeByte((int)((v & 0xFF0000000000L) >> 40));
        writeByte((int)((v & 0xFF00000000L) >> 32));
        writeByte((int)(v & 0xFF000000L) >> 24);
        writeByte((int)(v & 0xFF0000L) >> 16);
        writeByte((int)(v & 0xFF00L) >> 8);
        writeByte((int)(v & 0xFFL));
    }
    /**
     * Write UTF-8 string to the file.
     */
    public void writeUTF(String str)
                    throws IOException
    {
        throw new IOException("writeUTF not implemented in class RandomArrayAccess");
    }
///////////
// Members
///////////
    private byte[] m_ptr= null;
    private long m_position= 0;
}
