/*
 * Wraps a signed 64-bit long as an expression value of type Integer, with arithmetic, bitwise,
 * shift and comparison operations. Each operation reads the other operand through getValue and
 * returns a new ValueInt, leaving both operands unchanged.
 */
package com.seltevia.Expression;

/**
 *
 * This is a wrapper for an integer value.
 *
 */
public class ValueInt extends Value
{
	private long m_value;

	public ValueInt(long value)
	{
		m_value = value;
	}

	public Type type()
	{
		return Type.Integer;
	}

	public long getValue()
	{
		return m_value;
	}

	public ValueInt add(ValueInt x)
	{
		// Long arithmetic wraps on overflow without an exception, so Long.MAX_VALUE plus 1 gives
		// Long.MIN_VALUE; subtraction, multiplication and negation behave the same way.
		return new ValueInt(m_value + x.getValue());
	}

	public ValueInt substract(ValueInt x)
	{
		return new ValueInt(m_value - x.getValue());
	}

	public ValueInt multiply(ValueInt x)
	{
		return new ValueInt(m_value * x.getValue());
	}

	public ValueInt divide(ValueInt x) throws EvalException
	{
		long y = x.getValue();
		// Checking for zero first raises an EvalException instead of letting Java throw
		// ArithmeticException; division truncates toward zero, so -7 / 2 gives -3.
		if (y == 0)
		{
			throw new EvalException("Attempt to divide by zero.",2);
		}
		return new ValueInt(m_value / y);
	}

	public ValueInt remainder(ValueInt x) throws EvalException
	{
		long y = x.getValue();
		if (y == 0)
		{
			throw new EvalException("Attempt to divide by zero.",2);
		}
		// The sign follows the dividend, so -7 % 2 gives -1.
		return new ValueInt(m_value % y);
	}

	public ValueInt negation()
	{
		return new ValueInt(-m_value);
	}

	public ValueInt bitComplement()
	{
		return new ValueInt(~m_value);
	}

	public ValueInt lshift(ValueInt x)
	{
		// Java uses only the low six bits of a long shift distance, so shifting by 65 acts like
		// shifting by 1.
		return new ValueInt(m_value << x.getValue());
	}

	public ValueInt rshift(ValueInt x)
	{
		return new ValueInt(m_value >> x.getValue());
	}

	public ValueInt urshift(ValueInt x)
	{
		return new ValueInt(m_value >>> x.getValue());
	}

	public ValueInt and(ValueInt x)
	{
		return new ValueInt(m_value & x.getValue());
	}

	public ValueInt or(ValueInt x)
	{
		return new ValueInt(m_value | x.getValue());
	}

	public ValueInt xor(ValueInt x)
	{
		return new ValueInt(m_value ^ x.getValue());
	}

	public int compareTo(ValueInt x)
	{
		long y = x.getValue();
		if (m_value == y)
		{
			return 0;
		}
		// Always returns exactly -1, 0 or 1.
		return m_value < y ? -1 : 1;
	}

	public ValueString toValueString()
	{
		String s = Long.toString(m_value);
		return new ValueString(s);
	}

	public String toPrintableString()
	{
		return "INTEGER " + Long.toString(m_value);
	}
}
