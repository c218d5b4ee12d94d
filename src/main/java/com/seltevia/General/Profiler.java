package com.seltevia.General;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

//------------------------------------------------------------------------------
// Class used to profile the application for performance tuning.
//
// This class is a singleton.
//------------------------------------------------------------------------------
public class Profiler {
    // Profiler is a singleton class
	public static synchronized Profiler get() {
        // Created on first call. The constructor reads profiler.cfg before logging the start
        // marker, so the marker is written only if the file sets a level above 0.
        if (m_this == null) {
            m_this = new Profiler();
        }
        return m_this;
    }

    private static Profiler m_this = null;

    protected Profiler() {
        loadSettings();
        // Level 0 passes the level filter for any positive configured level, so the start marker
        // is logged whenever profiling is on at all.
        checkpoint("########", "profiling started", 0);
    }

    // Loads the profiler.cfg file if there is one, otherwise settings are used as defined in the class.
    public synchronized void loadSettings() {
        Properties props = new Properties();

        // Load the file
        FileInputStream fis = null;
        try {
            // A missing or unreadable file leaves through the catch before setLevel runs. The
            // level stays at its current value (0 at first), so profiling stays off; the finally
            // block still closes the stream.
            fis = new FileInputStream(FileName.getAbsoluteFile("profiler.cfg"));
            props.load(fis);

            // we leave on exception, ignored as a missing profiler.cfg is acceptable to us - it just means we don't do any profiling.
        } catch (Exception ex) {
            return;
        } finally {
            Tools.closeStream(fis);
        }

        // Process settings
        setLevel(props.getProperty("level", "0"));
    }
    
    /**
     * Can be called more than once; only the first call does anything. The stop marker is logged
     * before m_closed is set, because checkpoint returns early once closed. After this,
     * checkpoints and clear do nothing.
     */
    public synchronized void close() {
    	if (!m_closed) {
	        checkpoint("########", "profiling stopped", 0);
	        m_closed = true;
	        
	        // Flush and close the log file
	        if (m_logFile != null) {
		        m_logFile.flush();
		        m_logFile.close();
		        m_logFile = null;
	        }
    	}
    }

    // Level currently set. 0 = no profiling.
    private int m_level = 0;

    // Set profiler level
    public void setLevel(int level) {
        m_level = level;
    }

    // Get profiler level
    public int getLevel() {
        return m_level;
    }

