/*
 * Represents a whole SNMP message: a SEQUENCE (tag 0x30) of a version integer, a community octet
 * string and one PDU. The full constructor wraps the version and community and computes the
 * sequence length from the three parts, and writeToBuffer emits the header and then the parts in
 * that order. readObjectContents reads each part's tag byte itself, checks it, and picks the PDU
 * class from the PDU tag before delegating; the count it returns includes those tag bytes. The
 * constructors without parts leave all three null until readObjectContents fills them.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.Buffer;
import com.seltevia.MibAccess.MibFileCollection;

import java.io.PrintStream;

/**
*
* The class represents a general SNMP message. It contains a sequence of
* the version, community, and PDU.
*
*/
public class Asn1GeneralMessage extends Asn1Object {

    public Asn1GeneralMessage () {
      super (0x30, 0, null);
    }

    public Asn1GeneralMessage (MibFileCollection mibCollection) {
      super (0x30, 0, mibCollection);
    }

    /**
     * Version 1 is the default and is stored as wire value 0.
     */
    public Asn1GeneralMessage (String communityString, Asn1GeneralPdu pdu) {
      this (1, communityString, pdu, null);
    }

    public Asn1GeneralMessage (String communityString, Asn1GeneralPdu pdu, MibFileCollection mibCollection) {
      this (1, communityString, pdu, mibCollection);
    }

    public Asn1GeneralMessage (int version, String communityString, Asn1GeneralPdu pdu) {
      this (version, communityString, pdu, null);
    }

    /**
	 * Creates an object out of version, community and the PDU.
	 */
    public Asn1GeneralMessage (int version, String communityString, Asn1GeneralPdu pdu, MibFileCollection mibCollection) {
      super (0x30, 0, mibCollection);
      // The wire value is the version minus one, so version 1 encodes as 0 and version 2 as 1.
      m_version = new Asn1Integer (0x2, true, version-1, mibCollection);
      m_community = new Asn1OctetString (communityString, mibCollection);
      m_pdu = pdu;
	  // The length uses the parts as they are now, so pdu must be non-null and already hold its
	  // varbinds; later changes to the PDU are not reflected here.
	  computeLength ();
    }

    public Asn1Integer getVersion () { return m_version; }
    public Asn1OctetString getCommunity () { return m_community; }
    public Asn1GeneralPdu getPdu () { return m_pdu; }
    public Asn1VarBindList getVarBindList () { 
        // Null when the message was built without a PDU and nothing has been parsed into it.
        if (m_pdu == null) return null;
        return m_pdu.getVarBindList (); 
    }

    /**
	 * Reads the contents of the object assuming the tag and length fields 
	 * have already been read.
	 *
     * @param buffer points to the buffer to read this object from.
     * @return total number of bytes read.
	 */
    public int readObjectContents (Buffer buffer) throws AppException {
      // Each part below adds one to the total for its tag byte, which this method reads before
      // handing the rest to the part.
      int totalLen = super.readObjectContents (buffer);

      ///
      /// Version ... 
	  ///
      int subTag = buffer.readByte ();
      if (subTag != 0x2) 
            throw new AppException ("Asn1GeneralMessage.readObjectContents: tag 0x2 expected (version), got " + subTag + ").");
      // Parsed parts are built with this message's MIBs, so the whole tree shares one collection.
      m_version = new Asn1Integer (getMibs());
      totalLen += m_version.readObjectContents (buffer) + 1;

      ///
      /// Community ... 
      ///
      subTag = buffer.readByte ();
      if (subTag != 0x4) 
			throw new AppException ("Asn1GeneralMessage.readObjectContents:  tag 0x4 expected (community), got " + subTag + ").");
      m_community = new Asn1OctetString (getMibs());
      totalLen += m_community.readObjectContents (buffer) + 1;

      ///
      /// PDU ..
      ///
      subTag = buffer.readByte ();
      // The PDU's tag byte is counted here because the chosen PDU object reads only what follows
      // it.
      ++totalLen;
      // The tag selects the PDU class; an unknown tag throws with the tag in hex, before any PDU
      // is read.
      switch (subTag) {
        case 0xA0 :        m_pdu = new Asn1GetPdu (getMibs ()); break;
        case 0xA1 :        m_pdu = new Asn1GetNextPdu (getMibs ()); break;
        case 0xA2 :        m_pdu = new Asn1GetRespPdu (getMibs ()); break;
        case 0xA3 :        m_pdu = new Asn1SetPdu (getMibs ()); break;
        case 0xA4 :        m_pdu = new Asn1TrapPdu (getMibs ()); break;
        case 0xA7 :        m_pdu = new Asn1V2TrapPdu (getMibs ()); break;
        case 0xA5 :        m_pdu = new Asn1BulkRequestPdu (getMibs ()); break;
        case 0xA6 :        m_pdu = new Asn1InformRequestPdu (getMibs ()); break;
        case 0xA8 :        m_pdu = new Asn1ReportPdu (getMibs ()); break;
        default :
	    	throw new AppException ("Asn1GeneralMessage.readObjectContents: unknown PDU type (" + Integer.toHexString(subTag) + ").");
      }
      totalLen += m_pdu.readObjectContents (buffer);
      return totalLen;
    }

    public void printSelf (PrintStream ps) {
        if (ps == null) return;
        ps.println ("MESSAGE");
        ps.println ("[");

        ps.print  ("  VERSION  [ "); m_version.printSelf(ps); ps.println ("]");
        ps.print  ("  COMMUNITY[ "); m_community.printSelf(ps); ps.println ("]");
        ps.print  ("  ");
		m_pdu.printSelf (ps);
        ps.print  ("]");
    }

    public void writeToBuffer (Buffer buffer) throws AppException {
      super.writeToBuffer (buffer);
	  m_version.writeToBuffer(buffer);
	  m_community.writeToBuffer(buffer);
	  // The order version, community, PDU matches what readObjectContents checks for.
	  m_pdu.writeToBuffer (buffer);
    }

	private void computeLength () {
		int len =
			m_version.getEncodingLength() +
			m_community.getEncodingLength() + m_pdu.getEncodingLength();
		getLength().setLength (len);
	}

    protected Asn1GeneralPdu m_pdu   = null;
    private Asn1OctetString m_community = null;
    private Asn1Integer m_version = null;

} // Asn1GeneralMessage
