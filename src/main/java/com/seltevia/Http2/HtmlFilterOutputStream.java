package com.seltevia.Http2;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A modification of the FilterOutputStream that escapes the
 * html-special characters '<' and '&'.
 */
public class HtmlFilterOutputStream extends FilterOutputStream {

    // Byte &lt;
    private  static final int LT_INP = '<';
    private  static final byte[] LT_OUT = {'&', 'l', 't', ';'};
    // Byte &amp;
    private static final int AMP_INP = '&';
    private static final byte[] AMP_OUT = {'&', 'a', 'm', 'p', ';'};

    /** Should be set if the underlying stream is a PrintStream. */
    protected PrintStream m_printStream = null;

    /**
     * Passes through to the original constructor.  Also keeps a reference
     * to the underlying stream if it is a PrintStream, to use checkError().
     */
    public HtmlFilterOutputStream(OutputStream out) {
        super(out);
        try {
            // A PrintStream never throws IOException, so the reference is kept in order to read
            // checkError() in flush().
            if (Class.forName("java.io.PrintStream").isAssignableFrom(out.getClass()))
                m_printStream = (PrintStream)out;
        } catch (ClassNotFoundException ex) {
            // ignore exception
        }
    } // HtmlFilterOutputStream


    /**
     * Write a single byte of data: if data represents a '<',
     * then "&lt;" is output instead of '<';
     * if data represents a '&', then "&amp;" is output
     * instead of '&'.
     */
    public void write(int b) throws IOException {
        // Only '<' and '&' are escaped; '>' and quotes pass through unchanged.
        if (b == LT_INP)
            out.write(LT_OUT);
        else if (b == AMP_INP)
            out.write(AMP_OUT);
        else
            out.write(b);
    } // write


    /**
     * Write a subarray of bytes.
     * @exception  IOException  If an I/O error has occurred.
     */
    public void write(byte b[], int off, int len) throws IOException {
        // The OR of the values is negative if any term is negative, including an overflowing
        // off+len. Example: off=2, len=5, length 6 gives 6-7=-1 and throws.
        if ((off | len | (b.length - (len + off)) | (off + len)) < 0)
            throw new IndexOutOfBoundsException();
        writeNoCheck(b, off, len);
    } // write


    // Writes the data: if data represents a '<',
    // then "&lt;" is output instead of '<';
    // if data represents a '&', then "&amp;" is output
    // instead of '&'.
    private void writeNoCheck(byte b[], int off, int len) throws IOException {
        int i = 0;
        int marker = 0;
        // Write the run before the first special byte, then its entity, then loop on the rest:
        // one iteration per escaped byte.
        while (true) {
            marker = 0;
            for (i = 0; i < len; i++) {
                if (b[i + off] == LT_INP) {
                    marker = '<';
                    break;
                } else if (b[i + off] == AMP_INP) {
                    marker = '&';
                    break;
                }
            }
            out.write(b, off, i);
            if (marker == 0)
                return;
            out.write(marker == '<' ? LT_OUT : AMP_OUT);
            // Example: "a<" writes "a", then "&lt;", and stops because no bytes remain.
            if (len - i - 1 <= 0)
                return;
            off = off + i + 1;
            len = len - i - 1;
        }
    } // writeNoCheck


    /**
     * Calls underlying stream's flush(), and also allows any error to be
     * caught if the underlying stream is a PrintStream.
     */
    public void flush() throws IOException {
        super.flush();
        // super.flush runs first so pending bytes reach the PrintStream before its error flag is
        // read.
        if (m_printStream != null && m_printStream.checkError())
            throw new IOException("HtmlFilterOutputStream: underlying PrintStream error");
    }


} // HtmlFilterOutputStream
