package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.ObjectGenerator;
import com.seltevia.General.ObjectQueue;
import com.seltevia.General.ObjectQueueFeeder;
import com.seltevia.General.Tools;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base class for SNMP Trap Receivers.
 * Received trap messages are fed into 2 queues (by default),
 * each processed by its own threads.
 */

public abstract class TrapReceiverQueueSet implements ObjectGenerator
{
    /**
     * Constructor
     * @param processor the object that performs actual processing of received traps.
     */
    public TrapReceiverQueueSet(TrapProcessor processor)
    {
        m_closed = false;
        m_processor = processor;
    }

    /**
     * Starts the receiver with the given number of queues.
     */
    public void start(int count) throws IOException
    {
        // m_feeders stays non-null after close(), so a set can be started only once.
        if (m_feeders != null) return;
        m_count = count;
        // The physical server is opened before any feeder thread exists that could read from it.
        startServer();
        m_queues = new Vector<ObjectQueue>(count);
        m_feeders = new Vector<ObjectQueueFeeder>(count);
        while (count-- > 0)
        {
            ObjectQueue queue = new ObjectQueue("com.seltevia.SnmpPackage.TrapParser", m_processor);
            // These per-queue limits were already divided by m_count when
            // setMaxQueue/setMaxThreads ran.
            queue.setMaxQueue(m_maxQueue);
            queue.setMaxThreads(m_maxThreads);
            m_queues.addElement(queue);
            queue.start();
        }
        Enumeration queues = m_queues.elements();
        while (queues.hasMoreElements())
        {
            ObjectQueue queue = (ObjectQueue)queues.nextElement();
            // Each queue must be running before a feeder submits to it; polls every 50 ms.
            while (!queue.started())
                Tools.sleep(50);
            ObjectQueueFeeder feeder = new ObjectQueueFeeder(this, queue);
            m_feeders.addElement(feeder);
            feeder.start();
        }

        // start() returns only once every feeder thread has started.
        Enumeration feeders = m_feeders.elements();
        while (feeders.hasMoreElements())
        {
            ObjectQueueFeeder feeder = (ObjectQueueFeeder)feeders.nextElement();
            while (!feeder.started())
                Tools.sleep(50);
        }
    }

    /**
     * The method called from start to start up the physical receiver.
     */
    protected abstract void startServer() throws IOException;

    /**
     * Called by an ObjectQueueFeeder when new data is ready
     * or have to wait for data to become ready.
     */
    public Object generateObject()
    {
        // Each feeder thread calls this; null means no message, for example after close.
        return readMessage();
    }

    /**
     * Called by the server to read a message.
     * @return a TrapMessage if a message is available, or null otherwise.
     */
    protected abstract Object readMessage();

    public void objectDropped() {};

    protected void finalize() throws Throwable
    {
        // close() may run again here after an explicit close; the vectors are empty by then.
        close();
        super.finalize();
    }

    /**
     * Used by the provider to close the receiver and all its threads.
     */
    public void close()
    {
        // Must be set before closeServer() so the woken reader sees it and closes the socket
        // instead of returning the wake-up packet.
        m_closed = true;
        closeServer();
        // Feeders, which produce into the queues, are closed before the queues.
        if (m_feeders != null)
        {
            Enumeration feeders = m_feeders.elements();
            while (feeders.hasMoreElements())
            {
                ((ObjectQueueFeeder)feeders.nextElement()).close();
            }
            m_feeders.removeAllElements();
        }
        if (m_queues != null)
        {
            Enumeration queues = m_queues.elements();
            while (queues.hasMoreElements())
            {
                ((ObjectQueue)queues.nextElement()).close();
            }
            m_queues.removeAllElements();
        }
    }

    /**
     * Method called by close() to close physical server
     */
    protected abstract void closeServer();

    protected volatile boolean m_closed = false;

    private TrapProcessor m_processor = null;
    private int m_count = 2;
    private Vector m_queues = null;
    private Vector m_feeders = null;
    private int m_maxQueue = 1000;
    private int m_maxThreads = 128;

    /**
     * Returns the maximum queue for the requests of all reuqests being processed by this receiver
     */
    public int getMaxQueue()
    {
        // Valid only after start(). Total is the per-queue limit times the queue count, e.g. 1000
        // × 2 = 2000.
        return  (((ObjectQueue)m_queues.elementAt(0)).getMaxQueue()) * m_count;
    }

    /**
     * Sets the maximum queue for the requests of all reuqests being processed by this receiver
     * The maximum queue is evenly distributed among all receivers.
     */
    public void setMaxQueue(int newValue)
    {
        // Integer division drops the remainder: 1001 over 2 queues gives 500 each. Negative values
        // clamp to 0.
        int max = newValue / m_count;
        if (max < 0)
            max = 0;
        m_maxQueue = max;
        // Before start() the value is only stored and applied as each queue is created.
        if (m_queues == null) return;

        Enumeration queues = m_queues.elements();
        while (queues.hasMoreElements())
        {
            ObjectQueue queue = (ObjectQueue)queues.nextElement();
            queue.setMaxQueue(m_maxQueue);
        }
    }

