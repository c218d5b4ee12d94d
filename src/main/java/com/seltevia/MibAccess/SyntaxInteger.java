package com.seltevia.MibAccess;

import java.util.Enumeration;

public class SyntaxInteger extends SyntaxSimple {

	/**
	 * Without a restriction to size it from, an INTEGER is estimated at 10 bytes instead of -1.
	 */
	public int getEncodingSize(MibFileCollection collection) {
		int size = super.getEncodingSize(collection);
		if (size == -1)
			return 10;
		return size;
	}

	/**
	 * @return true if this is a signed integer.
	 */
	public boolean isSigned() {
		Restriction r = getRestriction();
		// A size restriction says nothing about the sign, so the INTEGER default applies.
		if (r == null || r instanceof RestrictionSize) 
			return true;	// the default for INTEGER

		if (r instanceof RestrictionRange) 
			return ((RestrictionRange) r).getMinimum() < 0;

		// An enumeration counts as unsigned only when every code is zero or positive.
		if (r instanceof RestrictionEnum) {
			Enumeration codes = ((RestrictionEnum) r).getCodes(); 
			while (codes.hasMoreElements()) {
				Long code = (Long) codes.nextElement();
				if (code.longValue() < 0)
					return true;
			}
			return false;
		}

		// Something not understood; consider it signed.
		return true;
	}

	/**
	 * Constructor for the INTEGER syntax.
	 */
	public SyntaxInteger() {
		super();
		setName("INTEGER");
		setSerCode(SER_SyntaxInteger);
		setTag(2);
	}

}
