/*
 * Wraps a Java String as an expression value of type String and maps each operation onto
 * java.lang.String. Positions and lengths go in and out as ValueBigInt, and tests return
 * ValueBool. Every operation except toValueString returns a new wrapper.
 */
package com.seltevia.Expression;

import java.math.BigInteger;

/**
 *
 * This is a wrapper for a string value.
 *
 */
public class ValueString extends Value
{
	private String m_value;

	public ValueString(String value)
	{
		m_value = value;
	}

	public Type type()
	{
		return Type.String;
	}

	public String getValue()
	{
		return m_value;
	}

	/**
	 * Orders lexicographically by UTF-16 code units, as String.compareTo does; the result is a
	 * signed difference, not just -1, 0 or 1.
	 */
	public int compareTo(ValueString x)
	{
		return m_value.compareTo(x.getValue());
	}

	public ValueString add(ValueString x)
	{
		return new ValueString(m_value + x.getValue());
	}

	public ValueBigInt length()
	{
		return new ValueBigInt(BigInteger.valueOf(m_value.length()));
	}

	public ValueBigInt indexOf(ValueString s)
	{
		String t = s.getValue();
		// Yields -1 when t is absent; an empty t matches at 0.
		int k = m_value.indexOf(t);
		return new ValueBigInt(BigInteger.valueOf(k));
	}

	public ValueBigInt indexOf(ValueString s,ValueBigInt i)
	{
		String t = s.getValue();
		// intValue keeps only the low 32 bits of the BigInteger; String.indexOf treats a negative
		// start as 0 and finds nothing from a start past the end.
		int ii = i.getValue().intValue();
		int k = m_value.indexOf(t,ii);
		return new ValueBigInt(BigInteger.valueOf(k));
	}

	public ValueBigInt lastIndexOf(ValueString s)
	{
		String t = s.getValue();
		int k = m_value.lastIndexOf(t);
		return new ValueBigInt(BigInteger.valueOf(k));
	}

	public ValueBigInt lastIndexOf(ValueString s,ValueBigInt i)
	{
		String t = s.getValue();
		int ii = i.getValue().intValue();
		int k = m_value.lastIndexOf(t,ii);
		return new ValueBigInt(BigInteger.valueOf(k));
	}

	public ValueString substring(ValueBigInt i) throws EvalException
	{
		long i1 = i.getValue().longValue();
		// The bound is checked on the long before the int cast, and an index equal to the length
		// is allowed, so "abc" from 3 gives "".
		if (i1 < 0 || i1 > m_value.length())
		{
			throw new EvalException("Index out of bounds.",2);
		}
		String t = m_value.substring((int)i1);
		return new ValueString(t);
	}

	public ValueString substring(ValueBigInt i1,ValueBigInt i2) throws EvalException
	{
		long ii1 = i1.getValue().longValue();
		long ii2 = i2.getValue().longValue();
		// Start must lie in 0..length and end in start..length, so "abcd" with 1 and 3 gives "bc".
		if (ii1 < 0 || ii1 > m_value.length())
		{
			throw new EvalException("Index out of bounds.",2);
		}
		else if (ii2 < ii1 || ii2 > m_value.length())
		{
			throw new EvalException("Index out of bounds.",3);
		}
		String t = m_value.substring((int)ii1,(int)ii2);
		return new ValueString(t);
	}

	public ValueBool startsWith(ValueString s)
	{
		String t = s.getValue();
		boolean flag = m_value.startsWith(t);
		return new ValueBool(flag);
	}

	public ValueBool endsWith(ValueString s)
	{
		String t = s.getValue();
		boolean flag = m_value.endsWith(t);
		return new ValueBool(flag);
	}

	public ValueBool contains(ValueString s)
	{
		String t = s.getValue();
		// An empty search string is found at index 0, so every string contains it.
		boolean flag = m_value.indexOf(t) != -1;
		return new ValueBool(flag);
	}

	public ValueString toValueString()
	{
		// The value is already a string, so this same object is returned.
		return this;
	}

	public String toPrintableString()
	{
		return "STRING \"" + m_value + "\"";
	}
}
