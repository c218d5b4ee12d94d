package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.Buffer;
import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibAccess.MibNode;
import com.seltevia.MibAccess.MibObject;
import com.seltevia.MibAccess.MibTrap;
import com.seltevia.MibAccess.ObjectId;
import com.seltevia.MibAccess.Restriction;
import com.seltevia.MibAccess.RestrictionEnum;
import com.seltevia.MibAccess.RestrictionRange;
import com.seltevia.MibAccess.Syntax;
import com.seltevia.MibAccess.SyntaxSimple;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * <p>SnmpEngine provides a handful of SNMP manager functions, isolating the user from the ASN.1 details.</p>
 */
public class SnmpEngine implements ExtendedReceiver
{
	/**
	 * Format codes for parseValue. set() treats 0 or less as "take the format from the MIB".
	 */
	static final public int VALUE_INTEGER=1;
	static final public int VALUE_HEX=2;
	static final public int VALUE_BINARY=3;
	static final public int VALUE_OBJECTID=4;
	static final public int VALUE_STRING=5;
	static final public int VALUE_HEXSTRING=6;
	static final public int VALUE_DECSTRING=7;
	static final public int VALUE_UNSIGNED=8;
	static final public int VALUE_IPADDRESS=9;
	/**
	 * Command codes. submitPackets accepts only GET and GETNEXT.
	 */
	static final public int GET=1;
	static final public int GETNEXT=2;
	static final public int SET=3;

	public Asn1Object parseValue(String strvalue, int format, int tag,
		SNMPAccess snmp
		) throws AppException
	{
		return parseValue(strvalue, format, tag, snmp.getMibCollection());
	} // parseValue

	public static Asn1Object parseValue(String strvalue, int format, int tag,
		MibFileCollection mibs
		) throws AppException
	{
		Asn1Object asno = null;
	
		switch (format)
	  {
	  	case VALUE_INTEGER:
	  	{
	  		long ival = 0;
	  		try { ival = Long.parseLong(strvalue); }
	  		catch (NumberFormatException exc) { throw new AppException(exc.toString()); }
	  		asno = new Asn1Integer(tag, true, ival);
	  		break;
	  	} // VALUE_INTEGER
	  	case VALUE_HEX:
	  	{
	  		long lval = 0;
	  		// Long.parseLong allows an optional sign and at most 63 bits, so "ffffffffffffffff" is
	  		// rejected.
	  		try { lval = Long.parseLong(strvalue,16); }
	  		catch (NumberFormatException exc) { throw new AppException(exc.toString()); }
	  		asno = new Asn1Integer(tag,false,
				lval);
	  		break;
	  	} // VALUE_HEX
	  	case VALUE_BINARY:
	  	{
	  		long lval = 0;
	  		try { lval = Long.parseLong(strvalue,2); }
	  		catch (NumberFormatException exc) { throw new AppException(exc.toString()); }
	  		asno = new Asn1Integer(tag, true,
				lval);
	  		break;
	  	} // VALUE_BINARY
	  	case VALUE_OBJECTID:
	  	{
	  		// The value is resolved by name through the MIBs. The tag is not used here.
	  		if (strvalue.length()==0) throw new AppException("Cannot set empty OBJECT IDENTIFIER");
				ObjectId oid = mibs.getObjectIdFromName(strvalue);
				asno = new Asn1ObjectId(oid);
	  		break;
	  	} // VALUE_OBJECTID
		case VALUE_DECSTRING:
		case VALUE_IPADDRESS:
		{
			byte[] bytes;
			int count = 0;
			// An empty string gives a zero-length octet string for both formats, so an empty IP
			// address never reaches the four-field check.
			if (strvalue.length()==0) { asno = new Asn1OctetString(tag, new byte[0]); break; }
			for(int lastpos = 0, newpos = 0; lastpos != -1; count++)
			{
				newpos = lastpos;
				lastpos = strvalue.indexOf('.', newpos+1);
			}
			bytes = new byte[count];
  		for(int lastpos = 0, newpos = 0, i = 0; lastpos != -1; )
  		{
	  		try
	  		{
  		  	lastpos = strvalue.indexOf('.', newpos);
  		  	// Each field is read as decimal and only its low 8 bits are kept, so "300" is stored
  		  	// as 44 and "-1" as 255.
  		  	if (lastpos == -1) bytes[i++] = (byte)(Integer.parseInt(strvalue.substring(newpos))&0xff);
  		  	else bytes[i++] = (byte)(Integer.parseInt(strvalue.substring(newpos, lastpos))&0xff);
  		  	newpos = lastpos+1;
	  		}
	  		catch (NumberFormatException exc) { throw new AppException("Byte string format error: "+exc); }
	  	}
			asno = new Asn1OctetString(tag, bytes);
			if (format == VALUE_IPADDRESS)
			{
				if (bytes.length != 4) throw new AppException("Bad IP address format "+strvalue);
		  	StringBuffer sbuf = new StringBuffer(16);
				for(int i = 0; i < 4; i++)
				{
					if (i>0) sbuf.append('.');
					sbuf.append(bytes[i]&0xff);
				}
		  	Asn1IPAddress ia=null;
		  	try { ia = new Asn1IPAddress(InetAddress.getByName(sbuf.toString())); }
		  	catch (Exception exc) { throw new AppException("Cannot resolve IP address "+ strvalue +", error: "+exc); }
				if (ia != null) asno = ia;
			}
			break;
		} // VALUE_DECSTRING VALUE_IPADDRESS
		case VALUE_HEXSTRING:
		{	
			byte[] bytes;
			if (strvalue.length()==0) { asno = new Asn1OctetString(new byte[0]); break; }
			int count = 0;
			// Same field count as the decimal case, split on ':'. "0a:ff:1" has 3 fields and
			// becomes the bytes 0x0a, 0xff, 0x01.
			for(int lastpos = 0, newpos = 0; lastpos != -1; count++)
			{
				newpos = lastpos;
				lastpos = strvalue.indexOf(':', newpos+1);
			}
			bytes = new byte[count];
  		for(int lastpos = 0, newpos = 0, i = 0; lastpos != -1; )
  		{
	  		try
	  		{
  		  	lastpos = strvalue.indexOf(':', newpos);
  		  	// Fields are hexadecimal and masked to 8 bits like the decimal ones.
  		  	if (lastpos == -1) bytes[i++] = (byte)(Integer.parseInt(strvalue.substring(newpos),16)&0xff);
  		  	else bytes[i++] = (byte)(Integer.parseInt(strvalue.substring(newpos, lastpos),16)&0xff);
  		  	newpos = lastpos+1;
	  		}
	  		catch (NumberFormatException exc) { throw new AppException("Byte string format error: "+exc); }
	  	}
			asno = new Asn1OctetString(tag, bytes);
			break;
		} // VALUE_HEXSTRING
		case VALUE_STRING: { asno = new Asn1OctetString(tag, strvalue); break; }
		case VALUE_UNSIGNED:
		{
			long ival = 0;
			try { ival = Long.parseLong(strvalue); }
			catch (NumberFormatException exc) { throw new AppException(exc.toString()); }
			asno = new Asn1Integer(tag, false, ival);
			break;
		}
	  default:
	  {
	  	throw new AppException("Cannot parse value "+strvalue+" type "+format);
	  } // default
	  }
	  return asno;
	} // parseValue

