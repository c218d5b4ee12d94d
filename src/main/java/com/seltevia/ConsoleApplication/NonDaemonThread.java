/*
 * Starts itself as soon as it is constructed, then does nothing but wait in waitTillInterrupted()
 * until it is interrupted.
 */
package com.seltevia.ConsoleApplication;

import com.seltevia.General.CSThread;

final class NonDaemonThread extends CSThread
 {
 public NonDaemonThread()
  {
  setName(getClass().getName());
  start();
  }

 public void run()
  {
  waitTillInterrupted();
  }
 }
