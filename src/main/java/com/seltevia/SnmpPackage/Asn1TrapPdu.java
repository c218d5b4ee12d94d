package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.Buffer;
import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibAccess.ObjectId;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Class for handling SNMP Trap PDU (version 1 only)
 * <PRE>
 *   Asn1TrapPdu - TRAP-PDU
 *   Asn1ObjectId       - enterprise
 *   Asn1IPAddress      - agent-addr
 *   Asn1Integer        - generic-trap
 *   Asn1Integer        - specific-trap
 *   Asn1TimeTicks      - time-stamp
 *   Asn1VarBindList    - varbinds list
 * </PRE>
 */
public class Asn1TrapPdu extends Asn1GeneralPdu implements TrapPdu
{
  // PDU fields
  protected Asn1ObjectId m_enterprise = null;
  protected Asn1IPAddress m_agentAddr = null;
  protected Asn1Integer m_genericTrap = null;
  protected Asn1Integer m_specificTrap = null;
  protected Asn1TimeTicks m_timeStamp = null;

  /** Construct an empty PDU - no fields are filled out */
  public Asn1TrapPdu()
  {
    this(null);
  }

  /** Construct an empty PDU with MibFileCollection */
  public Asn1TrapPdu(MibFileCollection mibs)
  {
    super(164, mibs);
    // These empty fields are the targets that readObjectContents decodes into.
    m_enterprise = new Asn1ObjectId(mibs);
    m_agentAddr = new Asn1IPAddress(mibs);
    m_genericTrap = new Asn1Integer(mibs);
    m_specificTrap = new Asn1Integer(mibs);
    m_timeStamp = new Asn1TimeTicks(mibs);
  }

  /** Construct Trap PDU with Asn1 objects */
  public Asn1TrapPdu(Asn1ObjectId enterprise,
                     Asn1IPAddress agentAddress, 
                     Asn1Integer genericTrap, 
                     Asn1Integer specificTrap,
                     Asn1TimeTicks timeStamp,
                     Asn1VarBindList varBindsList)
  {
    this(enterprise,agentAddress,genericTrap,
	 specificTrap,timeStamp,varBindsList, null);
  }

  /** Construct Trap PDU with Asn1 objects and with MibFileCollection */
  public Asn1TrapPdu(Asn1ObjectId enterprise,
                     Asn1IPAddress agentAddress, 
                     Asn1Integer genericTrap, 
                     Asn1Integer specificTrap,
                     Asn1TimeTicks timeStamp,
                     Asn1VarBindList varBindsList,
		     MibFileCollection mibs)
  {
    super(164, mibs);
    m_enterprise = enterprise;
    m_agentAddr = agentAddress;
    m_genericTrap = genericTrap;
    m_specificTrap = specificTrap;
    m_timeStamp = timeStamp;
    m_vbList = varBindsList;
    // All six fields must be non-null here, because computeLength reads each of them.
    computeLength();
  }

  /** Decode contents of SNMP Trap PDU */
  public int readObjectContents(Buffer buf)
        throws AppException
  {
    // Each "+ 1" below counts the tag byte consumed by readByte, on top of what the field's
    // readObjectContents returns.
    int lengthBytes = super.readObjectContents(buf);
    int bytesRead = lengthBytes;

    int tag = buf.readByte();
    if (tag != 6) {
      throw new AppException("Asn1TrapPdu.readObjectContents:"+
                   " tag 0x6 expected (enterprise),"+
                   " got "+tag+").");
    }
    bytesRead += m_enterprise.readObjectContents(buf) + 1; 

    tag = buf.readByte();
    // Tag 4 (OCTET STRING) is accepted as well as 0x40.
    if (tag != 64 && tag != 4) {
      throw new AppException("Asn1TrapPdu.readObjectContents:"+
                   " tag 0x40 expected (agent-addr),"+
                   " got "+tag+").");
    }
    bytesRead += m_agentAddr.readObjectContents(buf) + 1; 

    tag = buf.readByte();
    if (tag != 2) {
      throw new AppException("Asn1TrapPdu.readObjectContents:"+
                   " tag 0x2 expected (generic-trap),"+
                   " got "+tag+").");
    }
    bytesRead += m_genericTrap.readObjectContents(buf) + 1; 

    tag = buf.readByte();
    if (tag != 2) {
      throw new AppException("Asn1TrapPdu.readObjectContents:"+
                   " tag 0x2 expected (specific-trap),"+
                   " got "+tag+").");
    }
    bytesRead += m_specificTrap.readObjectContents(buf) + 1; 

    tag = buf.readByte();
    // Tag 2 (INTEGER) is accepted as well as 0x43 for the time stamp.
    if (tag != 67 && tag != 2) {
       throw new AppException("Asn1TrapPdu.readObjectContents:"+
                   " tag 0x43 expected (time-stamp),"+
                   " got "+tag+").");
    }
    bytesRead += m_timeStamp.readObjectContents(buf) + 1; 

    // the variable bindings list is optional
    if (bytesRead - lengthBytes == getLength().getLength()) {
      return bytesRead;
    }

    // The list is read only when the declared length is not yet reached.
    tag = buf.readByte();
    if (tag != 48){
      throw new AppException("Asn1Pdu.readObjectContents:"+
                   " tag 0x30 expected (VARBIND list),"+
                   " got "+tag+").");
    }
    bytesRead += m_vbList.readObjectContents(buf) + 1; 
    return bytesRead;
  }

