package com.seltevia.xml;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 
 * <code>TextConverter</code> converts Java primitive types and dates from
 * text, and dates to text.
 * 
 * All methods in this class perform text translations in ways that are not
 * locale specific.
 */
public class TextConverter {

    //
    // Constants
    //

    // Literal boolean values

    private static final String VALUE_TRUE = "true";
    private static final String VALUE_FALSE = "false";

    // Date pattern

    protected static String DATE_PATTERN = "yyyy-MM-dd";

    //
    // Parsing methods
    //

    /**
     * Parse a <code>Boolean</code> value from text.
     * 
     * @param booleanText The text to parse for a <code>Boolean</code> value.
     * 
     * @return The <code>Boolean</code> object parsed.
     * 
     * @exception java.text.ParseException Parse error in text.
     */
    public static Boolean getBoolean(String booleanText) throws ParseException {
        Boolean object = null;

        // Null text gives a null result rather than an exception.
        if (booleanText == null) {
            object = null;

        } else if (booleanText.equals(VALUE_TRUE)) {
            object = new Boolean(true);

        } else if (booleanText.equals(VALUE_FALSE)) {
            object = new Boolean(false);

        } else {
            // Any other integer text is accepted, with nonzero meaning true: "1" and "-3" give
            // true, "0" gives false. Text that is not an integer throws with error offset 0.
            try {
                int value = Integer.parseInt(booleanText);
                object = new Boolean(value != 0);

            } catch (Exception exception) {
                throw new ParseException(new StringBuffer()
                    .append("Bad boolean value '").append(booleanText)
                    .append("'.").toString(), 0);
            }
        }

        // Return the Boolean object

        return object;
    } // getBoolean(String):Boolean

    /**
     * Parse an <code>Integer</code> value from text.
     * 
     * @param integerText The text to parse for an <code>Integer</code> value.
     * 
     * @return The <code>Integer</code> object parsed.
     * 
     * @exception java.lang.NumberFormatException Parse error in text.
     */
    public static Integer getInteger(String integerText)
                                              throws NumberFormatException {
        int iValue;

        if (integerText == null) {
            return null;
        }

        // Whole numbers written as decimals or exponents are accepted: "12.0" gives 12 and "1e3"
        // gives 1000. "12.5" throws.
        try {
            iValue = Integer.parseInt(integerText);

        } catch (NumberFormatException exception) {

            // Try with a double and see if it can be converted to an
            // integer

            double dValue = Double.parseDouble(integerText);
            if (dValue != Math.floor(dValue) || dValue > Integer.MAX_VALUE
                    || dValue < Integer.MIN_VALUE) {
                throw new NumberFormatException(integerText);
            } else {
                iValue = (int)dValue;
            }
        }

        return new Integer(iValue);
    } // getInteger(String):Integer

    /**
     * Parse a <code>Long</code> value from text.
     * 
     * @param longText The text to parse for a <code>Long</code> value.
     * 
     * @return The <code>Long</code> object parsed.
     * 
     * @exception java.lang.NumberFormatException Parse error in text.
     */
    public static Long getLong(String longText) throws NumberFormatException {
        long lValue;

        if (longText == null) {

            return null;
        }

        // Same fallback as getInteger: "7.00" gives 7 and "2.5" throws.
        try {
            lValue = Long.parseLong(longText);

        } catch (NumberFormatException exception) {

            // Try with a double and see if it can be converted to an
            // integer

            double dValue = Double.parseDouble(longText);
            if (dValue != Math.floor(dValue) || dValue >= -(double)Long.MIN_VALUE
                    || dValue < (double)Long.MIN_VALUE) {
                throw new NumberFormatException(longText);
            } else {
                lValue = (long)dValue;
            }
        }

        // Return the long object

        return new Long(lValue);
    } // getLong(String):Long

    /**
     * Parse a <code>Double</code> value from text.
     * 
     * @param doubleText The text to parse for a <code>Double</code> value.
     * 
     * @return The <code>Double</code> object parsed.
     * 
     * @exception java.lang.NumberFormatException Parse error in text.
     */
    public static Double getDouble(String doubleText)
                                             throws NumberFormatException {
        if (doubleText == null) {
            return null;
        }
        return new Double(doubleText);
    } // getDouble(String):Double

