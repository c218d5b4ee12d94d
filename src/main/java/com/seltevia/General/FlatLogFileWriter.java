/*
 * Appends queued log lines to one file from a daemon thread that println starts on the first line
 * and wakes on later ones, and that drains the queue between timeouts until closed. m_queueLock
 * guards only the queue swap, while m_fileLock serializes every use of the file, so draining,
 * caller flushes, clearing, renaming, measuring and reading back never overlap. Each drain opens
 * the file, seeks to its end, writes and closes it again.
 */
package com.seltevia.General;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;

/* This is a thread-safe class that perform log file functions.
 * It uses a deferred writing technique.
 */

class FlatLogFileWriter extends CSThread
{
	protected FlatLogFileWriter(String theFileName)
	{
		setLogName(theFileName);
		m_queue = new CSLinkedList();
		// As a daemon the thread does not keep the JVM running, so lines still queued at exit
		// reach the file only if flush or close runs first.
		setDaemon(true);
		setTimeout(2000);
	}

	private void setLogName(String theFileName)
	{
		m_fileName = theFileName;
	}

	public void close()
	{
		flush();
		super.close();
	}

	public void println(String theLine)
	{
		// Put it into the queue

		synchronized(m_queueLock)
		{
			m_queue.add(theLine);
		}

		// run thread

		if (!m_running)
		{
			// A Thread can be started only once, so the flag makes the first line start the writer
			// and later lines call wakeUp instead.
			m_running = true;
			start();
		}
		else
		{
			wakeUp();
		}
	}


	public void flush()
	{
		// This drains on the caller's thread under the same m_fileLock as the writer thread, so
		// the two never interleave in the file.
		writeLines();
	}


	public boolean clear()
	{
		synchronized(m_fileLock)
		{
			File file = getLogFile();
			if (!file.exists())
			{
				// A missing file already counts as cleared; otherwise the result is whether the
				// delete succeeded.
				return true;
			}
			return file.delete();
		}
	}


	public boolean renameTo(String theFileName)
	{
		synchronized(m_fileLock)
		{
			// m_fileLock is reentrant, so flushing here writes pending lines into the old file
			// before it moves; the stored name changes only if the rename succeeds.
			flush();
			File file = getLogFile();
			File newFile = FileName.getAbsoluteFile(theFileName);
			if (!file.renameTo(newFile))
			{
				return false;
			}
			setLogName(theFileName);
			return true;
		}
	}


	private File getLogFile()
	{
		return FileName.getAbsoluteFile(m_fileName);
	}


	public long length()
	{
		synchronized(m_fileLock)
		{
			return getLogFile().length();
		}
	}


	public void run()
	{
		setName("Flat Log File Writer " + m_fileName);

		while (!m_closed)
		{
			writeLines();
			waitForTimeout();
		}
		m_running = false;
	}

	private RandomAccessFile getActualFile()
	{
		RandomAccessFile file = null;

		try
		{
			File f = getLogFile();
			file = new RandomAccessFile(f, "rw");
			if (f.exists() && file.length() > 0)
			{
				file.seek(file.length());
			}
		}
		catch (Exception e)
		{
			System.err.println("FlatLogFileWriter: cannot open the log file, error: " + e.toString());
			// On open failure the batch already taken by writeLines is dropped, and lines queued
			// since the swap are cleared.
			m_queue.clear(); // give up until next time
			Tools.closeStream(file);
			file = null;
		}

		return file;
	}

