package com.seltevia.Http2.xml;

import com.seltevia.General.ObjectQueue;
import com.seltevia.General.ShutdownHandler;
import com.seltevia.General.Shutdownable;
import com.seltevia.Http2.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**

<p>
<code>TransformationQueue</code> class contains a mapping of
server objects to <code>ObjectQueue</code> instances to be 
used with XSL transformers.
</p>

<p>
Many servers can be running in the same VM, therefore the 
queue for XSLT transformations is server-specific.  This class
handles in what queue to queue a transformation from which server.
</p>

*/

public final class TransformationQueue implements Shutdownable
{
	// Instance atributes
	//

	private Map m_queues = new HashMap();

	/**
	 * One manager per VM; each server object is the key to its own queue.
	 */
	private static volatile TransformationQueue m_this = null;
	private static Object m_sync = new Object();

	/**

	Get the instance of this queue manager.  Initializes
	the singleton instance of the manager if this is the
	first call to this method.

	@return This queue manager.
	<pre>
	*/

	private static TransformationQueue get()
	{
		// Get initial instance
		//
		if (m_this == null)
		{
			// Synchronize on class
			//
			synchronized (m_sync)
			{
				// Check instance again syncrhonized
				//
				if (m_this == null)
				{
					// Create the manager
					//
					m_this = new TransformationQueue();

					// Register this manager with shutdown
					//
					ShutdownHandler.register(m_this);
				}
			}
		}

		// Return the object
		//
		return m_this;
	}

	// Shutdown support
	//

	private boolean m_closed = false;

   /**
   Closes all queues of this manager.
   <pre>
   */

   public void onShutdown()
   {
      // If already closed, ignore request
      //
      if (m_closed) return;
      // Set before the queues are closed, so getQueue calls from then on throw IOException.
      m_closed = true;

		// Close our queues
		//
		synchronized (m_queues)
		{
			// Holding the map lock keeps getQueue from adding a queue while the queues are being
			// closed.
			Iterator iter = m_queues.values().iterator();
			while (iter.hasNext())
			{
				ObjectQueue queue = (ObjectQueue) iter.next();
				queue.close();
			}
		}
   }

	/**

	Returns the queue of the specified server, creating and
	starting it from parameters in the server's configuration
	if the server has no queue yet.

	@param server Server for which to get the queue.
	@return The queue for that server.
	@exception IOException when called after shutdown.
	<pre>
	*/

	public static ObjectQueue getQueue (
		HttpServer server)
		throws IOException
	{
		// Lazy initialize
		//
		TransformationQueue instance = get();

		// Check if we are already closed
		//
		if (instance.m_closed)
			throw new IOException("TransformationQueue.getQueue: requesting queue after shutdown hook");

		//
		// First look up if this server already has a queue.  If so
		// return reference to it.
		//
		synchronized (instance.m_queues)
		{
			// Lookup and insertion use separate locks, so the map lock is not held while a new
			// queue is created and started.
			if (instance.m_queues.containsKey(server))
				return (ObjectQueue) instance.m_queues.get(server);
		}

		//
		// If we got here, then this server did not register a queue 
		// yet.  Create a new queue.
		//
		ObjectQueue queue = new ObjectQueue("com.seltevia.Http2.xml.TransformationProcessor");
		// Defaults are 4 worker threads and 32 queued requests unless the server settings give
		// other values.
		queue.setMaxThreads(server.getSetting("XSLTQueueMaxThreads", 4));
		queue.setMaxQueue(server.getSetting("XSLTQueueMaxLength", 32));

		// Queue can start processing items immediately
		//
		queue.start();

		//
		// With the queue running, add it to the global
		// mapping of all servers to their queues.
		//
		synchronized (instance.m_queues)
		{
			// Check again that it hasn't arrived already
			//
			if (!instance.m_queues.containsKey(server))
				instance.m_queues.put(server, queue);
			else
			{
				queue.close();
				return (ObjectQueue) instance.m_queues.get(server);
			}
		}

		// Return the queue in the server's context
		//
		return queue;
	}

	/**
	
	Changes queue parameters.  Can be useful when server's
	configuration file has been altered and queue parameters
	must be changed dynamically.

	@param server Server whose queue is reconfigured.
	@exception IOException when called after shutdown.
	<pre>
	*/

	public static void reloadQueueParams (
		HttpServer server)
		throws IOException
	{
		// Get the queue
		// 
		ObjectQueue queue = getQueue(server);

		// And reconfigure it
		//
		queue.setMaxThreads(server.getSetting("XSLTQueueMaxThreads", 4));
		// getQueue creates and starts a queue if the server has none, so reloading also starts
		// one.
		queue.setMaxQueue(server.getSetting("XSLTQueueMaxLength", 32));
	}

}