	protected static SyntaxSimple getBaseSimpleSyntax(String name, MibFileCollection mibs) throws AppException
	{
		MibNode obj = mibs.getObject(name);
		int lastpos = name.length();
		// Strips one trailing ".x" part per pass until a MIB object matches, so "ifDescr.3" is
		// tried as "ifDescr.3" and then "ifDescr". A name with no match at any level throws.
		for(; obj==null;)
		{
			// try to get the object up in the specification tree
			lastpos = name.lastIndexOf(".", lastpos-1);
			if (lastpos == -1) throw new AppException("Snmp.getBaseSimpleSyntax: cannot find "+name+" in the mibs.");
			obj = mibs.getObject(name.substring(0,lastpos));
		}
		if (!(obj instanceof MibObject)) 
			throw new AppException("Snmp.getBaseSimpleSyntax: "+name+" is not a SNMP variable (leaf object).");
		Syntax stx = mibs.getSyntaxBase(((MibObject)obj).getSyntax());
		if (stx == null) 
			throw new AppException("Snmp.getBaseSimpleSyntax: cannot retrieve Syntax for "+name);
		if (!stx.isSimple()) 
			throw new AppException("Snmp.getBaseSimpleSyntax: syntax of "+name+" is not simple.");
		return (SyntaxSimple)stx;
	} // getBaseSimpleSyntax
	
	public static int getSimpleType(String name, MibFileCollection mibs) throws AppException
	{
		SyntaxSimple ss = getBaseSimpleSyntax(name, mibs);
		switch(ss.getSerCode())
		{
			case Syntax.SER_SyntaxObjectIdentifier: return VALUE_OBJECTID; // object identifier
			case Syntax.SER_SyntaxOctetString: // octet string
			{
				if (ss.getTag() == 64) return VALUE_IPADDRESS; // application tag of IpAddress
				return VALUE_STRING;
			}
			case Syntax.SER_SyntaxInteger: // integer
			{
				if (ss.hasRestriction())
				{
					// search in enum elements if all unsigned	
					Restriction rx = ss.getRestriction();
		  		if (rx instanceof RestrictionEnum)
		  		{
		  			RestrictionEnum rxe = (RestrictionEnum)rx;
		  			// The first enum code above Integer.MAX_VALUE makes the type unsigned. If the
		  			// loop finds none, the integer type is returned right after it.
		  			for(Enumeration cenum = rxe.getCodes(); cenum.hasMoreElements(); )
						if (((Long)cenum.nextElement()).longValue()>Integer.MAX_VALUE) return VALUE_UNSIGNED;
						return VALUE_INTEGER;
					}
		  		else if (rx instanceof RestrictionRange)
		  		{
		  			RestrictionRange rxr = (RestrictionRange)rx;
		  			// A range is unsigned only if it starts at 0 or above and ends above
		  			// Integer.MAX_VALUE. So 0..4294967295 is unsigned, while 0..65535 and
		  			// -1..4294967295 stay signed integers.
		  			if (rxr.getMinimum() >= 0)
		  			{
		  				if (rxr.getMaximum() > Integer.MAX_VALUE) return VALUE_UNSIGNED;
		  			}
		  		}
		  	}
				return VALUE_INTEGER;
			}
			default: throw new AppException("Snmp.getSimpleType: syntax of "+name+" is not among the supported ones.");
		}
	} // getSimpleType
	
	public static int getTag(String name, MibFileCollection mibs) throws AppException
	{
		SyntaxSimple ss = getBaseSimpleSyntax(name, mibs);
		return ss.getTag();
	} // getTag
	
  private void submitPackets(int command, Vector packets)
  {
    for(Enumeration e = packets.elements(); e.hasMoreElements() && !m_closed; )
    {
      // we go through the packets vector and pick submit all those not already done/submitted
      SnmpRequestInfo srequest = (SnmpRequestInfo)e.nextElement();
      // Packets already answered or still awaiting a reply are skipped. Each submission registers
      // a new request id with the parser.
      if (srequest.isFinished() || srequest.wasSubmitted()) continue;
      // submit that packet
      int rid = SnmpParser.register(this, m_channel.getMibCollection());
      // The packet is filed under its request id before the request goes out. answer() ignores any
      // id it cannot find in m_packets, so a reply arriving before this put would be lost.
      m_packets.put(new Integer(rid), srequest);
      srequest.setSubmitted(true);
      try
      {
        if (command == GET) m_channel.performGet(srequest.getVariables(), rid);
        else if (command == GETNEXT) m_channel.performGetNext(srequest.getVariables(), rid);
        else throw new AppException("SnmpEngine.submitPackets: command ("+command+") not supported.");
      }
      catch (AppException exc)
      {
      	// A failed send drops the request id and finishes the packet, with the exception text as
      	// its error string.
      	m_packets.remove(new Integer(rid));
        srequest.setErrorString(exc.toString());
        srequest.setFinished();
      }
    }
  } // submitPackets
	
	public static Asn1VarBind get(String name, SNMPAccess snmp) throws AppException
	{
		// A single-name wrapper: an error String in the result slot is raised as an AppException
		// with that text.
		Vector vinput = new Vector(1);
		vinput.addElement(name);
		Vector values = get(vinput, snmp);
		if ((values != null) && (values.size() >= 1))
		{
			Object obj = values.elementAt(0);
			if (obj instanceof String) throw new AppException((String)obj);
			else if (obj instanceof Asn1VarBind) return (Asn1VarBind)obj;
			else throw new AppException("Unexpected response :" + obj);
		}
		throw new AppException("Value is missing in SNMP reply");
	} // get
	
	public static Vector get(Vector names, SNMPAccess snmp) throws AppException
	{
		// Each static call runs on a new engine for the given channel.
		return new SnmpEngine(snmp).performGetOrGetNext(SnmpEngine.GET, names, null, false);
	} // get
	
	public static Vector getNext(Vector names, SNMPAccess snmp) throws AppException
	{
		return new SnmpEngine(snmp).performGetOrGetNext(SnmpEngine.GETNEXT, names, null, false);
	} // getNext
	
  /**
   * Creates the first request packet for the performGetOrGetNext method. This packet contains all the requested 
   * variable names in the appropriate order.
   * @return the packet that will be submitted. The caller must continue a loop until the error code of the packet is evaluated.
   */
  private SnmpRequestInfo createInitialPacket(Vector names, String appendix, long timeout, int retries)
  {
  	SnmpRequestInfo srequest = new SnmpRequestInfo();
    for(Enumeration e = names.elements(); e.hasMoreElements(); )
      srequest.addVariable((String)e.nextElement());
    srequest.setSuffix(appendix);
    srequest.addSuffix();
    srequest.setTimeout(timeout);
    srequest.setRetries(retries);
    return srequest;
  } // createInitialPacket
  
  /**
   * Processes a returned packet: fills in all values of a successful answer and marks expired packets
   * with the local timeout code.
   * @return true if the packet is done (answered or timed out), false if it is still pending.
   */
  private boolean processPacket(SnmpRequestInfo srequest, Vector vbindings)
  {
  	if (!srequest.isFinished())
  	{
  		// did not finish yet
      if (srequest.timeoutExpired())
      {
      	// 99 is the local timeout code that performGetOrGetNext retries on. The packet is reported
      	// done but is not marked finished, so submitPackets can send it again once it is flagged
      	// unsubmitted.
      	srequest.setErrorCode(99); // local timeout code
        return true;
      }
      else return false;
  	}
    // apparently the packet got processed, recover error and return varbinds
    int pec = srequest.getErrorCode();
    if (pec == SnmpException.NO_ERROR)
    {
      Enumeration indexenum = srequest.getIndexes().elements();
      Enumeration vbindenum = srequest.getVarBinds().elements();
      // Answers go to the slots recorded for this packet, in order: indexes {2, 5} put the first
      // varbind in slot 2 and the second in slot 5. Copying stops at the shorter of the two lists.
      while(vbindenum.hasMoreElements() && indexenum.hasMoreElements())
        vbindings.setElementAt(vbindenum.nextElement(), ((Integer)indexenum.nextElement()).intValue());
    }
    return true;
  } // processPacket
  
