package com.seltevia.General;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides a "synchronized write only" logging facility, to write text
 * to a log file.
 * This class maintains a "level" and allows to output message based on level value.
 * If no file name is provided nothing is output. The limit nn Kb (default is 100Kb)
 * can be set for the log files. The log is split into 10 parts; when the current
 * part grows over 1/10th of the limit a new part is created, and the oldest part
 * is deleted when there are more than 10 of them.
 */
public class LogFile {

    //
    // Constructors.
    //
    /** Constructor.
     * Create a log file without file name, with 100Kb limit and level 1 (lowest).
     */
    public LogFile() {
        // A null name leaves the log without a file, so every println returns before creating a
        // writer.
        this((String)null);
    }

    /** Constructor.
     * Create a log file without file name, with 100Kb limit and level 1 (lowest).
     * @param fUseThreadID set to true to output thread identification
     */
    public LogFile(boolean fUseThreadID) {
        this((String)null, fUseThreadID);
    }

    /** Constructor.
     * Create a log file pointing to a disk file (name given as parameter) with 100Kb limit
     * and level 1 (lowest).
     * If no file name is provided nothing is output.
     * @param strName the base names of the log files
     */
    public LogFile(String strName) {
        this(strName, 100);
    }
    /** Constructor.
     * Create a log file pointing to a disk file (name given as parameter) with 100Kb limit
     * and level 1 (lowest).
     * If no file name is provided nothing is output.
     * @param strName the base names of the log files
     * @param fUseThreadID set to true to output thread identification
     */
    public LogFile(String strName, boolean fUseThreadID) {
        this(strName, 100, fUseThreadID);
    }

    /** Constructor.
     * Create a log file pointing to a disk file, with given name and file size limit
     * (expressed in Kb).
     * If no file name is provided nothing is output.
     */
    public LogFile(String strName, int nLimit) {
        this(strName, nLimit, false);
    }

    /**
     * Create a log file pointing to a disk file, with given name, file size limit
     * (expressed in Kb) and output message level.
     */
    public LogFile(String strName, int nLimit, int nLevel) {
        this(strName, nLimit, nLevel, false);
    }

    /**
     * Create a log file pointing to a disk file, with given name, file size limit
     * (expressed in Kb).
     * If no file name is provided nothing is output.
     * @param fUseThreadID set to true to output thread identification
     */
    public LogFile(String strName, int nLimit, boolean fUseThreadID) {
        this(strName, nLimit, 1, fUseThreadID);
    }

    /**
     * Create a log file pointing to a disk file, with given name, file size limit
     * (expressed in Kb) and output level.
     * If no file name is provided nothing is output.
     * @param fUseThreadID set to true to output thread identification
     */
    public LogFile(String strName, int nLimit, int nLevel, boolean fUseThreadID) {
        // The writer does not exist yet, so setLimit only stores the value here; later writers are
        // created with it.
        setName(strName);
        setLimit(nLimit);
        setLevel(nLevel);
        setThreadIDOutput(fUseThreadID);
    }

    //
    // High level Interface.
    //
    /**
     * Set the default parameters (limit, level, etc) of this LogFile.
     */
    public synchronized void setDefaults() {
        setLimit(100);
        setLevel(1);
        setThreadIDOutput(false);
    }

    /** Clear all the stored log files.
     */
    public synchronized void clear() {
        // The writer is created on demand, but its thread starts only with the first queued line.
        if (m_writer == null) {
            m_writer = new LogFileWriter(m_fileName, m_nLimit);
        }
        m_writer.clear();
    }

    /** Rename the log files to a new file name.
     * @param strName the base names of the log files
     */
    public synchronized void renameTo(String strName) {
        if (strName == null) {
            close();
            m_fileName = null;
            return;
        }
        // Names are compared ignoring case, so "App.log" after "app.log" keeps the current files
        // and writer.
        if (strName.equalsIgnoreCase(m_fileName)) return;
        if (m_writer == null) {
            m_writer = new LogFileWriter(m_fileName, m_nLimit);
        }
        // The name is stored before the move, so later on-demand writers use the new name.
        m_fileName = strName;
        m_writer.renameTo(m_fileName);
    }

