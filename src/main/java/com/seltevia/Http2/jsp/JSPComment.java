/*
 * Recognises a template comment opened by "<%--" and reads it up to "--%>", even across several
 * lines. Text after the closing tag goes back to the reader for the next translator, and
 * generateJava emits nothing, so comments never reach the generated Java.
 */
package com.seltevia.Http2.jsp;

import java.io.IOException;
import java.io.PrintWriter;

public class JSPComment extends JSPLines
{
    public static JSPObject translate( LineReader lr)
    throws IOException
    {
        String line = lr.getLine();
        if( !line.startsWith( "<%--"))
        {
            lr.ungetLine( line);
            return null;
        }

        line = line.substring( 4);
        JSPComment object = new JSPComment();

        for(;;)
        {
            int pos = line.indexOf( "--%>");
            if( pos != -1)
            {
                object.addLine( line.substring( 0, pos));
                // Pushing back the rest of the line lets content that follows "--%>" on the same
                // line still be parsed.
                lr.ungetLine( line.substring( pos + 4));
                break;
            }
            else
            object.addLine( line);

            line = lr.getLine();
            // Reaching end of input before "--%>" aborts the parse with an IOException.
            if( line == null)
            throw new IOException( "JSPComment: the comment tag <%-- not closed (missing the closing --%> tag)");
        } // for(;;)

        return object;
    } // public static JSPObject translate( LineReader lr)

    public void generateJava( int level, PrintWriter out)
    {
        ;
    }
} // public class JSPComment extends JSPLines
