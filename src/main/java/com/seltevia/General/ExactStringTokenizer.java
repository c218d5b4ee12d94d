/*
 * Splits a string once, in the constructor, into a Vector of tokens that keeps empty tokens
 * between adjacent delimiters and, by default, before a leading or after a trailing delimiter. The
 * parent is run with delimiters returned only to drive that split. The overridden methods then
 * serve the Vector through one Enumeration and count what has been handed out.
 */
package com.seltevia.General;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExactStringTokenizer extends StringTokenizer
{
	public ExactStringTokenizer(String theString)
	{
		this(theString, " \t\n\r\f");
	}

	public ExactStringTokenizer(String theString, String theDelimiters)
	{
		this(theString, theDelimiters, false);
	}

	public ExactStringTokenizer(String theString, String theDelimiters, boolean returnDelims)
	{
		this(theString, theDelimiters, returnDelims, true, true);
	}

	public ExactStringTokenizer(String theString, String theDelimiters, boolean returnDelims, boolean shouldStartDelim, boolean shouldEndDelim)
	{
		super(theString, theDelimiters, true);

		boolean wasDelim;
		boolean isDelim;
		String token;

		// Treating the start as a delimiter makes ",a" with "," (delimiters not returned) yield ""
		// then "a".
		wasDelim = shouldStartDelim;
		while (super.hasMoreTokens())
		{
			token = super.nextToken();
			isDelim = false;

			if (token.length() == 1)
			{
				isDelim = (theDelimiters.indexOf(token.charAt(0)) >= 0);
			}

			// two delimiters in a row enclose an empty token
			if (isDelim && wasDelim)
			{
				tokens.addElement("");
			}

			if (!isDelim || returnDelims)
			{
				tokens.addElement(token);
			}
			wasDelim = isDelim;
		}

		// Likewise "a," yields "a" then a final "".
		if (shouldEndDelim && wasDelim)
		{
			tokens.addElement("");
		}

		tokensEnum = tokens.elements();
	}

	public boolean hasMoreTokens()
	{
		return hasMoreElements();
	}

	public boolean hasMoreElements()
	{
		return tokensEnum.hasMoreElements();
	}

	public String nextToken()
	{
		return (String)nextElement();
	}

	public String nextToken(String delimiter)
	{
		// The delimiter argument is ignored, because the tokens were fixed at construction.
		return nextToken();
	}

	public int countTokens()
	{
		return tokens.size() - tokensServed;
	}

	public Object nextElement()
	{
		Object element = tokensEnum.nextElement();
		tokensServed++;
		return element;
	}

 	protected Vector tokens = new Vector();
 	protected Enumeration tokensEnum;
 	private int tokensServed;
}