	/**
	 * This version splits packets going out into multiple packets in order to get as many as possible. It also parses out packet
	 * levels of errors like noSuchName and tooBig.
	 */
	public static Vector getNextPacketed(Vector names, String appendix, SNMPAccess snmp) throws AppException
	{
		return new SnmpEngine(snmp).performGetOrGetNext(SnmpEngine.GETNEXT, names, appendix, true);
	} // getNextPacketed
	
	/**
	 * This version splits packets going out into multiple packets in order to get as many as possible. It also parses out packet
	 * levels of errors like noSuchName and tooBig.
	 */
	public static Vector getPacketed(Vector names, String appendix, SNMPAccess snmp) throws AppException
	{
		return new SnmpEngine(snmp).performGetOrGetNext(SnmpEngine.GET, names, appendix, true);
	} // getPacketed

	/**
	 * @param name variable name to set e.g. sysName.          
	 * @param strvalue string value to set (e.g. TEST for the above).
	 * @param snmp the access settings for this operation.
	 */
	public static void set(String name, String strvalue, SNMPAccess snmp) throws AppException
	{
		set(name, null, strvalue, -1, snmp);
	} // set

	/**	 
	 * @param name is the variable name to set e.g. sysName.          
	 * @param suffix is a numeric extension of that variable name e.g. .0 (if null, no extension is applied).
	 * @param strvalue string value to set (e.g. TEST for the above).
	 * @param snmp the access settings for this operation.
	 */
	public static void set(String name, String suffix, String strvalue, SNMPAccess snmp) throws AppException
	{
		set(name, suffix, strvalue, -1, snmp);
	} // set
	
	public static void set(String name, String suffix, String strvalue, int format, SNMPAccess snmp) throws AppException
	{
		String[] names = { name }, suffixes = null, values = { strvalue };
		int[] formats = { format };
		if (suffix != null) { suffixes = new String[1]; suffixes[0] = suffix; }
		set(names, suffixes, values, formats, snmp);
	} // set
	
	public static void set(String[] names, String[] values, SNMPAccess snmp) throws AppException
	{
		set(names, null, values, null, snmp);
	} // set
	
	public static void set(String[] names, String[] suffixes, String[] values, SNMPAccess snmp) throws AppException
	{
		set(names, suffixes, values, null, snmp);
	} // set
	
	/**
	 * @param suffixes can be null, in which case there is no suffix (as much as possible).
	 * @param formats can be null, in which case the format of each variable is deduced
	 * @param snmp access rules to use
	 * @throws AppException with appropriate description if invalid input.
	 */
	public static void set(String[] names, String[] suffixes, String[] values, int[] formats, SNMPAccess snmp) 
		throws AppException
	{
		// The arrays are matched by position. suffixes and formats may be null, but otherwise must
		// have one entry per name.
		if ((names == null)||(values == null)) throw new AppException("SnmpEngine.set: variables or values equal to null");
		if (names.length != values.length) throw new AppException("SnmpEngine.set: count of variables does not match that of values");
		if ((suffixes != null) && (suffixes.length != names.length)) throw new AppException("SnmpEngine.set: count of suffixes does not match that of variables");
		if ((formats != null) && (formats.length != values.length)) throw new AppException("SnmpEngine.set: count of formats does not match that of values");
		SnmpEngine engine = new SnmpEngine(snmp);
		Vector vars = new Vector();
		Vector vals = new Vector();
		// starting up, go one by one
		for(int i = 0; i < names.length; i++)
		{
			String name = names[i], strvalue = values[i], suffix = suffixes==null? null : suffixes[i];
			
			// first we extract possible suffix in the name and add it to the suffix supplied by user
			int dotpos = name.lastIndexOf('.');
			// Only the last dotted part is split off. "ifAdminStatus.3" with suffix "1" becomes
			// name "ifAdminStatus" and suffix ".3.1". A trailing dot, as in "sysName.", leaves an
			// empty suffix and nothing is appended.
			if (dotpos != -1)
			{
				// there is a suffix in the name
				String suffstr = name.substring(dotpos);
				name = name.substring(0, dotpos)+ "";
				if (suffstr.endsWith(".")) suffstr = suffstr.substring(0, suffstr.length()-1); // eliminate last .
				if (suffix == null) suffix = suffstr;
				else if (suffix.length() == 0) suffix = suffstr;
				else if (suffix.charAt(0) == '.') suffix = suffstr + suffix;
				else suffix = suffstr + '.' + suffix; // for format $sysName.$suffix
			}

			int tag = getTag(name, snmp.getMibCollection());
			int value_format = formats == null ? 0 : formats[i];
			// A format of 0 or less, including the -1 passed by the shorter overloads, is taken
			// from the MIB type of the name without its suffix.
			if (value_format <= 0) value_format = getSimpleType(name, snmp.getMibCollection());
			Asn1Object asno = null;
			// Every value is parsed before anything is sent, so one bad value aborts the whole
			// set. The exception names the variable, the value and the format.
			try { asno = engine.parseValue(strvalue, value_format, tag, snmp); }
			catch (AppException exc) { throw new VariableFormatException(exc.getMessage(), name, strvalue, value_format); }
			
			// we place the variable, with its suffix, in the set lists
			if ((suffix != null) && (suffix.length()>0))
			{
				if (suffix.charAt(0) == '.') name += suffix;
				else name += '.' + suffix;
			}
			vars.addElement(name);
			vals.addElement(asno);
			
		} // for i

		engine.performSet(vars, vals);
		return;
	} // set
	
	public static void setRaw(Vector vars, Vector vals, SNMPAccess snmp) throws AppException
	{
		new SnmpEngine(snmp).performSet(vars, vals);
	} // setRaw
	
	public static void setRaw(String variable, Asn1Object asno, SNMPAccess snmp) throws AppException
	{
		Vector vars = new Vector(1), vals = new Vector(1);
		vars.addElement(variable);
		vals.addElement(asno);
		setRaw(vars, vals, snmp);
	} // setRaw

	public static void trap(String trapname, String destip, String community,
		String values, long timeTicks, MibFileCollection mibs) throws AppException
	{
		trap(trapname, destip, community, values, timeTicks, mibs, getLocalHost(), null);
	} // trap
	
	public static void trap(String trapname, String destip, String community,
		String values, long timeTicks, MibFileCollection mibs, 
		InetAddress agent) throws AppException
	{
		trap(trapname, destip, community, values, timeTicks, mibs, agent, null);
	} // trap
	
	/**
	 * @param trapname one the traps defined in the mibs identifying the trap to send (encoded in the packet for V1)
	 * @param destip the dotted address of the host to send the trap to (for V1 the port 162 is assumed unless destip ends in a port number, prefixed by a ':'). 
	 * @param community is the community for the trap.
	 * @param values is the single variable value to send, null if the trap has no variables
	 * @param timeTicks is the amount of time since devices started (also time stamp)
	 * @param mibs reference for everything (names and trap definitions)
	 * @param local is the dotted address to put in the PDU as agent,
	 * @param localSocket is the UDP socket to use, if null then created
	 * @throws AppException if anything does not seem to work
	 */
	public static void trap(String trapname, String destip, String community,
		String values, long timeTicks, MibFileCollection mibs, InetAddress local, 
		InetAddress localSocket) throws AppException
	{
		Vector vars = new Vector(0);
		if (values != null) vars.addElement(values);
		trap(trapname, destip, community, vars, timeTicks, mibs, local, localSocket);
	} // trap
	
