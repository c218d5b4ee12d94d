/*
 * Wraps an output stream and counts the bytes written. FilterOutputStream sends array writes
 * through write(int), so every byte passes this counter.
 */
package com.seltevia.General;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream
{
    public CountingOutputStream(OutputStream out) {
        super(out);
    }
    public long getBytesWritten() {
        return m_bytes;
    }
    public void write(int b) throws IOException {
        super.write(b);
        ++m_bytes;
    }
    private long m_bytes = 0L;
}
