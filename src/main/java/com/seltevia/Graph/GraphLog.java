/*
 * Keeps a bounded, time-ordered list of value/delta samples for one graph variable, fills it from
 * incoming samples and persists it to a per-variable log file. Samples arrive through write,
 * writeSCAN or writeCompress and end up in addEntryRotate, which recycles the oldest entry object
 * once m_maxEntries is reached. write spaces entries one period apart and fills gaps by repeating
 * the last or a remembered sample, while writeCompress averages incoming entries into one per
 * period. initialize loads the window ending at its start time from the file, and flush writes
 * every entry back as comma-separated fields followed by a date. Readers such as getValues,
 * getDeltasLong and getDelay lock the object and copy the list into arrays.
 */
package com.seltevia.Graph;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

public class GraphLog {

    /**
     * Marks a missing long field; it is written as NO_STRING_VALUE and read back by parseLong.
     */
    public static final long NO_LONG_VALUE = Long.MIN_VALUE;
    public static final String NO_STRING_VALUE = "-";
    /**
     * Follows each of the four fields in appendLogEntry, so every field group ends with a
     * separator before the date is appended.
     */
    public static final char ITEM_SEPARATOR = ',';
    public static final String ITEM_SEPARATOR_STRING = ",";

    /**
     * Scales a per-millisecond difference in getDelta to a per-second rate.
     */
    private static BigInteger MILLIS1000 = BigInteger.valueOf(1000);

    /**
     * The shared formatter is not thread-safe, so parseDate and formatDateOld synchronize on it;
     * lenient parsing lets out-of-range fields roll over into the next unit instead of failing.
     */
    public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(
            "MM/dd/yyyy HH:mm:ss");

    static {
        DATE_FORMATTER.setLenient(true);
    }

    /**
     * Supplies the scan period and build parameters through its parent and the log file name
     * through its graph manager.
     */
    protected GraphVariable m_variable;
    
    /**
     * Capacity of m_entries, and also the length of the undefined arrays and the number of slots
     * fillLogWithEmpty writes.
     */
    protected int m_maxEntries = 1;
    
    /**
     * Holds GraphLogEntry objects ordered oldest first; the last element is the reference point
     * for every write.
     */
    protected LinkedList m_entries = new LinkedList();

    protected long m_startTime = 0; 
    
    /**
     * Spacing in milliseconds between consecutive slots; the constructor replaces this default
     * with its neccesaryPeriod argument.
     */
    protected long m_period = 10 * 1000;
    
    protected boolean m_initialised = false;
    
    /**
     * Type 0 stores the final sample of a gap fill at its own time, other types at the next slot
     * time; the type also picks the file extension.
     */
    protected int m_type = 0;
    
    private boolean m_needRefresh = false;
    
    private FastCalendar m_fastCal = new FastCalendar();


    /**
     * Wall-clock wait after the last entry before write pads a new entry when no newer sample
     * arrives.
     */
    private long m_neccesaryPeriod = m_period;
    
    /**
     * When this is not shorter than m_period, write stores every newer sample instead of waiting
     * for a full period.
     */
    private long m_scanPeriod = m_period;
    
    /**
     * Stays false until the first sample arrives; while false, addNewEntryRotate appends without
     * gap filling.
     */
    private boolean m_someDataBecome = false;

    /**
     * Remembers the latest sample that came before the period elapsed; an m_time of 0 means
     * nothing is remembered.
     */
    private GraphLogEntry m_lastRecEntry = new GraphLogEntry(0);

    /**
     * Accumulates the entries writeCompress collects for the current period.
     */
    private GraphLogEntry m_averageEntry = new GraphLogEntry(0);

    /**
     * Number of entries the accumulator accepted, passed to createAverageDelta.
     */
    private long m_nValues = 0;
    
    /**
     * Bounds used to clamp BigInteger values into longs in getValuesLong and getDeltasLong.
     */
    private static BigInteger maxLong = BigInteger.valueOf(Long.MAX_VALUE);
    private static BigInteger minLong = BigInteger.valueOf(Long.MIN_VALUE);

    //metric values in visible range of the log chart
    private long m_visibleMin = Long.MIN_VALUE;;
    /**
     * Long.MIN_VALUE means no visible value has been set yet.
     */
    private long m_visibleMax = Long.MIN_VALUE;
    private long m_visibleCurr = Long.MIN_VALUE;
    
