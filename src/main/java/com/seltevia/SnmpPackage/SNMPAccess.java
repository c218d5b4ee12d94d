package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.Buffer;
import com.seltevia.General.Tools;
import com.seltevia.MibAccess.CompiledMibs;
import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibAccess.ObjectId;

import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
*	SNMP access.
*/

public class SNMPAccess
{
	/**
	 * Shared by every instance and read by each receiver thread before each receive, so a change
	 * takes effect on the next packet a receiver waits for.
	 */
	private static int m_maxReceivePacketLength = 16384;

	/**
	* Returns the maximum length of a received packet.
	* @return maximum receive packet length in bytes
	*/
	public static int getMaxReceivePacketLength()
	{
		return m_maxReceivePacketLength;
	}


	/**
	* Sets the maximum length of a received packet.
	* @param length new length, accepted only if it is at least 512 and less than 65536
	* @return true if the length was accepted
	*/
	public static boolean setMaxReceivePacketLength(int length)
	{
		// 512 is the smallest accepted size and 65535 the largest, which is the limit of the
		// 16-bit UDP length field. A rejected value leaves the current length unchanged.
		if (length < 512 || length >= 65536 )
		{
			return false;
		}
		m_maxReceivePacketLength = length;
		return true;
	}

	/**
	* Issues a SET SNMP request.
	* Each vector must be of the same length, otherwise only first elements will be processed.
	* @param names vector of variables (strings), if a string is a symbolic name, than mib must be specified to convert it to OBJECT IDENTIFIER
	* @param values vector of values (com.seltevia.SnmpPackage.Asn1Objects)
	* @param id request identification
	* @exception AppException encoding errors or if cannot translate symbolic name (mib)
	*/
	public void performSet(java.util.Vector names, java.util.Vector values, int id)  throws AppException
	{
		Asn1Pdu sp = new Asn1SetPdu(id);
		Enumeration s = names.elements();
		Enumeration v = values.elements();
		// Names and values are paired by position. The loop stops at the end of the shorter
		// vector, so extra entries in the longer one are dropped. Empty vectors send a SET with no
		// variable bindings.
		while ( s.hasMoreElements() && v.hasMoreElements() )
		{
			String name = (String)s.nextElement();
			Asn1Object value = (Asn1Object)v.nextElement();
			// A name that parses as a numeric OID is used directly. The MIB collection is
			// consulted only when it does not.
			ObjectId oid = ObjectId.getInstance(name);
			if ( oid == null )
			{
				if ( m_mibs == null )
					throw new AppException("SNMPAccess.performSet: cannot translate variable name " + name + " to OBJECT IDENTIFIER. Mibs were not specified.");
				oid = m_mibs.getObjectIdFromName(name);
			}
			sp.addVarBind( new Asn1VarBind( new Asn1ObjectId(oid), value));
		}
		// SET uses the write community, while GET, GETNEXT and GETBULK use the read community.
		Asn1Message msg = new Asn1Message( getVersion(), getWriteCommunity(), sp);
		try {
			// The buffer is sized to the exact encoding length before the message is written into
			// it.
			Buffer b = new Buffer(msg.getEncodingLength());
			msg.writeToBuffer(b);
			writeBuffer(b);
		} catch (IOException ie)
		{
			// I/O failures are rethrown as AppException carrying only the text of the original
			// exception. This includes an unresolvable host from writeBuffer, since
			// UnknownHostException is an IOException.
			throw new AppException(ie.toString());
		}
	}

	/**
	* Issues a GETNEXT SNMP request.
	* @param names vector of variables, if variable name is a symbolic name than proper mib must be specified
	* @param id request identification
	* @exception AppException encoding errors or if cannot translate symbolic name (mib)
	*/
	public void performGetNext( java.util.Vector names, int id) throws AppException
	{
		performGets( names, id, true);
	}

