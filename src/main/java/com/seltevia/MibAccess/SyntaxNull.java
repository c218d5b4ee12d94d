/*
 * Describes the NULL type with BER tag 5 and a fixed estimated encoding size of two bytes.
 */
package com.seltevia.MibAccess;

public class SyntaxNull extends SyntaxSimple {

	public int getEncodingSize(MibFileCollection collection) { return 2; }

	/**
	 * Constructor for the NULL syntax.
	 */
	public SyntaxNull() {
		super();
		setName("NULL");
		setSerCode(SER_SyntaxNull);
		setTag(5);
	}

}
