package com.seltevia.General;

/**
 * Called back by the Watchdog when a scheduled time has come.
 */
public interface WatchdogCallback
{
	/**
	 * @param id the id given to Watchdog.schedule for this call
	 */
	void watchdogCalling(int id);
}
