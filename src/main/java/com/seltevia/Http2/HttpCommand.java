/*
 * Parses a request target into a path, an anchor, form parameters with lowercase keys, a session
 * ID and a content type. It asks the HttpServer for the start page, the character encoding and the
 * content type of each extension. The constructor calls parseCommand, which resets every field
 * first, so one object can be parsed again. addParam and addParamDecoded also feed m_params and
 * copy any 'sid' value into m_sid, and dump prints the result for inspection.
 */
package com.seltevia.Http2;

import com.seltevia.General.Convert;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Class encapsulates an HTTP command
 */
public class HttpCommand {

    /**
     * True when the path has an extension other than class, asp or jsp; such requests are treated
     * as files on disk, all others as dynamic pages.
     */
    public boolean m_staticPage = false; // page on disk
    public String m_contentType = "";    // content type
    public String m_sid = "";   // session ID
    public String m_path = "";  // URI of the local object
    public String m_anchor = "";  // anchor
    public Properties m_params = new Properties();  // web form parameters

    /**
     * Prints the kind, path, anchor and session on one line, then each parameter on its own line;
     * a null stream prints nothing.
     */
    public void dump(PrintStream out) {
        if (out == null)
            return;
        if (m_staticPage)
            out.print("STATIC: " + m_path);
        else
            out.print("DYNAMIC: " + m_path);
        if (m_anchor.length() > 0)
            out.print('#' + m_anchor);
        out.print(", SESSION: " + m_sid);
        if (m_params.size() > 0) {
            out.println();
            Enumeration keys = m_params.keys();
            while(keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String value = m_params.getProperty(key);
                out.println("  " + key + "=" + value);
            }
        }
    } // dump

    public HttpCommand(String command, HttpServer server) {
        parseCommand(command, server);
   } // HttpCommand constructor


    //========================================================================
    // reset
    //------------------------------------------------------------------------
    /**
     * Resets the contents of the object
     */
    public void reset() {
        m_staticPage = false;
        m_sid = "";
        m_path = "";
        m_anchor = "";
        m_contentType = "";
        m_params.clear();

    } // reset()


    //========================================================================
    // addParam
    //------------------------------------------------------------------------
    /**
     * Adds new paramater to the command;
     *
     * @param key    - name of the parameter
     * @param value  - parameter value
     */
    protected void addParam(String key, String value) {
        // Blank or null keys are skipped. Keys are lowercased, so 'SID' and 'sid' collide, and a
        // later duplicate replaces the earlier value.
        if (key == null || key.trim().length() == 0)
            return;
        if (value == null)
            value = "";
        key = Convert.httpParam2String(key).trim().toLowerCase();
        value = Convert.httpParam2String(value);
        m_params.put(key, value);
        if (key.equals("sid"))
            m_sid = value;
    } // addParam()


    //========================================================================
    // addParamDecoded
    //------------------------------------------------------------------------
    /**
     * Adds new paramater to the command;
     *
     * @param key    - name of the parameter
     * @param value  - parameter value
     */
    protected void addParamDecoded(String key, String value) {
        if (key == null || key.trim().length() == 0)
            return;
        if (value == null)
            value = "";
        // Unlike addParam, the key and value are stored without Convert.httpParam2String, for
        // callers that pass text already decoded.
        key = key.trim().toLowerCase();
        m_params.put(key, value);
        if (key.equals("sid"))
            m_sid = value;
    } // addParamDecoded

    //========================================================================
    // parseCommand
    //------------------------------------------------------------------------
    /**
     * Parses the command to decode URI and parameters;
     *
     * @param command - text command in request
     * @param server - server instance to provide content types;
     *
     */
    public void parseCommand(String command, HttpServer server) {
        reset();
        // With a null server every field keeps its reset value.
        if (server == null)
            return;
        if (command == null) {
            server.write("HttpCommand.parseCommand with null parameter");
            return;
        }
        command = command.trim();
        if (command.length() > 0 && command.charAt(0) == '/')
            command = command.substring(1);
        // An empty target, or one that is only a query, falls back to the start page; e.g. '/?x=1'
        // becomes the start page followed by '?x=1'.
        if (command.length() == 0) {
            command = server.getStartPage();
        } else {
            if (command.startsWith("?"))
                command = server.getStartPage() + command;
        }
        // The anchor is cut at the last '#' before the query is split, so a '#' inside the query
        // ends the parameters there.
        int hpos = command.lastIndexOf('#');
        if (hpos != -1) {
            m_anchor = Convert.httpParam2String(command.substring(hpos + 1));
            command = command.substring(0, hpos);
        } else {
            m_anchor = "";
        }
        String params = "";
        int qpos = command.indexOf("?");
        if (qpos != -1) {
            params = command.substring(qpos + 1);
            command = command.substring(0, qpos);
        }
        m_path = Convert.URIDecodeFilePath(command);
        if (params.length() > 0) {
            StringTokenizer st = new StringTokenizer(params, "&");
            while (st.hasMoreTokens()) {
                String param = st.nextToken();
                // A token without '=' becomes a key with an empty value; e.g. 'x=1&flag&sid=7'
                // gives x=1, flag='' and sid=7, and the last one also sets m_sid.
                int pos = param.indexOf("=");
                if (pos > -1)
                    addParam(param.substring(0, pos), param.substring(pos + 1));
                else
                    addParam(param, "");
            } // for each token
        }
        int iLastDot = 0;
        String extension = "";
        iLastDot = command.lastIndexOf('.');
        // Without a dot, -1 never exceeds the slash index, so there is no extension; 'a.b/c' has
        // its dot before the slash and also yields none, while 'docs/page.HTML' yields 'html'.
        if (iLastDot > command.lastIndexOf('/'))  {// dot is in the last path segment
            extension = command.substring(iLastDot + 1).toLowerCase();
        }
        // The extensions class, asp and jsp, like no extension at all, take the dynamic branch
        // with text/html.
        if (extension.length() != 0 && !extension.equals("class") &&
                !extension.equals("asp") && !extension.equals("jsp")) {
            if (extension.equals("htm") || extension.equals("html")) {
                m_staticPage = true;
                m_contentType = "text/html";
                String charset = server.getCharacterEncoding();
                // An empty encoding leaves plain 'text/html'; otherwise, e.g., UTF-8 gives
                // 'text/html; charset=UTF-8'.
                if (charset.length() > 0)
                    m_contentType += "; charset=" + charset;
            } else {
                m_staticPage = true;
                // Extensions for which the server returns no content type are served as
                // text/plain.
                m_contentType = server.getContentType(extension);
                if (m_contentType == null)  // No content type for the file
                    m_contentType = "text/plain";  // will return as'text/plain'
             }
        } else {
            m_staticPage = false;
            m_contentType = "text/html";
            String charset = server.getCharacterEncoding();
            if (charset.length() > 0)
                m_contentType += "; charset=" + charset;
         }
    } // parseCommand


} // HttpCommand
