/*
 * Abstract log output target holding a minimum level and a formatter; subclasses implement
 * publish, flush and close, and close also runs on finalization.
 */
package com.seltevia.Logging;

public abstract class Handler
{
	private Level m_level = Level.ALL;
	private Formatter m_formatter;

	protected Handler()
	{}
	protected void finalize()
		throws Throwable
	{
		close();
		super.finalize();
	}
	public abstract void close();
	public abstract void flush();
	public Level getLevel()
	{ return m_level; }
	public void setLevel (Level level)
	{ m_level = level; }
	public boolean isLoggable (LogRecord record)
	{
		// A record passes when its level value is at least the handler's, so the default ALL (0)
		// passes every predefined level.
		int recordLevel = record.getLevel().intValue();
		int thisLevel = getLevel().intValue();
		return recordLevel >= thisLevel;
	}
	public abstract void publish (LogRecord record);
	public Formatter getFormatter()
	{ return m_formatter; }
	public void setFormatter (Formatter f)
	{ m_formatter = f; }
}
