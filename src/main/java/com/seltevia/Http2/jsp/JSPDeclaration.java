/*
 * Turns a "<%!" ... "%>" block into a line-holding object and tells whether that block's body is
 * an import. translate collects text across lines until the closing tag, then pushes the rest of
 * the closing line back so the next translator sees it. When the first line does not start with
 * the tag, it pushes that line back unchanged and returns null.
 */
package com.seltevia.Http2.jsp;

import java.io.IOException;
import java.util.LinkedList;

public class JSPDeclaration extends JSPLines
{
    static public JSPObject translate(LineReader lines) throws IOException
    {
        for ( ;; )
        {
            String s = lines.getLine();
            if (s.startsWith("<%!"))
            {
                s = s.substring(3);
                JSPDeclaration d = new JSPDeclaration();
                for ( ;; )
                {
                    //scan to "%>"
                    int n = s.indexOf("%>");
                    if (n != -1)
                    {
                        // Text after "%>" on the same line goes back to the reader, e.g. "<%! int
                        // x; %>abc" stores " int x; " and leaves "abc".
                        d.addLine(s.substring(0, n));
                        lines.ungetLine(s.substring(n + 2));
                        return d;
                    }
                    d.addLine(s);
                    s = lines.getLine();
                    if (s == null)
                        throw new IOException("JSPDeclaration: The declaration tag <%! not closed");
                }
            }
            lines.ungetLine(s);
            return null;
        }
    }

    /**
     * True when the first non-blank line, with its leading whitespace dropped, is "import" or
     * starts with "import" and whitespace. An empty body gives false.
     */
    public boolean isImport()
    {
        LinkedList ll = trim(getLines());
        if (ll.size() == 0)
            return false;
        String first = (String)ll.getFirst();
        return first.startsWith("import") && (first.length() == 6 || Character.isWhitespace(first.charAt(6)));
    }
}
