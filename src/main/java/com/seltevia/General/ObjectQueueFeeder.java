/*
 * Pulls objects from an ObjectGenerator in a loop and hands each one to an ObjectQueue, calling
 * objectDropped on the generator whenever the queue refuses it; the loop ends once close has set
 * the flag or the generator returns null.
 */
package com.seltevia.General;

/**
 * Helper thread class
 */
public class ObjectQueueFeeder extends Thread {

  public
  ObjectQueueFeeder(ObjectGenerator generator, ObjectQueue queue) {

    m_generator = generator;
    m_queue = queue;
  }

  public void
  close() {

    m_closed = true;
  }


  private boolean m_closed = false;
  private boolean m_started = false;
  public boolean started() { return m_started; }

  private ObjectQueue m_queue = null;
  private ObjectGenerator m_generator = null;

  public void
  run() {

    this.setName(this.getClass().getName());

    m_started = true;

    while (!m_closed) {

      Object obj = m_generator.generateObject();

      // close only sets a flag, so it takes effect after the pending generateObject call returns;
      // that object is then not submitted.
      if (m_closed || (obj == null)) {

        break;
      } //closed

      if (!m_queue.addObject(obj)) { // giving them to queue

        m_generator.objectDropped();
      }
    }
  } //run
} //ObjectQueueFeeder
