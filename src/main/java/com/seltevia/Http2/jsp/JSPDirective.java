/*
 * Parses "<%@ ... %>" directives into attribute sets and hands them to the page or include
 * subclass. translate gathers the tag text across lines, joining them with CR LF, and pushes back
 * any text after "%>". It then picks the subclass by the leading keyword, and that subclass's
 * parse calls parseAttributes to fill the Properties that getAttributes and dump read. Directives
 * write no Java code themselves.
 */
package com.seltevia.Http2.jsp;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Parent of all directives
 */
public class JSPDirective extends JSPObject
{
    /**
     * Stays null until parseAttributes runs; each call builds a new set, so attributes from an
     * earlier call are dropped.
     */
    private Properties m_attribs = null;

    public Properties getAttributes()
    {
        return m_attribs;
    }

    /**
     * Reads key="value" pairs left to right, e.g. file="a.jsp" language="java" gives file -> a.jsp
     * and language -> java. A repeated key keeps its last value, and a pair without "=" or without
     * opening and closing quotes raises IOException.
     */
    public void parseAttributes(String attrs) throws IOException
    {
        m_attribs = new Properties();
        String str = attrs.trim();
        while(str.length() > 0)
        {
            int n = str.indexOf("=");
            if (n == -1)
                throw new IOException("JSPDirective: attribute format error (attribute value is missing): " + attrs);
            String key = str.substring(0, n).trim();
            str = str.substring(n + 1).trim();
            if (!str.startsWith("\""))
                throw new IOException("JSPDirective: attribute format error (value of " + key + " does not start with \"): " + attrs);
            str = str.substring(1);
            n = str.indexOf("\"");
            for ( ;; )
            {
                if (n == -1)
                    throw new IOException("JSPDirective: attribute format error (value of " + key + " is not closed with \"): " + attrs);
                // A quote preceded by a backslash does not end the value, so the search moves to
                // the next quote; the backslash stays in the stored value because dequote only
                // rewrites the tag escapes.
                if ((n == 0) || (str.charAt(n - 1) != '\\'))
                    break;
                n = str.indexOf("\"", n + 1);
            }
            String value = str.substring(0, n);
            m_attribs.setProperty(key, dequote(value));
            str = str.substring(n + 1).trim();
        }
    }

    /**
     * Print internal structure
     */
    public void dump(PrintStream ps)
    {
        if (ps == null)
            return;
        if ((m_attribs == null) || (m_attribs.size() == 0))
        {
            ps.println(getClass().getName() + ": no attributes");
            return;
        }
        ps.println(getClass().getName() + ":");
        Enumeration e = m_attribs.keys();
        while(e.hasMoreElements())
        {
            String key = (String)e.nextElement();
            String value = (String)m_attribs.get(key);
            ps.println("  " + key + " = " + value);
        }
    }

    /**
     * Translate JSP in the form <%@ .... %>
     */
    static public JSPObject translate(LineReader lines) throws IOException
    {
        for ( ;; )
        {
            String s = lines.getLine();
            if (s.startsWith("<%@"))
            {
                s = s.substring(3);
                StringBuffer sb = new StringBuffer();
                for ( ;; )
                {
                    //scan to "%>"
                    int n = s.indexOf("%>");
                    if (n != -1)
                    {
                        sb.append(s.substring(0, n));
                        lines.ungetLine(s.substring(n + 2));
                        // trim removes the whitespace and line breaks that sit between "<%@" and
                        // the keyword, so "<%@  page x=\"y\" %>" still matches.
                        s = sb.toString().trim();
                        // The whitespace required after "page" and "include" keeps longer words
                        // from matching. The offsets 4 and 7 cut exactly the keyword.
                        if (startsWithKeyword(s, "page"))
                            return JSPDirectivePage.parse(s.substring(4).trim());
                        if (startsWithKeyword(s, "include"))
                            return JSPDirectiveInclude.parse(s.substring(7).trim());
                        throw new IOException("JSPDirective: unsupported directive <%@ " + s + " %>");
                    }
                    sb.append(s);
                    // Joined lines are separated by CR LF; between pairs parseAttributes trims
                    // this away, but inside a quoted value it stays part of the value.
                    sb.append('\r');
                    sb.append('\n');
                    s = lines.getLine();
                    if (s == null)
                        throw new IOException("JSPDirective: the directive tag <%@ not closed");
                }
            }
            lines.ungetLine(s);
            return null;
        }
    }

    /**
     * Case is ignored for the keyword only. The string must be longer than the keyword so charAt
     * cannot run past the end, which means a bare "page" with no attributes fails here and ends as
     * an unsupported directive.
     */
    private static boolean startsWithKeyword(String s, String keyword)
    {
        return (s.length() > keyword.length())
            && s.toLowerCase().startsWith(keyword)
            && Character.isWhitespace(s.charAt(keyword.length()));
    }

    /**
     * Subclass must implement this method
     */
    public static JSPDirective parse(String str) throws IOException
    {
        // Static methods are hidden, not overridden; translate reaches the subclass versions by
        // naming the subclass.
        throw new IOException("JSPDirective subclass must implement this method");
    }

    /**
     * Do not generate any Java code
     */
    public void generateJava(int indent, PrintWriter pw)
    {
    }
}
