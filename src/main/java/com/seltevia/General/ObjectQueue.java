package com.seltevia.General;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The class implementing the queue of Object-s to be processed by any
 * number of ObjectQueueProcessor-s.
 */
public class ObjectQueue extends Thread {

  public static int
  getVersion() {

    return 4;
  }

/**
 * Create a queue with default parameters.
 * The default parameters are:<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;min threads:&nbsp;<code>4</code><br>
 * &nbsp;&nbsp;&nbsp;&nbsp;max threads:&nbsp;<code>32</code><br>
 * &nbsp;&nbsp;&nbsp;&nbsp;queue size:&nbsp;<code>256</code><br>
 * &nbsp;&nbsp;&nbsp;&nbsp;wait ratio:&nbsp;<code>8</code><br>
 * &nbsp;&nbsp;&nbsp;&nbsp;waiting limit:&nbsp;<code>5</code> seconds<br>
 * @param processorClassName the name of the class
 * subclassing the {@link ObjectQueueProcessor ObjectQueueProcessor},
 * used for data processing
 */
  public
  ObjectQueue(String processorClassName) {

    this(processorClassName, null);
  }

/**
 * Create a queue with a token and default parameters.
 * @param processorClassName the name of the class 
 * subclassing the {@link ObjectQueueProcessor ObjectQueueProcessor}, 
 * used for data processing
 * @param token user-provided parameter that can be retrieved from any
 * processor instance through {@link ObjectQueueProcessor ObjectQueueProcessor.m_token}
 * variable
 * @see ObjectQueue#ObjectQueue(String)
 * @see ObjectQueueProcessor
 */
  public
  ObjectQueue(String processorClassName, Object token) {

    m_processorClassName = processorClassName;
    m_token = token;

    m_queue = new CSLinkedList();
    m_internal = new CSLinkedList();
    m_waiting = new CSLinkedList();
    m_threads = new Hashtable();

    m_queueLength = 0;
    m_internalLength = 0;
    m_waitingLength = 0;
    m_threadsLength = 0;

    this.setName("OQ for " + m_processorClassName + ", id " + this.hashCode());
  }

/**
 * Add an object into the queue.<br>
 * <code>ObjectQueue</code> parameters may determine that that object may be
 * rejected if the queue is closed, or queue buffer is full.
 * @param obj the object to add
 * @return <code>true</code> if the object is accepted for processing
 */
  public boolean
  addObject(Object obj) {

    if (m_closed) {

      return false; // we are closed
    }

    // Counted before the space check, so rejected objects are also included in the submitted
    // total.
    synchronized (m_queue) { m_submitted++; } // increment number of submitted requests

    // add to the queue
    synchronized (m_queue) {

      // The check and the add run under the same m_queue lock, so two producers cannot both take
      // the last free slot.
      if (!this.hasQueueSpace()) {

        ++m_rejected; // increment number of rejected requests

        return false; // no space in the queue
      }

      m_queue.add(obj);

      m_queueLength = m_queue.size();
    } //synchronized

    // Only wakes the main loop while it is parked in doWait; otherwise it takes the object on its
    // next pass. A wake-up missed here costs at most the one-second wait in doWait.
    if (m_isWaiting) {

      this.doNotify();
    }

    return true;
  } //addObject

/**
 * Turn off processing threads, and let the queue die.<br>
 * 
 * This method will unblocks thread created to process data. 
 * It will return only after all processing threads 
 * will return from their processor's {@link ObjectQueueProcessor#processObject ObjectQueueProcessor.processObject}
 * methods.
 */
  public void
  close() {

    // Set first so addObject rejects new objects and run and getObject stop handing out work.
    m_closed = true;

    // clear queues
    synchronized (m_queue) {

      synchronized (m_internal) {

        // Objects still queued are dropped without being processed.
        m_queue.clear();
        m_queueLength = 0;

        m_internal.clear();
        m_internalLength = 0;
      }
    }

    // turn down all processor threads
    Hashtable snapshot;
    synchronized (m_threads) {

      snapshot = (Hashtable) m_threads.clone();

      // inform all threads that we are closed
      Enumeration threads = m_threads.elements();
      while (threads.hasMoreElements()) {

        ObjectQueueProcessor sc = (ObjectQueueProcessor) threads.nextElement();

        // close also notifies the processor, so processors blocked waiting for work wake up and
        // see m_closed.
        sc.close();
      }

    } //synchronized

      // wait for all threads to finish their work.
      do {

        // Polls every 250 ms over the processors present at close. This blocks for as long as any
        // processor stays inside processObject.
        boolean found = false;

        Enumeration threads = snapshot.elements();
        while (threads.hasMoreElements()) {

          ObjectQueueProcessor sc = (ObjectQueueProcessor) threads.nextElement();

          if (sc.isAlive()) {

            found = true; // at least one thread is still alive
          }
        } //threads

        if (!found) {

          break; // no living threads left
        }

        // still waiting for some threads to finish, sleep
        Tools.sleep(250);

      } while (true); // until there are no living threads

    // Wakes the main run loop so it sees m_closed and exits.
    doNotify();
  } //close