    /** Set the name of the log file.
     * @param strName the base names of the log files
     */
    public synchronized void setName(String strName) {
        if (strName == null) {
            close();
            m_fileName = null;
            return;
        }
        // Same rule as renameTo: a case-only change of name is ignored.
        if (strName.equalsIgnoreCase(m_fileName)) return;
        // The old writer is stopped and dropped. Its files stay on disk, and the next write
        // creates a writer for the new name.
        close();
        m_fileName = strName;
    }

    /** Flush and close the log stream.
     */
    public synchronized void close() {
        if (m_writer != null) {
            m_writer.flush();
            m_writer.close();
            m_writer = null;
        }
    }
    /** Flush the log stream.
     */
    public synchronized void flush() {
        if (m_writer != null) {
            m_writer.flush();
        }
    }

    /** Get the number of bytes of the logs.
     * @return the disk size (bytes) used by the log files
     */
    public synchronized long length() {
        // With no name, 0 is returned without creating a writer.
        if (m_fileName == null) return(0L);
        if (m_writer == null) {
            m_writer = new LogFileWriter(m_fileName, m_nLimit);
        }
        return(m_writer.length());
    }

    //
    // Output interface
    //
    /**
     * Add an empty line.
     */
     public synchronized void println() {
        println("");
    }
    /**
     * Add a line of text.
     * @param strText the text to add
     */
    public synchronized void println(String strText) {
        println(strText, 1);
    }

    /**
     * Add a line of text, only if message level is less or equal than LogFile maximum
     * message level.
     * @param strText the text to add
     * @param nMessageLevel message level
     */
    public synchronized void println(String strText, int nMessageLevel) {
        // Lower numbers pass: with maximum level 3, messages at levels 0 to 3 are written and
        // level 4 is dropped. With maximum 0, plain println (level 1) writes nothing.
        if (nMessageLevel > m_nLevel) return;

        if (m_fileName == null) {
            return;
        }
        if (m_writer == null) {
            m_writer = new LogFileWriter(m_fileName, m_nLimit);
        }
        try {
            if(m_fUseThreadID) {
                // The prefix is the thread's hashCode, not Thread.getId().
                m_writer.println(Thread.currentThread().hashCode()+": "+strText);
                }
            else m_writer.println(strText);
        }
        catch (Exception e) {
            // Write failures go to standard error and are not thrown to the caller.
            System.err.println("LogFile: cannot write line, error: " + e.toString());
        }
    }

    /**
     * Add a line of text, if and only if the given group is enabled.
     * If no group is given, the line is always added.
     * @param strGroup the group for the text line
     * @param strText the text to add
     */
    public synchronized void println(String strGroup, String strText) {
        if (strGroup == null) {
            println(strText);
            return;
        }
        // Until a group is registered, every grouped line is dropped. Only a null group always
        // writes.
        if (m_groups == null) return;
        if (getGroupState(strGroup)) {
            println(strText);
        }
    }

    /**
     * Add a line of text, if and only if the given group is enabled
     * and message level is less or equal than LogFile maximum message level.
     * Add a line of text.
     * @param strGroup the group for the text line
     * @param strText the text to add
     * @param nMessageLevel message level
     */
    public synchronized void println(String strGroup, String strText, int nMessageLevel) {
        // The level is checked here because the group path below writes at level 1.
        if (nMessageLevel <= m_nLevel)
        {
            println(strGroup, strText);
        }
    }

    /**
     * Add a line of text, prefixed by the DateTime.getTimeStr(). Same as println(DateTime.getTimeStr())
     */
     public synchronized void write() {
        write("");
    }
    /**
     * Add a line of text, prefixed by the DateTime.getTimeStr().
     * @param strText the text to add
     */
    public synchronized void write(String strText) {
        println(DateTime.getTimeStr() + ": " + strText);
    }

