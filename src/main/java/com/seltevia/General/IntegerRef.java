/*
 * Mutable holder for an int that starts at zero unless given a value; toString prints the decimal
 * value.
 */
package com.seltevia.General;

public class IntegerRef extends Reference
{
	public String toString()
	{
		return Integer.toString(m_value);
	}

	private int m_value = 0;
	public void setValue(int theValue)
	{
		m_value = theValue;
	}
	public int getValue()
	{
		return m_value;
	}

	public IntegerRef()
	{
		super();
		setValue(0);
	}

	public IntegerRef(int theValue)
	{
		super();
		setValue(theValue);
	}
}
