/*
 * Base type for parsed JSP pieces, with string helpers shared by the subclasses. Each subclass
 * supplies a static translate that reads from a LineReader and returns null when the input is not
 * its kind, plus dump and generateJava. The helpers handle tag unescaping, Java string escaping,
 * indentation and a printed flag.
 */
package com.seltevia.Http2.jsp;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A parent of all JSP objects
 * Objects are responsible for extracting their own data from JSP stream and
 * generating Java code
 */
public abstract class JSPObject
{
    /**
     * This method should extract all the data needed for object representation directly
     * from the JSP program; this data is unique to each derived class
     */
    public static JSPObject translate(LineReader lines) throws IOException
    {
        // Static methods are hidden, not overridden, so this null result comes back only when
        // translate is called through JSPObject itself.
        return null;
    }

    public abstract void dump(PrintStream ps);

    public abstract void generateJava(int indent, PrintWriter pw);

    /**
     * Paired by index with m_dequoted: "<\%" becomes "<%" and "%\>" becomes "%>", so tag text can
     * appear inside a body without ending it.
     */
    static String[] m_quoted = {"<\\%", "%\\>"};
    static String[] m_dequoted = {"<%", "%>"};

    public static String dequote(String s)
    {
        for (int i = 0; i < m_quoted.length; i++)
        {
            for ( ;; )
            {
                // Each search starts again from the beginning of the string, e.g. "a<\%b" becomes
                // "a<%b".
                int n = s.indexOf(m_quoted[i]);
                if (n == -1)
                    break;
                s = s.substring(0, n) + m_dequoted[i] + s.substring(n + m_quoted[i].length());
            }
        }
        return s;
    }

    private static char[] m_toQuote = {'"', '\t', '\r', '\n', '\\'};
    private static String[] m_quoted2 = {"\\\"", "\\t", "\\r", "\\n", "\\\\"};

    /**
     * Escapes quote, tab, CR, LF and backslash so the text can sit inside a Java string literal,
     * e.g. a "b" becomes a \"b\"; other characters pass through unchanged.
     */
    public static String quote(String s)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); )
        {
            char c = s.charAt(i);
            boolean found = false;
            for (int k = 0; k < m_toQuote.length; k++)
            {
                if (c == m_toQuote[k])
                {
                    sb.append(m_quoted2[k]);
                    found = true;
                    break;
                }
            }
            if (!found)
                sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * Drop blank lines on the top of the list and the leading whitespace of the first non-blank line
     */
    public LinkedList trim(LinkedList lines)
    {
        // The input list is not changed. All lines after the first non-blank one are copied as
        // they are, and an all-blank or empty list gives an empty result.
        LinkedList res = new LinkedList();
        String s;
        Iterator it = lines.iterator();
        while(it.hasNext())
        {
            s = (String)it.next();
            int i = 0;
            while(i < s.length())
            {
                char c = s.charAt(i);
                if ((c == ' ') || (c == '\t') || (c == '\r') || (c == '\n'))
                {
                    i++;
                    continue;
                }
                break;
            }
            if (i != s.length())
            {
                res.addLast(s.substring(i));
                break;
            }
        }
        while(it.hasNext())
            res.add(it.next());
        return res;
    }

    public static String spaces(int n)
    {
        StringBuffer sb = new StringBuffer(n);
        while(n-- > 0)
            sb.append(' ');
        return sb.toString();
    }

    public static String toStringLiteral(String s)
    {
        // Null or empty input returns an empty string rather than a pair of quotes. The text is
        // not escaped here, so JSPHTMLCode passes it through quote first.
        if ((s == null) || (s.length() == 0))
            return "";
        StringBuffer sb = new StringBuffer(s.length() + 2);
        sb.append("\"");
        sb.append(s);
        sb.append("\"");
        return sb.toString();
    }

    private boolean m_printed = false;

    public boolean getPrinted()
    {
        return m_printed;
    }

    public void setPrinted(boolean printed)
    {
        m_printed = printed;
    }
}
