package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibAccess.ObjectId;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class for handling PDU of type SNMPv2-TRAP
 * <PRE>
 *  Asn1V2TrapPdu - V2-Trap TRAP PDU
 *    Asn1VarBindList  - containing 2 or more VarBinds
 *      Asn1VarBind
 *      Asn1VarBind
 * </PRE>
 */
public class Asn1V2TrapPdu extends Asn1Pdu implements TrapPdu
{
  /** Construct an empty SNMPv2-TRAP PDU */
  public Asn1V2TrapPdu()
  {
    this((MibFileCollection)null);
  }

  /** Construct an empty SNMPv2-TRAP PDU with a MibCollection */
  public Asn1V2TrapPdu(MibFileCollection mibs)
  {
    this(167, mibs);
  }

  /**
   * Lets another PDU type reuse this varbind layout. getDumpTitle can be overridden for the
   * printed title.
   */
  public Asn1V2TrapPdu(int type, MibFileCollection mibs)
  {
    super(type, mibs);
  }

  /** Construct an SNMPv2-TRAP PDU with given variable binding list */
  public Asn1V2TrapPdu(Asn1VarBindList vbl) 
  {
    this(vbl, null);
  }

  /** Construct an SNMPv2-TRAP PDU with given variable binding list
   *  and with a MibCollection */
  public Asn1V2TrapPdu(Asn1VarBindList vbl,
		       MibFileCollection mibs) 
  {
    // An SNMPv2-TRAP built here always has request id 0.
    this(167, 0, vbl, mibs);
  }

  /** Construct a PDU of the given type with given request id and variable binding list */
  public Asn1V2TrapPdu(int type, int reqId, Asn1VarBindList vbl,
		       MibFileCollection mibs) 
  {
    super(type, mibs);
    m_requestId.setValue(reqId);
    setVarBindList(vbl);
    computeLength();
  }

  /** Dump the contents of the SNMPv2 TRAP PDU in text format */
  public void printSelf(PrintStream stream)
  {
    if (stream == null) {
      return;
    }
    stream.println(getDumpTitle());
    stream.println(" [");
    super.printSelf(stream);
    stream.print(" ]");    
  }

  protected String getDumpTitle()
  { 
    return "SNMPv2-TRAP-PDU"; 
  }

  /** Get SNMP version number */
  public int getSnmpVersion()
  {
    return 2;
  }

  /** Get the enterprise Object ID */
  public ObjectId getEnterpriseId()
  	throws TrapPDUFormatException
  {
    // The snmpTrapEnterprise.0 varbind may be at any position. The first match wins.
    Asn1Object v = getVariableValue(SnmpEngine.m_snmpTrapEnterpriseOID);
    if (v == null) {
      // snmpTrapEnterprise.0 is not required in the SNMPv2 PDU
      //  we will put the value of snmp-trap-oid.0
      // remove the last ID and return result
      ObjectId oid = (ObjectId)(getObjectId().clone());
      oid.removeId();
      return oid;
    }
    else if (v instanceof Asn1ObjectId) {
      return ((Asn1ObjectId)v).getObjectId();
    }
    else {
      throw new TrapPDUFormatException("snmpTrapEnterprise.0 VarBind value is not"+
		         " OBJECT IDENTIFIER syntax");
    }
  }

  /** Get agent address formatted as a string */
  public String getAgentAddressString()
  	throws TrapPDUFormatException
  {
    Asn1Object v = getVariableValue(SnmpEngine.m_snmpTrapAddressOID);
    if (v == null) {
      return null;  // we have no address
    }
    else if (v instanceof Asn1IPAddress) {
      return ((Asn1IPAddress)v).toString();
    }
    else {
      throw new TrapPDUFormatException("snmpTrapAddress.0 VarBind value is not"+
		         " IpAddress syntax");
    }
  }

  /** Get the trap type (numeric) */
  public long getGenericTrap()
  	throws TrapPDUFormatException
  {
    ObjectId oid = getObjectId();
    // snmpTraps.1 maps to generic 0. Every OID outside snmpTraps maps to 6.
    if (oid.isPartOf(SnmpEngine.m_snmpTrapsOID)) {
      return (oid.getLastId() - 1);
    }
    else {
      return 6L;
    }
  }

  /** Get the specific trap type (numeric) */
  public long getSpecificTrap()
  	throws TrapPDUFormatException
  {
    ObjectId oid = getObjectId();
    if (oid.isPartOf(SnmpEngine.m_snmpTrapsOID)) {
      return 0; 
    }
    else {
      return oid.getLastId();
    }
  }

