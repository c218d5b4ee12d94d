package com.seltevia.Expression;

/**
 * A keyword recognized by the parser.  This is used internally
 * to keep track of important data about known keywords.
 *
 */
class Keyword
{
	private String m_name;
	private int m_number;

	/**
	 * Pairs a keyword's text with the number the parser uses for it.
	 */
	public Keyword (String name, int number)
	{
		m_name = name;
		m_number = number;
	}

	public String getName()
	{
		return m_name;
	}

	public int getNumber()
	{
		return m_number;
	}

}
