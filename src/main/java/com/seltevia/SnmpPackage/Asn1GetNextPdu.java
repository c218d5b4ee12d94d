/*
 * Builds a GetNext request PDU under tag 0xA1, using Asn1Pdu for the request id and varbind list.
 * The id constructor sets the id and recomputes the length, and printSelf wraps the parent's dump
 * in a GET-NEXT-PDU heading.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.MibFileCollection;

import java.io.PrintStream;

/**
 * The class represents the GetNextPdu command (implicit, tag 0xA1).
 *
 */
public class Asn1GetNextPdu extends Asn1Pdu {
  public Asn1GetNextPdu (int requestId) { this (requestId, null); }
  public Asn1GetNextPdu (MibFileCollection mibCollection) { super (0xA1, mibCollection); }
  public Asn1GetNextPdu (int requestId, MibFileCollection mibCollection) { 
    super (0xA1, mibCollection);
    // The length is recomputed after the id is set because the id's encoded size depends on its
    // value.
    m_requestId.setValue (requestId);
    computeLength ();
  }

  public void printSelf (PrintStream ps) {
      if (ps == null) return;
      ps.println ("GET-NEXT-PDU");
      ps.println ("[");
      super.printSelf (ps);
      ps.print ("]");
  }

} // class Asn1GetNextPdu
