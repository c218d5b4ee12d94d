package com.seltevia.SmtpSender;

import java.util.Hashtable;

/**
 * This class is used to provide exclusive access to entities that are being processed.
 * This is done in order to not to intersect different threads.<p>
 * There is only one instance of SmtpSenderLock that is shared by all threads.<p>
 */
class SmtpSenderLock
{
	/** returns the only instance of this class */
	public static SmtpSenderLock get()
	{
		// The check is repeated inside the lock so that concurrent first callers receive the same
		// instance.
		if(m_this == null)
			synchronized(m_sync) {
				if(m_this == null)
					m_this = new SmtpSenderLock();
			} // synchronized
		return(m_this);
	}

	private static volatile SmtpSenderLock m_this = null;
	private static Object m_sync = new Object();

	private SmtpSenderLock()
	{
	}
	/**
	 * Maps each locked key to the thread that took it. The thread is never consulted, so release
	 * removes a key whichever thread calls it.
	 */
	private Hashtable m_table = new Hashtable();

	/** Locks entity. */
	public synchronized boolean lock(String key)
	{
		// check to see if it is already locked
		if(m_table.containsKey(key))
			return(false);
		else
			m_table.put(key, Thread.currentThread());
		// Returns at once instead of waiting. The caller skips a key that is already held.
		return(true);
	}

	/** Releases entity. */
	public synchronized void release(String key)
	{
		// Releasing a key that is not locked does nothing.
		m_table.remove(key);
	}
}
