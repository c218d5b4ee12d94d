package com.seltevia.Http2;

import com.seltevia.General.CSFileInputStream;
import com.seltevia.General.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * HTML page
 * If content is provided, it is interpreted as URL to retrieve it;
 * If URL is null, it is taken from the class name (without the page object package
 * and without a leading 'Html') with '.html' appended;
 * Built-in macros:
 * <ul>
 *      <li> application name: <pre>&lt;%applicationName%&gt;</pre> is replaced with the server name;</li>
 *      <li> application version: <pre>&lt;%applicationVersion%&gt;</pre> is replaced with the server run-level version;</li>
 *      <li> session ID: &lt;%id%&gt; is replaced with session id;</li>
 *      <li> session ID: &lt;%sid%&gt; is replaced with sid=(session id);</li>
 *      <li> hidden session ID: &lt;%hsid%&gt; is replaced with input type=hidden name=sid value=session id</li>
 *      <li> error message: &lt;%error%&gt; is replaced with the error message if exists in
 *              session ('error' property);</li>
 *      <li> page name: &lt;%pageName%&gt; is replaced with the page name;</li>
 *      <li> anchor: &lt;%anchor%&gt; is replaced with anchor;</li>
 *      <li> file import: &lt;%import page_file_name%&gt; inserts content of the second file;
 *      </li>
 *      <li> override anything: the application can add its own macros and define their values by overriding
 *      <pre>public boolean processUserMacro(String macro, HttpParams params) throws IOException</pre>;
 *      </li>
 * </ul>
 */
public class Html extends PageObject {


    //============================================================================
    // Constructors
    //============================================================================


    public Html() {
    } // Html constructor


    //========================================================================
    // Html
    //------------------------------------------------------------------------
    /**
     * Constructs an HTML object using page template
     *
     * @param template - page template (file)
     */
    public Html(String template) {
        // A null template makes processTemplate derive the file name from the class.
        super(template);
    } // Html constructor


    //============================================================================
    // Public Methods
    //============================================================================