    /**
     * Example: neccesaryPeriod 10000 with a scan period of 15000 gives m_period 10000 and a wait
     * of 15000 raised by half to 22500.
     */
    public GraphLog(GraphVariable variable, int maxEntries, long neccesaryPeriod, int type) {
        m_variable = variable;
        m_maxEntries = maxEntries;
        m_neccesaryPeriod = neccesaryPeriod;
        m_period = neccesaryPeriod;
        m_type = type;
        m_scanPeriod = m_variable.getParent().getPeriod(0);
        if (m_neccesaryPeriod < m_scanPeriod)
            m_neccesaryPeriod = m_scanPeriod;
        // Adds half again as a margin, so a period of 10000 waits 15000 before padding.
        m_neccesaryPeriod += m_neccesaryPeriod / 2;
    }
    
    
    public GraphVariable getVariable() {
        return m_variable;
    }
    
    public void setVariable(GraphVariable variable) {
        m_variable = variable;
    }
 
    
    public void setPeriod(long period) {
        m_period = period;
    }
    
    public long getPeriod() {
        return m_period;
    }
    
    /**
     * Overridable factory for the entry type.
     */
    protected GraphLogEntry newEntry(long time) {
        return new GraphLogEntry(time);
    }
    
    /**
     * Loads the window of m_maxEntries periods ending at startTime, for example 60 entries of
     * 10000 ms reach back 600000 ms.
     */
    public void initialize(long startTime) {
        m_startTime = startTime;
        load(m_startTime - m_period * m_maxEntries, m_startTime);
        m_initialised = true;
        m_nValues = 0;
    }
    
    /**
     * Lazily initialises with the current clock on first use.
     */
    public void ensureInitialised() {
        if (!m_initialised)
            initialize(System.currentTimeMillis());
    }

    /**
     * Appends every sample as its own entry with no period spacing, computing the delta from the
     * previous entry unless counterRefresh is set; no change list is collected and the result is
     * always true.
     */
    public boolean writeSCAN(BigInteger value, long time, long realTime, boolean counterRefresh) {
        synchronized (this) {
            GraphLogEntry entry = null;
            if (m_entries.size() > 0)
                entry = (GraphLogEntry) m_entries.getLast();
            BigInteger delta = null;
            if (!counterRefresh)
                delta = getDelta(entry, value, time, realTime);
            addEntryRotate(value, delta, time, realTime, null);
        }
        return true;
    }

    /**
     * Returns separate copies of the entries appended by this call, or null when nothing was
     * appended.
     */
    public ArrayList write(BigInteger value, long time, long realTime, boolean counterRefresh) throws IOException {
        synchronized (this) {
            Vector newRecs = null;
            GraphLogEntry entry = null;
            if (m_entries.size() > 0)
                entry = (GraphLogEntry) m_entries.getLast();
            // A time of 0 carries no sample: once the wall clock passes the last entry by the
            // wait, a null-valued entry is added at that point, with gap filling before it.
            if (time == 0) {
                if (entry == null)
                    return null;
                if (System.currentTimeMillis() >= entry.m_time + m_neccesaryPeriod) {
                    ArrayList changedValues = new ArrayList();
                    addNewEntryRotate(entry, null, entry.m_time + m_neccesaryPeriod, entry.m_time + m_neccesaryPeriod, changedValues, counterRefresh);
                    return changedValues;
                } else // else nothing todo
                 return null;
            }
            // The first sample is handed on without period checks; addNewEntryRotate appends it
            // directly while the flag is still false.
            if (!m_someDataBecome) {
                ArrayList changedValues = new ArrayList();
                addNewEntryRotate(entry, value, time, realTime, changedValues, counterRefresh);
                m_someDataBecome = true;
                return changedValues;
            }
            // A sample no newer than the last entry is treated like an empty tick and only causes
            // padding one period after the last entry once the wait has passed.
            if (entry.m_time >= time) {
                if (System.currentTimeMillis() >= entry.m_time + m_neccesaryPeriod) {
                    ArrayList changedValues = new ArrayList();
                    addNewEntryRotate(entry, null, entry.m_time + m_period, entry.m_time + m_period, changedValues, counterRefresh);
                    return changedValues;
                } else // else nothing todo
                 return null;
            }
            // Within one second of a full period counts as reached, e.g. period 10000, last 50000,
            // time 59000 gives 59000-50000+1000 = 10000, so a new entry is stored.
            if (time - entry.m_time + 1000 >= m_period || m_scanPeriod >= m_period) {
                ArrayList changedValues = new ArrayList();
                addNewEntryRotate(entry, value, time, realTime, changedValues, counterRefresh);
                return changedValues;
            } else {
                // remember the value until the next period is reached
                if (m_scanPeriod < m_period) {
                    // Too early for a new slot, so the sample is kept for gap filling in
                    // addNewEntryRotate; its delta is left null.
                    m_lastRecEntry.m_time = time;
                    m_lastRecEntry.m_realTime = realTime;
                    m_lastRecEntry.setValueAndDelta(value, null);
                    if (counterRefresh)
                        m_lastRecEntry.m_counterRefresh = true;
                }
            }
            return null;
        }
    }