  private boolean m_started = false;
/**
 * Check if the main processing thread had started successfully.
 * @return <code>true</code> if main thread is running
 */
  public boolean
  started() {

    return m_started;
  } //started

// external status
  private boolean m_closed = false;
  private boolean m_isWaiting = false;

// queue parameters
  private int m_maxThreads = 32;
  private int m_minThreads = 4;
  private int m_maxQueue = 256;
  private String m_processorClassName = null;
  private Object m_token = null;

// internal buffers
  private CSLinkedList m_queue = null;
  private CSLinkedList m_internal = null;
  private CSLinkedList m_waiting = null;
  private Hashtable m_threads = null;

// internal lengths
  private int m_queueLength = 0;
  private int m_internalLength = 0;
  private int m_waitingLength = 0;
  private int m_threadsLength = 0;

  /**
   * How long a processor may stay idle before it can be retired, as long as more than the minimum
   * are waiting.
   */
  private long m_waitingLimit = 5000; // ms

  protected synchronized void
  doWait() {

    m_isWaiting = true;

    try {

      // Timed, so the main loop rechecks the queue and idle processors at least once a second even
      // without a notify.
      this.wait(1000);
    }
    catch (InterruptedException wx) {
      // do nothing, continue
    }

    m_isWaiting = false;

    return;
  } //doWait

  protected synchronized void
  doNotify() {

    try {

      this.notify();
    } //try
    catch (Exception obisx) {
      // do nothing, continue
    }
  } //doNotify

  public void
  run() {

    // set main queue thread to one point higher than the worker threads
    if ((this.getPriority() + 1) <= Thread.MAX_PRIORITY) {

      this.setPriority(this.getPriority()+1);
    }

    // Starts the initial pool of getMinThreads() processors.
    for (int i = 0; i < this.getMinThreads(); i++) {

      createThread();
    }


    // wait for all threads to come alive
    while (!m_closed) { // not closed yet

      boolean ready = true;

      Enumeration threads = m_threads.elements(); { // for

        while (threads.hasMoreElements()) {

          ObjectQueueProcessor sc = (ObjectQueueProcessor) threads.nextElement();

          if (!sc.started()) {

            ready = false;

            break;
          }
        } //for
      }

      if (ready) {

        break;
      }

      Tools.sleep(250);

    }

    // Also reached when the queue is closed during start-up, before every processor has reported
    // started.
    m_started = true;

    /**
     * Main working loop. Exit only when we are closed.<br>
     * m_waitingLength contains the number of threads that are waiting 
     * for new objects. If it is zero, then all threads are processing, and
     * we should create a new one, until we run out of our thread limit.
     * If not - get a first thread from the list of waiting threads, and
     * notify them about the new object.
     */
    while (!m_closed) { // until we are closed

      Object obj = null;

      synchronized (m_queue) {

        if (m_queue.size() > 0) {

          obj = m_queue.removeFirst();

          m_queueLength = m_queue.size();
        } //if

      } //sync

      if (m_closed) {

        break; // exit now
      }

      if (obj == null) {

        // Idle pass: retire at most one long-idle processor, then wait up to one second.
        removeOneOldWaitingThread();

        doWait();

        continue;
      }

      if (m_closed) {

        break; // exit now
      }

      ObjectQueueProcessor sc = null;

      synchronized (m_waiting) {

        if (m_waiting.size() > 0) {

          sc = (ObjectQueueProcessor) m_waiting.removeFirst();

          m_waitingLength = m_waiting.size();
        }
      }

      if (m_closed) {

        break;
      }

      if (sc != null) {

        // Hands the object straight to the processor taken from the head of the waiting list.
        sc.doNotify(obj); // tell this thread to process object
      }
      else {

        // No idle processor, so park the object in m_internal, which getObject serves before
        // m_queue, and try to add a thread. At the thread limit no thread is added, and the object
        // waits for the next processor that asks for work.
        synchronized (m_internal) {

          m_internal.add(obj);

          m_internalLength = m_internal.size();
        }

        createThread();
      } //else => no waiting objects
    }

  } //run

