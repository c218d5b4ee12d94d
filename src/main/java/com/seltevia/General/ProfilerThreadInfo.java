package com.seltevia.General;

//------------------------------------------------------------------------------
// Class holding all info about a specific thread
//------------------------------------------------------------------------------
class ProfilerThreadInfo {
    // Constructor
	public ProfilerThreadInfo() {
        // Record the thread id
        m_threadID = Thread.currentThread().hashCode();
    }

    // Thread ID
    private int m_threadID = 0;

    /**
     * Hash code of the thread that created this object; Profiler creates it from the thread it
     * describes.
     */
    public int getThreadID() {
        return m_threadID;
    }

    // Records the start time for the thread
    private long m_startTime = 0;

    /**
     * The first call fixes this thread's start and returns 0. Later calls return the time elapsed
     * since then. A stored 0 counts as "unset".
     */
    public long getThreadTime(long time) {
        // record the start time if needed
        if (m_startTime == 0) {
            m_startTime = time;

            // There is no time before this point
            return 0;
        }

        // return the time for this thread
        return time - m_startTime;
    }

    // The last check point time for this thread used to generate a delta
    private long m_lastCheckpointTime = 0;

    public void setLastCheckpointTime(long time) {
        m_lastCheckpointTime = time;
    }

    /**
     * Returns -1 and records the time on the first call. Otherwise it returns the gap and
     * advances: last 1000, time 1250 gives 250, and the last checkpoint becomes 1250.
     */
    public long getThreadTimeDelta(long time) {
        if (m_lastCheckpointTime == 0) {
            // Nothing previous to compare to, so set the last check point time
            m_lastCheckpointTime = time;
            return -1;
        }

        // Compile the delta
        long ret = time - m_lastCheckpointTime;

        // Set the last check point time to this point
        m_lastCheckpointTime = time;

        // Return the delta
        return ret;
    }
}
