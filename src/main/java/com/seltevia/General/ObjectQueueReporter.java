/*
 * Aggregates statistics from one or more ObjectQueue instances and writes them as one XML document
 * to a stream. Both constructors end in setQueues, because setQueue wraps a single queue in a
 * one-element Vector. createXMLReport first sums each queue's counters and merges its timer into a
 * fresh CSTimer. It then emits every element through println, which either writes indented lines
 * or trimmed, concatenated text. println turns a stream error into an IOException after each
 * element.
 */
package com.seltevia.General;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

public class ObjectQueueReporter {

  public int
  getVersion() { return 4; }

/**
 * Create a reporter for a single queue.<br>
 */
  public
  ObjectQueueReporter(ObjectQueue queue) {

    this.setQueue(queue);
  }

/**
 * Create a reporter that would report on multiple queues as if they represent
 * a single system.
 * @param queues a vector of one or more queues
 */
  public
  ObjectQueueReporter(Vector queues) {

    this.setQueues(queues);
  }

  public void
  setQueue(ObjectQueue queue) {

    Vector queues = new Vector(1);

    queues.addElement(queue);

    setQueues(queues);
  } //setQueue

  public void
  setQueues(Vector queues) {

    m_queues = queues;

    return;
  } //setQueues

  private Vector m_queues = null;

  public void
  createXMLReport(OutputStream os) throws IOException {

    this.createXMLReport(os, false);
  }

  public void
  createXMLReport(OutputStream os, boolean prettyPrint) throws IOException {

    long totalCount = 0;
    long totalRejected = 0;
    long queueLength = 0;
    long maxQueue = 0;
    long activeThreads = 0;
    long waitingThreads = 0;
    long maxThreads = 0;
    CSTimer timer = new CSTimer();

    for (Enumeration e = m_queues.elements(); e.hasMoreElements();) {

      ObjectQueue queue = (ObjectQueue) e.nextElement();

      totalCount += queue.getSubmitCount();
      totalRejected += queue.getRejectCount();
      queueLength += queue.getQueueLength();
      maxQueue += queue.getMaxQueue();
      // Active threads are the threads not in the waiting list, e.g. a queue with 10 threads of
      // which 3 are waiting adds 7 here and 3 to waitingThreads.
      activeThreads += queue.getThreadCount() - queue.getWaitingCount();
      waitingThreads += queue.getWaitingCount();
      maxThreads += queue.getMaxThreads();

      // getTimer hands out a clone, so merging here leaves each queue's own running timer
      // untouched.
      timer.addTimer(queue.getTimer());
    } //while

    // Autoflush makes each println reach the underlying stream. PrintStream reports write failures
    // only through checkError, never by throwing, which is why println checks it after every
    // element.
    PrintStream ps = new PrintStream(os, true);

    this.println(ps, "<?xml version=\"1.0\"?>", prettyPrint);
    this.println(ps, "<ObjectQueue version=\"" + this.getVersion() + "\">", prettyPrint);
    this.println(ps, "  <Queues>" + m_queues.size() + "</Queues>", prettyPrint);
    this.println(ps, "  <AllRequests>" + totalCount + "</AllRequests>", prettyPrint);
    this.println(ps, "  <RejectedRequests>" + totalRejected + "</RejectedRequests>", prettyPrint);
    this.println(ps, "  <QueueLength>" + queueLength + "</QueueLength>", prettyPrint);
    this.println(ps, "  <MaxQueueLength>" + maxQueue + "</MaxQueueLength>", prettyPrint);
    this.println(ps, "  <ActiveThreads>" + activeThreads + "</ActiveThreads>", prettyPrint);
    this.println(ps, "  <WaitingThreads>" + waitingThreads + "</WaitingThreads>", prettyPrint);
    this.println(ps, "  <MaxThreads>" + maxThreads + "</MaxThreads>", prettyPrint);

    // now, open a timer section/tag

    this.println(ps, "  <Timer>", prettyPrint);

    long start = timer.getStartTime();
    long end = timer.getEndTime();
    long cycles = timer.getCycles();

    // An end time of zero is replaced by the start time, so the reported duration is 0 rather than
    // a large negative number.
    if (end == 0) {

      end = start;
    }

    long duration = end - start;

    this.println(ps, "    <StartedTX>" + DateTime.getTimeStr2(start) + "</StartedTX>", prettyPrint);
    this.println(ps, "    <FinishedTX>" + DateTime.getTimeStr2(end) + "</FinishedTX>", prettyPrint);
    this.println(ps, "    <DurationTX>" + Tools.formatTimeInterval(duration) + "</DurationTX>", prettyPrint);
    this.println(ps, "    <TotalCyclesTX>" + Tools.format3(cycles) + "</TotalCyclesTX>", prettyPrint);
    this.println(ps, "    <Started>" + start + "</Started>", prettyPrint);
    this.println(ps, "    <Finished>" + end + "</Finished>", prettyPrint);
    this.println(ps, "    <Duration>" + duration + "</Duration>", prettyPrint);
    this.println(ps, "    <TotalCycles>" + cycles + "</TotalCycles>", prettyPrint);
    this.println(ps, "    <ErrorCycles>" + timer.getErrors() + "</ErrorCycles>", prettyPrint);
    this.println(ps, "    <Fastest>" + timer.getFastest() + "</Fastest>", prettyPrint);
    this.println(ps, "    <Slowest>" + timer.getSlowest() + "</Slowest>", prettyPrint);
    this.println(ps, "    <Average>" + timer.getAverage() + "</Average>", prettyPrint);

    this.println(ps, "  </Timer>", prettyPrint);
    this.println(ps, "</ObjectQueue>", prettyPrint);
  } //createXMLReport

  private void
  println(PrintStream ps, String message, boolean prettyPrint) throws IOException {

    if (prettyPrint) {

      ps.println(message);
    }
    else {

      // Autoflush only fires on println, so compact mode flushes by hand. Trimming drops the
      // indentation, e.g. "  <Queues>2</Queues>" is written as "<Queues>2</Queues>" directly after
      // the previous tag.
      ps.print(message.trim());

      ps.flush();
    }

    // checkError flushes the stream and reports any earlier failure, so one error stops the report
    // at the element that follows it.
    if (ps.checkError()) {

      throw new IOException("Write to the output stream failed");
    } //?

    return;
  } //println

} //ObjectQueueReporter
