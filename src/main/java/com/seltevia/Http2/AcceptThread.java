/*
 * Runs a daemon thread that accepts connections on a server socket and hands each accepted socket
 * to its own ObjectQueue, which the constructor builds with thread and queue limits taken from the
 * HttpServer. run loops until m_closed is set or stopQuietly is called. close unblocks accept by
 * connecting to the socket itself, then closes the queue. After stopQuietly, run keeps polling
 * until the queue's threads are all waiting, then calls close, so requests already handed off are
 * not cut short.
 */
package com.seltevia.Http2;

import com.seltevia.General.CSThread;
import com.seltevia.General.ObjectQueue;
import com.seltevia.General.Tools;

import java.net.ServerSocket;
import java.net.Socket;

class AcceptThread extends CSThread {

    public AcceptThread(ServerSocket socket, HttpServer server) {
        super();
        setDaemon(true);
        m_socket = socket;
        m_server = server;
        // The queue is started here, so it is already running when run begins adding sockets.
        m_queue = new ObjectQueue("com.seltevia.Http2.HttpRequest", m_server);
        m_queue.setMaxThreads(m_server.getPerQueueClientThreads());
        m_queue.setMaxQueue(m_server.getPerQueueClientQueueSize());
        m_queue.start();
        setName("AcceptThread(" + hashCode() + "); port " + m_socket.getLocalPort());
    } // AcceptThread constructor


    private ServerSocket m_socket = null;
    private HttpServer m_server = null;
    private ObjectQueue m_queue = null;


    //========================================================================
    // getQueue
    //========================================================================
    public ObjectQueue getQueue() {
        return m_queue;
    } // getQueue


    //========================================================================
    // close
    //========================================================================
    public void close() {
        super.close();
        // connect to our own socket to release the blocking accept()
        Socket socket = null;
        try {
            // Connecting makes the blocking accept in run return, so the loop can recheck m_closed
            // and end; if m_closed is set, run closes that accepted socket instead of queueing it.
            socket = new Socket(m_socket.getInetAddress(), m_socket.getLocalPort());
        } catch (Exception ex) {
            // ignore
        } finally {
            if (socket != null)
                try { socket.close(); } catch (Exception ex) {}
        }
        m_queue.close();
    } // close


    private boolean m_started = false;

    //========================================================================
    // started
    //========================================================================
    public boolean started() {
        return m_started;
    } // started()


    private boolean m_stopping = false;

    //========================================================================
    // stopQuietly
    //========================================================================
    protected void stopQuietly() {
        m_stopping = true;
    }


    //========================================================================
    // run
    //========================================================================
    public void run() {
        if (getPriority() + 1 <= Thread.MAX_PRIORITY)
            setPriority(getPriority() + 1);
        Socket socket = null;
        // Set before the loop, so started() reports true once accepting begins.
        m_started = true;
        while (!m_closed && !m_stopping) {
            socket = null;
            try {
                synchronized (m_socket) {
                    socket = m_socket.accept();
                }
            } catch (Exception ex) {
                // An accept failure after close is expected during shutdown, so only failures
                // while open are logged; either way the loop continues and rechecks its exit
                // conditions.
                if (!m_closed) {
                    m_server.error(m_server.s().getString("log.error.server.accept.error", ex.toString()));
                }
                continue;
            }
            if (!m_closed) {
                // A false result means the queue did not take the socket, and the server is given
                // that socket to report the overflow.
                if (!m_queue.addObject(socket))
                    m_server.reportQueueOverflow(socket);
            } else {
                try { socket.close(); } catch (Exception ex) {}
            }
        }
        if (m_closed)
            return;
        // stopping: wait until the queue threads are idle, then close
        while (!m_closed) {
            // Threads beyond the waiting count are still busy; e.g. 4 threads with 1 waiting means
            // 3 are working, so it sleeps 500 ms and checks again.
            if (m_queue.getThreadCount() > m_queue.getWaitingCount())
                Tools.sleep(500);
            else
                close();
        }
    } // run


} // AcceptThread
