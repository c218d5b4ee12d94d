package com.seltevia.MibAccess;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Base class for random access to the file.  The implementations of this
 * class provide random access to the file with ability to read and write
 * arbitrary offsets into the file.
 *
 * Finalization closes this object and then finalizes the superclass.
 */
public abstract class RandomAccess implements DataInput, DataOutput {
    /**
     * Finalizes resources used by this class.  Derived classes should
     * call this method by default.
     */
    protected void finalize()
                    throws Throwable
    {
        // close() runs before the superclass is finalized, so a subclass still has its state when
        // it releases its file or buffer.
        close();
        // If close() throws, this line is skipped and the exception leaves finalize().
        super.finalize();
    }
    /**
     * Close this object, closing the underlying I/O streams, freeing up
     * resources and closing open files.
     */
    public abstract void close()
                    throws IOException;
    /**
     * Read boolean value from the file / buffer.
     */
    public abstract boolean readBoolean()
                    throws IOException;
    /**
     * Read signed BYTE from the file / buffer.
     */
    public abstract byte readByte()
                    throws IOException;
    /**
     * Read CHARACTER value from the file / buffer.
     */
    public abstract char readChar()
                    throws IOException;
    /**
     * Read DOUBLE floating point value from the file / buffer.
     */
    public abstract double readDouble()
                    throws IOException;
    /**
     * Read FLOAT value from the file / buffer.
     */
    public abstract float readFloat()
                    throws IOException;
    /**
     * Read the specified amount of bytes from the file.  The bytes will
     * be stored into the given buffer.
     *
     * @param b the buffer
     */
    public abstract void readFully(byte[] b)
                    throws IOException;
    /**
     * Read the specified amount of bytes from the file.  The bytes will
     * be stored into the given buffer.
     *
     * @param b the buffer
     * @param off offset in the buffer to start storing into
     * @param len number of bytes to store
     */
    public abstract void readFully(byte[] b, int off, int len)
                    throws IOException;
    /**
     * Read signed INTEGER value from the file / buffer.
     */
    public abstract int readInt()
                    throws IOException;
    /**
     * Read entire line from the file.
     */
    public abstract String readLine()
                    throws IOException;
    /**
     * Read signed LONG value from the file / buffer.
     */
    public abstract long readLong()
                    throws IOException;
    /**
     * Read signed SHORT value from the file / buffer.
     */
    public abstract short readShort()
                    throws IOException;
    /**
     * Read UNSIGNED BYTE value from the file / buffer.
     */
    public abstract int readUnsignedByte()
                    throws IOException;
    /**
     * Read UNSIGNED SHORT value from the file / buffer.
     */
    public abstract int readUnsignedShort()
                    throws IOException;
    /**
     * Read UTF string from the file.
     */
    public abstract String readUTF()
                    throws IOException;
    /**
     * Returns the length of the file.
     */
    public abstract long length()
                    throws IOException;
    /**
     * Returns the current offset in the file.
     */
    public abstract long getFilePointer()
                    throws IOException;
    /**
     * Place file pointer in the file at the given offset.
     */
    public abstract void seek(long pos)
                    throws IOException;
    /**
     * Skip characters in the file.  No more than n bytes will be
     * skipped.  The actual number of bytes that will be skipped will
     * be returned.
     */
    public abstract int skipBytes(int n)
                    throws IOException;
    /**
     * Write array of bytes to the file.
     */
    public abstract void write(byte[] b)
                    throws IOException;
    /**
     * Write bytes from the byte array to the file.
     */
    public abstract void write(byte[] b, int off, int len)
                    throws IOException;
    /**
     * Write single byte to the file.
     */
    public abstract void write(int b)
                    throws IOException;
    /**
     * Write boolean value to the file.
     */
    public abstract void writeBoolean(boolean v)
                    throws IOException;
    /**
     * Write byte value to the file.
     */
    public abstract void writeByte(int v)
                    throws IOException;
    /**
     * Write bytes to the file.
     */
    public abstract void writeBytes(String s)
                    throws IOException;
    /**
     * Write character value to the file.
     */
    public abstract void writeChar(int v)
                    throws IOException;
    /**
     * Write character sequence to the file.
     */
    public abstract void writeChars(String s)
                    throws IOException;
    /**
     * Write double value to the file.
     */
    public abstract void writeDouble(double v)
                    throws IOException;
    /**
     * Write float value to the file.
     */
    public abstract void writeFloat(float v)
                    throws IOException;
    /**
     * Write integer value to the file.
     */
    public abstract void writeInt(int v)
                    throws IOException;
    /**
     * Write long value to the file.
     */
    public abstract void writeLong(long v)
                    throws IOException;
    /**
     * Write short value to the file.
     */
    public abstract void writeShort(int v)
                    throws IOException;
    /**
     * Write UTF-8 string to the file.
     */
    public abstract void writeUTF(String str)
                    throws IOException;
}
