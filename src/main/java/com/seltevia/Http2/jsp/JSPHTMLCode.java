package com.seltevia.Http2.jsp;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;

public class JSPHTMLCode extends JSPLines
{
    public JSPHTMLCode()
    {
    }

    /**
     * Collects plain text lines until a line contains "<%". Text before the tag is kept, and the
     * rest is pushed back. Returns null at end of input with no text, or when the first line
     * starts with a tag.
     */
    static public JSPObject translate(LineReader lines) throws IOException
    {
        JSPHTMLCode c = null;
        for ( ;; )
        {
            String s = lines.getLine();
            if (s == null)
                return c;
            //find the beginning of the first tag: "<%" (not necessarily followed by %> somewhere here)
            int n = s.indexOf("<%");
            // The tag starts a line, so the previous text line was complete. An empty line is
            // added so generateJava ends that line with println.
            if (n == 0) //HTML code should not start with Java tag
            {
                if (c != null)
                    c.addLine(); //add EOLN for the last line
                lines.ungetLine(s);
                return c;
            }
            if (c == null)
                c = new JSPHTMLCode();
            if (n != -1)
            {
                // No empty line is added here, so the text and the tag's output stay on the same
                // output line.
                c.addLine(s.substring(0, n));
                lines.ungetLine(s.substring(n));
                return c;
            }
            c.addLine(s);
        }
    }

    /**
     * Generate Java code needed to implement this object; last line is always "p.ps().print(  ...".
     * Other HTML lines are terminated with EOLN.
     */
    public void generateJava(int indent, PrintWriter pw)
    {
        LinkedList ll = getLines();
        if ((ll == null) || (ll.size() == 0))
            return;
        Iterator it = ll.iterator();
        while(it.hasNext())
        {
            String s = quote((String)it.next());
            if (!it.hasNext())
            {
                //this is the last line, may not necessary to finish with "\n" (EOLN)
                if (s.length() > 0)
                    pw.println(spaces(indent) + "p.ps().print(  " +
                               toStringLiteral(s) +
                               ");");
            }
            else
                pw.println(spaces(indent) + "p.ps().println(" + toStringLiteral(s) + ");");
        }
    }
}
