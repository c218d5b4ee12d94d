/*
 * Wraps an optional PrintStream for diagnostic output. When no stream is set, every print call is
 * silently dropped, so callers need not check hasStream first.
 */
package com.seltevia.General;

import java.io.PrintStream;

public final class Dump
{
    public void print(String str) {
        if (this.m_ps != null) {
            this.m_ps.print(str);
        }
    }
    public void println(String str) {
        if (this.m_ps != null) {
            this.m_ps.println(str);
        }
    }
    public void println() {
        this.println("");
    }
    public boolean hasStream() {
        return this.m_ps != null;
    }
    public void spaces(int length) {
        // Prints one space per count; a length of zero or less prints nothing.
        while (length-- > 0) {
            this.print(" ");
        }
    }
    public void setStream(PrintStream stream) {
        this.m_ps = stream;
    }
    public PrintStream getStream() {
        return this.m_ps;
    }
    public Dump() {
        this(null);
    }
    public Dump(PrintStream stream) {
        m_ps = null;
        this.setStream(stream);
    }
    private PrintStream m_ps = null;
}
