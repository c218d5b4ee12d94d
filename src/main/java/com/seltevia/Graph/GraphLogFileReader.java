/*
 * Loads a graph log text file into a Vector of GraphLogEntry, one line per entry. loadValues reads
 * with a LineNumberReader. loadValuesFast reads the whole file into m_currReadString, walks it
 * with readLine and also inserts gap entries. Both parse lines through parseEntryFast, which
 * handles value,delta,time[,realTime] records and hands three-field records to parseEntryOld,
 * which parses through the GraphLog. Records timed outside a window from one 365-day span before
 * construction to three spans after it are dropped.
 */
package com.seltevia.Graph;

import com.seltevia.General.AppLog;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;


public class GraphLogFileReader
{
	private File	m_file;
	private GraphLog m_log = null;
	
	private String m_currReadString = null;
	private int    m_currentReadPos = 0;

	private int m_build = 0;
	/**
	 * 365 days in milliseconds (365 x 86,400,000).
	 */
	private long m_maxDtime = 31536000000L;
	private long m_timeMin = System.currentTimeMillis()-m_maxDtime;
	private long m_timeMax = System.currentTimeMillis()+
					         m_maxDtime*3;

	private GraphLogEntry m_lastEntry = null;
	
	public GraphLogFileReader(String filename, GraphLog log)
	{
		this.m_file = new File(filename);
		this.m_log = log;
		this.m_build = this.m_log.getGraphBuild();
		// The time window is recomputed from the clock at construction.
		m_timeMin = System.currentTimeMillis()-m_maxDtime;
		m_timeMax = System.currentTimeMillis()+
				   (m_maxDtime*3);
	}

	public void close()
	{
	}
	
	/**
	 * Any IOException ends reading quietly and returns the entries parsed so far. An absent file
	 * yields an empty Vector, and lines that fail to parse are skipped.
	 */
	public Vector loadValues(int initialSize)
	{
		Vector v = new Vector(initialSize);
		
		if (m_file.exists() == false) return v;
		
		GraphLogEntry e = null;
		
		LineNumberReader lnr = null;
		
		try
		{			
			lnr = new LineNumberReader(new FileReader(m_file));
			
			for (String s = null; (s = lnr.readLine()) != null; )
			{
				e = parseEntryFast(s);
				if (e != null)
					v.add(e);
				Thread.yield();
			}
		}
		catch (IOException ioe)
		{
		}
		finally
		{
			if (lnr != null)
				try
				{
					lnr.close();
				}
			catch (IOException ue)
			{}
		}

		return v;
	}
	
	public Vector loadValuesFast(int initialSize)
	{
		Vector v = new Vector(initialSize);
		
		if (m_file.exists() == false) return v;
		
		GraphLogEntry e = null;
		String s = null;
		
		RandomAccessFile rf = null;

		
		try
		{
			rf = new RandomAccessFile(m_file,"r");
			// Uses one read call over a buffer sized to the file length; the bytes are decoded
			// with the platform default charset.
			byte[] bytes = new byte[(int)rf.length()];
			rf.read(bytes);
			try
			{
				rf.close();
				rf = null;
			}
			catch (IOException ioe1)
			{}
			m_currReadString = new String(bytes);
			m_lastEntry = null;
			m_currentReadPos = 0;
			while ((s = readLine()) != null)
			{
				e = parseEntryFast(s);
				if (e != null)
				{
					v.add(e);
					m_lastEntry = e;
				}
				else 
				{
					// an unreadable line after a valued entry marks a gap one period later
					if (m_lastEntry != null && 
						m_lastEntry.getValue() != null)
					{
						e = new GraphLogEntry(m_lastEntry.m_time + m_log.getPeriod());
						v.add(e);
						// Clearing m_lastEntry ensures that a run of bad lines adds only one gap
						// entry.
						m_lastEntry = null;
					}
				}
			}
		}
		catch (IOException ioe)
		{
			e = null;
			m_lastEntry = null;
		}
		finally
		{
			e = null;
			m_lastEntry = null;
			if (rf != null) try {rf.close();} catch (IOException ume){}
			rf = null;
		}
		return v;
	}
	
