/*
 * Holds a pair of long bounds that setRange orders so the minimum never exceeds the maximum; the
 * default range is zero to zero.
 */
package com.seltevia.MibAccess;

class ValueRange {

    private long m_min;
    private long m_max;

    ValueRange() {
        m_min = 0;
        m_max = 0;
    }

    ValueRange(long min, long max) {
        setRange(min, max);
    }

    public void setRange(long min, long max) {
        // For example, setRange(5, 2) stores min 2 and max 5.
        if (min < max) {
            m_min = min;
            m_max = max;
        } else {
            m_min = max;
            m_max = min;
        }
    }

    public long getMin() {
        return m_min;
    }

    public long getMax() {
        return m_max;
    }
}