	/**
	* Issues a GETNEXT SNMP request.
	* @param variables variable name, if variable name is a symbolic name than proper mib must be specified
	* @param id request identification
	* @exception AppException encoding errors or if cannot translate symbolic name (mib)
	*/
	public void performGetNext( String variables, int id) throws AppException
	{
		java.util.Vector v = new java.util.Vector(1);
		v.addElement(variables);
		performGets(v, id, true);
	}

	/**
	* Issues a GET SNMP request.
	* @param names vector of variables, if variable name is a symbolic name than proper mib must be specified
	* @param id request identification
	* @exception AppException encoding errors or if cannot translate symbolic name (mib)
	*/
	public void performGet(java.util.Vector names, int id)  throws AppException
	{
		performGets( names, id, false);
	}

	/**
	* Issues a GET SNMP request.
	* @param variables variable name, if variable name is a symbolic name than proper mib must be specified
	* @param id request identification
	* @exception AppException encoding errors or if cannot translate symbolic name (mib)
	*/
	public void performGet( String variables, int id) throws AppException
	{
		java.util.Vector v = new java.util.Vector(1);
		v.addElement(variables);
		performGets(v, id, false);
	}

	/**
	* Issues a GET/GETNEXT SNMP request.
	* @param names vector of variables (strings), if a string is a symbolic name, than mib must be specified to convert it to OBJECT IDENTIFIER
	* @param next if true than GETNEXT is used, otherwise GET is used
	* @param id request identification
	* @exception AppException encoding errors or if cannot translate symbolic name (mib)
	*/
	private void performGets( java.util.Vector names, int id, boolean next) throws AppException
	{
		Asn1Pdu sp = null;

		if ( next )
		{
			sp = new Asn1GetNextPdu(id);
		}
		else
		{
			sp = new Asn1GetPdu(id);
		}
		// All names go into one PDU, in the order given. An empty vector sends a request with no
		// bindings.
		java.util.Enumeration e = names.elements();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			ObjectId oid = ObjectId.getInstance(name);
			if ( oid == null )
			{
				if ( m_mibs == null )
					throw new AppException("SNMPAccess.performGets: cannot translate variable name " + name + " to OBJECT IDENTIFIER. Mibs were not specified.");
				oid = m_mibs.getObjectIdFromName(name);
			}
			sp.addVarBind( new Asn1VarBind( new Asn1ObjectId(oid)));
		}
		Asn1Message msg = new Asn1Message( getVersion(), getReadCommunity(), sp);
		try {
			Buffer b = new Buffer(msg.getEncodingLength());
			msg.writeToBuffer(b);
			writeBuffer(b);
		} catch (IOException ie)
		{
			throw new AppException(ie.toString());
		}
	}

	/**
	* Issues a GETBULK SNMP request.
	* @param name name of the object to start with, if name is a symbolic name than proper mib must be specified
	* @param id request identification
	* @param nonRepeaters non repeaters
	* @param maxRepetitions max repetitions
	* @exception AppException encoding errors or if cannot translate symbolic name
	*/
	public void performGetBulk( String name, int id, int nonRepeaters, int maxRepetitions) throws AppException
	{
		java.util.Vector v = new java.util.Vector(1);
		v.addElement(name);
		performGetBulk(v, id, nonRepeaters, maxRepetitions );
	}


	/**
	* Issues a GETBULK SNMP request.
	* @param names names of objects to start with, if a name is a symbolic name than proper mib must be specified
	* @param id request identification
	* @param nonRepeaters non repeaters
	* @param maxRepetitions max repetitions
	* @exception AppException encoding errors or if cannot translate symbolic name
	*/
	public void performGetBulk( java.util.Vector names, int id, int nonRepeaters, int maxRepetitions)  throws AppException
	{

		// create the bulk pdu
		Asn1BulkRequestPdu sp = new Asn1BulkRequestPdu(id, nonRepeaters, maxRepetitions);

		// for every string in the list
		java.util.Enumeration e = names.elements();
		// Bindings carry no value and keep the order of names. The first nonRepeaters of them are
		// the non-repeating ones in GETBULK.
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();

			// check the oid
			ObjectId oid = ObjectId.getInstance(name);
			if ( oid == null )
			{
				// if it is not an oid than check for MIB
				if ( m_mibs == null )
					throw new AppException("SNMPAccess.performGetBulk: cannot translate variable name " + name + " to OBJECT IDENTIFIER. Mibs were not specified.");

				oid = m_mibs.getObjectIdFromName(name);
			}
			sp.addVarBind( new Asn1VarBind( new Asn1ObjectId(oid)));
		}

		// send the message
		Asn1Message msg = new Asn1Message( getVersion(), getReadCommunity(), sp);
		try {

			Buffer b = new Buffer(msg.getEncodingLength());
			msg.writeToBuffer(b);
			writeBuffer(b);

		} catch (IOException ie)
		{
			throw new AppException(ie.toString());
		}
	}

	/**
	* MIB collection.
	*/
	private MibFileCollection	m_mibs = null;

	public MibFileCollection getMibCollection()
	{
		// Created lazily, so callers can add MIBs through the returned collection even before any
		// were set.
		if ( m_mibs == null )
			m_mibs = new MibFileCollection();

		return m_mibs;
	}

	/**
	* Removes a MIB file from the list.
	* @param mibName name of mib module as in 'SNMPv2-SMI'
	* @exception AppException if mib file cannot be found or loaded
	* @seealso #addMib
	*/
	public void removeMib(String mibName) throws AppException
	{
		// With no collection there is nothing to remove, and the call does nothing.
		if (m_mibs !=null)
			m_mibs.removeMib(mibName);
	}

	/**
	* Adds a MIB file to be used to convert names to OBJECT IDENTIFIERs and vise versa.<br>
	* Subsequent  executions of performXXX will accept both a numerical and symbolic form of OBJECT IDENTIFIER.
	* Also, MIB files on which specified file depends upon will be automaticaly parsed (recursivly).
	* @param mibFile path to the MIB file
	* @exception AppException if mib file cannot be found, loaded, or it has a compile error
	* @seealso #removeMib
	*/
	public void addMib(String mibFile) throws AppException
	{
		// Existing MIBs are kept. The new file and its imports are added to them.
		if ( m_mibs == null )
			m_mibs = new MibFileCollection();
		m_mibs.addMibFileWithImports(mibFile);
	}

	/**
	* Adds a compiled MIB by name, together with its imports, for symbolic name resolutions.
	* @param mibName Name of a compiled MIB
	* @exception AppException If MIB was not compiled, not found, cannot be read, or it does not compile OK
	* @see #addMib
	*/
	public void addMibByName(String mibName) throws AppException
	{
		String	fileName = CompiledMibs.mibFileFromName(mibName);
		// A null file name means the MIB has not been compiled.
		if ( fileName != null )
		{
			addMib(fileName);
		}
		else
		{
			throw new AppException("MIB " + mibName +" was not compiled yet.");
		}
	}

	/**
	* Adds a group or single MIB. Previously set mibs (if any) will be destroyed.
	* Each mib must be specified by its compiled name, and mibs are to be delimited by whitespace.
	* @param mibs Mibs (separated by whitespace) with their compiled names
	* @exception AppException If MIB was not compiled, not found, cannot be read, or it does not compile OK
	* @see #setMibs
	*/
	public void setMibs(String mibs) throws AppException
	{
		// ok, release old mibs and read new
		if ( m_mibs != null )
			m_mibs.close();

		// The old collection is closed before it is replaced. If a name in the list fails, the
		// MIBs added before it stay and the exception propagates. A blank string leaves an empty
		// collection, not null.
		m_mibs = new MibFileCollection();
		StringTokenizer st = new StringTokenizer( mibs);
		while ( st.hasMoreTokens())
			addMibByName( st.nextToken());
	}

	/**
	* Associates a group or single MIB with this object. Previously set mibs (if any) will be destroyed.
	* @param mibs Mibs collection
	* @see #setMibs
	*/
	public void setMibs(MibFileCollection mibs)
	{
		// release old mibs and use new
		if ( m_mibs != null )
			m_mibs.close();

		// The collection is used as given, and a later setMibs call closes it. Passing null
		// disables symbolic names until getMibCollection, addMib or setMibs creates a new
		// collection.
		m_mibs = mibs;
	}

	private String		m_readCommunity = "public";
	public String getReadCommunity()
	{
		return m_readCommunity;
	}
	public void setReadCommunity(String community)
	{
		// A null read community is stored as an empty string, so GET requests always carry a
		// community value.
		if ( community != null )
			m_readCommunity = community;
		else
			m_readCommunity = "";
	}


	private String		m_writeCommunity = "public";
	public String getWriteCommunity()
	{
		return m_writeCommunity;
	}
	public void setWriteCommunity(String community)
	{
		m_writeCommunity = community;
	}

	private DatagramSocket	m_socket = null;

	/**
	* Closes the underlaying UDP socket.
	*/
	public void close()
	{
		// The receiver is flagged as closing first. Its close() sends a wake-up packet through the
		// socket, so it must run while the socket is still open.
		if ( m_receiver != null )
		{
			m_receiver.setClosing();
			try {
				m_receiver.close();
			} catch ( Exception e) {}
		}

		if ( m_socket != null )
		{
			try {
				m_socket.close();
			} catch ( Exception e) {}
				// Clearing the field lets a later open() create a new socket and reset the
				// counters.
				m_socket = null;
		}

		if ( m_receiver != null )
		{
			// Polls every 50 ms until the receiver thread has ended. There is no upper bound on
			// the wait.
			while ( m_receiver.isAlive())
				Tools.sleep(50);
			m_receiver = null;
		}
	}

	/**
	* Writes buffer to SNMP enabled device. Flags will be ignored.
	* @param b buffer
	* @param flags not used
	* @exception IOException encoding errors
	*/
	public void writeBuffer( Buffer b, int flags) throws IOException, UnknownHostException
	{
		writeBuffer(b);
	}

	/**
	* Sends the buffer to the SNMP enabled device at the configured address and port.
	* @param b buffer to send
	* @exception IOException encoding errors
	*/
	public void writeBuffer(Buffer b) throws IOException, UnknownHostException
	{
		// The host name is resolved on every send, so a changed address applies to the next
		// request. Valid only while the socket is open.
		DatagramPacket dp = new DatagramPacket(	b.getBuffer(), b.getLength(),
												InetAddress.getByName(getAddress()),
												getPort());
		// Outgoing packets are logged with false. Incoming ones are logged with true in
		// SnmpParser.
		PacketLogger.get().put( dp, false);
		m_socket.send(dp);
		m_packetsSent++;
		// These count packets handed to the socket, not replies. Both reset when open() creates a
		// new socket.
		m_bytesSent += b.getLength();
	}

	private long m_bytesSent = 0;
	private int m_packetsSent = 0;
	/**
	* Displays statistics.
	* @param os output stream
	*/
	public void stat(PrintStream os)
	{
		String address = null;
		try {
			// A lookup failure is shown in the output instead of being thrown.
			address = InetAddress.getByName(getAddress()).toString();
		} catch ( Exception e) { address = getAddress() + "/unknown host"; }
		os.println( "SNMP Access");
		os.println( "  address         : " + address);
		if ( m_mibs != null )
		{
			os.print( "  mibs            :");
			Enumeration e = m_mibs.getMibNames();
			while ( e.hasMoreElements())
			{
				String m = (String)e.nextElement();
				os.print( " " + m);
			}
			os.println();
		}
		else
			os.println( "  mibs            : none");
		os.println( "  read community  : " + getReadCommunity());
		os.println( "  write community : " + getWriteCommunity());
		os.println( "  timeout [s]     : " + getTimeout());
		os.println( "  retries         : " + getRetries());
		os.println();
		os.println( "  packets sent    : " + m_packetsSent);
		os.println( "  bytes sent      : " + m_bytesSent);
	}


	/**
	* Constructor for the SNMPAccess class.
	* @param address - device address (name or IP) with optional port number
	* @exception AppException encoding errors
	*/
	public SNMPAccess( String address) throws AppException
	{
		this( address, (java.net.InetAddress)null );
	}

	/**
	* Constructor for the SNMPAccess class.
	* @param address - device address (name or IP) with optional port number
	* @param hostAddress - local address to bind to in case we have several
	* @exception AppException encoding errors
	*/
	public SNMPAccess( String address, java.net.InetAddress hostAddress) throws AppException
	{
		// Defaults are "public" for both communities, a 3 second timeout and no retries.
		this( address, "public", "public", 3, 0, hostAddress);
	}

	/**
	* Constructor for the SNMPAccess class.
	* @param address device address
	* @param readCommunity device's read community string
	* @param writeCommunity device's write community string
	* @param timeout timeout in seconds
	* @param retries number of retries
	* @exception AppException encoding errors
	*/
	public SNMPAccess( String address,
					   String readCommunity,
					   String writeCommunity,
					   int timeout,
					   int retries) throws AppException
	{
		this( address, readCommunity, writeCommunity, timeout, retries, null);
	}


	/**
	* Constructor for the SNMPAccess class.
	* @param address device address
	* @param readCommunity device's read community string
	* @param writeCommunity device's write community string
	* @param timeout timeout in seconds
	* @param retries number of retries
	* @param hostAddress - local address to bind to in case we have several
	* @exception AppException encoding errors
	*/
	public SNMPAccess( String address,
					   String readCommunity,
					   String writeCommunity,
					   int timeout,
					   int retries,
					   java.net.InetAddress hostAddress) throws AppException
	{
		// The address is parsed first, so a malformed address fails before any socket or thread is
		// created.
		setAddressEx(address);
		setParams( readCommunity, writeCommunity, timeout, retries);
		open( hostAddress);
	}

	/**
	* Sets parameters.
	* @param readCommunity device's read community string
	* @param writeCommunity device's write community string
	* @param timeout timeout in seconds
	* @param retries number of retries
	*/
	public void setParams(	String readCommunity,
					String writeCommunity,
					int timeout,
					int retries)
	{
		setReadCommunity(readCommunity);
		setWriteCommunity(writeCommunity);
		setTimeout(timeout);
		setRetries(retries);
	}

	/**
	* Opens UDP datagram.
	* @exception AppException if datagram socket cannot be open
	*/
	public void open() throws AppException
	{
		open((java.net.InetAddress)null);
	}

	/**
	* Opens UDP datagram.
	* @param hostAddress - local address to bind to in case we have several
	* @exception AppException if datagram socket cannot be open
	*/
	public void open( java.net.InetAddress hostAddress) throws AppException
	{
		// Repeated calls reuse the existing socket and receiver. The counters reset only when a
		// new socket is made.
		if ( m_socket == null )
		{
			try {
				if ( hostAddress == null )
					m_socket =  new DatagramSocket();
				else
					m_socket =  new DatagramSocket(0, hostAddress);
			}
			catch ( java.net.SocketException e )
			{
				throw  new AppException(e.toString());
			}
			m_packetsSent = 0;
			m_bytesSent = 0;
		}
		if ( m_receiver == null )
		{
			// The receiver reads from this same socket, so replies arrive on the local port the
			// requests are sent from.
			m_receiver = new SNMPReceiver(m_socket);
			// The receiver's queue is limited to 128 objects and 32 threads.
			m_receiver.getQueue().setMaxQueue(128);
			m_receiver.getQueue().setMaxThreads(32);
			m_receiver.start();
		}
	}

	/**
	* Returns IP address or name of the device (can be set by respective setAddress() method).
	* @return address
	* @seealso #setAddress
	*/
	public String getAddress()
	{
		return m_address;
	}

	/**
	* Returns port number used to send PDUs.
	* If port number was not specified in the device address, default (161) will be used.
	* @return port number
	*/
	public int getPort()
	{
		return m_port;
	}

	/**
	* Returns request timeout
	* @return timeout in seconds
	*/
	public int getTimeout()
	{
		return m_timeout;
	}

	public int getRetries()
	{
		return m_retries;
	}

	/**
	* Sets timeout
	* @param timeout in seconds (string)
	*/
	public void setTimeout(String timeout)
	{
		try {
			// Non-numeric text is ignored and the previous timeout is kept.
			setTimeout(Integer.parseInt(timeout));
		}
		catch ( Exception e ) {}
	}

	/**
	* Sets timeout
	* @param timeout in seconds
	*/
	public void setTimeout(int nTimeout)
	{
		// No range check is made. The value is in seconds.
		m_timeout = nTimeout;
	}

	/**
	* Sets number of retries
	* @param retries number of retries (string)
	*/
	public void setRetries(String retries)
	{
		try {
			// Non-numeric text is ignored and the previous retry count is kept.
			setRetries(Integer.parseInt(retries));
		}
		catch ( Exception e ) {}
	}

	/**
	* Sets number of retries
	* @param retries number of retries
	*/
	public void setRetries(int nRetries)
	{
		m_retries = nRetries;
	}


	/**
	* Sets address and/or port of the device.
	* This method first checks if port number is included and extracts it if necessary. If port can not be extracted from the address than it is set to 161
	* (default port). Unlike setAddressEx this method does not throw exceptions.
	* @param address device address
	* @see #setAddressEx
	*/
	public void setAddress(String address)
	{
		try
		{
			setAddressEx( address);
		}
		catch (AppException e)
		{
			// No exception escapes. On a rejected address the port falls back to 161.
			m_port = 161;
		}
	}

	/**
	* Sets address and/or port of the device. This method first checks if port number is included and extracts it if necessary.
	* @param address device address
	* @exception AppException if address is not present or it has incorrect fotmat
	* @see #setAddress
	*/
	public void setAddressEx(String address) throws AppException
	{
		if ( address == null || address.trim().length() == 0 )
		{
			throw new AppException("Null or empty address is not allowed");
		}

		String addr = address.trim();
		int port = 161;
		int index = addr.indexOf(":");
		if ( index != -1 )
		{
			try {
				port = Integer.parseInt(addr.substring(index+1).trim());
			} catch (Exception e)
			{
				throw new AppException("Syntax error in address '" + addr + "'");
			}

			addr = addr.substring(0, index).trim();
			// An address such as ":161", with nothing before the colon, is rejected.
			if ( addr.length() == 0 )
			{
				throw new AppException("Syntax error in address '" + addr + "'");
			}
		}
		m_address = addr;
		m_port = port;
	}

	public int getVersion()
	{
		return m_version;
	}
	public void setVersion( int version) throws AppException
	{
		// Only 1 and 2 are accepted. Any other value leaves the version unchanged.
		if ( version < 1 || version > 2 )
		{
			throw new AppException("SNMPAccess.setVersion: SNMP version " + version + " is not supported.");
		}
		m_version = version;
	}

	// ------------------------------------------------------------------
	//        MEMBER FIELDS
	// ------------------------------------------------------------------

	private SNMPReceiver m_receiver = null;
	private String			m_address;
	private int				m_port = 161;
	private int				m_timeout = 3;
	private int				m_retries = 0;

	private java.net.InetAddress	m_lif = null;

	private int				m_version = 1;

}