	public static void trap(String trapname, String destip, String community,
		Vector values, long timeTicks, MibFileCollection mibs) throws AppException
	{
		trap(trapname, destip, community, values, timeTicks, mibs, getLocalHost(), null);
	} // trap
	
	public static void trap(String trapname, String destip, String community,
		Vector values, long timeTicks, MibFileCollection mibs, 
		InetAddress local) throws AppException
	{
		trap(trapname, destip, community, values, timeTicks, mibs, local, null);
	} // trap
	
	/**
	 * @param trapname one the traps defined in the mibs identifying the trap to send (encoded in the packet for V1)
	 * @param destip the dotted address of the host to send the trap to (for V1 the port 162 is assumed unless destip ends in a port number, prefixed by a ':'). 
	 * @param community is the community for the trap.
	 * @param values are the variable values to send
	 * @param timeTicks is the amount of time since devices started (also time stamp)
	 * @param mibs reference for everything (names and trap definitions)
	 * @param local is the dotted address to put in the PDU as agent,
	 * @param localSocket is the UDP socket to use, if null then created
	 * @throws AppException if anything does not seem to work
	 */
	public static void trap(String trapname, String destip, String community,
		Vector values, long timeTicks, MibFileCollection mibs, 
		InetAddress local, InetAddress localSocket) throws AppException
	{
		Vector vars = getVariableNames(trapname, values, mibs);
		trap(trapname, destip, community, vars, values, timeTicks, mibs, local, localSocket);
	} // trap

	public static void	trap(InetAddress destination, int destinationPort, OutputStream out,
		String community, String trapname,
		Vector values, long timeTicks, MibFileCollection mibs, 
		InetAddress local) throws AppException
	{	
		Vector vars = getVariableNames(trapname, values, mibs);
		trap(destination, destinationPort, out, community, trapname, vars, values, timeTicks, mibs, local);
	} // trap
	
  public static void trap(String trapname, String destip, String community,
    Vector variables, Vector values, long timeTicks, MibFileCollection mibs) throws AppException
  {
  	trap(trapname, destip, community, variables, values, timeTicks, mibs, getLocalHost(), null);
  } // trap

  public static void trap(String trapname, String destip, String community,
    Vector variables, Vector values, long timeTicks, MibFileCollection mibs, 
    InetAddress local) throws AppException
  {
  	trap(trapname, destip, community, variables, values, timeTicks, mibs, local, null);
  } // trap

 /**
   * @param trapname one the traps defined in the mibs identifying the trap to send (encoded in the packet for V1)
   * @param destip the dotted address of the host to send the trap to (for V1 the port 162 is assumed unless destip ends in a port number, prefixed by a ':'). 
   * @param community is the community for the trap.
   * @param values are the variable values to send
   * @param timeTicks is the amount of time since devices started (also time stamp)
   * @param mibs reference for everything (names and trap definitions)
   * @param local is the dotted address to put in the PDU as agent,
   * @param localSocket is the UDP socket to use, if null then created
   * @throws AppException if anything does not seem to work
   */
    public static void trap(String trapname, String destip, String community,
        Vector variables, Vector values, long timeTicks, MibFileCollection mibs, 
        InetAddress local, InetAddress localSocket) throws AppException
      {
        sendTheTrap(destip, 1, community,
      		buildV1PDU(trapname, variables, values, timeTicks, mibs, local), localSocket);
      } // trap

	public static void	trap(InetAddress destination, int destinationPort, OutputStream out,
		String community, String trapname,
		Vector variables, Vector values, long timeTicks, MibFileCollection mibs, 
		InetAddress local) throws AppException
	{
    sendTheTrap(destination, destinationPort, out, 1, community,
    	buildV1PDU(trapname, variables, values, timeTicks, mibs, local));
	} // trap
	
	/**
	 * Traps sent without an agent address carry this host's address. A failed lookup is raised as
	 * AppException.
	 */
	private static InetAddress getLocalHost()throws AppException
	{
    InetAddress local = null;
    try { local = InetAddress.getLocalHost(); }
    catch (UnknownHostException exc) { throw new AppException("SnmpEngine.trap: Cannot retrieve local host address"); }
    return local;
  } // getLocalHost

	public static Vector getVariableNames(String trapname, Vector values, MibFileCollection mibs) throws AppException
	{
		Vector vars = new Vector();
		// With no values the trap definition is not looked up and the result is empty. Otherwise
		// the values must match the trap's MIB variables one to one, in MIB order.
		if (values.size()>0)
		{
	    // we need to get the names from the description and match to the values
			MibTrap trap = mibs.getTrap(trapname);
			if (trap == null) 
				throw new AppException("SnmpEngine.trap: cannot find definition for trap "+trapname);
			for(Enumeration enumv = trap.getVariables();enumv.hasMoreElements();) 
				vars.addElement(enumv.nextElement());
		}
		if (vars.size() != values.size()) 
			throw new AppException("SnmpEngine.trap: count of values provided does not match the number of variables in the MIB.");
		return vars;
	} // getVariableNames
	
  public static Asn1TrapPdu buildV1PDU(String trapname, Vector vars, Vector
     values, long timeTicks, MibFileCollection mibs, InetAddress local) throws
     AppException
  {
    MibTrap trap = mibs.getTrap(trapname);
      if (trap == null) throw new AppException("SnmpEngine.buildV1VarBindList: cannot find definition for trap " + trapname);

      // create appropriate object identifiers for generic and specific codes
      ObjectId enterprise = null;
      long generic = 0, specific = 0;
      // A trap defined under "snmp" is sent as a generic trap, using our enterprise id and
      // specific 0. Any other trap uses generic 6 with its own value as the specific code.
      if (trap.getEnterprise().equals("snmp"))
      {
        // there was no enterprise specified
        generic = trap.getValue(); specific = 0;
        enterprise = m_ourEnterpriseOID;
      }
      else
      {
        // there was an enterprise specified
        generic = 6; specific = trap.getValue();
        enterprise = trap.getEnterpriseId();
      }

      // create the variable bind list;
      Asn1VarBindList vblist = new Asn1VarBindList();
      Enumeration enumv = vars.elements();
      for(int i=0; enumv.hasMoreElements(); i++)
      {
        String vname = (String)enumv.nextElement();
        // Values are paired with variables by position and parsed with each variable's MIB type
        // and tag.
        String valuestr = (String)values.elementAt(i);
        int format = getSimpleType(vname, mibs);
        int tag = getTag(vname, mibs);

        ObjectId oid = mibs.getObjectIdFromName(vname);
        Asn1ObjectId asnoid = new Asn1ObjectId(oid);
        Asn1Object asno = null;

        try { asno = parseValue(valuestr, format, tag, mibs); }
        catch (AppException exc) { throw new VariableFormatException(exc.getMessage(),vname, valuestr, format); }
        vblist.addVarBind(new Asn1VarBind(asnoid, asno));
      } // for i

      // build the PDU and pass to send, all parameters should be ready
     return new Asn1TrapPdu(new Asn1ObjectId(enterprise), 
      new Asn1IPAddress(local), new Asn1Integer(generic), 
      new Asn1Integer(specific), new Asn1TimeTicks(timeTicks), vblist);
    } // buildV1PDU

