package com.seltevia.General;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Drains a stream (e.g. a child process' output) on a daemon thread, copying it to an output
 * stream, or dropping it when that is null.
 */
public class StreamGobbler extends Thread
{
	public static void read(InputStream in, OutputStream out)
	{
		new StreamGobbler(in, out).start();
	}

	private StreamGobbler(InputStream in, OutputStream out)
	{
		super("StreamGobbler");
		setDaemon(true);
		m_in = in;
		m_out = out;
	}

	public void run()
	{
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((n = m_in.read(buf)) > 0) {
				if (m_out != null) {
					m_out.write(buf, 0, n);
					m_out.flush();
				}
			}
		}
		catch (IOException e) {
		}
		finally {
			Tools.closeStream(m_in);
		}
	}

	private InputStream m_in;
	private OutputStream m_out;
}
