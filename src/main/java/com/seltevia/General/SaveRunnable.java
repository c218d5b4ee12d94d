/*
 * Runs the subclass's save on the given stream, then always closes that stream. Any IOException is
 * recorded for getException instead of being thrown from run.
 */
package com.seltevia.General;

import java.io.IOException;
import java.io.OutputStream;

public abstract class SaveRunnable implements Runnable
{
	OutputStream m_os;
	IOException m_exception;
	
	public SaveRunnable( OutputStream os )
	{
		m_os = null;
		m_exception = null;
		m_os = os;
	}

	public void run()
	{
		try
		{
			save( m_os );
		}
		catch ( IOException e )
		{
			setException( e );
		}
		finally
		{
			try
			{
				m_os.close();
			}
			catch ( IOException e )
			{
				// A failure on close replaces any exception already recorded by save.
				setException( e );
			}
		}
	}

	protected abstract void save( OutputStream os ) throws IOException;

	protected synchronized void setException( IOException exception )
	{
		m_exception = exception;
	}

	public synchronized IOException getException()
	{
		return m_exception;
	}
}