  public static void trapRaw(String destip, String community,
    ObjectId enterprise, long generic, long specific,
    long timeTicks, Vector vblist,InetAddress local) throws AppException
  {
  	trapRaw(destip, community, enterprise, generic, specific,
  		timeTicks, vblist, local, null);
  } // trapRaw

  public static void trapRaw(String destip, String community,
    ObjectId enterprise, long generic, long specific,
    long timeTicks, Vector vblist,
    InetAddress local, InetAddress localSocket) throws AppException
  {
    // create the variable bind list;
    Asn1VarBindList varlist = new Asn1VarBindList();
    // Every element of vblist must be an Asn1VarBind.
    for(Enumeration enumv = vblist.elements(); enumv.hasMoreElements() ; )
      varlist.addVarBind((Asn1VarBind)enumv.nextElement());

      sendTheTrap(destip, 1, community,
       new Asn1TrapPdu(new Asn1ObjectId(enterprise), 
      new Asn1IPAddress(local), new Asn1Integer(generic), 
      new Asn1Integer(specific), new Asn1TimeTicks(timeTicks), varlist), localSocket);
  } // trapRaw
  
  public static void trapRaw(InetAddress destination, int destinationPort, OutputStream out,
    String community, ObjectId enterprise, long generic, long specific,
    long timeTicks, Vector vblist,InetAddress local) throws AppException
  {
    // create the variable bind list;
    Asn1VarBindList varlist = new Asn1VarBindList();
    // Every element of vblist must be an Asn1VarBind.
    for(Enumeration enumv = vblist.elements(); enumv.hasMoreElements() ; )
      varlist.addVarBind((Asn1VarBind)enumv.nextElement());

      sendTheTrap(destination, destinationPort, out, 1, community,
       new Asn1TrapPdu(new Asn1ObjectId(enterprise), 
      new Asn1IPAddress(local), new Asn1Integer(generic), 
      new Asn1Integer(specific), new Asn1TimeTicks(timeTicks), varlist));
  } // trapRaw
  
	/**
	 * Sends an SNMP trap over UDP
	 * @param destip is the address to send the trap to, optionally followed by ':' and the port (162 by default)
	 * @param version is the message version
	 * @param community is the community string for this trap
	 * @param genpdu the PDU to send
	 */
	public static void sendTheTrap(String destip, int version, String community,
		Asn1GeneralPdu genpdu) throws AppException
	{
		sendTheTrap(destip, version, community, genpdu, null);
	} // sendTheTrap
	
	public static void sendTheTrap(String destip, int version, String community,
		Asn1GeneralPdu genpdu, InetAddress localSocket) throws AppException
	{
		// parse destination
		int port = 162;
		int colonpos = destip.indexOf(':');
		if (colonpos != -1)
		{
			try { port = Integer.parseInt(destip.substring(colonpos+1).trim()); }
			catch (NumberFormatException exc) { throw new AppException("SnmpEngine.sendTheTrap: cannot extract port number from " + destip); }
			destip = destip.substring(0, colonpos).trim();
		}
    // build the message and send it out
    Asn1Message pack = new Asn1Message(version, community, genpdu);
		try { sendMessageUdp(pack, InetAddress.getByName(destip), port, localSocket); }
    catch (Exception exc) { throw new AppException("Snmp.trap: sending packet: " + exc.toString()); }
	} // sendTheTrap
	
	/**
	 * Sends an SNMP trap over an existing stream
	 * @param destination is the address the trap is logged as sent to
	 * @param destinationPort is the port the trap is logged as sent to
	 * @param out is the stream the encoded trap is written to
	 * @param version is the message version
	 * @param community is the community string for this trap
	 * @param genpdu the PDU to send
	 */
	public static void sendTheTrap(InetAddress destination,
		int destinationPort, OutputStream out,
		int version, String community,
		Asn1GeneralPdu genpdu) throws AppException
	{
    // build the message and send it out
    Asn1Message pack = new Asn1Message(version, community, genpdu);
		try { sendMessageTcp(pack, destination, destinationPort, out); }
    catch (Exception exc) { throw new AppException("Snmp.trap: sending packet: " + exc.toString()); }
	} // sendTheTrap
	
	public static void sendMessageUdp(Asn1GeneralMessage message, InetAddress destination,
		int destinationPort, InetAddress localSocket) throws AppException
	{
		Buffer buffer=new Buffer(message.getEncodingLength());
		message.writeToBuffer(buffer);
		DatagramPacket datagram = new DatagramPacket(buffer.getBuffer(), buffer.getLength(), destination, destinationPort);
		PacketLogger.get().put(datagram, false);
		DatagramSocket socket = getTrapSendDatagramSocket(localSocket);
		try { socket.send(datagram); }
		catch (Exception exc) { }
		return;
	} // sendMessageUdp
	
	public static void sendMessageUdp(Asn1GeneralMessage message, InetAddress destination,
		int destinationPort, DatagramSocket socket) throws AppException
	{
		Buffer buffer=new Buffer(message.getEncodingLength());
		message.writeToBuffer(buffer);
		DatagramPacket datagram = new DatagramPacket(buffer.getBuffer(), buffer.getLength(), destination, destinationPort);
		PacketLogger.get().put(datagram, false);
		try { socket.send(datagram); }
		catch (Exception exc) { }
		return;
	} // sendMessageUdp
	
	/**
	 * Writes the encoded message to the stream; the datagram is only built for logging.
	 */
	public static void sendMessageTcp(Asn1GeneralMessage message, InetAddress destination,
		int destinationPort, OutputStream out) throws AppException
	{
		Buffer buffer=new Buffer(message.getEncodingLength());
		message.writeToBuffer(buffer);
		DatagramPacket datagram = new DatagramPacket(buffer.getBuffer(), buffer.getLength(), destination, destinationPort);
		PacketLogger.get().put(datagram, false);
		try
		{
			out.write(buffer.getBuffer());
			out.flush();
		}
		catch (IOException exc) { throw new AppException("SnmpEngine.sendMessageTcp: writing packet: " + exc.toString()); }
		return;
	} // sendMessageTcp
	
	public synchronized void sendInformRequest(String community, Asn1VarBindList vblist) throws AppException
	{
    m_received=false;
    // Same retry scheme as performSet: a fresh request id and PDU for each of up to retries+1
    // sends, waiting getTimeout() seconds each time.
    for(int retries=m_channel.getRetries(); ;retries--)
    {
      int requestId = SnmpParser.register(this, m_channel.getMibCollection());
      Asn1InformRequestPdu pdu = new Asn1InformRequestPdu(requestId, vblist, 
      		m_channel.getMibCollection());
      Asn1Message pack = new Asn1Message(2, community, pdu);
      try
      {
        Buffer b = new Buffer(pack.getEncodingLength());
        pack.writeToBuffer(b);
        m_channel.writeBuffer(b);
      }
      catch (IOException exc) { throw new AppException(exc.toString()); }
      try { wait(m_channel.getTimeout()*1000); } catch (InterruptedException exc){}
      if (m_received) break; // got answer
      // did not get answer in time, eliminate reference to this request in parser
      SnmpParser.cancel(requestId);
      if (retries==0) throw new TimeoutException();
    }
    if (m_errorCode != SnmpException.NO_ERROR) throw new SnmpException(m_errorCode, m_errorIndex);
	} // sendInformRequest
	
