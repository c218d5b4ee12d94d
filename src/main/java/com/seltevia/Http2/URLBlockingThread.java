package com.seltevia.Http2;

import com.seltevia.General.CSLinkedList;
import com.seltevia.General.CSSocketConnector;
import com.seltevia.General.CSThread;
import com.seltevia.General.DateTime;
import com.seltevia.General.Tools;

import java.io.IOException;

/**
 * Holds one blocked connection at a time and reads and logs its request lines. It lets go when the
 * request ends, a newer job is queued, or the thread closes.
 */
public class URLBlockingThread extends CSThread
{

  /**
   * Stores connections to be blocked
   */
  private CSLinkedList m_toBlock = new CSLinkedList();

  /**
   * Information about connection being blocked right now
   */
  private volatile BlockConnectionInfo m_conn = null;

  /**
   * Basic server functionality and cooperation
   */
  private HttpServer m_server = null;

  /**
   * Writes a message to the server URL filter log
   * @param str Message to log
   */
  public void write(String str)
  {
    m_server.getURLFilterLogFile().write(str);
  }
  
  /**
   * Prepares the blocking thread for operations
   * @param server Server doing the blocking
   */
  public URLBlockingThread(HttpServer server)
  {
    super();
    setName("URLBlockingThread["+hashCode()+"]");
    m_server = server;
  }

  /**
   * Blocks an incoming connection. If the block flag is set all requests
   * received on the connection are blocked, otherwise only the first one.
   * @param conn Connection block
   * @param block See above
   */
  public void blockConnection(CSSocketConnector conn, boolean block)
  {
    // Once closed, new connections are closed at once instead of queued.
    if (m_closed)
    {
      conn.close();
      return;
    }
    // Closing the held connection makes the pending readLine() in run() fail or end, so the thread
    // moves on to the queued job.
    BlockConnectionInfo held = m_conn;
    if (held != null) held.close();
    // Zero timeout lets reads block without limit, so only closing the connection releases the
    // thread.
    try { conn.setSoTimeout(0); } catch (Exception e) {} // inifinite timeout
    synchronized(m_toBlock)
    {
      m_toBlock.add(new BlockConnectionInfo(conn, block));
    }
    wakeUp();
  }

  /**
   * Closes the blocking thread
   */
  public void close()
  {
    super.close();
    // Also closes the held connection so a blocked readLine() in run() returns.
    BlockConnectionInfo held = m_conn;
    if (held != null) held.close();
  }
  
  public void run()
  {
    // Drops priority by two but not below MIN_PRIORITY, e.g. 5 becomes 3, and 3 becomes
    // MIN_PRIORITY.
    if (getPriority() - 2 > Thread.MIN_PRIORITY) setPriority(getPriority() - 2);
    else setPriority(Thread.MIN_PRIORITY);
    while (!m_closed)
    {
      // Get a connection to be blocked
      synchronized(m_toBlock) 
      { 
        if (m_toBlock.size() > 0) m_conn = (BlockConnectionInfo) m_toBlock.removeFirst();
        else m_conn = null;
      }

      // Empty queue: sleep until wakeUp(), then loop to recheck m_closed.
      if (m_conn == null) { waitTillInterrupted(); continue; }

      String line = null;
      try
      {
        // With getBlock() false the loop stops at the blank line that ends the first request. With
        // it true, reading goes on until end of stream, an error or a new job.
        do
        {
          if (m_closed) break;
          synchronized(m_toBlock) 
          { 
            // A queued job takes precedence, so a waiting connection is not starved by a
            // long-lived one.
            if (m_toBlock.size() > 0) break;
          }
          line = m_conn.readLine();
          if (line == null) break;
          write("  >"+line);
        } while (line.trim().length() != 0 || m_conn.getBlock());
      } catch (Exception ie) {} finally { 
        // Runs on every exit, including read errors that are silently swallowed, so the connection
        // is always closed and m_conn cleared.
        if (m_conn != null) { m_conn.close(); m_conn = null; } }
    }
  }

  /**
   * Carries the information about a blocking connection
   */
  private class BlockConnectionInfo
  {
    /**
     * Timer when connection was received
     */
    private long m_submitted = 0;

    /**
     * True once the connection has been closed and logged
     */
    private boolean m_closedOnce = false;
    
    /**
     * Connection being blocked
     */
    private CSSocketConnector m_conn = null;

    /**
     * @return Blocking connection
     */
    public CSSocketConnector getConn() { return m_conn; }

    /**
     * Closes the blocking connection and writes corresponding log
     */
    public synchronized void close()
    {
      if (m_conn != null && !m_closedOnce)
      {
        m_closedOnce = true;
        m_conn.close();
        // Time is measured from submission to the queue, so it includes time spent waiting before
        // reading started.
        write("Connection closed after "+Tools.format3(DateTime.getTimeLong()-m_submitted)+" ms");
      }
    }

    /**
     * Reads a line from the connection
     * @return Line read
     * @throws IOException Connection error
     * @see CSSocketConnector#readLine
     */
    public String readLine() throws IOException
    {
      return m_conn.readLine();
    }
    
    /**
     * True if all requests of this connection should be blocked, false if
     * only the first request is blocked.
     */
    private boolean m_block = true;

    /**
     * @return True if all requests of this connectio have to be blocked, false
     * if only first request blocked
     */
    public boolean getBlock()
    {
      return m_block;
    }
    
    /**
     * Prepares for bypass.
     * @param conn Connection being blocked
     * @param block See {@link #getBlock getBlock}
     */
    public BlockConnectionInfo(CSSocketConnector conn, boolean block)
    {
      m_submitted = DateTime.getTimeLong();
      m_conn = conn;
      m_block = block;
    }
  }
}
