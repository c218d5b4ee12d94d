package com.seltevia.General;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.Random;
import java.util.Vector;

/**
 * Small static helpers shared by the packages.
 */
public class Tools
{
	/** Sleeps the given milliseconds; an interrupt ends the sleep early. */
	public static void sleep(int millis)
	{
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
		}
	}

	/** @return the number with its digits grouped by three, e.g. "1,234,567" */
	public static String format3(long value)
	{
		String digits = Long.toString(Math.abs(value));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && (digits.length() - i) % 3 == 0) sb.append(',');
			sb.append(digits.charAt(i));
		}
		return (value < 0 ? "-" : "") + sb;
	}

	/** @return a time interval in milliseconds as "[Nd ]hh:mm:ss.mmm" */
	public static String formatTimeInterval(long millis)
	{
		long days = millis / 86400000L;
		long rest = millis % 86400000L;
		String text = pad(rest / 3600000L, 2) + ":" + pad(rest / 60000L % 60, 2) + ":"
			+ pad(rest / 1000L % 60, 2) + "." + pad(rest % 1000L, 3);
		return days > 0 ? days + "d " + text : text;
	}

	private static String pad(long value, int width)
	{
		String s = Long.toString(value);
		while (s.length() < width) s = "0" + s;
		return s;
	}

	/** @return the two hex digits of the low byte of b */
	public static String byteToHex(int b)
	{
		return HEX.substring((b >> 4) & 0xf, ((b >> 4) & 0xf) + 1) + HEX.substring(b & 0xf, (b & 0xf) + 1);
	}

	public static String bytesToHex(byte[] bytes)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) sb.append(byteToHex(bytes[i]));
		return sb.toString();
	}

	/** @return src with every occurrence of what replaced by with */
	public static String replaceString(String src, String what, String with)
	{
		if (src == null || what == null || what.length() == 0) return src;
		StringBuffer sb = new StringBuffer();
		int from = 0, at;
		while ((at = src.indexOf(what, from)) >= 0) {
			sb.append(src, from, at).append(with);
			from = at + what.length();
		}
		return sb.append(src.substring(from)).toString();
	}

	/** @return a new Vector with the strings of vec in ascending order */
	public static Vector sortStrings(Vector vec)
	{
		Vector sorted = new Vector(vec);
		Collections.sort(sorted);
		return sorted;
	}

	/** @return a random non-negative number of at most the given count of decimal digits */
	public static long generateRandomLong(int digits)
	{
		long limit = 1;
		for (int i = 0; i < digits && limit < Long.MAX_VALUE / 10; i++) limit *= 10;
		return (ms_random.nextLong() & Long.MAX_VALUE) % limit;
	}

	/** @return the one reader over System.in that all console readers share */
	public static synchronized BufferedReader getSystemInReader()
	{
		if (ms_systemIn == null) ms_systemIn = new BufferedReader(new InputStreamReader(System.in));
		return ms_systemIn;
	}

	/** Copies in to out until the end of in; closes neither. */
	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		out.flush();
	}

	public static void closeStream(InputStream s)
	{
		try { if (s != null) s.close(); } catch (IOException e) { }
	}

	public static void closeStream(OutputStream s)
	{
		try { if (s != null) s.close(); } catch (IOException e) { }
	}

	public static void closeStream(Reader s)
	{
		try { if (s != null) s.close(); } catch (IOException e) { }
	}

	public static void closeStream(Writer s)
	{
		try { if (s != null) s.close(); } catch (IOException e) { }
	}

	public static void closeStream(RandomAccessFile s)
	{
		try { if (s != null) s.close(); } catch (IOException e) { }
	}

	private static final String HEX = "0123456789abcdef";
	private static final Random ms_random = new Random();
	private static BufferedReader ms_systemIn = null;
}
