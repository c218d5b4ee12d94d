/*
 * Describes the OBJECT IDENTIFIER type with BER tag 6, always estimating twenty bytes for its
 * encoding whatever its restriction.
 */
package com.seltevia.MibAccess;

public class SyntaxObjectIdentifier extends SyntaxSimple {

	public int getEncodingSize(MibFileCollection collection) { return 20; }

	/**
	 * Constructor for the OBJECT_IDENTIFIER syntax.
	 */
	public SyntaxObjectIdentifier() {
		super();
		setName("OBJECT IDENTIFIER");
		setSerCode(SER_SyntaxObjectIdentifier);
		setTag(6);
	}

}
