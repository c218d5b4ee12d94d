package com.seltevia.Graph;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class GraphLogFileWriter extends PrintWriter
{
	public GraphLogFileWriter (String fileName) throws IOException
	{
		// No autoflush is set, so written lines stay buffered until flush or close is called.
		super(new FileOutputStream(fileName));
	}	
	
	/**
	 * Prints the string followed by a CRLF line ending.
	 */
	public void println(String p)
	{
		// Send it out.
		super.print(p + "\r\n");
	}
}