    /**
     * Averages entries falling in the period after the last stored entry and appends the average
     * when an entry reaches the period boundary; returns true only when the period was closed.
     */
    public boolean writeCompress(GraphLogEntry entry, ArrayList changedValues) {
        synchronized (this) {
        GraphLogEntry ent = null;
        if (m_entries.size() > 0)
            ent = (GraphLogEntry) m_entries.getLast();
        if (!m_someDataBecome) {
            m_someDataBecome = true;
            m_averageEntry.reset();
            m_nValues = 0;
        }
        // Entries not newer than the last stored entry are ignored.
        if (ent.m_time >= entry.m_time)
            return false;
    
        // Entries up to and including the boundary join the current average; m_nValues counts only
        // those add accepted.
        if (entry.m_time <= ent.m_time + m_period) {
            if (m_averageEntry.add(entry))
                m_nValues++;
        }
        // At the boundary the average is flushed; e.g. last 100000, period 10000: an entry at
        // 110000 is averaged then flushed, one at 115000 is not averaged but seeds the next
        // accumulator.
        if (entry.m_time >= ent.m_time + m_period) { 
            // Only an accumulator with a positive time is appended, matching the time check in
            // addEntryRotate.
            if (m_averageEntry.m_time > 0) {
                m_averageEntry.createAverageDelta(m_nValues);
                addEntryRotate(m_averageEntry, changedValues);
            }
            m_averageEntry.reset();
            m_nValues = 0;
            if (entry.m_time > ent.m_time + m_period && m_averageEntry.add(entry))
                m_nValues++;
            return true;
        }
        return false;
        }
    }
    
    /**
     * Computes a per-second rate from real times, not slot times: previous 500 at 100000 and value
     * 800 at 110000 give 300*1000/10000 = 30, truncated by BigInteger division. Missing values or
     * equal real times yield null so no division by zero occurs.
     */
    protected BigInteger getDelta(GraphLogEntry entry, BigInteger value, long time, long realTime) {
        if (entry == null || entry.getValue() == null || value == null)
            return null;
        long dt = realTime - entry.m_realTime;
        if (dt == 0)
            return null;
        return value.subtract(entry.getValue()).multiply(MILLIS1000).divide(BigInteger.valueOf(dt));
    }    
    
    /**
     * Drops the file and the entries so the next ensureInitialised reloads; if the file does not
     * exist, nothing is changed at all.
     */
    public void clear() {
        synchronized (this) {
            File file = new File(getLogFileName());
            if (!file.exists())
                return;
            file.delete();
            m_entries.clear();
            m_initialised = false;
        }
    }

    /**
     * Builds the whole text first and prints it in one call, closing the writer in finally. Each
     * line is value,delta,time,realTime, followed by a date and CRLF.
     */
    public void flush() throws IOException {
        synchronized (this) {
        // One Date object is reused for every entry.
        Date date = new Date(0);
        StringBuffer sb = new StringBuffer(30000);
        for (ListIterator li = m_entries.listIterator(); li.hasNext();) {
            GraphLogEntry e = (GraphLogEntry) li.next();
            appendLogEntry(sb, e);
            date.setTime(e.m_time);
            m_fastCal.setTime(date);
            appendDate(sb, m_fastCal);
            sb.append("\r\n");
        }
        GraphLogFileWriter writer = null;
        try {
            writer = getWriter();
            // With no entries nothing is printed, but the finally block still closes the opened
            // writer.
            if (writer == null || sb.length() <= 0)
                return;
            writer.print(sb);
        } finally {
            if (writer != null)
                writer.close();
        }
        }
    }

