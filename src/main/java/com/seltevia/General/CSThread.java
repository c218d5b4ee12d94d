package com.seltevia.General;

/*
 * Class: CSThread
 * CSThread is a generic Thread class that supports most commonly used methods
 * that can be used by most services/clients. It is meant to be a base class from which
 * all thread-based classes can be derived and built upon.
 */

public abstract class CSThread extends Thread {

    /**
     * When <B>true</B>, the thread is closed and no longer active
     */
    protected boolean m_closed = false;

    /**
     * The method returns <B>true</B> if the thread was closed
     * @return <B>true</B> if the thread was closed
     */
    public boolean closed() {
        return(m_closed);
    }

    /**
     * <B>True</B> if the thread is waiting to be signaled
     */
    private boolean m_isWaiting = false;

    /**
     * The method returns <B>true</B> if the thread is waiting to be signaled
     * @return <B>true</B> if the thread is waiting to be signaled
     */
    public boolean isWaiting() {
        return(m_isWaiting);
    }

    /**
     * Timeout between calls in milliseconds
     */
    private long m_timeout = 1000;

    /**
     * This method returns the timeout (interval between calls) used by the thread
     * @return timeout in milliseconds
     */
    public long getTimeout() {
        return(m_timeout);
    }

    public void setTimeout(long ntimeout) {
        m_timeout = ntimeout;
    }

    /**
     * This method signals the thread to exit
     */
    public void close() {
        // A close cannot be missed. Either the waiting method's m_closed check sees the flag, or
        // the thread is already inside wait when wakeUp gets the monitor.
        m_closed = true;
        wakeUp();
    }

    /**
     * This method is called to render the thread active again, if it is currently waiting.
     */
    public synchronized void wakeUp() {
        // A wakeUp that arrives while the thread is not waiting has no effect on its next wait.
        if(m_isWaiting) {
            try {
                notify();
            } catch (Exception e) {}
        }
    }

    /**
     * This method encapsulates a thread's sleep functionality. If the timeout is 0, then this method
     * returns immediately. Otherwise, it blocks the thread until the timeout expires. wakeUp()
     * can be used to release the thread before the timeout expires.
     */
    protected synchronized void waitForTimeout() {
        // The timeout must not be negative, because wait rejects negative values with
        // IllegalArgumentException. The wait can end early on wakeUp, an interrupt or a spurious
        // wakeup. An interrupt is swallowed and its flag cleared.
        if(m_timeout==0) return; // a zero timeout returns without waiting
        if(m_closed) return;
        try {
            m_isWaiting = true;
            wait(m_timeout);
        } catch(InterruptedException ie) {
        }
        m_isWaiting = false;
    }

    /**
     * A wrapper around wait() that is only interrupted from the outside. m_closed is checked before
     * going to waiting
     */
    protected synchronized void waitTillInterrupted() {
        if(m_closed) return;
        try {
            m_isWaiting = true;
            // Waits with no time limit until wakeUp, close or an interrupt.
            wait();
        } catch(InterruptedException ie) {
        }
        m_isWaiting = false;
    }

    /**
     * This method is intended to use the synchronized sleeping provisions to
     * cause the thread to wait for a given amount of time. The current timeout
     * is temporarily replaced by the given value and restored afterwards.
     * @param ms the number of milliseconds to wait
     */
    protected synchronized void doSleep(long ms) {
        // Returns at once for zero or negative values, and, through waitForTimeout, when closed.
        if(ms<=0) return;
    long timeout = getTimeout();
        setTimeout(ms);
        waitForTimeout();
        // The old timeout is restored afterwards, replacing any value set during the wait.
        setTimeout(timeout);
    }
}