  /** Returns value (number) of the Object ID */
  public int getValue()
  	throws TrapPDUFormatException
  {
    // The last id is taken as is for standard traps too, so snmpTraps.3 gives 3 here while
    // getGenericTrap gives 2.
    return getObjectId().getLastId();
  }

  /** Get  the list of variable bindings from the trap PDU */
  public Vector getVariableBindingList()
  {
    // clone the vector - we make destructive changes
    Vector vector = (Vector)(getVarBindList().getVarBindsVector().clone());
    // Each leading varbind is removed only if it sits at position 0 at that moment. If sysUpTime
    // is absent, a leading snmpTrapOID is still removed.
    if (vector.size() > 0) { 
      if (((Asn1VarBind)vector.elementAt(0)).getObjectId().equals(
                     SnmpEngine.m_sysUpTimeAID.getObjectId())) {
        vector.removeElementAt(0);
      }
    }
    if (vector.size() > 0) { 
      if (((Asn1VarBind)vector.elementAt(0)).getObjectId().equals(
                     SnmpEngine.m_snmpTrapOidAID.getObjectId())) {
        vector.removeElementAt(0);
      }
    }
    // we need to filter the enterprise,community and address var binds
    //   that could hang around at the end as a result of V1-SNMPv2 Trap mapping
    if (vector.size() > 0) { 
      if (isV1MappedVarBind((Asn1VarBind)vector.elementAt(vector.size()-1))){
        vector.removeElementAt(vector.size()-1);
      }
    }
    if (vector.size() > 0) { 
      if (isV1MappedVarBind((Asn1VarBind)vector.elementAt(vector.size()-1))){
        vector.removeElementAt(vector.size()-1);
      }
    }
    if (vector.size() > 0) { 
      if (isV1MappedVarBind((Asn1VarBind)vector.elementAt(vector.size()-1))){
        vector.removeElementAt(vector.size()-1);
      }
    }
    return vector;
  }

  private boolean isV1MappedVarBind(Asn1VarBind varBind)
  {
    ObjectId oid = varBind.getObjectId();
    return oid.equals(SnmpEngine.m_snmpTrapAddressOID) ||
		oid.equals(SnmpEngine.m_snmpTrapCommunityOID) ||
		oid.equals(SnmpEngine.m_snmpTrapEnterpriseOID);
  }

  /** Get the time stamp of the trap */
  public long getTimeStamp()
  	throws TrapPDUFormatException
  {
    // Position 0 is read without checking that its OID is sysUpTime.0.
    Asn1Object value = getVariableValueAt(0);
    if (value == null) {
      throw new TrapPDUFormatException("sysUpTime.0 VarBind missing");
    }
    else if (value instanceof Asn1Integer) {
      return ((Asn1Integer)value).getValue();
    }
    else {
      throw new TrapPDUFormatException("sysUpTime.0 VarBind value is not"+
		         " TimeTicks nor INTEGER syntax");
    }
  }

  /**
   * Return the trap Object ID, taken from the value of the second
   * VarBind (snmpTrapOID.0).
  */
  public ObjectId getObjectId()
  	throws TrapPDUFormatException
  {
    // Position 1 is read without checking that its OID is snmpTrapOID.0.
    Asn1Object value = getVariableValueAt(1);
    if (value == null) {
      throw new TrapPDUFormatException("snmpTrapOID.0 VarBind missing");
    }
    else if (value instanceof Asn1ObjectId) {
      return ((Asn1ObjectId)value).getObjectId();
    }
    else {
      throw new TrapPDUFormatException("snmpTrapOID.0 VarBind value is not"+
		         " OBJECT IDENTIFIER syntax");
    }
  }

  private Asn1Object getVariableValueAt(int index)
  {
    Vector vector = getVarBindList().getVarBindsVector();
    // An index outside the list yields null, which callers report as a missing varbind.
    if (index < 0 || index >= vector.size()) {
      return null;
    }
    Asn1VarBind varBind = (Asn1VarBind)vector.elementAt(index);
    return varBind.getValue();
  }

  private Asn1Object getVariableValue(ObjectId oid)
  {
    // Returns the value of the first varbind whose OID matches, or null when none does.
    Enumeration varBinds = getVarBindList().getVarBinds();
    while (varBinds.hasMoreElements()) {
      Asn1VarBind vb = (Asn1VarBind)varBinds.nextElement();
      if (vb.getObjectId().equals(oid)) {
	return vb.getValue();
      }
    } 
    return null;
  }

}

// -- eof --