    public int getType() {
        return m_type;
    }

    /**
     * The graph manager builds the name from the parent, the variable and an extension chosen by
     * the log type.
     */
    public String getLogFileName() {
        return m_variable.getGraphManager().getFileName(m_variable.getParent(), m_variable, GraphManager.getExtension(getType()));
    }

    protected GraphLogFileReader getReader() throws IOException {
        return new GraphLogFileReader(getLogFileName(), this);
    }
    
    protected GraphLogFileWriter getWriter() throws IOException {
        return new GraphLogFileWriter(getLogFileName());
    }

    /**
     * Decodes the missing-value marker to NO_LONG_VALUE; any other non-decimal text throws
     * NumberFormatException.
     */
    public long parseLong(String s) throws NumberFormatException {
        if (s.equals(NO_STRING_VALUE))
            return NO_LONG_VALUE;
        return Long.parseLong(s, 10);
    }

    /**
     * The missing-value marker decodes to null.
     */
    public BigInteger parseBigInteger(String s) throws NumberFormatException {
        if (s.equals(NO_STRING_VALUE))
            return null;
        return new BigInteger(s);
    }
    
    
    /**
     * Inverse of parseLong, so NO_LONG_VALUE round-trips through the marker.
     */
    public String formatLong(long l) {
        if (l != NO_LONG_VALUE)
            return Long.toString(l);
        return NO_STRING_VALUE;
    }

    public String formatBigInteger(BigInteger b) {
        if (b != null)
            return b.toString();
        return NO_STRING_VALUE;
    }

    public void appendLong(StringBuffer sb, long l) {
        if (l != NO_LONG_VALUE)
            sb.append(Long.toString(l, 10));
        else
            sb.append(NO_STRING_VALUE);
    }

    /**
     * Writes value, delta, time and realTime each followed by a separator, e.g. value 42, null
     * delta, time 1000, realTime 1005 gives "42,-,1000,1005,"; a null entry appends nothing.
     */
    private static final void appendLogEntry(StringBuffer sb, GraphLogEntry e) {
    if (e == null) {
        return;
    }
    if (e.getValue() != null) {
        sb.append(e.getValue().toString());
    } else
        sb.append(NO_STRING_VALUE);
    sb.append(ITEM_SEPARATOR);
    if (e.getDelta() != null)
        sb.append(e.getDelta().toString());
    else
        sb.append(NO_STRING_VALUE);
    sb.append(ITEM_SEPARATOR);
    if (e.m_time != NO_LONG_VALUE)
        sb.append(Long.toString(e.m_time, 10));
    else
        sb.append(NO_STRING_VALUE);
    sb.append(ITEM_SEPARATOR);
    if (e.m_realTime != NO_LONG_VALUE)
        sb.append(Long.toString(e.m_realTime, 10));
    else
        sb.append(NO_STRING_VALUE);
    sb.append(ITEM_SEPARATOR);
}
    
    /**
     * Checks length 19 and the separators at positions 2, 5, 13 and 16 before parsing with the
     * MM/dd/yyyy HH:mm:ss pattern; the error offset is the last index for a wrong length or the
     * index of the bad separator.
     */
    public long parseDate(String date) throws ParseException {
        synchronized (DATE_FORMATTER) {
            int index = -1;
            if (date.length() != 19)
                index = date.length() - 1;
            else
            if (date.charAt(2) != '/')
                index = 2;
            else
            if (date.charAt(5) != '/')
                index = 5;
            else
            if (date.charAt(13) != ':')
                index = 13;
            else
            if (date.charAt(16) != ':')
                index = 16;
            if (index != -1)
                throw new ParseException("wrong date format \"" + date + "\"", index);
            Date d = DATE_FORMATTER.parse(date);
            return d.getTime();
        }
    }

