/*
 * Parses "<%@ page %>" attributes and turns each into generated code objects that the caller
 * places in the output. contentType becomes a script line that sets the response content type.
 * scope becomes a declared isOneTime method, and any other attribute raises IOException.
 */
package com.seltevia.Http2.jsp;

import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;

public class JSPDirectivePage extends JSPDirective
{
    public JSPDirectivePage()
    {
    }

    public static JSPDirective parse(String str) throws IOException
    {
        JSPDirectivePage d = new JSPDirectivePage();
        d.parseAttributes(str);
        return d;
    }

    /**
     * The list follows the key order of the Properties table, not the source order; each element
     * is a JSPScript or a JSPDeclaration.
     */
    public LinkedList getDirectiveCode(int indent) throws IOException
    {
        LinkedList ll = new LinkedList();
        Enumeration e = getAttributes().keys();
        while(e.hasMoreElements())
        {
            String key = (String)e.nextElement();
            String value = getAttributes().getProperty(key);
            if (key.equals("contentType"))
            {
                JSPScript s = new JSPScript();
                // The value goes into the generated Java literal as written, e.g. text/html gives
                // setContentType( "text/html");.
                s.addLine(spaces(indent) + "((HttpHeaderPrintStream)p.ps()).setContentType( \"" + value + "\");");
                s.addLine();
                ll.addLast(s);
                continue;
            }
            if (key.equals("scope"))
            {
                JSPDeclaration d = new JSPDeclaration();
                d.addLine("/**");
                d.addLine(" * @return false if it is possible to cache this object, true if fresh instance per page is required");
                d.addLine(" */");
                d.addLine("public boolean isOneTime()");
                d.addLine("{");
                // "global" makes isOneTime return false, which the generated comment describes as
                // allowing the object to be cached. "request" makes it return true, asking for a
                // fresh instance per page, and any other value stops the translation.
                if (value.equals("global"))
                    d.addLine(spaces(4) + "return false;");
                else
                    if (value.equals("request"))
                        d.addLine(spaces(4) + "return true;");
                    else
                        throw new IOException("JSPDirectivePage: undefined page scope \"" +
                                              value + "\": global or request expected");
                d.addLine("}");
                d.addLine();
                ll.addLast(d);
                continue;
            }
            throw new IOException("JSPDirectivePage: unknown attribute \"" + key + "\" in <%@ page %> directive.");
        }
        return ll;
    }
}