    /**
     * Parse a <code>BigInteger</code> value from text.
     * 
     * @param biText The text to parse for a <code>BigInteger</code> value.
     * 
     * @return The <code>BigInteger</code> object parsed.
     * 
     * @exception java.lang.NumberFormatException Parse error in text.
     */
    public static BigInteger getBigInteger(String biText)
                                              throws NumberFormatException {
        BigInteger object;
        if (biText == null) {
            object = null;

        } else {
            // Decimal text is accepted only when it has no fractional part. "12.00" rounds to 12,
            // compares equal and gives 12. "12.5" rounds to 13, differs and throws. "1E+2" gives
            // 100.
            try {
                object = new BigInteger(biText);

            } catch (NumberFormatException exception) {
                BigDecimal biValue = new BigDecimal(biText);
                BigDecimal biRound = biValue.setScale(0, BigDecimal.ROUND_HALF_UP);
                if (biValue.compareTo(biRound) != 0) {
                    throw new NumberFormatException(biText);
                } else {
                    object = biValue.toBigInteger();
                }
            }
        }

        // Return the BigInteger object

        return object;
    } // getBigInteger(String):BigInteger

    /**
     * Parse a <code>BigDecimal</code> value from text.
     * 
     * @param bdText The text to parse for a <code>BigDecimal</code> value.
     * 
     * @return The <code>BigDecimal</code> object parsed.
     * 
     * @exception java.lang.NumberFormatException Parse error in text.
     */
    public static BigDecimal getBigDecimal(String bdText)
                                            throws NumberFormatException {
        if (bdText == null) {
            return null;
        }
        return new BigDecimal(bdText);
    } // getBigDecimal(String):BigDecimal

    //
    // Date methods
    //

    public static Date getDate(String dateText) throws ParseException {
        return getDate(dateText, null, null);
    }

    public static Date getDate(String dateText, String pattern)
                                                   throws ParseException {
        return getDate(dateText, pattern, null);
    }

    public static Date getDate(String dateText, TimeZone timeZone)
                                                   throws ParseException {
        return getDate(dateText, null, timeZone);
    }

    public static Date getDate(String dateText, String pattern,
                               TimeZone timeZone) throws ParseException {
        if (dateText == null) {
            return null;
        }

        Date dateValue = null;

        // A new formatter on each call keeps SimpleDateFormat state from being shared between
        // calls. It is lenient by default and ignores text after the pattern. A null pattern falls
        // back to DATE_PATTERN, a null zone to the default zone.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern != null
                                                          ? pattern
                                                          : DATE_PATTERN);
        if (timeZone != null) {
            formatter.setTimeZone(timeZone);
        }
        dateValue = formatter.parse(dateText);
        if (dateValue == null) {
            throw new ParseException(new StringBuffer().append("Bad date (")
                                                       .append(dateText)
                                                       .append(")")
                                                       .append(". Pattern is ")
                                                       .append(pattern)
                                                       .append(".")
                                                       .toString(), 0);
        }

