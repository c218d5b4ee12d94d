/*
 * Builds an InformRequest PDU under tag 0xA6, reusing Asn1V2TrapPdu unchanged except for the tag
 * and the dump title.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.MibFileCollection;

public class Asn1InformRequestPdu extends Asn1V2TrapPdu {

	public Asn1InformRequestPdu () { this ((MibFileCollection) null); }

	public Asn1InformRequestPdu (MibFileCollection mibCollection) {
	  super (0xA6, mibCollection);
	}

    public Asn1InformRequestPdu (Asn1VarBindList vbList) {
		// The request id defaults to 0 when none is given.
		this (0, vbList, null);
    }

    public Asn1InformRequestPdu (int requestId, Asn1VarBindList vbList) {
		this (requestId, vbList, null);
    }

    public Asn1InformRequestPdu (int requestId, Asn1VarBindList vbList, MibFileCollection mibCollection) {
	  super (0xA6, requestId, vbList, mibCollection);
    }

    /**
     * Supplies this PDU's own dump title in place of the inherited one.
     */
    protected String getDumpTitle () { return "SNMP-INFORM-REQUEST-PDU"; }

} // Asn1InformRequestPdu class