    /**
     * Add a line of text, prefixed by the DateTime.getTimeStr().
     * Add a line of text, only if message level is less or equal than LogFile maximum
     * message level.
     * @param strText the text to add
     * @param nMessageLevel message level
     */
    public synchronized void write(String strText, int nMessageLevel) {
        println(DateTime.getTimeStr() + ": " + strText, nMessageLevel);
    }

    /**
     * Add a line of text, if and only if the given group is enabled, prefixed
     * by the DateTime.getTimeStr().
     * @param strGroup the group for the text line
     * @param strText the text to add
     */
    public synchronized void write(String strGroup, String strText) {
        println(strGroup, DateTime.getTimeStr() + ": " + strText);
    }
    /**
     * Add a line of text if and only if the given group is enabled,
     * and add a line of text, only if message level is less or equal than LogFile maximum
     * message level, both prefixed by the DateTime.getTimeStr()
     * @param strGroup the group for the text line
     * @param strText the text to add
     * @param nMessageLevel message level
     */
    public synchronized void write(String strGroup, String strText, int nMessageLevel) {
        println(strGroup, DateTime.getTimeStr() + ": " + strText, nMessageLevel);
    }

    /** Set the state associated with a log group.
     * @param strGroup the log group
     * @param fEnable the group state
     */
    public synchronized void setGroup(String strGroup, boolean fEnable) {
        if (strGroup == null) return;
        if (m_groups == null) {
            // Tables are created on first use; 7 is only the initial capacity.
            m_groups = new Hashtable<>(7);
        }
        m_groups.put(strGroup, new Boolean(fEnable));
    }

    /** Enable a log group.
     * @param strGroup the log group
     */
    public synchronized void enableGroup(String strGroup) {
        setGroup(strGroup, true);
    }
    /** Disable a log group.
     * @param strGroup the log group
     */
    public synchronized void disableGroup(String strGroup) {
        setGroup(strGroup, false);
    }
    /** Create a log group with default state (enabled).
     * @param strGroup the log group
     */
    public synchronized void createGroup(String strGroup) {
        enableGroup(strGroup);
    }
    /** Delete a log group.
     * @param strGroup the log group
     */
    public synchronized void deleteGroup(String strGroup) {
        // The display name is removed with the group, so getGroupName then returns null.
        if (strGroup == null || m_groups == null) return;
        m_groups.remove(strGroup);
        if (m_groupNames != null) {
            m_groupNames.remove(strGroup);
        }
    }

    /** Set the language name associated with a log group.
     * @param strGroup the log group
     * @param strName the group name
     */
    public synchronized void setGroupName(String strGroup, String strName) {
        if (strGroup == null || m_groups == null) return;
        // A name can be attached only to a registered group; otherwise the call does nothing.
        if (m_groups.get(strGroup) == null) return;
        if (strName == null) {
            if (m_groupNames != null) {
                m_groupNames.remove(strGroup);
            }
        } else {
            if (m_groupNames == null) {
                m_groupNames = new Hashtable<>(7);
            }
            m_groupNames.put(strGroup, strName);
        }
    }
    /** Get the language name associated with a log group.
     * @param strGroup the log group
     * @return Returns the name of the given group.
     * If no name found then the group is returned.
     */
    public synchronized String getGroupName(String strGroup) {
        if (strGroup == null || m_groups == null) return(null);
        String strName = null;
        if (m_groupNames != null) {
            strName = (String)m_groupNames.get(strGroup);
        }
        // An unregistered group yields null, while a registered group with no name yields its own
        // key.
        if (strName == null && m_groups.get(strGroup) != null) {
            strName = strGroup;
        }
        return(strName);
    }

    /** Get the state associated with a log group.
     * @param strGroup the log group
     * @return Returns true if the group is enabled, false otherwise.
     * If group not registered yet, returns false.
     */
    public synchronized boolean getGroupState(String strGroup) {
        if (strGroup == null || m_groups == null) return(false);
        Boolean B = (Boolean)m_groups.get(strGroup);
        // A group is written only when it was registered as enabled; unknown groups count as
        // disabled.
        if (B != null) return(B.booleanValue());
        return(false);
    }

