package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;

import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Implements a trap message received by TrapReceiver over UDP.
 */
public class UdpTrapMessage implements TrapMessage
{
    /**
     * Constructor
     * @param data binary PDU of the trap message
     * @param address the IP address of the originating agent
     * @param port the port of the originating agent
     * @param socket the socket used for receiving the trap
     */
    public UdpTrapMessage(byte[] data, InetAddress address, int port, DatagramSocket socket)
    {
        m_data = data;
        m_address = address;
        m_port = port;
        // Kept so sendResponse() replies from the same local port the trap was received on.
        m_socket = socket;
    }

    private byte[] m_data;
    private InetAddress m_address;
    private int m_port;
    private DatagramSocket m_socket;

    /**
     * Get binary PDU for trap message data (SNMP message encoded in BER format).
     */
    public byte[] getData()
    {
        // Returns the stored array itself; a caller's changes are seen by every other user of this
        // message.
        return m_data;
    }
    
    /**
     * Get the IP address of the remote host sending the trap
     */
    public InetAddress getAddress()
    {
        return m_address;
    }

    /**
     * Returns the port where remote host sent tha trap message.
     */
    public int getPort()
    {
        return m_port;
    }

    /**
     * Allows the the TrapProcessor to Reply to the trap if processing requires it.
     */
    public void sendResponse(Asn1Message message) throws AppException
    {
        // The reply goes to the trap's source address and port.
        SnmpEngine.sendMessageUdp(message, m_address, m_port, m_socket);
    }
}
