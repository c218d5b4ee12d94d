package com.seltevia.Http2.jsp;

import com.seltevia.General.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

/**

<p>
<code>LineReader</code> class is used by the JSP parser to read
the JSP servlet from the file.  Traditional BufferedReader only
allows reading the same stream once from the beginning to the end.
LineReader allows us to push one or more lines back to the buffer
if they are consumed during initial parsing of the block using the 
method <code>ungetLine()</code> and resubmit the same text for
processing.  The push back occurs on a line-by-line basis.
</p>

*/

public class LineReader
{
	/**

	Creates an instance of this object reading from
	a specified file <code>f</code>.  The stream
	object opens lazily, only when first data
	is read.

	@param f Input file.
	<pre>
	*/

	public LineReader (File f)
	{
		// Record the data sources
		//
		m_file = f;
	}

	// Instance attributes
	//

	private File           m_file = null;               // Source file
	/**
	 * Opened on the first read from the file and set back to null by close.
	 */
	private BufferedReader m_is = null;                 // Source stream
	/**
	 * Pushed-back lines are returned before the file is read, first in, first out.
	 */
	private LinkedList     m_ungets =                   // Pushback buffer
		new LinkedList();
	private boolean        m_closed = false;            // Closed object flag
	/**
	 * Lines handed out minus lines pushed back; a pushed-back tail of a line also decrements it.
	 */
	private int            m_lineNo = 0;                // Line number

	/**

	<p>
	Returns the canonical file name from which this object reads.
	</p>

	<p>
	If an error occurs when obtaining the canonical name, then
	the return value will be absolute file name.
	</p>

	@return The file name of this object a string.
	<p>
	*/

	public String getFileName()
	{
		try
		{
			// If getCanonicalPath throws, the absolute path below is returned instead.
			return m_file.getCanonicalPath();
		}
		catch (IOException ioe)
		{ }
		return m_file.getAbsolutePath();
	}

	/**

	Returns the line number of last line obtained by the
	<code>getLine()</code> method.  Since line numbers start
	counanting at 1, with the first line having number 1, 
	prior to any calls to <code>getLine()</code> this method 
	will return 0 indicating that no lines has been read yet.
	<code>ungetLine()</code> method reduces the line number by
	one just as if the line has not been read yet.

	@return The line number of last line read or 0 if no
	lines have been read yet.
	<pre>
	*/

	public int getLineNo()
	{
		return m_lineNo;
	}


	/**

	Get next line in a file, returns <code>null</code> if 
	the end of file was reached, just as BufferedReader.
	If there are any lines that have been previously
	pushed back by <code>ungetLine</code> method, they 
	are returned first before reading anything from the
	source file.

	@return String with the next line of text or 
	<code>null</code> if at the end of the file.

	@exception IOException when a file read I/O error occurs
	or the object is closed.
	<pre>
	*/

	public String getLine()
		throws IOException
	{
		// Must not be closed
		//
		if (m_closed)
			throw new IOException("LineReader: JSPLineReader object is closed");

		// Simply return any ungetLine lines
		//
		if (m_ungets.size() > 0)
		{
			// A pushed-back line counts again when handed out, offsetting the decrement made in
			// ungetLine.
			m_lineNo++;
			return (String) m_ungets.removeFirst();
		}

		// Lazy open the stream
		//
		try
		{
			if (m_is == null)
			{
				m_is = new BufferedReader(new FileReader(m_file));
			}
	
			// Just obtain the line off the stream
			//
			String line = m_is.readLine();
			// End of file does not advance the counter, so it still names the last real line.
			if (line != null)
				m_lineNo++;
			return line;
		}
		catch (IOException ioe)
		{
			// Close the file, the current file op failed
			//
			close();
			// After a read failure the reader is closed, so every later getLine throws as well.
			throw ioe;
		}
	}

	/**

	Pushes back one line into LineReader.  Adds an
	entry to the end of the queue.

	@param line String to unget.
	<pre>
	*/

	public void ungetLine (String line)
	{
		// If we are already closed, then just ignore this
		// call since nothing extra will be remembered.
		//
		if (!m_closed)
		{
			m_lineNo--;
			// Lines pushed back in a row come out in the same order they were pushed, not
			// reversed.
			m_ungets.addLast(line);
		}
	}

	/**

	Closes the object and the underlying file stream and
	clears the pushback buffer.  The object cannot be used
	again after it is closed.
	<pre>
	*/

	public void close() 
	{
		// Remember that we are closed
		//
		m_closed = true;

		// Close our reader
		//
		if (m_is != null)
		{
			Tools.closeStream(m_is);
			m_is = null;
		}

		// Clear up unget queue
		//
		m_ungets.clear();
	}

}