    /**
     * Writes year.month.day hour:minute:second, adding 1 to the zero-based Calendar.MONTH and
     * zero-padding each part below 10 to two digits; the hour comes from Calendar.HOUR, which
     * counts 0 to 11.
     */
    public void appendDate(StringBuffer sb, FastCalendar c) {
        sb.append(Integer.toString(c.getFast(Calendar.YEAR)));
        sb.append('.');
        int i = c.getFast(Calendar.MONTH) + 1;
        if (i < 10)
            sb.append("0");
        sb.append(Integer.toString(i));
        sb.append('.');
        i = c.getFast(Calendar.DAY_OF_MONTH);
        if (i < 10)
            sb.append("0");
        sb.append(Integer.toString(i));
        sb.append(' ');
        i = c.getFast(Calendar.HOUR);
        if (i < 10)
            sb.append("0");
        sb.append(Integer.toString(i));
        sb.append(':');
        i = c.getFast(Calendar.MINUTE);
        if (i < 10)
            sb.append("0");
        sb.append(Integer.toString(i));
        sb.append(':');
        i = c.getFast(Calendar.SECOND);
        if (i < 10)
            sb.append("0");
        sb.append(Integer.toString(i));
    }
    
    /**
     * Formats with the shared pattern while holding its lock.
     */
    public String formatDateOld(long l) {
        synchronized (DATE_FORMATTER) {
            return DATE_FORMATTER.format(new Date(l));
        }
    }

    /**
     * Closing only flushes the entries to the file.
     */
    public void close() throws IOException {
        flush();
    }

    /**
     * Copies each value into a new BigInteger, with null for missing values; an empty log returns
     * m_maxEntries nulls instead of an empty array.
     */
    public BigInteger[] getValues() {
        synchronized (this) {
            if (m_entries.size() < 1)
                return getArrayWithUndefined();

            BigInteger result[] = new BigInteger[m_entries.size()];

            int i = 0;
            for (ListIterator li = m_entries.listIterator(); li.hasNext();) {
                GraphLogEntry e = (GraphLogEntry) li.next(); 
                if (e.getValue() != null)
                    result[i] = new BigInteger(e.getValue().toByteArray());
                else
                    result[i] = null;
                i++;
            }
            return result;
        }
    }
    
    /**
     * Clamps values into long: at or above Long.MAX_VALUE gives Long.MAX_VALUE, at or below
     * Long.MIN_VALUE gives Long.MIN_VALUE + 1, keeping Long.MIN_VALUE solely for missing values.
     */
    public long[] getValuesLong() {
        synchronized (this) {
            if (m_entries.size() < 1)
                return getArrayWithUndefinedLong();

            long result[] = new long[m_entries.size()];

            int i = 0;

            for (ListIterator li = m_entries.listIterator(); li.hasNext();) {
                GraphLogEntry e = (GraphLogEntry) li.next();
                BigInteger p =  e.getValue();
                if (p != null) {
                    if (p.compareTo(maxLong) >= 0) {
                        result[i] = Long.MAX_VALUE;
                    } else if (p.compareTo(minLong) <= 0) {
                        result[i] = Long.MIN_VALUE + 1;
                    } else  {
                        result[i] = p.longValue();
                        if (result[i] == Long.MIN_VALUE)
                            result[i] = Long.MIN_VALUE + 1;
                    }
                } else {
                    result[i] = Long.MIN_VALUE;
                }
                i++;
            }
            return result;
        }
    }
    
    /**
     * Same copying as getValues, applied to deltas.
     */
    public BigInteger[] getDeltas() {
        synchronized (this) {
            if (m_entries.size() < 1)
                return getArrayWithUndefined();

            BigInteger result[] = new BigInteger[m_entries.size()];

            int i = 0;
            for (ListIterator li = m_entries.listIterator(); li.hasNext();) {
                GraphLogEntry e = (GraphLogEntry) li.next(); 
                if (e.getDelta() != null)
                    result[i] = new BigInteger(e.getDelta().toByteArray());
                else
                    result[i] = null;
                i++;
            }
            return result;
        }
    }
    
