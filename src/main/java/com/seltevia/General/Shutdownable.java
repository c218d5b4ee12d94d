/*
 * Callback run by ShutdownHandler.shutdown for each registered listener.
 */
package com.seltevia.General;

public interface Shutdownable
{
	public void onShutdown();
}