  /**
   * Check if we can receive a new object if there will be any.
   * If thread limit has been set to zero, then we always allow
   * objects to be added, hoping that they will be processed in
   * reasonable time, and we will not have an out-of-memory situation.<br>
   * If a non-zero thread limit is set, then check if our current queue is less
   * that queue length limit and thread limit together.
   * @return <code>true</code> if we can have more space inside of our queues
   */
  private boolean
  hasQueueSpace() {

    if (getMaxThreads() == 0) {

      return true; // no max thread limit => no queue limit
    }
    else { // non-zero thread limit

      // Capacity is the buffer plus free thread slots. Example: maxQueue 256, maxThreads 32, 10
      // threads with 4 waiting gives 256 + 32 - 6 = 282, so objects are accepted while fewer than
      // 282 are queued, counting m_internal.
      return ((getMaxQueue() + getMaxThreads() -
               (getThreadCount() - getWaitingCount())) - getQueueLength()) > 0;
    } //non-zero max thread limit
  } //hasQueueSpace

  private void
  createThread() {

    // check if any currently existing threads have finished
    // their job (i.e. return from their run-method)
    for (Enumeration e = m_threads.keys(); e.hasMoreElements();) {

      // Dead processors are pruned first so their slots count as free in the limit check below.
      ObjectQueueProcessor proc = (ObjectQueueProcessor) e.nextElement();

      if (!proc.isAlive()) {

        synchronized (m_threads) {

          m_threads.remove(proc);
          m_threadsLength = m_threads.size();
        } //sync
      } //inactive
    } //for


    Object cc = null;
    int max = getMaxThreads();

    // A limit of 0 means unlimited.
    if (max > 0) { // not unlimited

      if (m_threadsLength >= max) {

        return;
      }
    } //not unlimited

    try {

      // Needs a public no-argument constructor. Any failure is logged and no thread is created.
      cc = Class.forName(m_processorClassName).newInstance();

      if (!(cc instanceof ObjectQueueProcessor)) {

        throw new Exception("Class " + m_processorClassName +
                            " is not subclass of ObjectQueueProcessor");
      } //?
    }

    catch (Exception ex) {

      System.err.println("ObjectQueue: cannot create processing thread: " + ex);

      return;
    } //catch

    ObjectQueueProcessor proc = (ObjectQueueProcessor) cc;

    // Called before start so run already sees m_queue and the token.
    proc.initialize(this, m_token);

    if (m_closed) {

      // Closed meanwhile: the new processor is never registered or started.
      return;
    }

    synchronized (m_threads) {

      m_threads.put(proc, proc);

      m_threadsLength = m_threads.size();
    }

    proc.start();

  } //createThread

/**
 * Remove the thread from the waiting list, inform its processor that it
 * is closing (through {@link ObjectQueueProcessor#doNotify ObjectQueueProcessor.doNotify} method),
 * and start the termination process by calling its
 * {@link ObjectQueueProcessor#close ObjectQueueProcessor.close} method.
 * @param proc processor thread to close
 */
  private void
  closeProcessor(ObjectQueueProcessor proc) {

    if (proc == null) {

      return;
    }

    // Lock order is m_threads, then m_waiting.
    synchronized (m_threads) {

    synchronized (m_waiting) {

      m_threads.remove(proc);
      m_threadsLength = m_threads.size();

      m_waiting.remove(proc);
      m_waitingLength = m_waiting.size();
    }} //syncs

    // prevent processor from waiting on failed notify
    proc.doNotify();

    // inform processor that we are closing
    proc.close();
  } //closeProcessor

/**
 * Called by processors to get an object to process.
 * Checks for the internal queue, the object queue, and adds thread to the
 * waiting queue.
 * @param proc processor thread that requested the object, used for
 * thread waiting purposes
 */
  protected Object
  getObject(ObjectQueueProcessor proc) {

    if (m_closed) {

      return null;
    }

    // are we over the limit?
    if (getMaxThreads() > 0) {

      // Fires only when the thread count exceeds the limit, for example after setMaxThreads
      // lowered it. The asking processor then closes instead of taking work.
      if (getMaxThreads() < m_threadsLength) {

        closeProcessor(proc);

        return null;
      } //over the limit
    } //we have a limit

    Object obj = null;

    // get object from the internal queue first

    synchronized (m_internal) {

      // m_internal holds objects the main loop already took from m_queue, so it is served first.
      if (m_internal.size() > 0) {

        obj = m_internal.removeFirst();

        m_internalLength = m_internal.size();
      }
    }

    // no object yet, get it from the external queue

    if (obj == null) {

      synchronized (m_queue) {

        if (m_queue.size() > 0) {

          obj = m_queue.removeFirst();

          m_queueLength = m_queue.size();
        } //if

      } //sync
    }

    // still no object, add to the waiting list

    if (obj == null) {

      // Idle processors beyond the minimum retire once they have waited longer than the waiting
      // limit. Others go to the tail of the waiting list, which the main loop serves from the
      // head.
      if ((m_waitingLength >= getMinThreads()) &&
          this.isProcessorOverLimit(proc)) {

        closeProcessor(proc);
      }
      else {

        synchronized (m_waiting) {

          // put into the waiting list
          m_waiting.add(proc);

          m_waitingLength = m_waiting.size();

        } //sync
      } //get to waiting list
    } //no new object
    else { // we have new object

      // our processor has been given the new object

      synchronized (m_waiting) {

        // This processor is now busy, so the main loop must not hand it a second object.
        m_waiting.remove(proc);

        m_waitingLength = m_waiting.size();

      }

    } //our processor got an object

    return obj;
  }

