package com.seltevia.General;

/**
 * <code>ObjectQueueProcessor</code> is a thread that would
 * process objects passed to it by {@link ObjectQueue ObjectQueue} class.<br>
 * User should implement it's own class in order to be able to create ObjectQueueProcessor-s.
 */
public abstract class ObjectQueueProcessor extends Thread {


  /**
   * <b>Developers</b>: put your logic here!
   * @param obj the data object to be processed
   */
  protected abstract void processObject(Object obj);

  private static int m_sCounter = 1;
  
  protected ObjectQueue m_queue = null; // parent queue of objects
  protected Object m_token = null; // user-supplied parameter
  protected boolean m_closed = false; // when set to true, close this thread

  public boolean
  closed() {

    return m_closed;
  }

  protected boolean m_started = false; // set once the run loop has begun

  protected boolean
  started() {

    return m_started;
  }

  protected int m_counter = 0; // this object's instance ID

  private Object m_object = null; // we got this object for processing

  public void
  close() {

    m_closed = true;

    doNotify();
  } //close

  protected synchronized void
  doWait() {

    // Only the first entry records the time, so wake-ups without work keep the original start.
    if (m_waitingSince == 0) { // we are going into waiting mode

      m_waitingSince = DateTime.getTimeLong();
    }

    try {

      // No timeout; only doNotify or close ends the wait.
      if (m_object == null && !m_closed) {

        wait();
      }
    }
    catch (InterruptedException wx) {
      // do nothing, continue
    }

  } //doWait

  private long m_waitingSince = 0; // time waiting started, zero while processing

  /**
   * Check if the thread is waiting, and for how long.
   * This parameter can be very useful in determining
   * which processors are not needed by the queue any more.
   * @return
   * <ul>
   * <li><b>0</b>, if thread is processing letters
   * <li><b>N</b>, number of milliseconds it is waiting so far
   * </ul>
   */
  public long
  getWaiting() {

    // Also 0 before the first wait.
    if (m_waitingSince == 0) {

      return 0;
    }
    else {

      return DateTime.getTimeLong() - m_waitingSince;
    }
  }

  private int m_objectsProcessed = 0; // objects/items processed

  public int
  getObjectsProcessed() {

    return m_objectsProcessed;
  } //getObjects

  protected synchronized void
  doNotify(Object obj) {

    // Stored in the field, which run checks before asking the queue for work.
    m_object = obj;

    doNotify();
  } //doNotify

  protected synchronized void
  doNotify() {

    try {
      notify();
    }
    catch (Exception obisx) {
      // do nothing, continue
    }

  } //doNotify

  public void
  run() {

    this.setName("OQP " + this.getClass().getName() + ", ID: " + this.hashCode());

    m_started = true;

    while (!m_closed) { // outer loop with continuous feedback

      // if no object, get next letter for processing

      if (m_object == null) {

        // no object yet, ask the queue
        m_object = m_queue.getObject(this);
      } //if no mail

      // getObject may have closed this processor for being over the limit or idle too long.
      if (m_closed) {

        break;
      }

      if (m_object == null) {

        // nothing to process, wait for notification

        doWait();

        continue;
      } //no letter

      // we got the object, process it
      m_waitingSince = 0; // we are in processing mode now

      // Cleared before processing so a failing object is not processed again.
      Object oldObject = m_object;
      m_object = null; // clear thread's object

      CSTimer timer = new CSTimer();

      try { // protection needed to help sink the exception

        processObject(oldObject); // do actual work
      }
      catch (Exception x) {

        // Exceptions are logged and the loop continues with the next object.
        System.err.println("ObjectQueueProcessor.processObject failed: " + x );

        x.printStackTrace(System.err);

        // continue
      }
      catch (Throwable t) {

        // Any other Throwable ends the thread; createThread later prunes it as dead.
        System.err.println("ObjectQueueProcessor.processObject fatally failed: " + t);

        t.printStackTrace(System.err);

        return;
      }
      finally {

        // Runs on the fatal path too, so the timer and the count include failed objects.
        timer.done();

        // add our timer to the ObjectQueue summary
        m_queue.addTimer(timer);

        ++m_objectsProcessed;
      }

    }
    // until we are closed by queue
  } //run

  public ObjectQueueProcessor() {

    // Instance ID taken from a class-wide counter that starts at 1.
    m_counter = m_sCounter++;
  }


  public void
  initialize(ObjectQueue queue, Object token) {

    m_queue = queue;
    m_token = token;

    return;
  }

} //ObjectQueueProcessor
