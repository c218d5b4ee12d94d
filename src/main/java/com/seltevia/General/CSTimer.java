package com.seltevia.General;

import java.io.PrintStream;

/**
 * Class CSTimer can be used to track the clock times or "cycle" times for tasks/events such as threads or sockets.
 * <br><br>
 * Calling <code>CSTimer.reset()</code> will reset all values and set the start time to current time. When done, call
 * <code>CSTimer.done()</code> to record the end time. When a cycle fails to complete, call
 * <code>CSTimer.addTimer(null)</code> to increment the error count. After done()
 * is called, other CSTimer task timers can be added so that overall statistics can be generated.
 */
public class CSTimer implements Cloneable { // CSTimer is used to track timers for threads, especially for stats

    public CSTimer() {
        reset();
    }

    public CSTimer (CSTimer timer) {
        setCSTimer(timer);
    }

    /**
     * This method resets the timer/statistics
     */
    public synchronized void reset() {
        m_startTime = DateTime.getTimeLong();
        m_endTime = 0;
        m_duration = 0;
        m_cycles = 0;
        m_errors = 0;
        // A value of -1 marks "no sample yet" for slowest and fastest. An end time of 0 marks the
        // timer as active.
        m_slowest = -1;
        m_fastest = -1;
        m_average = 0;
    }

    /**
     * This method is similar to <code>reset</code>. However, instead of resetting the statistics,
     * they are loaded from the given timer object. A null timer resets this timer.
     */
    public synchronized void setCSTimer(CSTimer timer) {
        // The other timer's fields are copied as they stand, active state included.
        if (timer == null) {
            reset();
            return;
        }
        m_startTime = timer.m_startTime;
        m_endTime = timer.m_endTime;
        m_duration = timer.m_duration;
        m_cycles = timer.m_cycles;
        m_errors = timer.m_errors;
        m_slowest = timer.m_slowest;
        m_fastest = timer.m_fastest;
        m_average = timer.m_average;
    }

    /**
     * This method returns a clone of the current object
     * @return a clone of the current object
     */
    @Override
    public Object clone() {
        synchronized (this) {
            try {
                // Cannot fail, since the class implements Cloneable. All fields are primitives, so
                // the copy shares no state with this timer.
                return super.clone();
            } catch (CloneNotSupportedException cloneNotSupportedException) {
            }
            return null;
        }
    }


    /**
     * This method is used to increase the current object's statistics to include a task/timer counter. The other
     * timer's cycles and errors are added, and the start and end times are widened to cover it. If end time is 0,
     * the timer is considered active. All calculated statistics are also modified to accommodate the new timer's
     * counters. A null timer counts as a failed cycle.
     * @param timer CSTimer used to increase the current object's statistics.
     */
    public synchronized void addTimer(CSTimer timer) {
        // Unlike addError, a null timer leaves the end time unchanged.
        if (timer == null) { // an error condition
            m_cycles++;
            m_errors++;
            return;
        }
        // A timer with no cycles also matches here (0 == 0) and adds nothing. An all-error timer
        // adds its counts but leaves times, slowest, fastest and average untouched.
        if (timer.getCycles() == timer.getErrors()) { // only errors, so just add their values
            m_cycles += timer.getCycles();
            m_errors += timer.getErrors();
            return;
        }
        // Otherwise, good run, recalculate minimum and maximum values
        if (m_endTime == 0) { // this timer is still "active", so take over the other start time
            // While this timer is active, the other start time is taken even if it is later. The
            // duration is then set by the end-time check below.
            m_startTime = timer.getStartTime();
        } else if (timer.getStartTime() < m_startTime) {
            m_startTime = timer.getStartTime();
            m_duration = m_endTime - m_startTime;
        }
        if (timer.getEndTime() > m_endTime) {
            m_endTime = timer.getEndTime();
            m_duration = m_endTime - m_startTime;
        }
        // The -1 checks let the first good timer set both extremes.
        if (m_slowest == -1 || timer.getSlowest() > m_slowest) {
            m_slowest = timer.getSlowest();
        }
        if (m_fastest == -1 || timer.getFastest() < m_fastest) {
            m_fastest = timer.getFastest();
        }
        // Averages are weighted by good cycles and computed before the counts below are added. For
        // example, 100 over 3 good cycles merged with 40 over 2 gives (300 + 80) / 5 = 76. Long
        // division truncates. With no good cycles here yet, the result equals the other average.
        m_average = ((m_average * (m_cycles - m_errors)) + (timer.getAverage() * (timer.getCycles() - timer.getErrors()))) /
                (m_cycles - m_errors + (timer.getCycles() - timer.getErrors())) ;
        m_cycles += timer.getCycles();
        m_errors += timer.getErrors();
    }

    /**
     * This method records a failed cycle: cycle and error counts are incremented and the end time
     * is moved forward to the current time.
     */
    public synchronized void addError() {
        // A nonzero end time ends the active state, so a later done() records nothing. The
        // duration is not recalculated here.
        long timeLong = DateTime.getTimeLong();
        if (timeLong > m_endTime) {
            m_endTime = timeLong;
        }
        m_cycles++;
        m_errors++;
    }

    /**
    * This method is used for a single task timer (as opposed to a recurring task timer). If the timer is still
    * active (end time 0), the end time is recorded and the counts (cycles, errors, slowest, fastest, average) are set
    * for a single cycle. Otherwise, it is assumed that the timer was already completed and nothing changes.
    */