  private int m_waitRatio = 8;

  public void
  setWaitRatio(int w) {

    // Values below 1 are ignored because the ratio is used as a divisor.
    if (w >= 1) { // do not allow zero

      m_waitRatio = w;

      setMinThreads();
    }
  } //setWaitRatio

  public int
  getWaitRatio() {

    return m_waitRatio;
  }

  private void
  setMinThreads() {

    // Example: 32 / 8 = 4 and 64 / 8 = 8, while 16 / 8 = 2 is raised to 4. The floor of 4 also
    // applies when max threads is 0.
    m_minThreads = (getMaxThreads() / getWaitRatio());

    if (m_minThreads < 4) {

      m_minThreads = 4;
    } //minimal limit
  }

  public int
  getQueueLength() {

    // Includes objects parked in m_internal.
    return m_queueLength + m_internalLength;
  } //getQueueLength

  public int
  getMaxQueue() {

    return m_maxQueue;
  } //getMaxQueue

  public void
  setMaxQueue(int max) {

    m_maxQueue = max;
  } //setMaxQueue

  public int
  getThreadCount() {

    return m_threadsLength;
  } //getThreadCount

  public int
  getWaitingCount() {

    return m_waitingLength;
  } //getWaitingCount

  public int
  getMaxThreads() {

    return m_maxThreads;
  } //getMaxThreads

  public int
  getMinThreads() {

    return m_minThreads;
  } //getMinThreads

  public void
  setMaxThreads(int max) {

    // Negative values are ignored; 0 removes the thread limit and the queue limit.
    if (max < 0) {

      return;
    }

    m_maxThreads = max;

    setMinThreads();

    if (m_maxThreads == 0) {

      return; // no threads at the moment
    }

    // Growing: threads are added here only while objects sit in m_internal; otherwise run creates
    // them on demand.
    if (m_maxThreads >= m_threadsLength) {

      // we need to wake up some threads

      while ((m_maxThreads > m_threadsLength) && (m_internalLength != 0)) {

        int before = m_threadsLength;

        createThread();

        if (m_threadsLength <= before) {

          break; // no thread could be added
        }
      } //while

      return;

    } //not less than current
    else { // m_maxThread < m_threadsLength, we need to down some threads

      // Shrinking: closes idle processors from the head of the waiting list. Busy ones close
      // themselves in getObject if the count is still over the limit.
      do {

        if ((m_waitingLength <= 0) || (m_threadsLength <= m_maxThreads)) {

          break;
        }

        // try to get a thread that is at the top of the waiting list
        Object proc = null;

        synchronized (m_waiting) {

          if (m_waiting.size() > 0) {

            proc = m_waiting.get(0);
          }
        }

        closeProcessor((ObjectQueueProcessor) proc);

      } while (true); // while extra threads

    } //need to push threads down

  } //setMaxThreads

  public void
  setWaitingLimit(long ms) {

    m_waitingLimit = ms;
  }