    //========================================================================
    // processTemplate
    //------------------------------------------------------------------------
    /**
     * Scans the file and processes all macros
     *
     * @param params - HTTP parameters
     * 
     * @exception java.io.IOException
     *                  thrown if exception happens because of the IO problems
     */
    public void processTemplate(HttpParams params) throws IOException {
        // Derive the template from the class name. Example: with package "app", app.HtmlLogin
        // gives "Login.html" and app.Main gives "Main.html". Without a package setting, the fully
        // qualified name is kept.
        if (getTemplate() == null) {
            String name = getClass().getName();
            String appPackageName = params.server().getPageObjectPackageName();
            // The '.' is required, so package "app" does not strip "application.X".
            if (appPackageName != null && name.startsWith(appPackageName + '.'))
                name = name.substring(appPackageName.length() + 1);
            if (name.startsWith("Html")) {
                setTemplate(name.substring("Html".length()) + ".html");
            } else {
                setTemplate(name + ".html");
            }
        }
        File file = params.server().transformRequestURL(getTemplate());
        if (!file.canRead()) {
            // A name containing a dot gets a 404 at once. A name without one is retried with
            // ".html" appended, resolved through transformRequestURL as well.
            if (getTemplate().indexOf('.') != -1) {
                params.request().writeErrorResponse(404,
                        params.server().s().getString("error.message.cannot.find.file", getTemplate()));
                return;
            } else {
                file = params.server().transformRequestURL(getTemplate() + ".html");
                if (!file.canRead()) {
                    params.request().writeErrorResponse(404,
                            params.server().s().getString("error.message.cannot.find.file", getTemplate()));
                    return;
                }
            }
        }
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(new CSFileInputStream(file, params.server().isCaseSensitive()), 16000);
        } catch (Exception ex) {
            // A file that exists but fails to open is reported as 403.
            params.request().writeErrorResponse(403,
                    params.server().s().getString("error.message.error.reading.file", getTemplate(), ex.toString()));
            return;
        }
        try {
            // The OK response starts before parsing, so a later IOException can only be logged,
            // not turned into an error response.
            params.request().writeOKResponse();
            parsePage(is, params);
        } catch (IOException ex) {
            params.server().write(params.server().s().getString("log.error.processing.template", ex.toString()));
        } finally {
            Tools.closeStream(is);
        }
    } // processTemplate


    //============================================================================
    // Private Methods
    //============================================================================


    //========================================================================
    // processMacro
    //------------------------------------------------------------------------
    /**
     * processes application-specific macro
     *
     * @param macro    - body of the macro;
     * @param params   - HTTP parameters
     *
     * @exception java.io.IOException
     *                  thrown if exception happens because of the IO problems
     */
    private final boolean processMacro(String macro, HttpParams params) throws IOException {
        // Session macros print nothing without a session but still count as handled, so the macro
        // text never reaches the page.
        if (macro.equals("id")) {
            if (params.session() != null)
                params.ps().print(params.session().getSID());
            return true;
        }
        if (macro.equals("sid")) {
            if (params.session() != null)
                params.ps().print("sid=" + params.session().getSID());
            return true;
        }
        if (macro.equals("hsid")) {
            if (params.session() != null)
                params.ps().print(params.session().getHsid());
            return true;
        }
        if (macro.equals("error")) {
            if (params.session() != null) {
                String error = params.session().get("error");
                if (error != null && error.length() > 0)
                    params.ps().print(error);
            }
            return true;
        }
        if (macro.startsWith("import ")) {
            // "import" is 6 characters; trim removes the space that follows. The nested template
            // writes into the same output as this one.
            new Html(macro.substring(6).trim()).processTemplate(params);
            return true;
        }
        if (macro.startsWith("#include ")) {
            // "#include " is 9 characters, and substring(8) plus trim drops the trailing space.
            new Html(macro.substring(8).trim()).processTemplate(params);
            return true;
        }
        if (macro.equals("applicationName")) {
            params.ps().print(params.server().getAppName());
            return true;
        }
        if (macro.equals("applicationVersion")) {
            params.ps().print(params.server().getAppVersion());
            return true;
        }
        if (macro.equals("pageName")) {
            params.ps().print(params.getPageName());
            return true;
        }
        if (macro.equals("anchor")) {
            params.ps().print(params.getAnchor());
            return true;
        }
        // Unknown macros go to the server. A false return makes parseMacro echo the macro.
        return params.server().processUserMacro(macro, params);
    } // processMacro


    //========================================================================
    // parsePage
    //------------------------------------------------------------------------
    /**
     * Parses the page to process macros
     *
     * @param is       - input stream
     * @param params   - HTTP parameters
     *
     * @exception java.io.IOException
     *                  thrown if exception happens because of the IO problems
     */
    private final void parsePage(InputStream is, HttpParams params) throws IOException {
        // Copies template text to the output and hands each "<%" to parseMacro. Each byte read
        // becomes one char.
        StringBuffer buffer = new StringBuffer();
        char ch = 0, previous = 0;
        try {
            // Stops early once the response end has been requested.
            while (!params.m_responseEndRequested) {
                int next = is.read();
                if (next == -1) {
                    params.ps().print(buffer.toString());
                    return;
                }
                ch = (char)next;
                // A CR ends the line, so CRLF and a lone CR both produce one line break.
                if (ch == '\r') {
                    params.ps().println(buffer.toString());
                    buffer.setLength(0);
                    previous = 0;
                    continue;
                }
                // An LF with nothing buffered is dropped: after a CR, after a macro, or at the
                // start. Any other LF stays in the text.
                if (ch == '\n') {
                    if (buffer.length() == 0) {
                        previous = 0;
                        continue;
                    }
                }
                // The '<' is already buffered and is cut off before printing. Example: buffer
                // "ab<" prints "ab".
                if (ch == '%' && previous == '<') {
                    String s = buffer.toString();
                    if (s.length() > 1) {
                        params.ps().print(s.substring(0, s.length() - 1));
                    }
                    buffer.setLength(0);
                    previous = 0;
                    parseMacro(is, params);
                    continue;
                }
                // Flush every 4096 chars so that long text between macros is not held in memory.
                if (buffer.length() >= 4096) {
                    params.ps().print(buffer.toString());
                    buffer.setLength(0);
                }
                buffer.append(ch);
                previous = ch;
            }
        } catch (IOException ex) {
            // Text already buffered is still written before the error propagates.
            params.ps().println(buffer.toString());
            throw ex;
        }
    } // parsePage


    //========================================================================
    // parseMacro
    //------------------------------------------------------------------------
    /**
     * Parses the macro to the end; replaces if needed;
     *
     * @param is       - input stream
     * @param params   - HTTP parameters
     *
     * @exception java.io.IOException
     *                  thrown if exception happens because of the IO problems
     */
    private final void parseMacro(InputStream is, HttpParams params) throws IOException {
        // Reads up to "%>". CR and LF are dropped and tabs become spaces before trimming. Example:
        // "<%\timport x.html %>" gives "import x.html".
        StringBuffer buffer = new StringBuffer();
        char ch = 0, previous = 0;
        try {
            while (true) {
                int next = is.read();
                if (next == -1) {
                    // An unterminated macro at end of input is printed raw, with its "<%"
                    // restored.
                    params.ps().println("<%" + buffer.toString());
                    return;
                }
                ch = (char)next;
                if (ch == '\r' || ch == '\n') {
                    // Resetting previous means a line break between '%' and '>' does not close the
                    // macro.
                    previous = 0;
                    continue;
                }
                if (ch == '>' && previous == '%') {
                    String s = buffer.toString();
                    // The last buffered char is the '%' of "%>" and is removed.
                    String macro = s.substring(0, s.length() - 1).trim();
                    if (!processMacro(macro, params))
                        params.ps().print("<% " + macro + " %>");
                    return;
                }
                // More than 32768 chars aborts with IOException; the catch prints the partial
                // macro.
                if (buffer.length() > 32768)
                    throw new IOException(params.server().s().getString("log.error.macro.too.long"));
                if (ch == '\t')
                    ch = ' ';
                buffer.append(ch);
                previous = ch;
            }
        } catch (IOException ex) {
            params.ps().println("<%" + buffer.toString());
            throw ex;
        }
    } // parseMacro


} // Html
