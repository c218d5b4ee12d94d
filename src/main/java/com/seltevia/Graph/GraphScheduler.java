package com.seltevia.Graph;

import com.seltevia.General.CSThread;

/**
 * The static graphics scheduler.
 */
public class GraphScheduler extends CSThread
{
	/**
	 * The sleep time
	 */
	private static long SLEEP_TIME = 100;
	/**
	 * Shorter pause used right after a graph was serviced, so further queued graphs are picked up
	 * sooner.
	 */
	private static long MINSLEEP_TIME = 20;
	
	/**
	 * The parent graph manager
	 */
	private GraphManager m_parent = null;
	
	/**
	 * The scheduler index
	 */
	private int m_index = 0;
	
	/**
	 * The activity start time
	 */
	private long m_startTime = 0;
	
	/**
	 * The accumulated work time in ms
	 */
	private long m_workTime = 0;
	
	/**
	 * The constructor.
	 */
	public GraphScheduler(GraphManager parent, int index)
	{
		// Set the parent.
		m_parent = parent;
			 
		m_index = index;
	}  


  /**
   * The main run loop.
   */
  public void run()
  {
    long sleep = SLEEP_TIME;

    // The start and end time.
    long startTime = 0;
    long endTime   = 0;

 		// Get the initial time...
		m_startTime = System.currentTimeMillis();

    // Repeat...
    while (!closed())
    {
			// And the current time...
			startTime = System.currentTimeMillis();
	
			// Get a graph for servicing...if there isn't one...do nothing...
			GraphOne graph = m_parent.getGraphForService();
			if (graph != null)
			{    	 
				// Holding the graph's monitor keeps the load, the refresh and clearing of the load
				// flag together for other holders of that monitor.
				synchronized(graph.m_criticalMonitor)
				{
					// Load this into memory...
					graph.loadData();
					if (graph.getParams().m_refreshType == true)
					{
						graph.refreshImages(false, 1, 6);
					}
	
					// All done...
					graph.setLoadActive(false);
				}
				
				// There was something to do.  There might be more...
				sleep = MINSLEEP_TIME;
			} 
			else 
			{
				// There was nothing to do.  Sleep for a while.
				sleep = SLEEP_TIME;
			}

			// Work done.  Add it to the work time.
			endTime = System.currentTimeMillis();

			// Counts the getGraphForService call, even in rounds where it returns null; sleep time
			// is never counted.
			synchronized(this) { setWorkTime(m_workTime + (endTime-startTime)); }

			// Sleep before the next round.
			doSleep(sleep);
		} 
	}


	/**
	 * This is just the routine to set this value by.
	 */
	private synchronized void setWorkTime(long value)
	{
		m_workTime = value;
	}

  /**
   * Returns the fraction of the elapsed time spent working.
   */
  public synchronized double getRelativeWorkTime()
  {
  	// For example, 250 ms of work over 1000 ms elapsed gives 0.25.
  	long currentTime = System.currentTimeMillis();
  	// This is 0 when called in the same millisecond as the start or a clear, giving NaN or
  	// Infinity.
  	long expectedTime = currentTime - m_startTime;

  	// Make the relation...
  	return (double)m_workTime / (double)expectedTime;
  }
  
  /**
   * Drop the old time and refigure.
   */
  public synchronized void clearStatistics()
  {
  	// Both values are reset together so the ratio is measured from this moment.
  	setWorkTime(0);
		m_startTime = System.currentTimeMillis();
  }

}
