/*
 * Wraps a received trap message whose PDU is either an SNMPv1 Asn1TrapPdu or an Asn1Pdu such as
 * Asn1V2TrapPdu, and gives both the same v1-style trap fields. Each accessor first rejects a null
 * m_pdu. It then reads the field straight from an Asn1TrapPdu, or derives it from the varbind
 * list. Index 0 holds the time stamp, index 1 holds the trap OID that gives the enterprise and
 * trap numbers, and the agent address is found by searching for its OID. getVBList drops those
 * bookkeeping varbinds so callers see only the payload bindings.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibAccess.ObjectId;

import java.util.Enumeration;
import java.util.Vector;

public class Asn1TrapMessage extends Asn1GeneralMessage
{
  public Asn1TrapMessage()
  {
    super();
  }

  public Asn1TrapMessage(MibFileCollection mibCollection)
  {
    super(mibCollection);
  }

  public Asn1TrapMessage( int version, String community, 
             Asn1GeneralPdu pdu,
             MibFileCollection mibCollection)
  {
    super(version,community,pdu,mibCollection);
  }

  /**
   * True for any Asn1Pdu, including Asn1V2TrapPdu, because those carry a request id.
   */
  public boolean hasRequestPdu() 
        throws AppException
  {
    boolean result = false;
    
    if (m_pdu == null) {
      throw new AppException("Asn1TrapMessage.hasRequestPdu: pdu is null");
    }
    if (m_pdu instanceof Asn1Pdu) {
      result = true;
    }
    return result;
  }

  /**
   * Returns 0 when the PDU has no request id, so a real id of 0 looks the same; check
   * hasRequestPdu to tell the two apart.
   */
  public int getRequestId()
        throws AppException
  {
    int result = 0;
    
    if (m_pdu == null) {
      throw new AppException("Asn1TrapMessage.getRequestId: pdu is null");
    }
    if (m_pdu instanceof Asn1Pdu) {
      result = ((Asn1Pdu)m_pdu).getRequestId();
    }
    
    return result;
  }

  /**
   * The version comes only from the PDU class: anything that is not an Asn1TrapPdu is reported as
   * 2.
   */
  public int getSnmpVersion()
        throws AppException
  {
    if (m_pdu == null) {
      throw new AppException("Asn1TrapMessage.getSnmpVersion: pdu is null");
    }
    if (m_pdu instanceof Asn1TrapPdu) {
      return 1;
    }
    else {
      return 2;
    }
  }

  public ObjectId getEnterprise()
        throws AppException
  {
    if (m_pdu == null) {
      throw new AppException("Asn1TrapMessage.getEnterprise: pdu is null");
    }
    if (m_pdu instanceof Asn1TrapPdu) {
      return ((Asn1TrapPdu)m_pdu).m_enterprise.getObjectId();
    }
    else {
      // Every non-v1 branch casts to Asn1Pdu, so the PDU must be an Asn1Pdu here.
      Vector varbindsVector = ((Asn1Pdu)m_pdu).m_vbList.getVarBindsVector();
      if (varbindsVector.size() < 2) {
        throw new AppException("Asn1TrapMessage.getEnterprise: wrong PDU format" +
		" - at least 2 varbinds must be present");
      }
      Asn1Object value = ((Asn1VarBind)varbindsVector.elementAt(1)).getValue();
      if (value instanceof Asn1ObjectId) {
        // Cloned so that removeId does not shorten the OID stored in the varbind. For example, a
        // trap OID ending in .0.1 yields the enterprise ending in .0.
        ObjectId oid = (ObjectId)(((Asn1ObjectId)value).getObjectId().clone());
        oid.removeId();
        return oid;
      }
      else {
        throw new AppException("Asn1TrapMessage.getEnterprise: wrong PDU format" +
		" - second value must be OBJECT IDENTIFIER");
      }
    }
  }

  public String getAgentAddress()
        throws AppException
  {
    if (m_pdu == null) {
      throw new AppException("Asn1TrapMessage.getAgentAddress: pdu is null");
    }
    if (m_pdu instanceof Asn1TrapPdu) {
      return ((Asn1TrapPdu)m_pdu).m_agentAddr.toString();
    }
    else {
      Asn1Object value;
      // Scans every varbind for snmpTrapAddress. A match whose value is not an IpAddress is
      // skipped and the search goes on.
      Enumeration varbindsEnum = ((Asn1Pdu)m_pdu).m_vbList.getVarBindsVector().elements();
      while (varbindsEnum.hasMoreElements()) {
        Asn1VarBind varbind = (Asn1VarBind)varbindsEnum.nextElement();
        if (varbind.getObjectId().equals(SnmpEngine.m_snmpTrapAddressOID)) {
          value = varbind.getValue();
          if (value instanceof Asn1IPAddress) {
            return ((Asn1IPAddress)value).toString();
          }

        }
      }
      // Returned when no varbind carries an IpAddress for snmpTrapAddress.
      return "0.0.0.0";
    }
  }

  public long getGenericTrap()
        throws AppException
  {
    if (m_pdu == null) {
      throw new AppException("Asn1TrapMessage.getGenericTrap: pdu is null");
    }
    if (m_pdu instanceof Asn1TrapPdu) {
      return ((Asn1TrapPdu)m_pdu).m_genericTrap.getValue();
    }
    else {
      Vector varbindsVector = ((Asn1Pdu)m_pdu).m_vbList.getVarBindsVector();
      if (varbindsVector.size() < 2) {
        throw new AppException("Asn1TrapMessage.getEnterprise: wrong PDU format" +
		" - at least 2 varbinds must be present");
      }
      Asn1Object value = ((Asn1VarBind)varbindsVector.elementAt(1)).getValue();
      if (value instanceof Asn1ObjectId) {
        ObjectId oid = ((Asn1ObjectId)value).getObjectId();
        // A trap OID under snmpTraps maps to v1 generic trap last id minus one; for example, last
        // id 3 gives 2. Any other OID counts as enterprise-specific, which is 6.
        if (oid.isPartOf(SnmpEngine.m_snmpTrapsOID)) {
          return oid.getLastId() - 1;
        }
        else {
          return 6;
        }
      }
      else {
        throw new AppException("Asn1TrapMessage.getEnterprise: wrong PDU format" +
		" - second value must be OBJECT IDENTIFIER");
      }
    }
  }

  public long getSpecificTrap()
        throws AppException
  {
    if (m_pdu == null) {
      throw new AppException("Asn1TrapMessage.getSpecificTrap: pdu is null");
    }
    if (m_pdu instanceof Asn1TrapPdu) {
      return ((Asn1TrapPdu)m_pdu).m_specificTrap.getValue();
    }
    else {
      Vector varbindsVector = ((Asn1Pdu)m_pdu).m_vbList.getVarBindsVector();
      if (varbindsVector.size() < 2) {
        throw new AppException("Asn1TrapMessage.getEnterprise: wrong PDU format" +
		" - at least 2 varbinds must be present");
      }
      Asn1Object value = ((Asn1VarBind)varbindsVector.elementAt(1)).getValue();
      if (value instanceof Asn1ObjectId) {
        ObjectId oid = ((Asn1ObjectId)value).getObjectId();
        // Standard traps have specific trap 0. Enterprise traps use the OID's last id; for
        // example, an OID ending in .17 gives 17.
        if (oid.isPartOf(SnmpEngine.m_snmpTrapsOID)) {
          return 0;
        }
        else {
          return oid.getLastId();
        }
      }
      else {
        throw new AppException("Asn1TrapMessage.getEnterprise: wrong PDU format" +
		" - second value must be OBJECT IDENTIFIER");
      }
    }
  }

  public long getTimeStamp()
        throws AppException
  {
    if (m_pdu == null) {
      throw new AppException("Asn1TrapMessage.getTimeStamp: pdu is null");
    }
    if (m_pdu instanceof Asn1TrapPdu) {
      return ((Asn1TrapPdu)m_pdu).m_timeStamp.getValue();
    }
    else {
      Vector varbindsVector = ((Asn1Pdu)m_pdu).m_vbList.getVarBindsVector();
      if (varbindsVector.size() < 2) {
        throw new AppException("Asn1TrapMessage.getTimeStamp: wrong PDU format" +
		" - at least 2 varbinds must be present");
      }
      // The time stamp comes from the first varbind, though the check above still demands at least
      // two varbinds.
      Asn1Object value = ((Asn1VarBind)varbindsVector.elementAt(0)).getValue();
      if (value instanceof Asn1Integer) {
        return ((Asn1Integer)value).getValue();
      }
      else {
        throw new AppException("Asn1TrapMessage.getTimeStamp: wrong PDU format" +
		" - first value must be TimeTicks");
      }
    }
  }

  public Vector getVBList()
        throws AppException
  {
    if (m_pdu == null) {
      throw new AppException("Asn1TrapMessage.getVarBindList: pdu is null");
    }
    if (m_pdu instanceof Asn1TrapPdu) {
      return ((Asn1TrapPdu)m_pdu).m_vbList.getVarBindsVector();
    }
    else {
      Vector result = new Vector();
      Vector varbindsVector = ((Asn1Pdu)m_pdu).m_vbList.getVarBindsVector();
      Enumeration varbindsEnum = varbindsVector.elements();
      // i is the position in the original list. Positions 0 and 1 (uptime and trap OID) are always
      // dropped.
      int i = 0;
      while (varbindsEnum.hasMoreElements()) {
        Asn1VarBind varbind = (Asn1VarBind)varbindsEnum.nextElement();
        if (i > 1) {
          // With 7 varbinds, positions 2 and 3 are kept outright. Positions 4 to 6 may be address,
          // community or enterprise varbinds appended by v1 mapping, so they are dropped when they
          // match those OIDs.
          if (i < varbindsVector.size()-3) {
            result.addElement(varbind);
          }
          else {
            ObjectId oid = varbind.getObjectId();
            if (! (oid.equals(SnmpEngine.m_snmpTrapAddressOID) ||
                 oid.equals(SnmpEngine.m_snmpTrapCommunityOID) ||
                 oid.equals(SnmpEngine.m_snmpTrapEnterpriseOID)) ) {
              result.addElement(varbind);
            }
          }
        }
        i++;
      }

      return  result;
    }
  }
}

// -- eof --