    public synchronized void done() {
        // Only the first call counts. It replaces cycles, errors and the extremes with one cycle
        // whose length is the duration.
        if (m_endTime == 0) {
            m_endTime = DateTime.getTimeLong();
            m_duration = m_endTime - m_startTime;
            m_cycles = 1;
            m_errors = 0;
            m_slowest = m_duration;
            m_fastest = m_duration;
            m_average = m_duration;
        }
    }

    private long m_startTime = 0;
    private long m_endTime = 0;
    private long m_duration = 0;
    private long m_cycles = 0;
    private long m_errors = 0;
    private long m_slowest = -1;
    private long m_fastest = -1;
    private long m_average = 0;

    /**
     * This method returns the current task/timer start time.
     * @return current start time
     */
    public long getStartTime() {
        return(m_startTime);
    }

    /**
     * This method returns the current task/timer end time. If zero is returned, timer is still "active".
     * @return current end time or 0 if timer is still "active"
     */
    public long getEndTime() {
        return(m_endTime);
    }

    /**
     * This method returns the time between start and end of the timer. It is 0 while the timer is still "active".
     * @return timer's duration
     */
    public long getDuration() {
        return(m_duration);
    }

    /**
     * This method returns the current number of timer cycles recorded.
     * @return the current number of timer cycles recorded
     */
    public long getCycles() {
        return(m_cycles);
    }

    /**
     * This method returns the current number of timer errors.
     * @return the current number of timer errors
     */
    public long getErrors() {
        return(m_errors);
    }

    /**
     * This method returns the timer's longest cycle duration.
     * @return the timer's longest cycle duration
     */
    public long getSlowest() {
        return(m_slowest);
    }

    /**
     * This method returns the timer's shortest cycle duration.
     * @return the timer's shortest cycle duration
     */
    public long getFastest() {
        return(m_fastest);
    }

    /**
     * This method returns the timer's average cycle duration.
     * @return the timer's average cycle duration
     */
    public long getAverage() {
        return(m_average);

    }


    /**
     * This method prints the timer to an output stream
     * @param output an output stream
     */
    public synchronized void dump(PrintStream output) {
        dump(output, "");
    }


    /**
     * This method prints the timer to an output stream with strings prefixed using the given line start value
     * @param output an output stream
     * @param lineStart a line start value
     */
    public synchronized void dump(PrintStream output, String lineStart) {
        // Null output is ignored, and a null prefix becomes empty.
        if(output == null) return;
        if (lineStart == null) {
            lineStart = "";
        }
        output.println(lineStart + "Started at   : " + DateTime.getTimeStr2(m_startTime));
        // A timer with no cycles prints only its start time. Per-cycle statistics appear only for
        // more than one cycle.
        if (getCycles() > 0) {
            output.println(lineStart + "Finished at  : " + DateTime.getTimeStr2(m_endTime));
            output.println(lineStart + "Duration     : " + Tools.format3(getDuration()) + "ms");
            if(getCycles() > 1) {
                output.println(lineStart + "Total Cycles : " + Tools.format3(getCycles()));
                output.println(lineStart + "Error Cycles : " + Tools.format3(getErrors()));
                output.println(lineStart + "Fastest cycle: " + Tools.format3(getFastest()) + "ms");
                output.println(lineStart + "Slowest cycle: " + Tools.format3(getSlowest()) + "ms");
                output.println(lineStart + "Average cycle: " + Tools.format3(getAverage()) + "ms");
            }
        }
    }

    /**
     * This method writes all the timer's statistics to a log file
     * @param log a log file to write to
     */
    public synchronized void writeToLog(LogFile log) {
        if(log == null) return;
        log.write("Started at   : " + DateTime.getTimeStr2(m_startTime));
        // The same layout as dump: end time and duration need a cycle, and per-cycle lines need
        // more than one.
        if (getCycles() > 0) {
            log.write("Finished at  : " + DateTime.getTimeStr2(m_endTime));
            log.write("Duration     : " + Tools.format3(getDuration()) + "ms");
            if(getCycles() > 1) {
                log.write("Total Cycles : " + Tools.format3(getCycles()));
                log.write("Error Cycles : " + Tools.format3(getErrors()));
                log.write("Fastest cycle: " + Tools.format3(getFastest()) + "ms");
                log.write("Slowest cycle: " + Tools.format3(getSlowest()) + "ms");
                log.write("Average cycle: " + Tools.format3(getAverage()) + "ms");
            }
        }
    }

    /**
     * This method writes all the timer's statistics to a log file
     * @param log a log file to write to
     */
    public synchronized void printToLog(LogFile log) {
        if(log == null) return;
        log.println("Started at   : " + DateTime.getTimeStr2(m_startTime));
        if (getCycles() > 0) {
            log.println("Finished at  : " + DateTime.getTimeStr2(m_endTime));
            log.println("Duration     : " + Tools.format3(getDuration()) + "ms");
            if(getCycles() > 1) {
                log.println("Total Cycles : " + Tools.format3(getCycles()));
                log.println("Error Cycles : " + Tools.format3(getErrors()));
                log.println("Fastest cycle: " + Tools.format3(getFastest()) + "ms");
                log.println("Slowest cycle: " + Tools.format3(getSlowest()) + "ms");
                log.println("Average cycle: " + Tools.format3(getAverage()) + "ms");
            }
        }
    }


}
