/*
 * Wraps a socket output stream so that writes never throw: every overridden print, println and
 * write goes to a counting, buffered chain, and the first I/O failure is kept as text for
 * checkError() and getError() to report. CSSocketConnector calls checkError() after each write and
 * turns a stored error into an IOException. Each println ends the line with CR LF and flushes at
 * once.
 */
package com.seltevia.General;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * CSSocketPrintStream is a PrintStream object plus a flush() command that catches all IO exceptions
 */
public class CSSocketPrintStream extends PrintStream {

    /**
     * All overridden output goes through this chain, not through the stream handed to the
     * superclass; it is null once close() has run.
     */
    private CountingOutputStream m_os = null;
    /**
     * Returns the number of bytes written by this stream
     */
    public long getBytesWritten() {
        return ((m_os==null) ? 0:(m_os.getBytesWritten()));
    }
    /**
     * Keeps only the first failure's text; later failures never overwrite it and nothing clears
     * it.
     */
    private String m_error = null;

    public CSSocketPrintStream(OutputStream os) {
        super(os);
        m_os = new CountingOutputStream(new BufferedOutputStream(os));
    }

    public CSSocketPrintStream(OutputStream os, boolean auto_flush) {
        this(os);
    }

    public boolean checkError() {
        // Flushing first pushes out buffered bytes so that a pending write failure shows up now;
        // once an error is stored the flush is skipped.
        if(m_error==null) flush();
        return(m_error!=null);
    }

    public String getError() {
        if(m_error==null) return("");
        return(m_error);
    }

    public void close() {
        if(m_os!=null) {
            try {
                m_os.close();
            } catch (IOException ioe) {
                if(m_error==null) {
                    m_error=ioe.toString();
                }
            }
            // Clearing the chain makes later writes record "Stream closed" and makes
            // getBytesWritten() return 0.
            m_os=null;
        }
    }

    public void flush() {
        if(m_os==null) return;
        try {
            m_os.flush();
        } catch(InterruptedIOException iioe) {
            // An interrupted write is not stored as an error; the thread's interrupt flag is set
            // again so the caller can still see it.
            Thread.currentThread().interrupt();
        } catch (IOException ioe) {
            if(m_error==null) {
                m_error=ioe.toString();
            }
        }
    }


    
    /**
     * Write a string of text to the output stream
     * @param text a string
     */
    public void print(String text) {
        if(text==null) return;
        if(m_os==null) { if(m_error==null) m_error=new IOException("Stream closed").toString(); return; }
        try {
            // getBytes() uses the platform's default charset, so the bytes for non-ASCII text
            // depend on where it runs.
            m_os.write(text.getBytes());
        } catch(InterruptedIOException iioe) {
            Thread.currentThread().interrupt();
        } catch (IOException ioe) {
            if(m_error==null) {
                m_error=ioe.toString();
            }
        }
    }

    public void println() {
        // Uses CR LF on every platform, and flushes so each line leaves right away.
        print("\r\n");
        flush();
    }
    public void print(boolean x){print(x+"");}
    public void print(char x){print(x+"");}
    public void print(char[] x){print(new String(x));}
    public void print(double x){print(x+"");}
    public void print(float x){print(x+"");}
    public void print(int x){print(x+"");}
    public void print(long x){print(x+"");}
    public void print(Object x) {
        // A null object prints nothing, so println(Object) with null sends a bare CR LF.
        if(x==null) return;
        print(x.toString());
    }
    public void println(boolean x){print(x);println();}
    public void println(char x){print(x);println();}
    public void println(char[] x){print(x);println();}
    public void println(double x){print(x);println();}
    public void println(float x){print(x);println();}
    public void println(int x){print(x);println();}
    public void println(long x){print(x);println();}
    public void println(Object x){print(x);println();}
    public void println(String x){print(x);println();}

    public void write(int b){
     if(m_os==null) { if(m_error==null) m_error=new IOException("Stream closed").toString(); return; }
     try {
        m_os.write(b);
     } catch(InterruptedIOException iioe) {
        Thread.currentThread().interrupt();
     } catch (IOException ioe) {
        if(m_error==null) {
            m_error=ioe.toString();
        }
     }
    }

    public void write(byte[] b,int off,int len){
     if(m_os==null) { if(m_error==null) m_error=new IOException("Stream closed").toString(); return; }
     try {
        m_os.write(b,off,len);
     } catch(InterruptedIOException iioe) {
        Thread.currentThread().interrupt();
     } catch (IOException ioe) {
        if(m_error==null) {
            m_error=ioe.toString();
        }
     }
    }




}
