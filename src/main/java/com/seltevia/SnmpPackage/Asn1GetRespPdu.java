package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.MibFileCollection;

import java.io.PrintStream;

/**
 * The class represents the GetResponsePdu command (implicit, tag 0xA2). The
 * class extends the Asn1Pdu class in order to keep track of the requestId.
 */
public class Asn1GetRespPdu extends Asn1Pdu {
  /**
   * Creates a 'get response' pdu.
   */
  public Asn1GetRespPdu () { this ((MibFileCollection) null); };

  /**
   * Creates a 'get response' pdu using the given MIB collection.
   */
  public Asn1GetRespPdu (MibFileCollection mibCollection) { super (0xA2, mibCollection); };

  public Asn1GetRespPdu (int requestId, Asn1VarBindList vbList, MibFileCollection mibCollection) {
    super (0xA2, mibCollection);
	// The request id is set before the list, so the recomputation in setVarBindList already
	// includes it.
	m_requestId.setValue (requestId);
	// The given list replaces the empty one from the superclass and must not be null.
	setVarBindList (vbList);
	computeLength ();
  }

  public void printSelf (PrintStream ps) {
	  if (ps == null) return;
      ps.println ("GET-RESP-PDU");
      ps.println ("[");
      super.printSelf (ps);
      ps.print ("]");
  };

} // Asn1GetRespPdu class
