package com.seltevia.MibAccess;

/**
 * This is a helper class for most number restriction-related operations.
 */
class ValueNumber {

	// Number is stored in the internal long field.
	private long m_value;

	/**
	 * A plain mutable holder for a long value.
	 */
	ValueNumber(long value) {
		setValue(value);
	}

	public void setValue(long value) {
		m_value = value;
	}

	public long getValue() { 
		return m_value; 
	}
}
