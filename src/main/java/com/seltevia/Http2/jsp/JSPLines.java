/*
 * Base for tag bodies kept as a list of source lines. addLine runs dequote on each line before
 * appending it, and creates the list on first use. dump lists the lines, and generateJava writes
 * them indented with no line break after the last one.
 */
package com.seltevia.Http2.jsp;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;

public class JSPLines extends JSPObject
{
    private LinkedList m_lines = null;

    public LinkedList getLines()
    {
        return m_lines;
    }

    public void setLines(LinkedList ll)
    {
        m_lines = ll;
    }

    public void addLine()
    {
        addLine("");
    }

    public void addLine(String line)
    {
        // Null lines are ignored, so the list stays null until the first non-null line; addLine()
        // adds an empty string, which still counts as a line.
        if (line == null)
            return;
        if (m_lines == null)
            m_lines = new LinkedList();
        m_lines.addLast(dequote(line));
    }

    /**
     * Print internal structure
     */
    public void dump(PrintStream ps)
    {
        if (ps == null)
            return;
        if ((m_lines == null) || (m_lines.size() == 0))
        {
            ps.println(getClass().getName() + ": empty");
            return;
        }
        ps.println(getClass().getName() + ":");
        Iterator e = m_lines.iterator();
        while(e.hasNext())
            ps.println("  " + e.next());
    }

    /**
     * Generate Java code needed to implement this object
     */
    public void generateJava(int indent, PrintWriter pw)
    {
        if ((m_lines == null) || (m_lines.size() == 0))
        {
            return;
        }
        Iterator it = m_lines.iterator();
        while(it.hasNext())
        {
            String s = (String)it.next();
            // The last line gets no line break, so whatever is generated next continues on the
            // same output line.
            if (!it.hasNext())
                pw.print(spaces(indent) + s);
            else
                pw.println(spaces(indent) + s);
        }
    }
}
