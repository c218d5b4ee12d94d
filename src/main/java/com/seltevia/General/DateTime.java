/*
 * Supplies the current time, shifted by a settable delta, and formats or parses it. The local
 * helpers format with DateFormat styles and an optional locale override. The GMT helpers move an
 * instant back by the default zone's offsets so that local formatting shows GMT wall-clock time.
 * The HTTP helpers format and parse the date strings used in HTTP headers.
 */
package com.seltevia.General;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class DateTime
{
    /**
     * The delta is in milliseconds and is added to every time this class reports, including the
     * time behind the GMT helpers.
     */
    public static void setTimeDelta(long d) {
        DateTime.m_timeDelta = d;
    }
    public static Date getTime() {
        final Date date = Calendar.getInstance().getTime();
        if (DateTime.m_timeDelta != 0L) {
            date.setTime(date.getTime() + DateTime.m_timeDelta);
        }
        return date;
    }
    public static long getTimeLong() {
        return getTime().getTime();
    }
    public static String getTimeStr() {
        return getTimeStr(getTime(), DateFormat.LONG);
    }
    public static String getTimeStr2(long ftime) {
        return getTimeStr(new Date(ftime), DateFormat.LONG);
    }
    public static String getTimeStr(int length) {
        return getTimeStr(getTime(), length);
    }
    public static String getTimeStr(int length, Locale locale) {
        return getTimeStr(getTime(), length, locale);
    }
    public static String getTimeStr(Date dt, int length) {
        final DateFormat fmt = DateFormat.getDateTimeInstance(length, length, getLocale());
        fmt.setTimeZone(TimeZone.getDefault());
        return fmt.format(dt);
    }
    public static String getTimeStr(Date dt, int length, Locale locale) {
        final DateFormat fmt = DateFormat.getDateTimeInstance(length, length, locale);
        fmt.setTimeZone(TimeZone.getDefault());
        return fmt.format(dt);
    }
    public static void setLocale(Locale l) {
        DateTime.m_locale = l;
    }
    public static Locale getLocale() {
        return (DateTime.m_locale != null) ? DateTime.m_locale : Locale.getDefault();
    }
    public static Date getGmtTime() {
        return toGMT(getTime());
    }
    /**
     * Changes and returns the given Date itself. Example: at UTC+1 in summer time, 14:00 local
     * loses one DST hour and one raw hour, so it formats locally as 12:00, the GMT wall time.
     */
    public static Date toGMT(Date date) {
        final Calendar now = Calendar.getInstance();
        if (now.getTimeZone().inDaylightTime(date)) {
            date.setTime(date.getTime() - now.get(Calendar.DST_OFFSET));
        }
        if (now.getTimeZone().getRawOffset() != 0) {
            date.setTime(date.getTime() - now.getTimeZone().getRawOffset());
        }
        return date;
    }
    public static long getGmtTimeLong() {
        return getGmtTime().getTime();
    }
    public static String getGmtTimeStr() {
        return getTimeStr(getGmtTime(), DateFormat.LONG);
    }
    public static String getGmtTimeStr(int length) {
        return getTimeStr(getGmtTime(), length);
    }
    public static String getHttpTimeStr() {
        return getHttpTimeStr(null);
    }
    public static String getHttpTimeStr(Date dt) {
        if (dt == null) {
            dt = getGmtTime();
        }
        // SimpleDateFormat keeps state while it formats, so the shared instance is used under a
        // lock. It formats in the JVM default zone, which is why the default date comes from
        // getGmtTime.
        synchronized (DateTime.m_httpDateTimeFormat) {
            return DateTime.m_httpDateTimeFormat.format(dt);
        }
    }
    // accepts RFC 1123, RFC 850 and asctime formats
    public static long fromHttpTimeStr(String s) {
        if (s == null || s.trim().length() == 0) {
            return -1L;
        }
        int day;
        int month;
        int year;
        int hour;
        int min;
        int sec;
        // Commas, colons, hyphens and spaces all separate tokens, so "06-Nov-94" and "08:49:37"
        // each split into three numbers.
        final StringTokenizer tokens = new StringTokenizer(s, ",:- ");
        try {
            String token = tokens.nextToken().toLowerCase();
            // A three-letter weekday is matched as a substring of the packed list. The next token
            // then decides between asctime, where the month comes first, and RFC 1123, where the
            // day comes first.
            if (m_wkday.indexOf(token) != -1) {
                token = tokens.nextToken().toLowerCase();
                if (m_month.indexOf(token) != -1) {
                    // Month names sit three chars apart in the packed list, so "nov" at index 30
                    // gives 1 + 30/3 = 11.
                    month = 1 + m_month.indexOf(token) / 3;
                    // Asctime order: "Sun Nov 6 08:49:37 1994" reads month, day, hour, minute,
                    // second, then year.
                    day = Integer.parseInt(tokens.nextToken());
                    hour = Integer.parseInt(tokens.nextToken());
                    min = Integer.parseInt(tokens.nextToken());
                    sec = Integer.parseInt(tokens.nextToken());
                    year = Integer.parseInt(tokens.nextToken());
                }
                else {
                    // RFC 1123 order: "Sun, 06 Nov 1994 08:49:37 GMT" reads day, month, year and
                    // time, and the trailing zone token is never read.
                    day = Integer.parseInt(token);
                    int monthIndex = m_month.indexOf(tokens.nextToken().toLowerCase());
                    if (monthIndex < 0) {
                        throw new Exception("Cannot parse the month");
                    }
                    month = 1 + monthIndex / 3;
                    year = Integer.parseInt(tokens.nextToken());
                    hour = Integer.parseInt(tokens.nextToken());
                    min = Integer.parseInt(tokens.nextToken());
                    sec = Integer.parseInt(tokens.nextToken());
                }
            }
            else {
                // Otherwise the token must be a full weekday name, as in RFC 850. An unknown first
                // token returns -1 without logging anything.
                if (m_weekday.indexOf(token) == -1) {
                    return -1L;
                }
                day = Integer.parseInt(tokens.nextToken());
                int monthIndex = m_month.indexOf(tokens.nextToken().toLowerCase());
                if (monthIndex < 0) {
                    throw new Exception("Cannot parse the month");
                }
                month = 1 + monthIndex / 3;
                year = Integer.parseInt(tokens.nextToken());
                // Two-digit years are widened: 94 becomes 1994 and 05 becomes 2005.
                if (year < 70) {
                    year += 2000;
                }
                else {
                    year += 1900;
                }
                hour = Integer.parseInt(tokens.nextToken());
                min = Integer.parseInt(tokens.nextToken());
                sec = Integer.parseInt(tokens.nextToken());
            }
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
            System.err.println("In string " + s);
            return -1L;
        }
        // The fields are set in GMT. set leaves the milliseconds of the current instant in place,
        // so the result is cut back to whole seconds.
        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.set(year, month - 1, day, hour, min, sec);
        return cal.getTime().getTime() / 1000L * 1000L;
    }
    private static long m_timeDelta = 0L;
    private static Locale m_locale = null;
    private static SimpleDateFormat m_httpDateTimeFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    private static final String m_wkday = "montuewedthufrisatsun";
    private static final String m_weekday = "monday   tuesday  wednesdaythursday friday   saturday sunday   ";
    private static final String m_month = "janfebmaraprmayjunjulaugsepoctnovdec";
}
