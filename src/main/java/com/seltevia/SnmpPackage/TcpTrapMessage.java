/*
 * Carries a trap received over TCP: the raw bytes, the sender's address and port, and the stream
 * that replies go to. TrapParser routes such messages to trapTcp.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;

import java.io.OutputStream;
import java.net.InetAddress;

public class TcpTrapMessage implements TrapMessage
{
    private byte[] m_data;
    
    private InetAddress m_address;
    
    private int m_port;
    
    private OutputStream m_ouput;  
    
	public TcpTrapMessage(byte[] data, InetAddress address, int port, OutputStream output)
	{
	    m_data = data;
	    
	    m_address = address;
	    m_port = port;
	    m_ouput = output;
	}
	
	public byte[] getData()
	{
	    return( m_data );
	}
	
	public InetAddress getAddress()
	{
	    return( m_address );
	}
	
	public int getPort()
	{
	    return( m_port );
	}
	
	/**
	 * Writes the reply through SnmpEngine onto the stored stream.
	 */
	public void sendResponse(Asn1Message response) throws AppException
	{
	    SnmpEngine.sendMessageTcp( response, m_address, m_port, m_ouput );
	}
}
