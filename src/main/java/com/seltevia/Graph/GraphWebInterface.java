package com.seltevia.Graph;

/**
 * Support for accept remote graphs.
 *
 */
public interface GraphWebInterface
{
	/**
	 * Decides whether a remote client host may fetch graphs from here.
	 */
	public boolean remoteAccessAllowed(String clientHost);

	public String getServerURL();

}//end GraphWebInterface
//--------------------------------------------------------------------