	private void writeLines()
	{
		CSLinkedList q = null;

		synchronized(m_queueLock)
		{
			if (m_queue.size() == 0)
			{
				return;
			}
			// Swapping in a fresh list lets println keep queueing while this batch is written
			// outside the queue lock.
			q = m_queue;
			m_queue = new CSLinkedList();
		}

		synchronized(m_fileLock)
		{
			RandomAccessFile file = getActualFile();
			if (file == null)
			{
				return;
			}

			String line;
			for (Enumeration e = q.elements(); e.hasMoreElements(); )
			{
				line = (String)e.nextElement();
				try
				{
					// writeBytes keeps only the low eight bits of each char, and the CRLF ending
					// is what printToStreamBackwards splits on.
					file.writeBytes(line + '\r' + '\n');
				}
				catch (Exception e2)
				{
					System.err.println("FlatLogFileWriter: cannot write to the log file, error: " + e2.toString());
					break;
				}
			}

			Tools.closeStream(file);
		}
	}

	public void printToStream(PrintStream theStream)
	{
		if (theStream == null)
		{
			return;
		}

		synchronized(m_fileLock)
		{
			File f = getLogFile();
			if (!f.exists())
			{
				return;
			}

			BufferedReader rdr = null;
			try
			{
				String line = null;
				rdr = new BufferedReader(new FileReader(f));

				while (true)
				{
					line = rdr.readLine();
					if (line == null)
					{
						return;
					}
					theStream.println(line);
					theStream.flush();
					if (theStream.checkError())
					{
						return;
					}
				}
			}
			catch (Exception e)
			{
				System.err.println("FlatLogFileWriter.printToStream() error: " + e);
			}
			finally
			{
				Tools.closeStream(rdr);
			}
		}
	}

	public void printToStream(PrintStream theStream, boolean forward)
	{
		if (forward)
		{
			printToStream(theStream);
		}
		else
		{
			printToStreamBackwards(theStream);
		}
	}

	private synchronized void printToStreamBackwards(PrintStream theStream)
	{
		synchronized(m_fileLock)
		{
			File f = getLogFile();
			if (!f.exists())
			{
				return;
			}

			RandomAccessFile rdr = null;
			try
			{
				rdr = new RandomAccessFile(f, "r");
				final int BLOCK_SIZE = 16000;
				byte block[] = new byte[BLOCK_SIZE];
				int length, pos1;
				String bufferRemainder = "";
				String buffer, line;

				// Blocks are read from the last, possibly partial one back to block 0; a
				// 40000-byte file reads block 2 (8000 bytes), then block 1, then block 0.
				long block_no = rdr.length() / BLOCK_SIZE;
				blocks:
				while (block_no >= 0)
				{
					rdr.seek(block_no * BLOCK_SIZE);
					length = rdr.read(block, 0, BLOCK_SIZE);
					if (length > 0)
					{
						// Appending the unterminated start of the later block rejoins a line split
						// across a block boundary.
						buffer = (new String(block, 0, length)) + bufferRemainder;
						pos1 = length;

						while (true)
						{
							// Searching from length rather than the end still finds a CRLF whose
							// \r ends this block and whose \n begins the remainder.
							pos1 = buffer.lastIndexOf("\r\n", pos1);
							if (pos1 == -1)
							{
								bufferRemainder = buffer;
								break;
							}

							// A CRLF at the very end gives an empty line, so blank lines and the
							// final line break print nothing.
							if (pos1 < buffer.length() - 2)
							{
								// don't put an empty one
								line = buffer.substring(pos1 + 2);
								theStream.println(line);
								theStream.flush();
								if (theStream.checkError())
								{
									break blocks;
								}
							}
							buffer = buffer.substring(0, pos1);
						}
					}
					block_no--;
				}

				if (bufferRemainder.length() > 0)
				{
					// top level line - requires special handling
					theStream.println(bufferRemainder);
					theStream.flush();
				}
			}
			catch (IOException e)
			{
				System.err.println("FlatLogFileWriter.printToStreamBackwards() error: " + e);
			}
			finally
			{
				Tools.closeStream(rdr);
			}
		}
	}

	/* Inner variables */
	private boolean m_running = false;
	private CSLinkedList m_queue = null;
	private final Object m_queueLock = new Object();
	private String m_fileName = null;

	/* Lock that guards all access to the physical log file.
	 */
	private Integer m_fileLock = new Integer(1);
}
