package com.seltevia.MibCompiler;

import java.util.Hashtable;

/**
 * SymSeparator represents a symbol that actually is a grammar separator.
 * Numbers, strings, names, and separators have the same lexical
 * analyzer output -SymName, SymString, SymNumber, SymSeparator.
 * Here, we extend the Symbol class that is the base for all these basic
 * output items. An additional feature of this class is that it can tell
 * to which separator it corresponds by calling the getSeparator method.
 */
class SymSeparator extends Symbol
{
/**
 * Returns the text registered for m_code, for example "::=" for SEP_eq.
 */
public String toString()
{
	return(separator2String(m_code));
}
public int getSeparator()
{
	return(m_code);
}
public static String separator2String(int sep)
{
	initHashTables();
	// Returns null for a code that has no entry, since the tables hold only the eleven separators
	// filled below.
	return((String)m_sep2string.get(new Integer(sep)));
}
/** returns a new SymSeparator or null if the string is not a separator */
public static SymSeparator string2Separator(String sep)
{
	initHashTables();
	// Surrounding whitespace is ignored, so " , " maps to the comma; any other text, including an
	// empty string, yields null.
	Integer I = (Integer)m_string2sep.get(sep.trim());
	if(I == null)
		return(null);
	return(new SymSeparator(I.intValue()));
}
private static void putOneSeparator(String text, int sep)
{
	m_string2sep.put(text, new Integer(sep));
	m_sep2string.put(new Integer(sep), text);
}
private static void initHashTables()
{
	// Both tables are filled together on first use, so every text and its code map to each other
	// one to one.
	if(m_string2sep != null)
		return;
	m_string2sep = new Hashtable(15);
	m_sep2string = new Hashtable(15);

	putOneSeparator("::=", SEP_eq);	/* eq */
	putOneSeparator("..", SEP_range);	/* range */
	putOneSeparator("{", SEP_chlup_left);	/* chlup left */
	putOneSeparator("}", SEP_chlup_right);	/* chlup right */
	putOneSeparator("[", SEP_hran_left);	/* hran left */
	putOneSeparator("]", SEP_hran_right);	/* hran right */
	putOneSeparator("(", SEP_kul_left);	/* kul left */
	putOneSeparator(")", SEP_kul_right);	/* kul right */
	putOneSeparator(",", SEP_comma);	/* comma */
	putOneSeparator(";", SEP_semicolon);	/* semicolon */
	putOneSeparator("|", SEP_dash);	/* dash */
}
private static Hashtable m_sep2string = null;
private static Hashtable m_string2sep = null;
private int m_code;
public SymSeparator(int sCode)
{
	// symbol code 2 marks a separator
	super(2);
	// m_code holds the SEP_ value, which is separate from the symbol code 2 passed to Symbol.
	m_code = sCode;
}
}