  /**
   * Returns the socket used to send traps: a shared one if no local address is given,
   * otherwise one bound to that local address (created on first use).
   */
  private static DatagramSocket getTrapSendDatagramSocket(InetAddress ip) throws AppException
  {
  	// Without a local address, all traps share one unbound socket created on first use. With one,
  	// a socket bound to that address on a system-chosen port (0) is created once and then reused
  	// for it.
  	if (ip == null)
  	{
  		if (m_trapSendSocket==null) try { m_trapSendSocket = new DatagramSocket(); }
  		catch (SocketException exc) { throw new AppException("SnmpEngine.getTrapSendDatagramSocket: cannot create socket, error: "+exc.getMessage()); }
    	return m_trapSendSocket;
   	}
   	if (m_trapSendSockets==null) m_trapSendSockets = new Hashtable();
    DatagramSocket s = (DatagramSocket)m_trapSendSockets.get(ip);
    if (s != null) return s;
  	try { s = new DatagramSocket(0, ip); }
  	catch (SocketException exc) { throw new AppException("SnmpEngine.getTrapSendDatagramSocket: cannot create socket on local interface "+ip+", error: "+exc.getMessage()); }
   	m_trapSendSockets.put(ip, s);
   	return s;
  } // getTrapSendDatagramSocket

  private static DatagramSocket m_trapSendSocket = null;
  private static Hashtable m_trapSendSockets=null; // private sockets, hashed by local address
  
  /**
   * Sends the specified V2 trap. All input parameters exactly as specified in the SnmpTrap.
   * If the object was already modified by another thread can cause trouble.
   */
  public static void trapV2(SnmpTrap trap) throws AppException
  {
  	sendTrapV2(trap);
  } // trapV2
  
  /**
   * Same as trapV2 but forces the agent address to the one indicated.
   * If the object was already modified by another thread can cause trouble.
   */
  public static void trapV2(SnmpTrap trap, InetAddress agent) throws AppException
  {
  	trapV2(trap, agent, null);
  } // trapV2

  /**
   * Same as other trapV2 but we can additionally specify the local address (intended for multi homed hosts).
   * If the object was already modified by another thread can cause trouble.
   */
  public static void trapV2(SnmpTrap trap, InetAddress agent, InetAddress localSocket) throws AppException
  {
  	// The agent address is written into the caller's trap object and stays set after the call.
  	trap.setAgentAddress(agent);
  	sendTrapV2(trap, localSocket);
  } // trapV2

  
  protected static ObjectId m_ourEnterpriseOID=new ObjectId("1.3.6.1.4.1.5980.1");
  protected static ObjectId m_snmpTrapsOID=new ObjectId("1.3.6.1.6.3.1.1.5");
  protected static ObjectId m_snmpTrapAddressOID=new ObjectId("1.3.6.1.6.3.18.1.3.0");
  protected static ObjectId m_snmpTrapCommunityOID=new ObjectId("1.3.6.1.6.3.18.1.4.0");
  protected static ObjectId m_snmpTrapEnterpriseOID=new ObjectId("1.3.6.1.6.3.1.1.4.3.0");
  protected static Asn1ObjectId m_sysUpTimeAID=new Asn1ObjectId(new ObjectId("1.3.6.1.2.1.1.3.0"));
  protected static Asn1ObjectId m_snmpTrapOidAID=new Asn1ObjectId(new ObjectId("1.3.6.1.6.3.1.1.4.1.0"));
  protected static Asn1ObjectId m_snmpTrapAddressAID=new Asn1ObjectId(m_snmpTrapAddressOID);
  protected static Asn1ObjectId m_snmpTrapCommunityAID=new Asn1ObjectId(m_snmpTrapCommunityOID);
  protected static Asn1ObjectId m_snmpTrapEnterpriseAID=new Asn1ObjectId(m_snmpTrapEnterpriseOID);

	// layout of the V2 trap var bind list built here:
	// sysUpTime.0 with the time stamp, then snmpTrapOID.0 with the object id of the trap
	//	(enterprise.specific for enterprise traps, snmpTraps.generic+1 for standard ones),
	//	then the trap variables, then snmpTrapAddress.0 (raw traps add it only for a set, non 0.x address),
	//	snmpTrapCommunity.0 and snmpTrapEnterprise.0 (our enterprise OID for standard traps).

	public static void trapV2Raw(String destip, String community,
		ObjectId enterprise, long generic, long specific,
		long timeTicks, Vector vblist,InetAddress local) throws AppException
	{
  	trapV2Raw(destip, community, enterprise, generic, specific,
  		timeTicks, vblist, local, null);
	} // trapV2Raw
	
	public static void trapV2Raw(String destip, String community,
		ObjectId enterprise, long generic, long specific,
		long timeTicks, Vector vblist,
		InetAddress local, InetAddress localSocket) throws AppException
	{
    // create the variable bind list;
    Asn1VarBindList varlist = buildV2VarBindList(community, enterprise,
    	generic, specific, timeTicks, vblist, local);

      sendTheTrap(destip, 2, community,
       new Asn1V2TrapPdu(varlist), localSocket);
  } // trapV2Raw
	
  public void informRequestRaw(String community,
    ObjectId enterprise, long generic, long specific,
    long timeTicks, Vector vblist, InetAddress local, InetAddress localSocket)
    throws AppException 
  {
  	Asn1VarBindList vbl = buildV2VarBindList(community, enterprise, generic, 
  		specific, timeTicks, vblist, local);
  	sendInformRequest(community, vbl);
	} // informRequestRaw

	private static void sendTrapV2(SnmpTrap trap) throws AppException
	{
  	sendTrapV2(trap, null);
	} // sendTrapV2
	
	private static void sendTrapV2(SnmpTrap trap, InetAddress localSocket) throws AppException
	{
    // A version two trap must contain the specified sequence of variables. First:
    // sysUpTime.0, snmpTrapOID.0,
    // then the trap variables
    trap.setV2(true);

    // create the variable bind list;
    Asn1VarBindList varlist = buildV2VarBindList(trap);
    Asn1V2TrapPdu pdu = new Asn1V2TrapPdu(varlist);
    sendTheTrap(trap.m_destination, 2, trap.m_community, 
    	pdu, localSocket);
	} // sendTrapV2
	
	public void informRequest(SnmpTrap trap, InetAddress localSocket) throws AppException
	{
    trap.setV2(true);
		Asn1VarBindList varlist = buildV2VarBindList(trap);
	  sendInformRequest(trap.m_community, varlist);
	} // informRequest
  