    /**
     * Same clamping as getValuesLong, applied to deltas.
     */
    public long[] getDeltasLong() {
        synchronized (this) {
            if (m_entries.size() < 1)
                return getArrayWithUndefinedLong();

            long result[] = new long[m_entries.size()];

            int i = 0;

            for (ListIterator li = m_entries.listIterator(); li.hasNext();) {
                GraphLogEntry e = (GraphLogEntry) li.next();
                BigInteger p =  e.getDelta();
                if (p != null) {
                    if (p.compareTo(maxLong) >= 0) {
                        result[i] = Long.MAX_VALUE;
                    } else if (p.compareTo(minLong) <= 0) {
                        result[i] = Long.MIN_VALUE + 1;
                    } else  {
                        result[i] = p.longValue();
                        if (result[i] == Long.MIN_VALUE)
                            result[i] = Long.MIN_VALUE + 1;
                    }
                } else {
                    result[i] = Long.MIN_VALUE;
                }
                i++;
            }
            return result;
        }
    }
    
    /**
     * Time of the newest entry, or 0 when the log is empty.
     */
    public long getLastTime() {
        synchronized (this) {
            if (m_entries.size() < 1)
                return 0;
            GraphLogEntry e = (GraphLogEntry) m_entries.getLast();
            return e.m_time;
        }
    }
    
    /**
     * Appends a sample after last, first filling every skipped slot; samples older than last are
     * dropped.
     */
    protected void addNewEntryRotate(GraphLogEntry last, BigInteger value, long time, long realTime, ArrayList changedValues, boolean counterRefresh) {
        BigInteger delta;
        if (last == null)
            return;

        if (!m_someDataBecome) {
            delta = null;
            if (!counterRefresh)
                delta = getDelta(last, value, time, realTime);
            addEntryRotate(value, delta, time, realTime, changedValues);
            return;
        }

        long maxTime = last.m_time;
        if (maxTime > time) {
            return;
        }

        long t;
        // fill the gap up to the new time, one entry per period
        for (t = maxTime + m_period; t < time; t += m_period) {
            // A remembered sample older than the slot fills it, with its delta computed against
            // the previous entry; last is updated so the next slot's delta uses it. Otherwise the
            // last value and delta are repeated.
            if (m_lastRecEntry.m_time > 0 && m_lastRecEntry.m_time < t) {
                delta = null;
                if (!m_lastRecEntry.m_counterRefresh)
                    delta = getDelta(last, m_lastRecEntry.getValue(), t, m_lastRecEntry.m_realTime);
                addEntryRotate(m_lastRecEntry.getValue(), delta, t, m_lastRecEntry.m_realTime, changedValues);
                last = (GraphLogEntry) m_entries.getLast();
            } else
                addEntryRotate(last.getValue(), last.getDelta(), t, last.m_realTime, changedValues);
        }
        // Re-read because gap filling may have appended entries.
        last = (GraphLogEntry) m_entries.getLast();
        delta = null;
        if (m_type == 0) { 
            if (!counterRefresh)
                delta = getDelta(last, value, time, realTime);
            addEntryRotate(value, delta, time, realTime, changedValues);
        } else {
            if (!counterRefresh)
                delta = getDelta(last, value, time, realTime);
            addEntryRotate(value, delta, t, realTime, changedValues);
        }
        // Clears the remembered sample so it fills no later gap.
        m_lastRecEntry.m_time = 0;
    }
    /**
     * Skips non-positive times; when full, the head entry object is removed, overwritten and moved
     * to the tail. The change list receives a separate GraphLogEntry object built from it.
     */
    private void addEntryRotate(BigInteger value, BigInteger delta, long time,
            long realTime, ArrayList changedValues) {
        GraphLogEntry e = null;
        if (time <= 0 || realTime <= 0)
            return;
        if (m_entries.size() < m_maxEntries) {
            e = new GraphLogEntry(value, delta, time, realTime);
        } else {
            e = (GraphLogEntry) m_entries.removeFirst();
                e.m_time = time;
                e.m_realTime = realTime;
                e.setDelta(delta);
                e.setValue(value);
            }
        m_entries.addLast(e);
        if (changedValues != null)
            changedValues.add(new GraphLogEntry(e));
        }
        
    /**
     * Same rotation for a whole entry, used by writeCompress to store the average.
     */
    private void addEntryRotate(GraphLogEntry value, ArrayList changedValues) {
        GraphLogEntry e = null;
        if (value.m_time <= 0 || value.m_realTime <= 0)
            return;
        if (m_entries.size() < m_maxEntries) {
            e = new GraphLogEntry(value);
        } else {
            e = (GraphLogEntry) m_entries.removeFirst();
            e.m_time = value.m_time;
            e.m_realTime = value.m_realTime;
            e.setValueAndDelta(value.getValue(), value.getDelta());
        }
        m_entries.addLast(e);
        if (changedValues != null)
            changedValues.add(new GraphLogEntry(e));
    }
        
