package com.seltevia.General;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Calls a WatchdogCallback once, after a number of seconds, on the watchdog's own thread.
 * Every schedule call is a separate entry. The timer does not keep the JVM alive; a call that is
 * running does (an application's close among them), and the calling thread ends a second after
 * the last call.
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
				ms_caller.execute(new Runnable() {
					public void run() {
						try {
							callback.watchdogCalling(id);
						}
						catch (Throwable t) {
							AppLog.logln("Watchdog callback failed: " + t);
						}
					}
				});
			}
		}, Math.max(0, seconds) * 1000L);
	}

	private static final Timer ms_timer = new Timer("Watchdog", true);

	// One non-daemon thread at most, started for due calls and ended when idle for a second.
	private static final ThreadPoolExecutor ms_caller = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue());
}