    /**
     * Returns the current length of the queue for all requests being processed by this server.
     */
    public int getQueueLength()
    {
        int count = 0;
        // Sums over all queues; like the other statistics getters, requires start() to have run.
        Enumeration queues = m_queues.elements();
        while (queues.hasMoreElements())
        {
            ObjectQueue queue = (ObjectQueue)queues.nextElement();
            count+= queue.getQueueLength();
        }
        return count;
    }

    /**
     * Returns total number of threads currently assigned to request exeuction for this server
     */
    public int getThreadCount()
    {
        int count = 0;
        Enumeration queues = m_queues.elements();
        while (queues.hasMoreElements())
        {
            ObjectQueue queue = (ObjectQueue)queues.nextElement();
            count+= queue.getThreadCount();
        }
        return count;

    }

    /**
     * Returns total number of threads currently waiting for request executions,
     * for this server.
     */
    public int getWaitingCount()
    {
        int count = 0;
        Enumeration queues = m_queues.elements();
        while (queues.hasMoreElements())
        {
            ObjectQueue queue = (ObjectQueue)queues.nextElement();
            count+= queue.getWaitingCount();
        }
        return count;
    }

    /**
     * Returns the current limit for the maximum number of threads assigned
     * to SNMP request execution for this server.
     */
    public int getMaxThreads()
    {
        int count = 0;
        Enumeration queues = m_queues.elements();
        while (queues.hasMoreElements())
        {
            ObjectQueue queue = (ObjectQueue)queues.nextElement();
            count+= queue.getMaxThreads();
        }
        return count;

    }

    /**
     * Sets the maximum number of threads that can be assigned
     * to execute receieved SNMP requests.
     * The threads are evenly distributed for every SNMP Receiver.
     */
    public void setMaxThreads(int newValue)
    {
        // At least one thread per queue: 1 over 2 queues rounds to 0 and becomes 1 each, a total
        // of 2.
        int max = newValue / m_count;
        if (max <= 0)
            max = 1;
        m_maxThreads = max;
        if (m_queues == null) return;

        Enumeration queues = m_queues.elements();
        while (queues.hasMoreElements())
        {
            ObjectQueue queue = (ObjectQueue)queues.nextElement();
            queue.setMaxThreads(m_maxThreads);
        }


    }

    /**
     * Returns the total number of requests submitted for execution
     * by this SNMP Receiver.
     */
    public long getSubmitCount()
    {
        long count = 0;
        Enumeration queues = m_queues.elements();
        while (queues.hasMoreElements())
        {
            ObjectQueue queue = (ObjectQueue)queues.nextElement();
            count+= queue.getSubmitCount();
        }
        return count;
    }

    /**
     * Returns the total number of requests rejected
     * due to the queue exceeding its limit (getMaxQueue())
     */
    public long getRejectCount()
    {
        long count = 0;
        Enumeration queues = m_queues.elements();
        while (queues.hasMoreElements())
        {
            ObjectQueue queue = (ObjectQueue)queues.nextElement();
            count+= queue.getRejectCount();
        }
        return count;
    }

    /**
     * Clears all queue statistics for this receiver
     */
    public void clearStats()
    {
        Enumeration queues = m_queues.elements();
        while (queues.hasMoreElements())
        {
            ObjectQueue queue = (ObjectQueue)queues.nextElement();
            queue.clearStats();
        }
    }

    /**
     * Returns the number of receivers running for this TrapReceiver (default is two).
     */
    public int getReceiverCount()
    {
        return m_count;
    }

    /**
     * Dumps the current state of the receiver queues to PrintStream.
     */
    public void dump(PrintStream stream)
    {
        // Uses getters that need the queues, so call only after start().
        stream.println("Attempts/Rejected: " + getSubmitCount() + "/" + getRejectCount());
        stream.println("Queued Length:     " + getQueueLength());
        stream.println("Max Length:        " + getMaxQueue());
        stream.println("Threads/Waiting:   " + getThreadCount() + "/" + getWaitingCount());
        stream.println("Max Threads:       " + getMaxThreads());

    }

    /**
     * Sets number of receivers in the set constituting this object.
     * Must be called before start() has been called.
     * @see getReceiverCount()
     * @see start()
     */
    public void setCountQueues(int count) throws AppException
    {
        // The count is fixed once the queues exist; limits already divided by the old count are
        // not recomputed.
        if (m_queues != null)
            throw new AppException("Cannot set count of Queues here. Use this method before start()");

        m_count = count;
    }
}