	/**
	 * Lines must end in CRLF. '\r' characters at the current position are skipped, the text up to
	 * the next '\r' is returned, and the position moves two past it; for example, "a\r\nb\r\n"
	 * yields "a", "b", then null. If no '\r' remains, the rest is logged as unterminated and null
	 * ends the scan, so a last line without CRLF is never returned.
	 */
	private final String readLine()
	{
		String s = null;
		
		final int buflen = m_currReadString.length();
		if (m_currentReadPos >= buflen) return null;
		
		int eol = 0; 
		do 
		{
			eol = m_currReadString.indexOf('\r',m_currentReadPos);
			if (eol != m_currentReadPos) break; 
			m_currentReadPos++;
		} while (m_currentReadPos < buflen);
		if (m_currentReadPos >= buflen) return null;
		if (eol >= buflen || eol < 0)
		{
			AppLog.logln("Cannot found end of line in the Graph's log file.");
			return null;
		}
		s = m_currReadString.substring(m_currentReadPos,eol);
		m_currentReadPos = eol + 2;
		return s;
	}
	
	/**
	 * Splits on the first three commas; a line with only two commas is treated as the old format.
	 * A bad time yields null. A bad value or delta throws after the entry exists, so the entry is
	 * returned with whatever was set before the failure. There is no time window check here.
	 */
	protected GraphLogEntry parseEntry(String s)
	{
		GraphLogEntry e = null;
		int pos0 = s.indexOf(',');
		if (pos0 < 0) return null;
		int pos1 = s.indexOf(',',pos0+1);
		if (pos1 < 0) return null;
		int pos2 = s.indexOf(',',pos1+1);
		if (pos2 < 0)
		{
			e = parseEntryOld(s);
		}
		else
		{
			String sValue = s.substring(0,pos0);
			String sDelta = s.substring(pos0+1,pos1);
			String sTime = s.substring(pos1+1,pos2);
			try
			{
				long time = Long.parseLong(sTime,10);
				e = new GraphLogEntry(time);
				e.setValueAndDelta(sValue,sDelta);
			}
			catch (NumberFormatException nfe)
			{
			}
		}

		return e;
	}
	
	/**
	 * The fourth field is read as the real time only when a fourth comma follows it; with exactly
	 * three commas the real time equals the logged time. "-" stands for a missing value or delta.
	 * A NumberFormatException raised after the entry is created returns the entry partly filled
	 * and skips the remaining window checks.
	 */
	protected GraphLogEntry parseEntryFast(String s)
	{
		GraphLogEntry e = null;
		int pos0 = s.indexOf(',');
		if (pos0 < 0) return null;
		String sValue = s.substring(0,pos0);
		int pos1 = s.indexOf(',',pos0+1);
		if (pos1 < 0) return null;
		String sDelta = s.substring(pos0+1,pos1);
		int pos2 = s.indexOf(',',pos1+1);
		if (pos2 < 0)
		{
			e = parseEntryOld(s);
		}
		else
		{
			int pos3 = s.indexOf(',',pos2+1);
			String sRealTime = null;
			if (pos3 > 0)
				sRealTime = s.substring(pos2+1,pos3);
			
			try
			{
				long time = Long.parseLong(s.substring(pos1+1,pos2),10);
				e = new GraphLogEntry(time);
				e.m_realTime = e.m_time;
				
				// The logged time is window-checked before the BigInteger fields are parsed.
				if (e.m_time < m_timeMin || e.m_time > m_timeMax) return null;
				
				e.setValue(sValue.equals("-") ?
						       null : new BigInteger(sValue,10));
				e.setDelta(sDelta.equals("-") ?
					       null : new BigInteger(sDelta,10));
				if (sRealTime != null)
				{
					e.m_realTime = Long.parseLong(sRealTime,10);
				}
				
				if (e.m_realTime < m_timeMin || e.m_realTime > m_timeMax) return null;
			}
			catch (NumberFormatException nfe)
			{
			}
		}

		return e;
	}

	/**
	 * StringTokenizer drops empty fields, so "5,,1000" gives two tokens and the resulting
	 * NoSuchElementException returns null. Value, delta and date go through the GraphLog's
	 * parsers, and a ParseException or NumberFormatException also gives null.
	 */
	protected GraphLogEntry parseEntryOld(String oneRecord)
	{
		GraphLogEntry e = null;
		try
		{
			StringTokenizer st = new StringTokenizer(oneRecord,",");
			final String valueS = st.nextToken();
			final String deltaS = st.nextToken();
			final String timeS = st.nextToken();
			BigInteger value = m_log.parseBigInteger(valueS);
			BigInteger delta = m_log.parseBigInteger(deltaS);
			long curTime = m_log.parseDate(timeS);
			if (curTime < m_timeMin || curTime > m_timeMax) return null;
			e = new GraphLogEntry(curTime);
			e.setValue(value);
			e.setDelta(delta);
		}
		catch (NoSuchElementException nse)
		{
		}
		catch (ParseException pe)
		{
			e = null;
		}
		catch (NumberFormatException nfe)
		{
			e = null;
		}
		return e;
	}
}
