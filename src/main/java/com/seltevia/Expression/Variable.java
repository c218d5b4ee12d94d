package com.seltevia.Expression;

/**
 *
 * This class is the internal representation of a variable's name
 * and value, once it is bound to physical value.
 *
 */
class Variable
{
	private String m_name;
	private Value m_value;
	private Type m_type;

	public Variable(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	public Value getValue()
	{
		return m_value;
	}

	/**
	 * A read value's own type takes precedence over the type from readType; with neither, the type
	 * is Unknown.
	 */
	public Type getType()
	{
		if (m_value != null)
		{
			return m_value.type();
		}
		if (m_type != null)
		{
			return m_type;
		}
		return Type.Unknown;
	}

	public void readValue(VariableReader reader)
	{
		m_value = reader.readVariable(m_name);
	}

	public void readType(VariableReader reader)
	{
		m_type = reader.readType(m_name);
	}
}