    /**
     * Same rotation without the time check or change list, used when loading and padding.
     */
    private void addNewLoadedEntry(BigInteger value, BigInteger delta, long time,
            long realTime) {
        GraphLogEntry e = null;
        if (m_entries.size() < m_maxEntries) {
            e = new GraphLogEntry(value, delta, time, realTime);
        } else {
            e = (GraphLogEntry) m_entries.removeFirst();
            e.m_time = time;
            e.m_realTime = realTime;
            e.setDelta(delta);
            e.setValue(value);
        }
        m_entries.addLast(e);
    }
    
    public int getSize() {
        return m_entries.size();
    }
    
    /**
     * Reads up to m_maxEntries saved entries; with none, or all outside start..end, the window is
     * filled with empty slots. Otherwise it pads from start to the first saved time, then steps t
     * by one period up to end, taking the next saved entry at each step while any remain and
     * padding after that.
     */
    private void load(long start, long end) {
        synchronized (this) {
            GraphLogFileReader reader = null;
            try {
                reader = getReader();
            } catch (IOException e) {
                reader = null;
            } finally {
                if (reader != null)
                    reader.close();
            }
            Vector values = reader.loadValuesFast(m_maxEntries);
            //check loaded values
            int size = values.size();
            if (size < 1) {
                fillLogWithEmpty(start, end);
                return;
            }
            long tFirst = getTimeFromValues(values, 0);
            long tLast = getTimeFromValues(values, size - 1);
            if(start > tLast || end < tFirst) {
                fillLogWithEmpty(start, end);
                return;
            }
            // Example: start 0, period 10000, first saved time 25000 adds empty slots at 0, 10000
            // and 20000.
            if(tFirst > start) {
                //add lacking values from start to first saved value
                for(long t = start;tFirst > t;) {
                    addNewLoadedEntry(null, null, t, t);
                    t += m_period;
                }
            }
            int i = 0;
            long t = tFirst;
            while(true) {
                if(t > end)
                    break;
                if(i < size) {
                    GraphLogEntry e = (GraphLogEntry) values.get(i);
                    // Saved entries outside the window are skipped but still use up one step of t.
                    if(e.m_time < start || e.m_time > end) {
                    //skip data unavailable data in time of represented interval
                    } else {
                       addNewLoadedEntry(e.getValue(), e.getDelta(), e.m_time, e.m_realTime);
                    }
                    i++;
                } else {
                    //fill lacking values in the end of represented interval
                    addNewLoadedEntry(null, null, t, t);
                }
                t += m_period;
            }
        }
    }

    /**
     * Adds m_maxEntries empty slots from start at period spacing, e.g. start 1000, period 10000
     * gives 1000, 11000, 21000 and so on; end does not limit it.
     */
    protected void fillLogWithEmpty(long start, long end) {
       for(int i = 0;i < m_maxEntries;i++) {
              addNewLoadedEntry(null, null, start, start);
              start += m_period;
       }
      
    }
        
    /**
     * Returns the entry's time with negative times raised to 0.
     */
    protected long getTimeFromValues(Vector values, int i) {
        if(i < 0 && i >= values.size())
            return NO_LONG_VALUE;
        GraphLogEntry e = (GraphLogEntry) values.get(i);
        if(e.m_time < 0L)
            return 0L;
        return e.m_time;
    }
    
    /**
     * An all-null array standing for a log with no data.
     */
    public BigInteger[] getArrayWithUndefined() {
        BigInteger result[] = new BigInteger[m_maxEntries];
        Arrays.fill(result, null);
        return result;
    }
    
    /**
     * Uses Long.MIN_VALUE, the same marker getValuesLong gives missing values.
     */
    public long[] getArrayWithUndefinedLong() {
        long result[] = new long[m_maxEntries];
        Arrays.fill(result, Long.MIN_VALUE);
        return result;
    }

