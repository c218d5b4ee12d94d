package com.seltevia.SnmpPackage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Implements an SNMP Trap Receiver.
 * Trap messages are received on a UDP socket, fed into several queues (2 by default)
 * and processed in multiple threads.
 */

public class TrapReceiver extends TrapReceiverQueueSet
{
    /**
     * Constructor
     * @param processor the object that performs actual processing of received traps.
     */
    public TrapReceiver(TrapProcessor processor)
    {
        // Defaults to UDP port 162, the standard SNMP trap port, listening on all interfaces.
        this(processor, 162);
    }

    /**
     * Constructor
     * @param processor the TrapProcessor object that performs actual processing of received traps,
     * @param port UDP port on which received traps are listened for.
     */
    public TrapReceiver(TrapProcessor processor, int port)
    {
        this(processor, port, null);
    }

    /**
     * Constructor
     * @param processor the TrapProcessor object that performs actual processing of received traps,
     * @param port UDP port on which received traps are listened for.
     * @param bindTo interface to listen on or null for all interfaces
     */
    public TrapReceiver(TrapProcessor processor, int port, InetAddress bindTo)
    {
        super (processor);
        m_port = port;
    	m_bindTo = bindTo;
    }

    private InetAddress m_bindTo = null;
    private int m_port = 162;
     
    /**
     * Returns the port for which this TrapReceiver listens for traps
     */
    public int getPort()
    {
        return m_port;
    }

    protected void startServer() throws IOException
    {
        // The socket is opened only once; later calls keep the existing socket.
        if (m_socket == null)
        {
        	if (m_bindTo==null)
        	{
	            m_socket = new DatagramSocket(m_port);
        	}
        	else
        	{
        		m_socket = new DatagramSocket(m_port, m_bindTo);
        	}
        }
    }
    

    protected Object readMessage()
    {
        DatagramPacket packet = readSocket();
        if (packet == null) return null;
        PacketLogger.get().put(packet, true);
        // The receiving socket travels with the message so a response leaves from the port the
        // trap arrived on.
        return new UdpTrapMessage(packet.getData(), packet.getAddress(), packet.getPort(), m_socket);
    }

    private byte[] m_packetData = null;
    private DatagramPacket m_packet = null;

    private DatagramPacket readSocket()
    {
        if (m_socket == null) return null;
        DatagramPacket reply = null;
        try
        {
            // Every feeder thread reads through here and shares m_packet and its buffer, so only
            // one thread may receive at a time.
            synchronized (m_socket)
            {
                if (m_closed)
                    return null;

                // The buffer is reallocated whenever the configured maximum packet length changes.
                // m_packet is created once and pointed at the current buffer below.
                if ((m_packetData == null) || (SNMPAccess.getMaxReceivePacketLength() != m_packetData.length))
                {
                    m_packetData = new byte[SNMPAccess.getMaxReceivePacketLength()];
                    if (m_packet == null)
                    {
                        m_packet = new DatagramPacket(m_packetData, m_packetData.length);
                    }
                }

                m_packet.setData(m_packetData);
                // receive() shrinks the length to the last datagram's size, so reset it to the
                // full buffer before each read.
                m_packet.setLength(m_packetData.length);

                m_socket.receive(m_packet);

                // After close(), the wake-up packet from closeServer() lands here. It is dropped,
                // and the socket is closed by this thread.
                if (!m_closed)
                {
                    // Cloned because the next receive overwrites the shared buffer while this
                    // message is still queued.
                    reply = SNMPReceiver.clonePacket(m_packet);
                }
                else
                {
                    m_socket.close();
                }
            }

        }
        catch (IOException e)
        {
            // Any receive error, including a closed socket, yields null.
            reply = null;
        }
        return reply;
    }

    /**
     * Normally does not close the socket itself. The wake-up datagram goes to the bound address, or
     * to the local host when unbound. If the wake-up cannot be sent, the socket is closed here.
     */
    public void closeServer()
    {
        if (m_socket == null) return;
        try
        {
            // send a small packet to ourselves to wake up a blocked receive()
            byte[] data = {
                              0, 0, 0
                          };
            DatagramPacket packet = null;
            if (m_bindTo==null)
            {
            	packet = new DatagramPacket(data, 3, InetAddress.getLocalHost(), m_socket.getLocalPort());
            }
            else
            {
            	packet = new DatagramPacket(data, 3, m_bindTo, m_socket.getLocalPort());
            }
            m_socket.send(packet);
        }
        catch (Exception e)
        {
            // no wake-up reached the reader, so close here to release blocked receive() calls
            m_socket.close();
        }

    }

    private DatagramSocket m_socket = null;
}
