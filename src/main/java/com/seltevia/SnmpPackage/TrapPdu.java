/*
 * A getter-only view of a received trap or inform PDU, which TrapParser hands to TrapProcessor
 * callbacks. Seven getters may throw TrapPDUFormatException; the version and binding-list getters
 * do not.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.ObjectId;

import java.util.Vector;

public interface TrapPdu
{
	int getSnmpVersion();
	ObjectId getObjectId() throws TrapPDUFormatException;
	ObjectId getEnterpriseId() throws TrapPDUFormatException;
	String getAgentAddressString() throws TrapPDUFormatException;
	long getGenericTrap() throws TrapPDUFormatException;
	long getSpecificTrap() throws TrapPDUFormatException;
	int getValue() throws TrapPDUFormatException;
	long getTimeStamp() throws TrapPDUFormatException;
	Vector getVariableBindingList();
}
