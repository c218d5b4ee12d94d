/*
 * Builds a Get request PDU under tag 0xA0 on top of Asn1Pdu, which supplies the request id and
 * varbind list; printSelf wraps the parent's dump in a GET-PDU heading.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.MibFileCollection;

import java.io.PrintStream;

/**
 * The class represents the GetXXXPdu commands, such as GetPdu (implicit, tag 0xA0).
 */
public class Asn1GetPdu extends Asn1Pdu {

  public Asn1GetPdu (int requestId) {
	this (requestId, null);
  }

  public Asn1GetPdu (MibFileCollection mibCollection) {
    super (0xA0, mibCollection);
  }

  public Asn1GetPdu (int requestId, MibFileCollection mibCollection) { 
    super (0xA0, mibCollection);
    m_requestId.setValue (requestId);
	// Needed after setting the id: an id of 200 encodes in two bytes where 0 takes one, so the PDU
	// length changes.
	computeLength ();
  }

  public void printSelf (PrintStream ps) {
      if (ps == null) return;
      ps.println ("GET-PDU");
      ps.println ("[");
      super.printSelf (ps);
      ps.print ("]");
  }

} // class Asn1GetPdu