        return dateValue;

    } // getDate(String, String, TimeZone):Date

    public static Date getDateTime(String isoDateText, TimeZone timeZone)
            throws ParseException {

        if (isoDateText == null) {
            return null;
        }

        // The date and time part is parsed with SimpleDateFormat; the
        // fractional seconds and the time zone offset are parsed by hand.

        // Minimum date length

        int dtpos = "yyyy-MM-ddTHH:mm:ss".length();
        if (isoDateText.length() < dtpos) {
            throw new ParseException("Bad date (" + isoDateText + ").", 0);
        }

        // Prepare the parsing formatter

        SimpleDateFormat formatter =
            new SimpleDateFormat("yyyy-MM-dd'T'HH':'mm':'ss");
        // A null zone means the default zone, which also supplies the offset added below.
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        formatter.setTimeZone(timeZone);

        // Parse the date

        ParsePosition position = new ParsePosition(0);
        String pattern = null;
        int offset = 0;
        java.util.Date dateValue;
        pattern = "yyyy-MM-dd'T'HH':'mm':'ss";
        formatter.applyPattern(pattern);
        dateValue = formatter.parse(isoDateText, position);
        if (dateValue == null) {
            throw new ParseException(new StringBuffer().append("Bad date (")
                                                       .append(isoDateText)
                                                       .append(").")
                                                       .toString(), position
                                                       .getErrorIndex());
        }
        // Exactly 19 characters means no fraction and no zone, so the value is read in timeZone.
        if (isoDateText.length() <= dtpos) {
            return dateValue;
        }
        // Parsing resumes at index 19, so the parsed date and time must take exactly 19
        // characters.
        offset = dtpos;
        char ch = isoDateText.charAt(offset);

        // Milliseconds

        long mstime = 100;
        if (ch == '.') {
            while (ch == '.' || Character.isDigit(ch)) {
                if (mstime > 0 && Character.isDigit(ch)) {
                    long ms = Long.parseLong(new String(new char[] { ch }));
                    dateValue.setTime(dateValue.getTime() + (mstime * ms));
                    mstime /= 10;
                }
                offset++;
                if (offset >= isoDateText.length()) {
                    return dateValue;
                }
                ch = isoDateText.charAt(offset);
            }
        }
        // 'Z' must be the last character.
        if (ch == 'Z') {
            if (isoDateText.length() > offset + 1) {
                throw new ParseException("Bad date (" + isoDateText + ").",
                                         offset + 1);
            }
            dateValue.setTime(dateValue.getTime() + timeZone.getOffset(dateValue.getTime()));
            return dateValue;

        } else if (ch != '-' && ch != '+') {
            throw new ParseException("Bad date (" + isoDateText + ").", offset);
        }
        boolean isPlus = (ch == '+');

        // Time zone

        long offsetTime = 0;
        // Exactly "+hh:mm" or "-hh:mm" must remain, six characters, with nothing after it.
        if (offset + "hh:mm".length() + 1 != isoDateText.length()) {
            throw new ParseException("Bad date (" + isoDateText + ").",
                                     offset + 1);
        }

        offset++;
        ch = isoDateText.charAt(offset);
        if (!Character.isDigit(ch)) {
            throw new ParseException("Bad date (" + isoDateText + ").", offset);
        }
        // offsetTime is in minutes. For example "+05:30" gives 600*0 + 60*5 + 10*3 + 0 = 330.
        offsetTime = 600 * Long.parseLong(new String(new char[] { ch }));
        offset++;
        ch = isoDateText.charAt(offset);
        if (!Character.isDigit(ch)) {
            throw new ParseException("Bad date (" + isoDateText + ").", offset);
        }
        offsetTime += 60 * Long.parseLong(new String(new char[] { ch }));
        offset++;
        ch = isoDateText.charAt(offset);
        if (ch != ':') {
            throw new ParseException("Bad date (" + isoDateText + ").", offset);
        }
        offset++;
        ch = isoDateText.charAt(offset);
        if (!Character.isDigit(ch)) {
            throw new ParseException("Bad date (" + isoDateText + ").", offset);
        }
        offsetTime += 10 * Long.parseLong(new String(new char[] { ch }));
        offset++;
        ch = isoDateText.charAt(offset);
        if (!Character.isDigit(ch)) {
            throw new ParseException("Bad date (" + isoDateText + ").", offset);
        }
        offsetTime += Long.parseLong(new String(new char[] { ch }));
        // A '+' offset is subtracted and a '-' offset added. "+05:30" moves the time back by 330 *
        // 60000 ms.
        dateValue.setTime(dateValue.getTime() + timeZone.getOffset(dateValue.getTime()));
        dateValue.setTime(dateValue.getTime() - ((isPlus ? 1 : -1) * offsetTime)
                                                * 60 * 1000);

        return dateValue;

    } // getDateTime(String, TimeZone):Date

    /**
     * Format a <code>Date</code> as an ISO date and time string.
     * 
     * @param date The <code>Date</code> to format.
     * 
     * @return Formatted date text value.
     */
    public static String getDateTime(Date date, TimeZone timeZone) {
        if (date == null) {
            return null;
        }

        // The output is "yyyy-MM-ddTHH:mm:ss[.SSS]±hh:mm" in the given zone, or in the default
        // zone when the zone is null.
        StringBuffer buffer = new StringBuffer();

        // Prepare the formatter

        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        SimpleDateFormat formatter =
            new SimpleDateFormat("yyyy-MM-dd'T'HH':'mm':'ss");
        formatter.setTimeZone(timeZone);

        // Format the date and time

        buffer.append(formatter.format(date));

        // Add milliseconds if needed, padded to three digits

        Calendar calendar = new GregorianCalendar(timeZone);
        calendar.setTime(date);
        // The fraction is written only for a nonzero millisecond, padded to three digits: 5 gives
        // ".005", 45 gives ".045".
        if (calendar.get(Calendar.MILLISECOND) > 0) {
            int millis = calendar.get(Calendar.MILLISECOND);
            buffer.append(".");
            buffer.append(millis < 10 ? "00" : (millis < 100 ? "0" : ""));
            buffer.append(millis);
        }

        // Add time zone

        int offset = timeZone.getOffset(date.getTime());
        buffer.append((offset >= 0 ? '+' : '-'));
        offset = Math.abs(offset);
        int hours = offset / (60 * 60 * 1000);
        buffer.append((hours >= 10 ? Integer.toString(hours / 10) : "0"));
        buffer.append((hours % 10));
        int minutes = offset % (60 * 60 * 1000);
        minutes = minutes / (60 * 1000);
        buffer.append(':');
        buffer.append((minutes >= 10 ? Integer.toString(minutes / 10) : "0"));
        buffer.append((minutes % 10));

        return buffer.toString();

    } // getDateTime(Date, TimeZone):String

} // class TextConverter
