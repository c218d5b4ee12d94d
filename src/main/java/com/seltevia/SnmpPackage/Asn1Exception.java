package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.MibFileCollection;

public class Asn1Exception extends Asn1Object {

	public static final int NOSUCHOBJECT = 0x80;

	public static final int NOSUCHINSTANCE = 0x81;

	public static final int ENDOFMIBVIEW = 0x82;

	private Asn1Exception () {
		this (0, null);
	}
    
    /**
     * The tag selects the exception kind. The content length is zero.
     */
    public Asn1Exception (int tag, MibFileCollection mibCollection) {
		super (tag, 0, mibCollection);
    }
    
  public String toString () {
    // Tags other than 0x80, 0x81 and 0x82 fall back to the superclass text.
    switch (getTag()) {
    case NOSUCHOBJECT	: return "No Such Object Exists (noSuchObject)";
    case NOSUCHINSTANCE	: return "No Such Instance Currently Exists (noSuchInstance)";
    case ENDOFMIBVIEW	: return "End Of MIB View (endOfMibView)";
    }

    return super.toString();
  }

/*

  Exception ::= {
		NoSuchObject | NoSuchInstance | EndOfMibView }
   -- The TAG for the above choices are:
   NoSuchObject ::= Implicit Null -- (TAG: 80 H   and   Length: 0 H)
   NoSuchInstance ::= Implicit Null -- (TAG: 81 H   and   Length: 0 H)
   EndOfMibView ::= Implicit Null -- (TAG: 82 H   and   Length: 0 H)

*/

} // Asn1Exception class