    /**
     * Smallest non-null value or delta, or null if none exists.
     */
    public BigInteger getMinValue(boolean isDelta) {
        BigInteger r = null;
        if (m_entries.size() < 1)
            return r;
        synchronized (this) {
            for (ListIterator li = m_entries.listIterator(); li.hasNext();) {
                GraphLogEntry e = (GraphLogEntry) li.next();
                BigInteger n = null;
                if (isDelta)
                    n = e.getDelta();
                else
                    n = e.getValue();
                if (n == null)
                    continue;
                if (r == null || n.compareTo(r) < 0)
                    r = n;
            }
            return r;
        }
    }

    /**
     * Largest non-null value or delta, or null if none exists.
     */
    public BigInteger getMaxValue(boolean isDelta) {
        BigInteger r = null;
        if (m_entries.size() < 1)
            return r;
        synchronized (this) {
            for (ListIterator li = m_entries.listIterator(); li.hasNext();) {
                GraphLogEntry e = (GraphLogEntry) li.next();
                BigInteger n = null;
                if (isDelta)
                    n = e.getDelta();
                else
                    n = e.getValue();
                if (n == null)
                    continue;
                if (r == null || n.compareTo(r) > 0)
                    r = n;
            }
            return r;
        }
    }

    /**
     * Value or delta of the newest entry, which may itself be null.
     */
    public BigInteger getCurrValue(boolean isDelta) {
        BigInteger n = null;
        if (m_entries.size() < 1)
            return n;
        synchronized (this) {
            GraphLogEntry e = (GraphLogEntry) m_entries.getLast();
            if (isDelta)
                n = e.getDelta();
            else
                n = e.getValue();
            return n;
        }
    }

    /**
     * Measures how late each entry is against one period after its predecessor, with early entries
     * counted as 0; returns min, max and integer mean, or null below two entries. Period 10000 and
     * times 0, 10000, 25000, 33000 give delays 0, 5000, 0 and result [0, 5000, 1666].
     */
    public long[] getDelay() {
        long minDelay = Long.MAX_VALUE;
        long maxDelay = Long.MIN_VALUE;
        long delay = 0;
        long nDelays = 0;
        long n;
        long prev = Long.MIN_VALUE;
        synchronized (this) {
            if (m_entries.size() < 2)
                return null;
            for (ListIterator li = m_entries.listIterator(); li.hasNext();) {
                GraphLogEntry e = (GraphLogEntry) li.next();
                if (prev != Long.MIN_VALUE) {
                    n = e.m_time - prev - m_period;
                    if (n < 0)
                        n = 0;
                    if (n < minDelay)
                        minDelay = n;
                    if (n > maxDelay)
                        maxDelay = n;
                    delay += n;
                    nDelays++;
                }
                prev = e.m_time;
            }
            long r[] = new long[3];
            r[0] = minDelay;
            r[1] = maxDelay;
            r[2] = delay / nDelays;
            return r;
        }
    }
    
    public boolean getNeedRefresh() {
        return m_needRefresh;
    }
    
    /**
     * The setter locks the object while getNeedRefresh reads without locking.
     */
    public synchronized void setNeedRefresh(boolean b) {
        m_needRefresh = b;
    }

    /**
     * Build number taken from the parent's parameters.
     */
    public int getGraphBuild() {
        return m_variable.getParent().getParams().m_build;
    }
    
    /**
     * Set current metric value in visible range of log chart
     */
    public void setVisibleMinMaxCurr(long visibleMin, long visibleMax,  long visibleCurr) {
        // A minimum of Long.MAX_VALUE is stored as Long.MIN_VALUE, the same marker as an unset
        // value.
        if (visibleMin == Long.MAX_VALUE) {
            m_visibleMin = Long.MIN_VALUE;
        } else {
            m_visibleMin = visibleMin;
        }
        m_visibleMax = visibleMax;
        m_visibleCurr = visibleCurr;
    }
    
    /**
     * Return min metric value in visible range of log chart
     */
    public long getVisibleMin()  {
        return m_visibleMin;
    }
    
    /**
     * Return max metric value in visible range of log chart
     */
    public long getVisibleMax() {
        return m_visibleMax;
    }
    
    /**
     * Return current metric value in visible range of log chart
     */
    public long getVisibleCurr() {
        return m_visibleCurr;
    }
}
