/*
 * Keeps one process-wide log for the JSP layer, created lazily by get and registered for shutdown
 * in its constructor. reinitialize opens, retunes or closes the LogFile from JSPConfig. The print
 * methods write only while a log is open.
 */
package com.seltevia.Http2.jsp;

import com.seltevia.General.LogFile;
import com.seltevia.General.ShutdownHandler;
import com.seltevia.General.Shutdownable;

public final class JSPLogger implements Shutdownable
{
    /**
     * volatile so the double-checked creation in get publishes a fully built instance to other
     * threads.
     */
    private static volatile JSPLogger m_this = null;
    private static Object m_sync = new Object();

    public static JSPLogger get()
    {
        if (m_this == null)
        {
            synchronized (m_sync)
            {
                if (m_this == null)
                    m_this = new JSPLogger();
            }
        }
        return m_this;
    }

    public JSPLogger()
    {
        ShutdownHandler.register(this);
    }

    public synchronized void onShutdown()
    {
        if (m_log != null)
        {
            m_log.close();
            m_log = null;
        }
    }

    private LogFile m_log = null;

    public synchronized void reinitialize()
    {
        // Level 0 closes the log and drops it. Setting m_log to null makes the next nonzero call
        // open a new file instead of retuning a closed one.
        if (JSPConfig.get().getJspLoggingLevel() == 0) //turn logging off
        {
            if (m_log != null)
            {
                m_log.close();
                m_log = null; //crucial for re-initialization
            }
            return;
        }
        if (m_log == null)
            m_log = new LogFile(JSPConfig.get().getJspLogFileName(), JSPConfig.get().getJspLogFileLimit(), JSPConfig.get().getJspLoggingLevel());
        else
        {
            m_log.setName(JSPConfig.get().getJspLogFileName());
            m_log.setLimit(JSPConfig.get().getJspLogFileLimit());
            m_log.setLevel(JSPConfig.get().getJspLoggingLevel());
        }
    }

    public void println()
    {
        println("");
    }

    public void println(String s)
    {
        println(s, 1);
    }

    public void println(String s, int severity)
    {
        // The field is read once into a local because these methods are not synchronized;
        // reinitialize or onShutdown may clear it between the check and the write.
        LogFile log = m_log;
        if (log != null)
            log.write(s, severity);
    }

    public void printException(Throwable e, int severity)
    {
        LogFile log = m_log;
        if (log != null)
            log.logException(e, severity);
    }
}