    /** Return an enumeration object containing all the group names registered
     * for this log file.
     */
    public synchronized Enumeration elements() {
        if (m_groups == null) {
            // An empty table is created so the returned enumeration is never null.
            m_groups = new Hashtable<>(7);
        }
        return(m_groups.keys());
    }

    /** Display the content of a log file to the given stream.
    * @param stream the stream to which to display the info.
    */
    public void printToStream(PrintStream stream) {
        // Newest lines come first by default.
        printToStream(stream, false);
    }
    /** Display the content of a log file to the given stream.
    * @param stream the stream to which to display the info.
    * @param fOldestFirst if true then print the older lines first, otherwise print the newer lines first.
    */
    public synchronized void printToStream(PrintStream stream, boolean fOldestFirst) {
        // With no name nothing is printed.
        if (m_fileName == null) return;
        if (m_writer == null) {
            m_writer = new LogFileWriter(m_fileName, m_nLimit);
        }
        m_writer.printToStream(stream, fOldestFirst);
    }

    /** Set the limit for this log file.
     * @param nLimit the size limit (expressed in Kb) of the log file
     */
    public synchronized void setLimit(int nLimit) {
        m_nLimit = nLimit;
        // Forwarded so a running writer changes its per-part size at once.
        if (m_writer != null) m_writer.setLimit(m_nLimit);
    }
    /** Get the limit for this log file.
     * @return Returns the size limit (expressed in Kb) of the log file.
     */
    public synchronized int getLimit() {
        return(m_nLimit);
    }

    //
    // INTERNAL
    //
    private String m_fileName = null;
    /**
     * Created on demand by the output methods, and discarded by close(), so each name change or
     * close leads to a fresh writer.
     */
    private LogFileWriter m_writer = null;

    private Hashtable m_groups = null;
    private Hashtable m_groupNames = null;
    private int m_nLimit = 100;       // Limit in Kb
    
    /** Return This LogFile maximum message level.
     * @return Returns This LogFile maximum message level
     */	
    public int getLevel() {
        return m_nLevel;
    }
    
    /** Set This LogFile maximum message level.
     * Negative levels are ignored.
     * @param _nLevel New message level
     */	
    public void setLevel(int _nLevel) {
        // Zero is accepted and suppresses every level-1 message; negative values keep the previous
        // level.
        if(_nLevel >= 0) {
            m_nLevel = _nLevel;
        }
    }
    
    private int m_nLevel = 1;        // defaults to lowest level (all messages output)
    
    private boolean m_fUseThreadID = false;
    
    /** Set this LogFile thread ID output status
     * @param _fUseThreadID If set to true, then use thread ID for output of messages
     */	
    public void setThreadIDOutput(boolean _fUseThreadID) {
        m_fUseThreadID = _fUseThreadID;
    }
    
    /** Get this LogFile thread ID output status
     * @return True if use thread ID for output of messages
     */	
    public boolean getThreadIDOutput() {
        return m_fUseThreadID;
    }

    /** Log an exception
     * @param _e Exception to be logged
     */	
    public synchronized void logException(Throwable _e) {
        logException(_e, 1);
    }
    
    /** Log an exception
     * @param _e Exception to be logged
     * @param _nMessageLevel Message level
     */	
    public synchronized void logException(Throwable _e, int _nMessageLevel) {
        if (_nMessageLevel > m_nLevel) return;
        // The stack trace is captured in memory and split into lines, so each frame becomes its
        // own timestamped log line at the given level.
        ByteArrayOutputStream baosStream = new ByteArrayOutputStream();
        PrintStream psStream = new PrintStream(baosStream);
        _e.printStackTrace(psStream);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new StringReader(baosStream.toString()));
            String strText = null;
            while((strText = reader.readLine()) != null) {
                write(strText, _nMessageLevel);
            }
        } catch (Exception ex) {
            // do nothing
        } finally {
            // Both in-memory streams are closed even if reading fails; read errors are ignored.
            Tools.closeStream(reader);
            Tools.closeStream(psStream);
        }
    }
}
