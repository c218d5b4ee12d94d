package com.seltevia.SnmpPackage;

import java.net.InetAddress;

/*
* TrapProcessor Usage:
*
* Implement this to get the trap callbacks.  Note that your
* processor will get InformRequests along with the plain traps.
* There is no need to acknowledge informs, as they are
* acknowledged before the callback.
*/
public interface TrapProcessor
{
	/**
	 Callback for traps being received
	**/
	void trap(InetAddress inetAddr, int port, String community, TrapPdu trapPdu);
	/**
	 Callback for traps being received over TCP
	**/
    void trapTcp(InetAddress inetAddr, int port, String community, TrapPdu trapPdu);
}