  public long
  getWaitingLimit() {

    return m_waitingLimit;
  }

/**
 * Set the maximum number of data objects that can be accepted in the queue.<br>
 * <i>This method is obsolete. Only IntegerQueue allows this parameter.</i>
 * @param max the maximum number objects in the queue
 */
  public void
  setMaxObjects(int max) {

    // do nothing
  }

/**
 * Get the maximum allowed number of data objects in the queue.<br>
 * <i>This method is obsolete. Only IntegerQueue allows this parameter.</i>
 * @return the maximum number of objects allowed in the queue
 */
  public int
  getMaxObjects() {

    // Always 0; setMaxObjects ignores its argument.
    return 0;
  }

  public void
  dump(PrintStream ps) {

    if (ps == null) {

      return;
    }

    ps.println("Attempts/Rejected       " + getSubmitCount() + "/" + getRejectCount());
    ps.println("Queued Length:          " + getQueueLength());
    ps.println("Max Length:             " + getMaxQueue());
    ps.println("Object processed:       " + countObjectsProcessed());
    ps.println("Threads/Waiting:        " + getThreadCount() + "/" + getWaitingCount());
    ps.println("Max Threads:            " + getMaxThreads());
    ps.println("Wait before close [ms]: " + getWaitingLimit());

    return;
  } //dump

  private long m_submitted = 0; // number of received objects for processing

  public long
  getSubmitCount() {

    return m_submitted;
  } //getSubmitCount

  private long m_rejected = 0; // number of rejected objects (too many)

  public long
  getRejectCount() {

    return m_rejected;
  } //getRejectCount

  /**
   * Stays -1 until clearStats is first called.
   */
  private long m_lastCleared = -1; // last time stats were cleared

  public long
  getLastCleared() {

    return m_lastCleared;
  } //m_lastCleared

  /**
   * This method will clear various statistics about this queue system.
   * It will set submitted and rejected counts to zero.
   */
  public void
  clearStats() {

    synchronized (m_queue) {

      m_submitted = 0;
      m_rejected = 0;
    } //sync

    m_lastCleared = DateTime.getTimeLong();
  } //clearStats


  private CSTimer m_timer = new CSTimer();

  /**
   * For use in the processor threads only!
   * Add timer to ObjectQueue timer summary.
   * @param newTimer a {@link CSTimer CSTimer} object
   * @see CSTimer#addTimer CSTimer.addTimer
   */
  protected void
  addTimer(CSTimer newTimer) {

    m_timer.addTimer(newTimer);
  } //addTimer

  /**
   * Return a copy of a running timer of all transactions processed
   * since object was created.
   * @return a clone of the timer
   */
  public CSTimer
  getTimer() {

    return (CSTimer) m_timer.clone();
  } //CSTimer getTimer()

  private boolean
  isProcessorOverLimit(ObjectQueueProcessor proc) {

    // Before a processor's first wait getWaiting returns 0, so a new processor is never over the
    // limit.
    return proc.getWaiting() > getWaitingLimit();
  }

  private void
  removeOneOldWaitingThread() {

    ObjectQueueProcessor proc = null;

    // Keeps at least the minimum waiting. Only the head of the list is checked, so at most one
    // processor closes per call.
    synchronized (m_threads) {
    synchronized (m_waiting) {
    // synced

    if (m_waitingLength <= getMinThreads()) {

      // do not down below limit
      return;
    }

    proc = (ObjectQueueProcessor) m_waiting.getFirst();

    if (!isProcessorOverLimit(proc)) {

      return;
    }

    closeProcessor(proc);

    // end synced
    }}
  } //removeOneOldWaitingThread

  /**
   * Calculates the number of data objects that are now in the
   * queue, internal buffers, and being processed by processing threads.
   * @return number of data objects in the queue and in processing threads
   */
  public int
  countObjectsProcessed() {

    int count = 0;

    // Counts open processors that are not in waiting mode, plus objects in both buffers.
    for (Enumeration e = m_threads.keys(); e.hasMoreElements(); ) {

      ObjectQueueProcessor proc = (ObjectQueueProcessor) e.nextElement();

      if ((!proc.m_closed) && // if alive
          (proc.getWaiting() == 0)) { // and not waiting

        ++count;
      } //if
    } //for

    // add objects in the queues to the total
    return count + m_queue.size() + m_internal.size();
  } //countObjectsProcessed

} //ObjectQueue
