/*
 * Parses "<%@ include %>" attributes and resolves the included file from its "file" attribute.
 */
package com.seltevia.Http2.jsp;

import java.io.File;
import java.io.IOException;

public class JSPDirectiveInclude extends JSPDirective
{
    public JSPDirectiveInclude()
    {
    }

    public static JSPDirective parse(String str) throws IOException
    {
        JSPDirectiveInclude d = new JSPDirectiveInclude();
        d.parseAttributes(str);
        return d;
    }

    public File getFile(File parent) throws IOException
    {
        String file = getAttributes().getProperty("file");
        if (file == null)
            throw new IOException("JSPDirectiveInclude: file attribute is missing in the directive \"<%@ include\"");
        // An absolute path is used as given; a relative one is taken from the including file's
        // directory, e.g. "part.jsp" from /t/a/page.jsp gives /t/a/part.jsp, both canonicalised.
        File incf = new File(file);
        if (incf.isAbsolute())
            return incf.getCanonicalFile();
        else
            return new File(parent.getCanonicalFile().getParentFile(), file).getCanonicalFile();
    }
}
