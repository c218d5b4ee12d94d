package com.seltevia.Http2;

import com.seltevia.General.CSSocketConnector;

/**
 * Used to close connections to blocked URLs without formatting errors.
 *
 */
public class URLBlocker
{
  /**
   * Prepares the blocker thread
   * @param server Parent server
   * @param threads number of threads used for connection blocking (default 4)
   */
  public URLBlocker(HttpServer server, int threads)
  {
    // The server is stored before initialize() because each blocking thread is built with it.
    m_server = server;
    initialize(threads);
  }
  
  /**
   * Adds a connection to be blocked.
   * @param conn Connection to be blocked
   * @param block if true, block all formed requests, if false only source url
   */
  public synchronized void blockConnection(CSSocketConnector conn, boolean block)
  {
    // After close() the connection is returned untouched instead of being handed to a thread.
    if (m_closed) return;
    // Round robin across threads, e.g. with 4 threads jobs go to 0, 1, 2, 3, 0.
    m_threads[m_actual].blockConnection(conn, block);
    // Fair distribution of jobs for threads
    m_actual = (m_actual+1) % m_threads.length;
  }
  
  /**
   * True when close() was called. Further connections are ignored
   */
  private boolean m_closed = false;
  
  /**
   * Should stop all connections
   */
  public synchronized void close()
  {
    m_closed = true;
    for (int i=0; i < m_threads.length; i++)
    {
      m_threads[i].close();
    }
  }
  
  /**
   * Used to allocate threads in round robin fashion
   */
  private int m_actual = 0;
  
  /**
   * Allocates threads and connects all parameters
   * @param threads number of blocking threads to allocate
   */
  private void initialize(int threads)
  {
    // Zero or negative counts fall back to 4 threads, so m_threads is never empty and the modulo
    // in blockConnection() never divides by zero.
    if (threads <= 0) threads = 4;
    // Allocate as many threads as exepected count is specified
    m_threads = new URLBlockingThread[threads];
    for (int i=0; i < threads; i++)
    {
      m_threads[i] = new URLBlockingThread(m_server);
      m_threads[i].start();
    }
    m_actual = 0;
  }
  
  
  /**
   * Basic server functionality and mediator object
   */
  private HttpServer m_server = null;
  
  /**
   * Threads allocated for blocking
   */
  private URLBlockingThread[] m_threads = null;
}
