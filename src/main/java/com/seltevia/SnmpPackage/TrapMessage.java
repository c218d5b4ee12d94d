/*
 * A received trap packet: raw bytes, sender address and port, and a way to reply.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;

import java.net.InetAddress;

public interface TrapMessage
{
	public byte[] getData();
	public InetAddress getAddress();
	public int getPort();
	public void sendResponse(Asn1Message response) throws AppException;
}