  /** Dump the contents of the TRAP PDU in text format */
  public void printSelf(PrintStream stream)
  {
    if (stream == null) {
      return;
    }
    stream.println("TRAP-PDU"); 
    stream.print("  ENTERPRISE   [ ");
    m_enterprise.printSelf(stream);
    stream.println("]");
    stream.print("  AGENT-ADDR   [ ");
    m_agentAddr.printSelf(stream);
    stream.println("]");
    stream.print("  GENERIC-TRAP [ ");
    m_genericTrap.printSelf(stream);
    stream.println("]");
    stream.print("  SPECIFIC-TRAP[ ");
    m_specificTrap.printSelf(stream);
    stream.println("]");
    stream.print("  TIME-STAMP   [ ");
    m_timeStamp.printSelf(stream);
    stream.println("]");
    stream.print("  [");
    super.printSelf(stream);
    stream.print("]");    
  }

  /** Compute the length of the encoded PDU */
  protected void computeLength() 
  {
    // This is the length of the contents only: the sum of the six field encodings. Call it again
    // after any field is replaced.
    int length =  m_enterprise.getEncodingLength() +
		  m_agentAddr.getEncodingLength() +
		  m_genericTrap.getEncodingLength() +
		  m_specificTrap.getEncodingLength() +
		  m_timeStamp.getEncodingLength() +
		  m_vbList.getEncodingLength();
    getLength().setLength(length);
  }

  /** Encode the contents of SNMP Trap PDU */
  public void writeToBuffer(Buffer buf)
        throws AppException
  {
    // Fields are written in the same order readObjectContents expects them.
    super.writeToBuffer(buf);
    m_enterprise.writeToBuffer(buf);
    m_agentAddr.writeToBuffer(buf);
    m_genericTrap.writeToBuffer(buf);
    m_specificTrap.writeToBuffer(buf);
    m_timeStamp.writeToBuffer(buf);
    m_vbList.writeToBuffer(buf);
  }

  /** Get SNMP version number */
  public int getSnmpVersion()
  {
    return 1;
  }

  /** Get the enterprise Object ID */
  public ObjectId getEnterpriseId() 
  {
    return m_enterprise.getObjectId();
  }

  /** Get agent address formatted as a string */
  public String getAgentAddressString() 
  {
    return m_agentAddr.toString();
  }

  /** Get the trap type (numeric) */
  public long getGenericTrap() 
  {
    return m_genericTrap.getValue();
  }

  /** Get the specific trap type (numeric) */
  public long getSpecificTrap() 
  {
    return m_specificTrap.getValue();
  }

  /**
   * Return the trap Object ID. 
   * <p> The number returned is:<br>
   *    "1.3.6.1.2.1.11." + <TRAP_NUM> for generic traps,<br>
   *     enterprise + "." + <VALUE> - for enterprise specific traps
   *     (TRAP_NUM == 6)
  */
  public ObjectId getObjectId()
  {
    // Generic trap 2 gives 1.3.6.1.2.1.11.2. Generic 6 with enterprise 1.3.6.1.4.1.99 and specific
    // 17 gives 1.3.6.1.4.1.99.17.
    ObjectId retval = new ObjectId("1.3.6.1.2.1.11");
    if (getGenericTrap() == 6) {
      // The clone keeps add() from extending the enterprise OID stored in m_enterprise.
      retval = (ObjectId)(getEnterpriseId().clone());
    }
    retval.add(getValue());
    return retval;
  }

  /** Returns value (number) of the Object ID */
  public int getValue()
  {
    // Both trap codes are narrowed to int.
    int genTrap = (int)getGenericTrap();
    if (genTrap == 6) {
      return (int)getSpecificTrap();
    }
    else {
      return genTrap;
    }
  }

  /** Get the time stamp of the trap */
  public long getTimeStamp()
  {
    return m_timeStamp.getValue();
  }

  /** Get  the list of variable bindings from the trap PDU */
  public Vector getVariableBindingList() 
  {
    return getVarBindList().getVarBindsVector();
  }
}

// -- eof --
