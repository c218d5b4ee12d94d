/*
 * Turns "<%= ... %>" into code that prints the expression's value. translate collects the text up
 * to "%>" across lines and pushes back what follows it. generateJava then wraps the collected
 * lines in a single p.ps().print( ... ); call.
 */
package com.seltevia.Http2.jsp;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;

public class JSPExpression extends JSPLines
{
    public JSPExpression()
    {
    }

    static public JSPObject translate(LineReader lines) throws IOException
    {
        for ( ;; )
        {
            String s = lines.getLine();
            if (s.startsWith("<%="))
            {
                s = s.substring(3);
                JSPExpression d = new JSPExpression();
                for ( ;; )
                {
                    //scan to "%>"
                    int n = s.indexOf("%>");
                    if (n != -1)
                    {
                        d.addLine(s.substring(0, n));
                        lines.ungetLine(s.substring(n + 2));
                        return d;
                    }
                    d.addLine(s);
                    s = lines.getLine();
                    if (s == null)
                        throw new IOException("JSPExpression: the expression tag <%= not closed");
                }
            }
            lines.ungetLine(s);
            return null;
        }
    }

    /**
     * Generate Java code needed to implement this object
     */
    public void generateJava(int indent, PrintWriter pw)
    {
        LinkedList ll = getLines();
        // With no collected lines, nothing is written rather than an empty print call.
        if ((ll == null) || (ll.size() == 0))
            return;
        pw.print(spaces(indent) + "p.ps().print( ");
        Iterator it = ll.iterator();
        while(it.hasNext())
        {
            String s = (String)it.next();
            // Only the last line is written without a line break, so the closing ");" follows it
            // directly, e.g. lines "a +" and "b" give "p.ps().print( a +" then "b);".
            if (!it.hasNext())
                pw.print(s);
            else
                pw.println(s);
        }
        pw.println(");");
    }
}
