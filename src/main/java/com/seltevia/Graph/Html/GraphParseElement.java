/*
 * Holds one piece of a parsed template as a type code and its text. The type constants distinguish
 * plain HTML, a macro and a definition, and macros are delimited by <% and %>.
 */
package com.seltevia.Graph.Html;

/**
 * Class GraphParseElement
 *
 * element of parsed html page
 * 
 */

public class GraphParseElement
{
    int    m_type;
    String m_text;

    public static int HTML_CODE = 0;
    public static int HTML_MACRO = 1;
    public static int HTML_DEF   = 2;

    public static String HTML_MACROBEGIN = new String("<%");
    public static String HTML_MACROEND   = new String("%>");

    public GraphParseElement(int type, String text)
    { 
	m_type = type; 
	m_text=text;
    }
    public String getText() { return m_text; }
    public int    getType() { return m_type; }
};
