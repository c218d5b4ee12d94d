package com.seltevia.MibCompiler;

/**
 * SymString represents a symbol that actually is a string.
 * Numbers, strings, names, and separators have the same lexical
 * analyzer output -SymName, SymString, SymNumber, SymSeparator.
 * Here, we extend the Symbol class that is the base for all these basic
 * output items. The string it corresponds to is returned by toString.
 */
class SymString extends Symbol
{
public String toString()
{
	return(m_string);
}
private String m_string;
public SymString(String str)
{
	// symbol code 1 marks a string
	super(1);
	// The text is stored as given and toString returns it unchanged.
	m_string = str;
}
}
