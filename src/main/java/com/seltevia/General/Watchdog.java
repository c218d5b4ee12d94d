package com.seltevia.General;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls a WatchdogCallback once, after a number of seconds, on the watchdog's own thread.
 * Every schedule call is a separate entry; the thread does not keep the JVM alive.
 */
public class Watchdog
{
	/**
	 * Schedules one call of callback.watchdogCalling(id) after the given seconds; 0 still calls
	 * later, on the watchdog thread. An exception thrown by the callback is logged and dropped.
	 */
	public static void schedule(final WatchdogCallback callback, int seconds, final int id)
	{
		ms_timer.schedule(new TimerTask() {
			public void run() {
				try {
					callback.watchdogCalling(id);
				}
				catch (Throwable t) {
					AppLog.logln("Watchdog callback failed: " + t);
				}
			}
		}, Math.max(0, seconds) * 1000L);
	}

	private static final Timer ms_timer = new Timer("Watchdog", true);
}
