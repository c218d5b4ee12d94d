package com.seltevia.General;

/* Periodically runs the Garbage collector on the JVM.
 * This will tell JVM to release unused memory, if possible.
 */
public class GarbageCollector extends CSThread
{
	private static GarbageCollector m_this = null;
	private static Object m_sync = new Object();

	/* Starts the global garbage collector thread.
	 * Multiple calls are prohibited.
	 */
	public static void gcStart(int theInterval)
	{
		if (m_this != null)
		{
			return;
		}

		// Not 100% sure, so sync check is needed

		synchronized(m_sync)
		{
			if (m_this != null)
			{
				return;
			}

			m_this = new GarbageCollector();
			m_this.setDaemon(true);
			m_this.setName("Garbage Collector");
			// theInterval is in seconds here; the thread timeout gets it times 1000.
			m_this.setTimeout(theInterval * 1000);
			m_this.start();
		}
	}

	public static void gcStop()
	{
		if (m_this == null)
		{
			return;
		}

		synchronized(m_this)
		{
			m_this.close();
			m_this = null;
		}
	}


	/* Thread primitives */

	private GarbageCollector()
	{
	}

	public void run()
	{
		// One step below the caller's priority, so these requests yield to other work.
		setPriority(getPriority() - 1);

		while (!m_closed)
		{
			// System.gc only asks the JVM to collect; it guarantees nothing.
			System.gc();
			waitForTimeout();
		}
	}
}
