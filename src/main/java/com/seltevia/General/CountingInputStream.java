/*
 * Wraps an input stream and keeps a running count of the bytes that reads and skips actually
 * deliver. Mark and reset are disabled, so no byte can be replayed and counted twice.
 */
package com.seltevia.General;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends FilterInputStream
{
    public CountingInputStream(InputStream in) {
        super(in);
        m_bytes = 0L;
    }
    public long getBytesRead() {
        return m_bytes;
    }
    public boolean markSupported() {
        return false;
    }
    public void mark(int readlimit) {
    }
    public void reset() throws IOException {
        throw new IOException(CountingInputStream.class.getName() + " - mark not supported");
    }
    public int read() throws IOException {
        int result = this.in.read();
        if (result != -1) {
            ++m_bytes;
        }
        return result;
    }
    public int read(byte[] b, int off, int len) throws IOException {
        // FilterInputStream passes this call straight to the wrapped stream rather than to read(),
        // so each byte is counted once. The one-argument array read also ends up here.
        int result = super.read(b, off, len);
        if (result != -1) {
            m_bytes += result;
        }
        return result;
    }
    public long skip(long n) throws IOException {
        long result = super.skip(n);
        if (result > 0L) {
            m_bytes += result;
        }
        return result;
    }
    private long m_bytes = 0L;
}
