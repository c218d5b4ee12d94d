package com.seltevia.General;

/**
 * Splits a string into tokens at any of a set of delimiter characters (white space by
 * default). A token that starts with a double quote runs to the closing quote and keeps the
 * delimiters inside it; the quotes are dropped.
 */
public class StringParser
{
	public StringParser(String text)
	{
		this(text, " \t\r\n");
	}

	public StringParser(String text, String delimiters)
	{
		m_text = text == null ? "" : text;
		m_delimiters = delimiters;
		skipDelimiters();
	}

	public boolean hasMoreTokens()
	{
		return m_pos < m_text.length();
	}

	/**
	 * @return the next token
	 * @exception AppException if there is no more token, or a quote is not closed
	 */
	public String nextToken() throws AppException
	{
		if (!hasMoreTokens()) throw new AppException("No more tokens in \"" + m_text + "\"");
		String token;
		if (m_text.charAt(m_pos) == '"') {
			int end = m_text.indexOf('"', m_pos + 1);
			if (end < 0) throw new AppException("Quote not closed in \"" + m_text + "\"");
			token = m_text.substring(m_pos + 1, end);
			m_pos = end + 1;
		}
		else {
			int start = m_pos;
			while (m_pos < m_text.length() && m_delimiters.indexOf(m_text.charAt(m_pos)) < 0) m_pos++;
			token = m_text.substring(start, m_pos);
		}
		skipDelimiters();
		return token;
	}

	private void skipDelimiters()
	{
		while (m_pos < m_text.length() && m_delimiters.indexOf(m_text.charAt(m_pos)) >= 0) m_pos++;
	}

	private String m_text;
	private String m_delimiters;
	private int m_pos = 0;
}
