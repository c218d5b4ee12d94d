package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.IpAddress;
import com.seltevia.MibAccess.ObjectId;

import java.util.Vector;

/**
 * Describe an inbound trap message in enough detail for external interpretation.
 */

public class InboundTrapInfo
{
   /**
    * Initiator of this trap message.
    */
   public IpAddress         m_sender = null;
   /**
    * Request PDU or not.
    */
   public boolean           m_request = false;
   /**
    * SNMP protocol version.
    */
   public int               m_snmpVersion = 1;
   /**
    * Community name.
    */
   public String            m_community = null;
   /**
    * Originating enterprise.
    */
   public ObjectId          m_enterprise = null;
   /**
    * Originating agent address.
    */
   public String            m_agentAddress = null;
   /**
    * Generic trap code.
    */
   public long              m_genericTrap = 0;
   /**
    * Specific trap code.
    */
   public long              m_specificTrap = 0;
   /**
    * Time stamp for when this trap was sent.
    */
   public long              m_timeStamp = 0;
   /**
    * Variable binding list with trap data.
    */
   public Vector            m_vbl = null;

   /**
    * Constructor does all.
    * @param trap inbound incoming trap message wrapper.
    * @param sender sender's IP address.
    * @exception AppException trap message fields could not be read.
    */
   public InboundTrapInfo(Asn1TrapMessage trap, IpAddress sender) 
   throws AppException
   {
      // The sender is the transport source given by the caller; m_agentAddress below is what the
      // trap itself reports and may differ.
      m_sender = sender;
      m_request = trap.hasRequestPdu();
      // Always overwrites the default of 1.
      m_snmpVersion = trap.getSnmpVersion();
      // toString is called on the community, so a null community throws NullPointerException.
      m_community = trap.getCommunity().toString();
      m_enterprise = trap.getEnterprise();
      m_agentAddress = trap.getAgentAddress();
      m_genericTrap = trap.getGenericTrap();
      m_specificTrap = trap.getSpecificTrap();
      m_timeStamp = trap.getTimeStamp();
      // Holds whatever vector getVBList returns; no copy is made here.
      m_vbl = trap.getVBList();
   }
}
