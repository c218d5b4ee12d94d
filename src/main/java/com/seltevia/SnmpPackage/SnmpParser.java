package com.seltevia.SnmpPackage;

import com.seltevia.General.ObjectQueueProcessor;

import java.net.DatagramPacket;

/**
* SNMP Parser processes messages received from the SNMP enabled device.
* One or more SnmpParser's runs in parallel with SNMPReceiver.
*/

public class SnmpParser extends ObjectQueueProcessor
{
		// ------------------------------------------------------------------
		//    PUBLIC METHODS
		// ------------------------------------------------------------------

		public SnmpParser()
		{
			setName("SNMP Parser");
		}



	static int m_requestId = 1;

	/**
	 * Request ids are drawn at random.
	 */
	private static final java.security.SecureRandom m_random = new java.security.SecureRandom();


	/**
	* Returns table holding MIBs for given request.
	* This static method is used internally but may be used by receivers for different purposes.
	*/
	public static com.seltevia.MibAccess.MibFileCollection getMibsFromRequestId( int id)
	{
		synchronized ( m_mibs )
		{
			return (com.seltevia.MibAccess.MibFileCollection)m_mibs.get(new Integer(id));
		}
	}

	private static java.util.Hashtable m_mibs = new java.util.Hashtable(11);


	public static void cancel( int id)
	{
		// Both tables are always locked in this order (m_mibs, then m_receivers), the same order
		// as registerReceiver. Removing from both keeps them in step.
		synchronized ( m_mibs )
		{
		synchronized ( m_receivers )
		{
			Integer key = new Integer(id);
			m_receivers.remove(key);
			m_mibs.remove(key);
		}
		}
	}


	private static int registerReceiver( Object receiver, com.seltevia.MibAccess.MibFileCollection mibs)
	{
		synchronized ( m_mibs )
		{
		synchronized ( m_receivers )
		{
			int id;
			Integer key;
			do
			{
				// nextInt(MAX_VALUE - 1) + 1 gives an id from 1 to MAX_VALUE - 1, so it is never 0
				// or negative. The draw repeats until the id is not in use.
				id = m_random.nextInt(Integer.MAX_VALUE - 1) + 1;
				key = new Integer(id);
			} while ( m_receivers.containsKey(key) );
			m_receivers.put(key, receiver);
			m_mibs.put(key, mibs);
			return id;
		}
		}
	}


	public static int register( Receiver r, com.seltevia.MibAccess.MibFileCollection mibs)
	{
		return registerReceiver(r, mibs);
	}
	public static int register( ExtendedReceiver r, com.seltevia.MibAccess.MibFileCollection mibs)
	{
		return registerReceiver(r, mibs);
	}


	/**
	* Registered receivers.
	* They are registered by request id's.
	*/
	private static java.util.Hashtable m_receivers = new java.util.Hashtable(11);

	/**
	* Process SNMP response messages.
	* @param	o	datagram packet from SnmpReceiver
	*/
	protected void processObject(Object o)
	{
		// check mandatory arguments
		if ( o == null || !(o instanceof DatagramPacket))
			return;

		// store the SNMP messages (if turned)
		DatagramPacket p = (DatagramPacket)o;
		// Incoming packets are logged with true.
		PacketLogger.get().put( p, true);

		// create an object containing the packet
		com.seltevia.General.Buffer b = new com.seltevia.General.Buffer(p.getLength());
		try
		{
			// Only getLength() bytes are copied. The packet from SNMPReceiver already holds
			// exactly the received data.
			b.writeBuffer(p.getData(), p.getLength());
		} catch (com.seltevia.General.AppException e)
		{
			System.err.println("SnmpParser.processObject: " + e);
			return;
		}

		// create the SNMP header
		Asn1Message m = new Asn1Message();

		// read the header
		try
		{
			// An SNMP message is an ASN.1 SEQUENCE, whose tag byte is 0x30. Anything else is
			// dropped with a message on stderr.
			if ( b.readByte() != 0x30 )
				throw new com.seltevia.General.AppException("SnmpParser.processObject: not a SNMP packet (must start with 0x30).");
			m.readObjectContents(b);
		}
		catch (com.seltevia.General.AppException e)
		{
			System.err.println("SnmpParser.processObject: " + e);
			return;
		}

		// ok, find the receiver and remove it from the list
		int requestId = m.getRequestId();
		Object receiver = null;
		synchronized ( m_receivers )
		{
			receiver = m_receivers.get(new Integer(requestId));
		}
		com.seltevia.MibAccess.MibFileCollection mibs = SnmpParser.getMibsFromRequestId(requestId);

		// The id is removed whether or not a receiver was found, so each request is answered at
		// most once. A duplicate reply is reported as unmatched.
		SnmpParser.cancel(requestId);

		// nothing registered
		if ( receiver == null )
		{
			System.err.println("SnmpParser.processObject: no receiver waits for request with ID :" + requestId);
			return;
		}

		// call the receiver
		if ( receiver instanceof ExtendedReceiver )
		{
			((ExtendedReceiver)receiver).answer( requestId, m.getErrorCode(), m.getErrorIndex(), m.getVarBindList(), mibs);
		}
		else
		{
			((Receiver)receiver).answer(requestId, m.getErrorCode(), m.getErrorIndex(), m.getVarBindList());
		}
	}


}