    // Set profiler level
    public void setLevel(String level) {
        // A parse failure leaves the level unchanged.
        try {
            setLevel(Integer.parseInt(level));
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * A row is written only when the configured level is above 0 and not below the given level.
     * With level 2, checkpoints at levels 1 and 2 are logged and level 3 is skipped.
     */
    public void checkpoint(String type, String description, int level) {
        // If profiler not on or we are not at the required level get out
        if (m_closed) {
        	return;
        }
        if (m_level <= 0 || m_level < level) {
            return;
        }

        // Collect the absolute time we are called at.
        long time = DateTime.getTimeLong();

		// Create the time as a string
		java.lang.String strTime = DateTime.getTimeStr2(time);

		// Record start time if needed
		if (m_startTime == 0) {
			// 0 means "not yet set". The first timed call fixes it, so the first row's elapsed
			// column is 0.
			m_startTime = time;
		}

		// Get the id of the current caller thread for special thread handling
		Integer threadID = new Integer(Thread.currentThread().hashCode());

        // Find the info for the thread
        ProfilerThreadInfo info = null;
        synchronized (m_threads) {
            info = (ProfilerThreadInfo) m_threads.get(threadID);
        }

        // If no info create the info
        if (info == null) {
            info = new ProfilerThreadInfo();

            // Add the data to the hashtable
            synchronized (m_threads) {
                m_threads.put(threadID, info);
            }
        }

        // Fill a vector with the results
        Vector vec = new Vector(4);

        // Total app time when call was made
        vec.addElement("" + (time - m_startTime));

        // Human readable time
        vec.addElement(strTime);

        // Thread id
        vec.addElement("" + threadID.intValue());

        // Time for this thread at the checkpoint
        vec.addElement("" + info.getThreadTime(time));

        // Delta time from last check point call
        long delta = info.getThreadTimeDelta(time);
        // -1 marks the first checkpoint on this thread. The delta column is then left empty.
        if (delta == -1) {
            vec.addElement("");
        } else {
            vec.addElement("" + delta);
        }

        // user added type and description
        vec.addElement(type);
        vec.addElement(description);

        // Write to file
        csvWrite(vec);
    }

    // Reset the checkpoint for a given thread.
    public void checkpointReset(int level) {
        // prepare the check point call
        ProfilerThreadInfo info = prepareCheckpointCall(level);
        // Sets the thread's last checkpoint to now, so the next delta is measured from this call.
        if (info == null) return;

        // Collect the absolute time we are called at.
        long time = DateTime.getTimeLong();

        // Recort start time if not already done
        if (m_startTime == 0) {
            m_startTime = time;
        }

        // Reset the checkpoint for the thread
        info.setLastCheckpointTime(time);
    }

    // Get a time stamp for a delta measurement
    public long getTimeStamp() {
        // Pass the result to checkpoint(long, ...) to log the time elapsed since this stamp.
        long time = DateTime.getTimeLong();
        if (m_startTime == 0) {
            m_startTime = time;
        }
        return time;
    }
    
    // Call a checkpoint when we have a start time recorded.
    public void checkpoint(long startTime, String type, String description, int level) {
        // prepare the check point call
        ProfilerThreadInfo info = prepareCheckpointCall(level);
        if (info == null) return;

        // Collect the absolute time we are called at.
        long time = DateTime.getTimeLong();

        // Recort start time if not already done
        if (m_startTime == 0) {
            m_startTime = time;
        }

        // Fill a vector with the results
        Vector vec = new Vector(4);

        // Total app time when call was made
        vec.addElement("" + (time - m_startTime));

        // Human readable time
        vec.addElement(DateTime.getTimeStr2(time));

        // Thread id
        vec.addElement("" + info.getThreadID());

        // Time for this thread at the checkpoint
        vec.addElement("" + info.getThreadTime(time));

        // Delta time from provided start time
        info.setLastCheckpointTime(startTime);
        long delta = info.getThreadTimeDelta(time);
        if (delta == -1) {
            vec.addElement("");
        } else {
            vec.addElement("" + delta);
        }

        // user added type and description
        vec.addElement(type);
        vec.addElement(description);

        // Write to file
        csvWrite(vec);
    }

    // Prepare for a check point call
    private ProfilerThreadInfo prepareCheckpointCall(int level) {
        // If profiler not on or we are not at the required level get out
        if (m_closed) {
        	return null;
        }
        if (m_level <= 0 || m_level < level) {
            return null;
        }

        
		// Get the id of the current caller thread for special thread handling
		Integer threadID = new Integer(Thread.currentThread().hashCode());

		// Get the info for the current thread
        ProfilerThreadInfo info = null;
        // Lookup and insert happen under one lock on the table.
        synchronized (m_threads) {
            info = (ProfilerThreadInfo) m_threads.get(threadID);

            // If no info create the info
            if (info == null) {
                info = new ProfilerThreadInfo();

                // Add the data to the hashtable
                m_threads.put(threadID, info);
            }
        }

        // return the info
        return info;
    }

    /**
     * Every field is quoted and embedded quotes are doubled, as in CSV. Each element must be a
     * non-null String, so a null type or description throws here.
     */
    private void csvWrite(Vector vec) {
        // Build the line to write
        StringBuffer buf = new StringBuffer();

        // Process all column entries
        boolean first = true;
        Enumeration enume = vec.elements();
        while (enume.hasMoreElements()) {
            // Get the element
            String elem = (String) enume.nextElement();

            // Deal with the comma
            if (first) {
                first = false;
                buf.append("\"");
            } else {
                buf.append(",\"");
            }

            // Write quotes in the element
            int pos = elem.indexOf("\"");
            // Example: ab"c becomes "ab""c".
            while (pos != -1) {
                buf.append(elem.substring(0, pos));
                buf.append("\"\"");
                elem = elem.substring(pos + 1);
                pos = elem.indexOf("\"");
            }

            // Write out the rest of the element
            buf.append(elem + "\"");
        }

        // Write to file
        synchronized (this) {
            if (!m_closed) {
                getLogFile().println(buf.toString());
            }
        }
    }

    // Record a checkpoint in the profiling
    public void checkpoint(String type, int level) {
        checkpoint(type, "", level);
    }

    /**
     * Checkpoints without an explicit level use level 1.
     */
    public void checkpoint(String type, String description) {
        checkpoint(type, description, 1);
    }

    public void checkpoint(String type) {
        checkpoint(type, "", 1);
    }

    // Get log file
    private LogFile getLogFile() {
        if (m_logFile == null) {
            // Created lazily, on the first row written or the first clear.
            m_logFile = new LogFile("profile.csv", 10000);
        }
        return m_logFile;
    }

    // Log file used
    private LogFile m_logFile = null;
    
    // Closed flag
    private boolean m_closed = false;

    // Clear the logs
    public synchronized void clear() {
    	// After close this does nothing.
    	if (m_closed) {
    		return;
    	}
        getLogFile().clear();
    }

    // Profile info per thread, keyed by the thread's hash code
    private Hashtable m_threads = new Hashtable();

    // The overall start time
    private long m_startTime = 0;
}