	public static Asn1VarBindList buildV2VarBindList(SnmpTrap trap) throws AppException
	{
		ObjectId enterprise = null, objid = null;
    MibTrap trapdesc = trap.m_mibs.getTrap(trap.m_trapName);
      if (trapdesc == null)
        throw new AppException("SnmpEngine.buildV2VarBindList: cannot find definition for trap " + trap.m_trapName);
      Asn1VarBindList varlist = new Asn1VarBindList();
      varlist.addVarBind(new Asn1VarBind(m_sysUpTimeAID, new Asn1TimeTicks(trap.m_timeStamp)));
      if (trapdesc.getEnterprise().equals("snmp"))
      {
      	enterprise = m_ourEnterpriseOID;
      	// A standard trap with value n maps to snmpTraps.(n+1), so value 2 gives
      	// 1.3.6.1.6.3.1.1.5.3. An enterprise trap appends its value to the enterprise id.
      	objid = new ObjectId("1.3.6.1.6.3.1.1.5."+(trapdesc.getValue()+1));
      }
      else
      {
      	enterprise = trapdesc.getEnterpriseId();
      	objid = trapdesc.getEnterpriseId();
      	objid.add(trapdesc.getValue());
      }
      varlist.addVarBind(new Asn1VarBind(m_snmpTrapOidAID, new Asn1ObjectId(objid)));

      // now the rest of the variables
      Enumeration enumv = trap.m_variables.elements();
      // Values are paired with the trap's variables by position and parsed with each variable's
      // MIB type and tag.
      for(int i=0; enumv.hasMoreElements(); i++)
      {
        String vname = (String)enumv.nextElement();
        String valuestr = (String)trap.m_values.elementAt(i);
        int format = getSimpleType(vname, trap.m_mibs);
        int tag = getTag(vname, trap.m_mibs);

        ObjectId oid = trap.m_mibs.getObjectIdFromName(vname);
        Asn1ObjectId asnoid = new Asn1ObjectId(oid);
        Asn1Object asno = null;

        try { asno = parseValue(valuestr, format, tag, trap.m_mibs); }
        catch (AppException exc) { throw new VariableFormatException(exc.getMessage(),vname, valuestr, format); }
        varlist.addVarBind(new Asn1VarBind(asnoid, asno));
      } // for i
      
      varlist.addVarBind(new Asn1VarBind(m_snmpTrapAddressAID, new Asn1IPAddress(trap.m_agentAddress)));
      varlist.addVarBind(new Asn1VarBind(m_snmpTrapCommunityAID, new Asn1OctetString(trap.m_community)));
      varlist.addVarBind(new Asn1VarBind(m_snmpTrapEnterpriseAID, new Asn1ObjectId(enterprise)));
      
      return varlist;
	} // buildV2VarBindList
	
	public static Asn1VarBindList buildV2VarBindList(String community,
		ObjectId enterprise, long generic,
		long specific, long timeTicks, 
		Vector vblist, InetAddress local) throws AppException
	{
  	ObjectId snmpTrapOID, snmpTrapObjID = enterprise;
  	if (generic != 6)
  	{
      // generic trap, we put snmp on that object
      snmpTrapOID = new ObjectId("1.3.6.1.6.3.1.1.5." + (generic + 1));
      enterprise = m_ourEnterpriseOID;
    }
    else 
    {
    	// enterprise trap, we keep the info
      snmpTrapOID = (ObjectId)snmpTrapObjID.clone();
      snmpTrapOID.add((int)specific);
      enterprise = (ObjectId)snmpTrapObjID.clone();
    }

    // create the variable bind list;
    Asn1VarBindList varlist = new Asn1VarBindList();
    varlist.addVarBind(new Asn1VarBind(m_sysUpTimeAID, new Asn1TimeTicks(timeTicks)));
    varlist.addVarBind(new Asn1VarBind(m_snmpTrapOidAID, new Asn1ObjectId(snmpTrapOID)));

    // now the rest of the variables
    Enumeration enumv = vblist.elements();
    while (enumv.hasMoreElements())
       varlist.addVarBind((Asn1VarBind)enumv.nextElement());
    if ((local != null) && (local.getAddress()[0] != 0))
    	varlist.addVarBind(new Asn1VarBind(m_snmpTrapAddressAID, new Asn1IPAddress(local)));
    varlist.addVarBind(new Asn1VarBind(m_snmpTrapCommunityAID, new Asn1OctetString(community)));
    varlist.addVarBind(new Asn1VarBind(m_snmpTrapEnterpriseAID, new Asn1ObjectId(enterprise)));
      
    return varlist;
	} // buildV2VarBindList
	

  // instance attributes -------------------------------------------------------------------------------------------------
  private Map m_packets = null; // pending request packets, keyed by request id
  /**
   * Set by answer() and reset before each single-shot request.
   */
  private boolean m_received;
  private SNMPAccess m_channel;
  private int m_errorCode;
  private int m_errorIndex;
  private Asn1VarBindList m_vbList;
	
	/**
	 * Makes sure no packet is left pending in the parser.
	 */
  private synchronized void clearPackets()
  {
    // Cancels every request id registered for pending packets. Setting m_packets to null also
    // switches answer() back to the single-shot path.
    if (m_packets == null) return;
    for(Iterator iter = m_packets.keySet().iterator(); iter.hasNext(); )
      SnmpParser.cancel(((Integer)iter.next()).intValue());
    m_packets = null;
  } // clearPackets
  
  /**
   * This method has one alternative: it is either a reply to a USER REQUEST, that is when m_packets is null.
   * In all the other cases this is a response to a packet from getNext or Get and the packet is in m_packets.
   */
  public void answer(int requestId, int errorCode, int errorIndex, Asn1VarBindList vblist, MibFileCollection mibs)
  {
    // A null m_packets marks a single-shot request (set, bulk or inform) with a thread waiting on
    // this object. m_received is set before notify, so the waiter sees the answer when wait
    // returns.
    if (m_packets == null)
    {
      // single shot deal
      m_errorCode = errorCode;
      m_errorIndex = errorIndex;
      m_vbList = vblist;
      m_received = true;
      synchronized(this) { notify(); }
      return;
    }
    else
    {
      // multi-shot deal 
      SnmpRequestInfo info = (SnmpRequestInfo)m_packets.get(new Integer(requestId));
      // Replies for ids no longer in m_packets are ignored.
      if (info == null) return; // request was canceled
      info.setErrorCode(errorCode);
      info.setErrorIndex(errorIndex);
      info.setVarBinds(vblist.getVarBindsVector());
      info.setFinished();
      return;
    }
  } // answer

  private void setPacketError(SnmpRequestInfo srequest, Vector vbindings)
  {
    String error = srequest.getErrorString();
    Enumeration indexenum = srequest.getIndexes().elements();
    while(indexenum.hasMoreElements())
      vbindings.setElementAt(error, ((Integer)indexenum.nextElement()).intValue());
  } // setPacketError

