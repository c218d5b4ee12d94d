package com.seltevia.SnmpPackage;

import com.seltevia.General.ObjectQueue;
import com.seltevia.General.Tools;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
* SNMP Receiver reads all incomming messages and queue's them.
* One or more SNMPReceiver's runs in parallel with parser.
*/

class SNMPReceiver extends Thread
{
	/**
	* Getsdatagram socket used to receive data.
	* @return datagram socket
	*/
	public DatagramSocket getSocket()
	{
		return(m_socket);
	}


	/**
	 * m_closed ends the read loop. m_closing only suppresses the stack trace when the socket is
	 * closed underneath a blocked receive.
	 */
	protected volatile boolean	m_closed = false;

	protected volatile boolean	m_closing = false;	// in effort to suppress exception when "forced" closing


	protected void finalize() throws Throwable
	{
		// A receiver dropped without close() still closes its queue when finalized.
		close();
		super.finalize();
	}

	/**
	* Closes physical resources. A small packet is sent to the own socket to wake up a blocked receive.
	*/
	public void close()
	{
		setClosing();
		m_closed = true;

		try
		{
			// receive() in run() blocks. This 3-byte datagram to the socket's own port wakes it so
			// the loop sees m_closed. Send errors are ignored because the socket may already be
			// closed.
			byte [] b = new byte[3];
			DatagramPacket dp = new DatagramPacket(b, b.length, InetAddress.getLocalHost(), m_socket.getLocalPort());
			m_socket.send(dp);
		} catch ( Exception e ){}

		if ( m_queue!= null )
		{
			m_queue.close();
			m_queue = null;
		}
	}


	public void setClosing()
	{
		m_closing = true;
	}

	private byte[]			m_packetData = null;
	private DatagramPacket	m_packet = null;

	/**
	* Reader thread.
	*/
	public void run()
	{
		if ( m_closed )
			return;

		// Raised by one step so reading keeps pace with the parser threads, but never above
		// MAX_PRIORITY.
		if ( getPriority()+1 <= Thread.MAX_PRIORITY )
			setPriority(getPriority()+1);
		try
		{
			while ( !m_closed )
			{
				// (re)allocate the buffer when the maximum packet length has changed
				if ( m_packetData == null || SNMPAccess.getMaxReceivePacketLength() != m_packetData.length )
				{
					m_packetData = new byte[SNMPAccess.getMaxReceivePacketLength()];
					// The packet object is created once. Afterwards only its data array is
					// swapped.
					if ( m_packet == null )
					{
						m_packet = new DatagramPacket(m_packetData, m_packetData.length);
					}
				}
				m_packet.setData(m_packetData);
				// The length must be reset before every receive, because receive() shrinks it to
				// the size of the last packet.
				m_packet.setLength(m_packetData.length);

				// wait the response
				try {
					m_socket.receive(m_packet);
				} catch( IOException ie ) { continue; }

				// The wake-up packet sent by close() ends up here and is dropped.
				if ( m_closed ) // the socket was closed while waiting
					break;

				// queue a copy of the packet for the parsers
				m_queue.addObject(clonePacket(m_packet));

			}
		} catch ( Exception e )
		{
			if ( !m_closing && !m_closed )
			e.printStackTrace();
		}
	}

	protected static DatagramPacket	clonePacket( DatagramPacket p)
	{
		if ( p == null )
			return null;
		// Only the received bytes are copied, so the shared buffer can be reused for the next
		// receive while parsers work on the copy.
		byte[]	data = new byte[p.getLength()];
		System.arraycopy(p.getData(), 0, data, 0, p.getLength());
		return new DatagramPacket(data, data.length, p.getAddress(), p.getPort());
	}

	// ------------------------------------------------------------------
	//    PUBLIC METHODS
	// ------------------------------------------------------------------



	public SNMPReceiver( DatagramSocket socket)
	{
		m_socket = socket;
		m_closed = false;
		m_closing = false;
		setName("SNMPReceiver on socket " + m_socket.getLocalPort());
		// Objects added to this queue are handled by SnmpParser instances.
		m_queue = new ObjectQueue("com.seltevia.SnmpPackage.SnmpParser");
		m_queue.start();
		// Waits in 250 ms steps until the queue has started, so no packet is added before it runs.
		while ( !m_queue.started())
			Tools.sleep(250);

	}

	private ObjectQueue			m_queue = null;

	public ObjectQueue	getQueue()
	{
		return m_queue;
	}

	/**
	* DatagramSocket is used to communicate with the host via UDP datagrams.
	*/
	protected DatagramSocket	m_socket;


}
