package com.seltevia.General;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Class: CSSocketConnector
 * <BR><BR>
 * This class is used to simplify socket operations between two objects running on 
 * two different nodes (computers). It basically encapsulates a Java socket, and 
 * provides additional functionality to support a complex protocol.
 */
 public class CSSocketConnector {

    /**
     * This method returns the number of bytes received by the socket
     * @return the number of bytes received by the socket
     */
    public long getBytesRead() {
        // Returns 0 once close has run, because close drops the stream and its count with it.
        return ((m_is==null) ? 0:(m_is.getBytesRead()));
    }

    /**
     * This method returns the number of bytes sent by the socket
     * @return the number of bytes sent by the socket
     */


    public long getBytesWritten() {
        return((m_ps==null) ? 0:(m_ps.getBytesWritten()));
    }

    /**
     * Used internally to hold the socket
     */
    private Socket m_socket = null;
    /**
     * Used internally to hold the socket's input stream
     */
    private CountingInputStream m_is = null;
    /**
     * Used internally to hold the socket's output stream
     */
    private CSSocketPrintStream m_ps = null;
    /**
     * Used internally for EOL checks
     */
    private int m_lastChar = 0;

    /**
     * SocketConnector Constructor. Used if the socket is open already.
     * @param socket an opened java.net.Socket object
     * @throws IOException if an I/O error occured
     */
    public CSSocketConnector(Socket socket) throws IOException {
        m_socket = socket;
        initialize();
    }

    /**
     * SocketConnector Constructor. A socket is created using the given hostname
     * and ipport.
     * @param hostname a hostname
     * @param ipport an IP port number
     * @throws IOException if an I/O error occured
     */
    public CSSocketConnector(String hostname, int ipport) throws IOException {
        try {
            // The socket constructor connects before returning and has no connect timeout of its
            // own. An unknown host is rethrown as a plain IOException naming host and port.
            m_socket = new Socket(hostname, ipport);
        } catch (UnknownHostException e) {
            throw new IOException("Unknown host: "+ hostname + ":" + ipport);
        }
        initialize();
    }

    public CSSocketConnector(String hostname, int ipport, int timeout) throws IOException {
        try {
            m_socket = new Socket(hostname, ipport);
        } catch (UnknownHostException e) {
            throw new IOException("Unknown host: " + hostname + ":" + ipport);
        }
        // Set after the connect, so the timeout limits later reads only, not the connect.
        setSoTimeout(timeout);
        initialize();
    }

    public CSSocketConnector(InetAddress hostname, int ipport) throws IOException {
        m_socket = new Socket(hostname, ipport);
        initialize();
    }

    public CSSocketConnector(InetAddress hostname, int ipport, int timeout) throws IOException{
        m_socket = new Socket(hostname, ipport);
        setSoTimeout(timeout);
        initialize();
    }

    /**
     * Streams are closed before the socket and each field is nulled, so a second close does
     * nothing. Errors from the socket close are ignored. The read and write methods need the
     * streams and must not be used after close.
     */
    public void close() {
        Tools.closeStream(m_is);
        m_is = null;
        Tools.closeStream(m_ps);
        m_ps = null;
        if (m_socket != null) {
            try {
                m_socket.close();
            } catch (Exception e) {}
            m_socket = null;
        }
    }

    /**
     * Called by all constructors. Called to create a CountingInputStream and a CSSocketPrintStream instance
     * from the java.net.Socket socket.
     * @throws IOException if a problem occured.
     */
    private void initialize() throws IOException{
        if (m_socket == null) {
            throw new IOException("CSSocketConnector: null socket");
        }
        // The null checks let each stream be created once. The input side is buffered so
        // readLine's single-byte reads do not each go to the socket.
        if (m_is == null) {
            m_is = new CountingInputStream(new BufferedInputStream(m_socket.getInputStream()));
        }
        if (m_ps == null) {
            m_ps = new CSSocketPrintStream(m_socket.getOutputStream());
        }
    }

    /**
     * Used to check for pending data. The method checks if there is any data pending on the underlying socket
     * via the input stream associated with it.
     * @return the number of bytes that are pending
     * @throws IOException if an error occured
     */
    public int available() throws IOException {
        return m_is.available();
    }

    
    public InetAddress getInetAddress() {
        try {
            // A null socket, as after close, makes this return null instead of throwing.
            return m_socket.getInetAddress();
        } catch (Exception e) {}
        return null;
    }

    /**
     * Shared by every connector in the process; setMaxLineLength ignores values below 1.
     */
    private static int MAX_LINE_LENGTH = 8192;

    public static int getMaxLineLength() {
        return(MAX_LINE_LENGTH);
    }

    public static void setMaxLineLength(int max) {
        if(max > 0) {
            MAX_LINE_LENGTH = max;
        }
    }

    /**
     * Used to read the next line from the underlying socket. If the MAX_LINE_LENGTH limit
     * is exceeded an IOException is thrown
     * @return a line
     * @throws IOException if an error occured
     */
    public String readLine() throws IOException {
    // Each byte becomes one char, so multi-byte text arrives as separate chars. End of stream
    // throws rather than returning null, and a partial line is discarded.
    StringBuffer line = new StringBuffer();
    int c;
    int count = 0;
        while(true) {
            if((c = m_is.read()) == -1) {
                throw new IOException("readLine: Connection closed by peer.");
            }
            // Skip a LF or NUL that directly follows a CR
            if((m_lastChar == '\r')) {
                // m_lastChar carries a trailing CR over to the next call. For example,
                // "abc\r\n\r\n" gives "abc" then "", with each LF skipped. A lone LF ends a line
                // but is not remembered.
                m_lastChar = 0;
                if((c == 0) || (c == '\n')) continue;
            }
            if((c == '\r') || (c == '\n')) {
                m_lastChar=c;
                return(line.toString());
            }
            line.append((char)c);
            // Checked after appending. With the limit at 8192, a line of 8192 chars is returned
            // and the 8193rd char throws.
            if (count++ >= MAX_LINE_LENGTH) {
                throw new IOException("readLine: input line length exceeded limit of " + MAX_LINE_LENGTH + " bytes");
            }
        }
    }


    public void println(String line) throws IOException {
        // The print stream writes CRLF and flushes. checkError turns any recorded write error into
        // an IOException.
        m_ps.println(line);
        checkError();
    }

    public void println() throws IOException {
        println("");
    }

    public void print(String line) throws IOException {
        // Nothing is flushed here directly, but checkError flushes while no error is recorded, so
        // printed text goes out as well.
        m_ps.print(line);
        checkError();
    }

    public void outln(String line) throws IOException {
        println(line);
    }

    public void outln() throws IOException {
        println("");
    }

    public void out(String line) throws IOException {
        print(line);
    }

    public void flush() throws IOException {
        m_ps.flush();
        checkError();
    }

    public void checkError() throws IOException {
    // The print stream keeps its first error for good, so once one is set every later checkError
    // throws.
        if(m_ps.checkError()) throw new IOException(m_ps.getError());
    }


    /**
     * Called to issue a command to the socket. If the response received is not matching the
     * expectedResponse then an IOException with an appropriate message is thrown.
     * @param command command to issue to the socket
     * @param expectedResponse expected response from the socket
     * @param multiline when <B>true</B>, lines starting with expectedResponse followed by "-" are skipped
     * @throws IOException if an error occured
     */
    public void issueCommand(String command, String expectedResponse, boolean multiline) throws IOException {
    String line;
        println(command);
        // In multiline mode, lines starting with expectedResponse plus "-" are read past. For
        // "250", the lines "250-A" and "250-B" are skipped and "250 OK" is checked. Otherwise only
        // the first reply line is read.
        do {
            line = readLine();
            if(!multiline) break;
        } while(line.startsWith(expectedResponse + "-"));
        // A prefix test, so any reply beginning with the expected text passes.
        if (!line.startsWith(expectedResponse)) {
            throw new IOException("Expected " + expectedResponse + ", got: " + line);
        }
    }

    public void issueCommand(String command, int expectedResponse) throws IOException {
        issueCommand(command, expectedResponse+"",false);
    }

    public void issueCommand(String command, int expectedResponse, boolean multiline) throws IOException {
        issueCommand(command, expectedResponse+"",multiline);
    }

    public void issueCommand(String command, String expectedResponse) throws IOException {
        issueCommand(command, expectedResponse+"",false);
    }

    public CSSocketPrintStream getPrintStream() {
        return m_ps;
    }

    public InputStream getInputStream() {
        return m_is;
    }


   /**
     * Notifications for SO_TIMEOUT.
     *     With this option set to a non-zero timeout, a call to read() for this
     *    socket object will block for only this amount of time.  If the timeout expires,
     *    a <B><CODE>java.io.InterruptedIOException</CODE></B> is raised, though the
     *    socket object is still valid. The option <B>must</B> be enabled prior to
     *    entering the blocking operation to have effect.  The timeout must be > 0.
     *    A timeout of zero is interpreted as an infinite timeout.
     *    @param timeout
     *    @throws java.io.IOException failed to set SO_TIMEOUT "timeout"
     */
    public void setSoTimeout(int timeout) throws IOException {
        m_socket.setSoTimeout(timeout);
  }


    /**
     * Get the current timeout value
     * @return  The timeout in milliseconds.
     * @throws IOException failed to retrieve timeout
     */
    public int getSoTimeout() throws IOException {
        return m_socket.getSoTimeout();
    }
}