  private synchronized Vector performGetOrGetNext(int command, Vector names, String appendix, boolean packeted) throws AppException
  {
    clearPackets(); // reset requests, just in case
    m_packets = Collections.synchronizedMap(new HashMap());
    Vector packets = new Vector();
    // The timeout is handed on in milliseconds: a channel timeout of 3 gives 3000.
    SnmpRequestInfo srequest = createInitialPacket(names, appendix, (m_channel.getTimeout()) * 1000, m_channel.getRetries());
    packets.addElement(srequest); // that is the initial packet with all the data

    // setSize creates every slot as null, so setElementAt can fill any position in any order. Each
    // slot matches the name at the same position.
    Vector vbindings = new Vector(names.size());
    vbindings.setSize(names.size());
    boolean done=false;
    // Each pass submits pending packets and then checks all of them, with no wait between passes.
    // The loop ends when every packet is done or the engine is closed. A slot ends up holding an
    // Asn1VarBind, an error String, or null if it was never filled.
    for(m_received=false; ! done && !m_closed ;)
    {
      // done is reset each pass. Any packet still pending or queued for resending clears it again.
      done = true;
      submitPackets(command, packets);
      
      // check submitted packets, process if possible or wait for all of them to arrive or for timeouts
      Vector newpackets = null;
      for(int i = 0; i < packets.size(); i++)
      {
        srequest = (SnmpRequestInfo)packets.elementAt(i);
        // only do not processed packets ever
        if (!processPacket(srequest, vbindings))
        {
          done = false; // will try again
          continue;
        }

        // process errors robustly
        switch (srequest.getErrorCode())
        {
  			case SnmpException.NO_ERROR: break; // nothing happens
  			case SnmpException.TOO_BIG_CODE:
  			{
  				// parse too big error and produce new packets if appropriate
  				if (packeted)
  				{
  					// newpackets are added to packets only after this pass, so submitPackets sends
  					// each of them before processPacket first checks it.
  					if (newpackets == null) newpackets = new Vector();
  					// splitPacket adds smaller packets to newpackets. If it succeeds, this packet
  					// is resent with a fresh retry count; otherwise its slots get the error
  					// string.
  					if (srequest.splitPacket(newpackets, m_channel.getRetries()))
  					{
  						srequest.setRetries(m_channel.getRetries());
  						srequest.setSubmitted(false);
  						done = false; // loop again
  					}
  					else setPacketError(srequest, vbindings);
  				}
  				else setPacketError(srequest, vbindings);
  				break;
  			}
  			case SnmpException.NOSUCHNAME_CODE: // one field has gone wrong
  			{
  				// errorIndex counts from 1 into the packet's variables. For example, errorIndex 2
  				// in a packet covering slots {0, 3, 4} marks slot 3, and the packet is resent
  				// without that variable. Outside packeted mode, or with a single variable, every
  				// slot of the packet gets the noSuchName text.
  				if (!packeted || srequest.getVariables().size() <= 1)
  					for(Enumeration e = srequest.getIndexes().elements(); e.hasMoreElements(); )
  						vbindings.setElementAt(SnmpException.errorCode2String(SnmpException.NOSUCHNAME_CODE), 
  						((Integer)e.nextElement()).intValue());
  				else
  				{
  					// packet contains more than one field, so we eliminate the field where the error occured
  					// the index was placed when a previous packet was split in two
						vbindings.setElementAt(SnmpException.errorCode2String(SnmpException.NOSUCHNAME_CODE), 
							((Integer)(srequest.getIndexes().elementAt(srequest.getErrorIndex() - 1))).intValue());
						srequest.removeVariableAtErrorIndex();
						srequest.setRetries(m_channel.getRetries());
						srequest.setSubmitted(false);
  					done = false;
  				}
  				break;
  			}
  			case 99: // local timeout, message did not get answer
  			{
  				// A timed-out packet is resent while retries remain, one decrement per resend. A
  				// retry count of 2 therefore allows up to three sends before the slots get the
  				// error string.
  				if (srequest.getRetries() > 0)
  				{
  					srequest.setRetries(srequest.getRetries()-1); // to recount
  					srequest.setSubmitted(false);
  					done = false;
  				}
  				else setPacketError(srequest, vbindings);
  				break;
  			}
  			default: setPacketError(srequest, vbindings); // actual error from source
        }
      } // loop at packets
      // substitute the packets with the new ones, if any are present
      if (newpackets != null) { packets.addAll(newpackets); newpackets = null; }
    } // while ! done

    clearPackets(); // release every request id registered by this call
    return vbindings;
  } // performGetOrGetNext

  public static Asn1VarBind getNext(String name, SNMPAccess snmp) throws AppException
  {
    Vector vinput = new Vector(1);
    vinput.addElement(name);
    Vector values = getNext(vinput, snmp);
    if ((values != null) && (values.size() >= 1))
    {
      Object obj = values.elementAt(0);
      if (obj instanceof String) throw new AppException((String)obj);
      else if (obj instanceof Asn1VarBind) return (Asn1VarBind)obj;
      else throw new AppException("Unexpected response :" + obj);
		}
		throw new AppException("Value is missing in SNMP reply");
	} // getNext

  /**
   * @throws AppException on timeout or if the agent answers with an error
   */
  private synchronized void performSet(Vector vars, Vector vals) throws AppException
  {
    m_received=false;
    // Sends up to retries+1 times, each with a new request id. wait releases this object's monitor
    // until answer() calls notify or the timeout passes. An interrupt or a timeout without a reply
    // counts as one unanswered attempt.
    for(int retries=m_channel.getRetries(); ;retries--)
    {
      clearPackets(); // reset requests, just in case
      
      // create the request
      int rid = SnmpParser.register(this, m_channel.getMibCollection());
      m_channel.performSet(vars, vals, rid);

    	try { wait(m_channel.getTimeout()*1000); } catch (InterruptedException exc) {}
      if (m_received) break; // got answer
      // did not get answer in time, eliminate reference to this request in parser
      SnmpParser.cancel(rid);
      if (retries==0) throw new TimeoutException();
    }
    // A reply carrying an agent error is raised as SnmpException with its code and index.
    if (m_errorCode != SnmpException.NO_ERROR) throw new SnmpException(m_errorCode, m_errorIndex);
    return;
  } // performSet
  
  public static Asn1VarBind getBulk(String name, int nonrepeaters, int repetitions, SNMPAccess snmp) throws AppException
  {
    Vector vinput = new Vector(1);
    vinput.addElement(name);
    Vector values = getBulk(vinput, nonrepeaters, repetitions, snmp);
    if ((values != null) && (values.size() >= 1))
    {
      Object obj = values.elementAt(0);
      if (obj instanceof String) throw new AppException((String)obj);
      else if (obj instanceof Asn1VarBind) return (Asn1VarBind)obj;
      else throw new AppException("Unexpected response :" + obj);
		}
		throw new AppException("Value is missing in SNMP reply");
	} // getBulk

	public static Vector getBulk(Vector names, int nonrepeaters, int repetitions, SNMPAccess snmp) throws AppException
	{
		return new SnmpEngine(snmp).getBulkInternal(names, nonrepeaters, repetitions);
	} // getBulk
	
  private synchronized Vector getBulkInternal(Vector names, int nonrepeaters, int repetitions) throws AppException
  {
    clearPackets(); // reset requests, just in case
    m_received = false;

    Vector vbindings=null;
    // The loop ends once a reply has been copied into vbindings. continue still decrements
    // retries, so at most retries+1 requests are sent.
    for(int retries = m_channel.getRetries(); vbindings==null; retries--)
    {
      int rid = SnmpParser.register(this, m_channel.getMibCollection());
      m_channel.performGetBulk(names, rid, nonrepeaters, repetitions);
    	try { wait(m_channel.getTimeout()*1000); } catch (InterruptedException exc) {}
      if (!m_received)
      {
	      // did not get answer in time, eliminate reference to this request in parser
  	    SnmpParser.cancel(rid);
    	  if (retries==0) throw new TimeoutException();
    	  continue; // reset and try again
	    }
      if (m_errorCode != SnmpException.NO_ERROR) throw new SnmpException(m_errorCode, m_errorIndex);
      vbindings = new Vector(names.size()); // the results
      // All varbinds of the reply are copied in order. names.size() only sets the initial
      // capacity, and a bulk reply can hold more entries.
      for(Enumeration e = m_vbList.getVarBinds(); e.hasMoreElements(); )
        vbindings.addElement(e.nextElement()); // copy in values, these are answers as in Asn1VarBindList
    }
    
    return vbindings;
  } // getBulkInternal
  
  public int getErrorCode() { return m_errorCode; }
  public int getErrorIndex() { return m_errorIndex; }

  private boolean m_closed=false;

  public void close()
  {
  	// Setting m_closed stops submitPackets and the get loop before the channel is closed.
  	m_closed=true;
  	m_channel.close();
  } // close

  // constructor -------------------------------------------------------------------------------------------------
  public SnmpEngine(SNMPAccess channel)
  {
    m_channel = channel;
  } // constructor
} // SnmpEngine
