package com.seltevia.MibAccess;

public class SyntaxOctetString extends SyntaxSimple {

	/**
	 * Constructor for the OCTET STRING syntax.
	 */
	public SyntaxOctetString() {
		// The size estimate is inherited from SyntaxRestricted, so it is -1 unless a restriction
		// is set.
		super();
		setName("OCTET STRING");
		setSerCode(SER_SyntaxOctetString);
		setTag(4);
	}
	
}
