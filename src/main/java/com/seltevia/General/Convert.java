/*
 * Converts strings to and from URL-style percent encoding. One pair of methods handles HTTP
 * parameters, where a plus also stands for a space. The other pair handles file paths and escapes
 * only a small set of characters. Each decoder turns a valid %XX into one char of that value and
 * keeps a malformed escape as literal text.
 */
package com.seltevia.General;

import java.net.URLEncoder;

public class Convert
{
    public static String string2HttpParam(String data) {
        // Delegates to the one-argument URLEncoder.encode, which encodes with the platform default
        // charset.
        return URLEncoder.encode(data);
    }
    public static String httpParam2String(String data) {
        final StringBuffer result = new StringBuffer(data.length());
        for (int i = 0; i < data.length(); ++i) {
            final char ch = data.charAt(i);
            if (ch == '+') {
                result.append(" ");
            }
            else if (ch == '%') {
                // A percent sign with fewer than two chars after it is kept as it is, so "%4"
                // stays "%4".
                if (i + 2 >= data.length()) {
                    result.append('%');
                }
                else {
                    final int high = Character.digit(data.charAt(i + 1), 16);
                    final int low = Character.digit(data.charAt(i + 2), 16);
                    if (high >= 0 && low >= 0) {
                        // Each escape becomes exactly one char, so "%41" yields 'A' and a
                        // multi-byte UTF-8 sequence yields one char per byte. The extra two steps
                        // consume the hex digits.
                        result.append((char)(high * 16 + low));
                        i += 2;
                    }
                    else {
                        result.append('%');
                    }
                }
            }
            else {
                result.append(ch);
            }
        }
        return result.toString();
    }
    public static String URIEncodeFilePath(String data) {
        final StringBuffer result = new StringBuffer(data.length());
        for (int i = 0; i < data.length(); ++i) {
            final char ch = data.charAt(i);
            // Control chars, space, quote, hash, percent and angle brackets are escaped. Every
            // other char is copied, including non-ASCII ones.
            if (ch < ' ' || ch == ' ' || ch == '\"' || ch == '#' || ch == '%' || ch == '<' || ch == '>') {
                result.append('%');
                // Pads to two hex digits, so a tab (9) becomes "%09" while a space (32) becomes
                // "%20".
                if (ch < '\u0010') {
                    result.append(new StringBuffer().append('0').append(Long.toHexString(ch)).toString());
                }
                else {
                    result.append(Long.toHexString(ch));
                }
            }
            else {
                result.append(ch);
            }
        }
        return result.toString();
    }
    public static String URIDecodeFilePath(String data) {
        final StringBuffer result = new StringBuffer(data.length());
        for (int i = 0; i < data.length(); ++i) {
            final char ch = data.charAt(i);
            // Decodes the same way as httpParam2String, except that a plus stays a plus, which
            // makes this the inverse of URIEncodeFilePath.
            if (ch == '%') {
                if (i + 2 >= data.length()) {
                    result.append('%');
                }
                else {
                    final int high = Character.digit(data.charAt(i + 1), 16);
                    final int low = Character.digit(data.charAt(i + 2), 16);
                    if (high >= 0 && low >= 0) {
                        result.append((char)(high * 16 + low));
                        i += 2;
                    }
                    else {
                        result.append('%');
                    }
                }
            }
            else {
                result.append(ch);
            }
        }
        return result.toString();
    }
}
