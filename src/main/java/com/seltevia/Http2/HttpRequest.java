/*
 * Serves one HTTP connection taken from a work queue. processObject wraps the socket and calls
 * parseHttpRequest, which reads the request line, the headers and any POST body into an
 * HttpCommand. generateHttpResponse then checks access and hands the request to PUT or DELETE
 * handling, a static hook, a static file, or the server's dynamic processing. Per-request state
 * (URI parts, method, version, header, socket wrappers, hook depth) lives in fields that init
 * resets after every socket, so one instance is reused for queued connections. Errors go through
 * writeErrorResponse, which only appends a message once the response header has been written.
 */
package com.seltevia.Http2;

import com.seltevia.General.AppException;
import com.seltevia.General.CSFileInputStream;
import com.seltevia.General.CSSocketConnector;
import com.seltevia.General.Convert;
import com.seltevia.General.DateTime;
import com.seltevia.General.IpAddress;
import com.seltevia.General.ObjectQueueProcessor;
import com.seltevia.General.Tools;
import com.seltevia.Strings.StringResources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * processObject receives each queued object and casts it to a Socket. server() casts the inherited
 * m_token to HttpServer, so the token must be an HttpServer before any request is handled.
 */
public final class HttpRequest extends ObjectQueueProcessor
{
    /**
    * Returns the request URI.
    *
    * @return the request URI as a <code>String</code>.
    */
    public String getURI()
    {
        return m_uri;
    }

    /**
    * Returns the request URL.
    *
    * @return the request URL as a <code>String</code>.
    */
    public String getURL()
    {
        // Returns the same value as getURI; no scheme or host is added.
        return getURI();
    }

    /**
     * Returns the request URI-stem -- the request URI without the query.
     *
     * @return the request URI as a <code>String</code>.
     */
    public String getURIStem()
    {
        return m_uriStem;
    }

    /**
     * Returns the request URI-query -- the request URI with the stem removed.
     *
     * @return the request URI as a <code>String</code>.
     */
    public String getURIQuery()
    {
        return m_uriQuery;
    }

    /**
     * Splits the URI at its first '?'. For example "/a/b?x=1&y=2" gives the stem "/a/b" and the
     * query "x=1&y=2". "/a?" gives an empty query, not null, and a null URL clears all three
     * fields.
     */
    private void setURL(String url)
    {
        int     i;

        m_uri = url;
        if (m_uri == null) {
            m_uriStem = null;
            m_uriQuery = null;
            return;
        }

        // Only the first question mark splits, so any later '?' stays inside the query string.
        i = m_uri.indexOf("?");
        if (i == -1) {
            m_uriStem = m_uri;
            m_uriQuery = null;
        }
        else {
            m_uriStem = m_uri.substring(0, i);
            m_uriQuery = m_uri.substring(i + 1);
        }
    }

    /**
    * Returns the command.
    *
    * @return the command as a <code>HttpCommand</code> object.
    */
    public HttpCommand getCommand()
    {
        return m_command;
    }

    /**
    * Returns the request method.
    *
    * @return the request method as an <code>int</code>.
    */
    public int getMethod()
    {
        return m_method;
    }

    /**
    * Returns the request method as a <code>String</code>.
    *
    * @return the request method as a <code>String</code>.
    */
    public String getMethodString()
    {
        return m_methodString;
    }

    /**
    * Return the HTTP version supported by the client.
    *
    * @return the HTTP version as an <code>int</code>
    */
    public int getVersion()
    {
        return m_version;
    }

    /**
    * Return the HTTP version supported by the client as a <code>String</code>.
    *
    * @return the HTTP version as a <code>String</code>
    */
    public String getVersionString()
    {
        return m_versionString;
    }

    // request-line
    private String m_uri;
    /**
     * The stem and query are derived only through setURL and are never assigned separately, so
     * they always match m_uri.
     */
    private String m_uriStem;
    private String m_uriQuery;
    private HttpCommand m_command;
    /**
     * Counts error-hook queries made for the current request; writeErrorResponse stops consulting
     * the hook after four, and init resets it to zero.
     */
    private int     m_hookDepth;
    /**
     * Holds one of the Method_* codes, and m_methodString holds the upper-cased token it came
     * from.
     */
    private int     m_method;
    private String  m_methodString;
    /**
     * Holds one of the HTTP_* codes, and m_versionString holds the upper-cased token, or
     * "HTTP/0.9" when the request line had no version.
     */
    private int     m_version;
    private String  m_versionString;

    /**
    * Returns the header.
    *
    * @return the header as a <code>HttpHeader</code> object.
    */
    public HttpHeader getHeader()
    {
        return m_header;
    }

    /**
     * processObject re-queues the socket instead of closing it only when this flag is set, and
     * init clears it after each connection.
     */
    void setConnectionPersistent()
    {
        m_persistentConnection = true;
    }

    /**
     * In the shown code this becomes true only in parseHttpRequest, for a POST that carries the
     * component SOAPAction header, a Connection keep-alive entry and the enabling system property.
     */
    boolean isPersistentConnectionRequested()
    {
        return m_persistentConnectionRequested;
    }

    /**
    * Returns the total number of bytes read from the client.
    *
    * @return total number of bytes read from the client.
    */
    public long getBytesRead()
    {
        // Returns zero before processObject has wrapped a socket and after init has cleared the
        // connector.
        if (m_s == null) return 0;

        return m_s.getBytesRead();
    }

    /**
    * Returns the total number of bytes written to the client.
    *
    * @return total number of bytes written to the client.
    */
    public long getBytesWritten()
    {
        if (m_ps == null) return 0;

        return m_ps.getBytesWritten();
    }

    /**
    * Returns the inet address of the client.
    *
    * @return the inet address of the client.
    */
    public InetAddress getInetAddress()
    {
        return m_address;
    }

    /**
    * Returns the socket output stream.
    *
    * @return the socket output stream.
    */
    public HttpHeaderPrintStream ps()
    {
        return m_ps;
    }

    /**
    * Returns reference to the server.
    *
    * @return reference to the server.
    */
    public HttpServer server()
    {
        // The cast throws ClassCastException if the queue token is not an HttpServer.
        return (HttpServer)m_token;
    }

    /**
     * Returns reference to the server's StringResources object.
     *
     * @return referent to the server's StringResources object.
     */
    public StringResources str()
    {
        return server().s();
    }

    // header
    private HttpHeader  m_header = null;

    // connection
    private CSSocketConnector       m_s;
    /**
     * Decides in processObject's finally block whether the socket is closed or queued again for
     * another request.
     */
    private boolean                 m_persistentConnection;
    private boolean                 m_persistentConnectionRequested;
    private InetAddress             m_address;
    /**
     * Wraps the socket's output stream; the response status, header and body are all written
     * through it.
     */
    private HttpHeaderPrintStream   m_ps;

    // constants
    /** HTTP DELETE method. */
    public final static int Method_DELETE       = 5;
    /** HTTP PUT method. */
    public final static int Method_PUT          = 4;
    /** HTTP POST method. */
    public final static int Method_POST         = 3;
    /** HTTP HEAD method. */
    public final static int Method_HEAD         = 2;
    /** HTTP GET method. */
    public final static int Method_GET          = 1;
    /** Unknown HTTP method. */
    public final static int Method_unknown      = 0;
    /**
     * The codes rise with the protocol version, so parseInput can test m_version < HTTP_1_0 to
     * recognise a 0.9 request, which has no header lines.
     */
    protected final static int HTTP_1_1             = 3;
    protected final static int HTTP_1_0             = 2;
    protected final static int HTTP_0_9             = 1;
    protected final static int HTTP_unknown         = 0;
    /**
    * Mapping Property name for SOAPAction HTTP Header property.
    */
    public final static String SOAPAction_prop = "CSMessaging";
    /**
    * Component Property name for SOAPAction HTTP Header property.
    */
    public final static String SOAPAction_comp = "SOAPAction";

    /**
     * Notify client of a redirect.
     * This can be used on HTTP requests to return an appropriate HTTP
     * response to the client for automatic re-routing of an HTTP
     * resource.
     * This notification is performed only if an HTTP response has
     * not yet been issued.
     *
     * @param location the link location
     * @return true if the redirect was performed; false otherwise
     */
    public boolean responseRedirect(String location)
    {
        // Once the header has gone out, the status and Location can no longer change, so nothing
        // is written and false tells the caller the redirect did not happen.
        if (m_ps.wasHeaderWritten()) return false;

        // Status 302 with a Location header; the body text comes from the "response.redirect.body"
        // resource, formatted with the target location.
        m_ps.setResponseCode(302);
        m_ps.getHeader().replace("Location", location);
        m_ps.println(str().getString("response.redirect.body", location));
        return true;
    }

    /**
    * Set, validate, and translate the request method-line token to a
    * request method code. Unsupported methods are answered with 501.
    */
    // Set, validate, and translate the request method-line token
    // to a request method code and string
    protected boolean setHttpRequestMethod(String s) throws IOException
    {
    	// A null token becomes the empty string, which matches no method and so ends in the 501
    	// branch.
    	if (s == null) s = "";
    	// Matching ignores case, so "get" is accepted as GET and stored as "GET".
    	m_methodString = s.trim().toUpperCase();
    	if (m_methodString.equals("GET")) {
    		m_method = Method_GET;
    	}
    	else if (m_methodString.equals("POST")) {
    		m_method = Method_POST;
    	}
    	else if (m_methodString.equals("HEAD")) {
    		m_method = Method_HEAD;
    	}
    	else if (m_methodString.equals("PUT")) {
    		m_method = Method_PUT;
    	}
    	else if (m_methodString.equals("DELETE")) {
    		m_method = Method_DELETE;
    	}
    	else {
    		// The 501 response is written here, so a false return tells parseRequestLine to stop
    		// without writing anything further.
    		m_method = Method_unknown;
    		writeErrorResponse(501,
    			str().getString("error.message.unsupported.request.type", m_methodString));
    		return false;
    	}
    	return true;
    }

    /**
     * Returns true when the decoded URI has a "." or ".." path segment. For example "a/../b"
     * becomes "/a/../b/", which contains "/../". A name such as "/a..b" does not match.
     */
    public boolean containsRelativeAddressing(String uri)
    {
        // Make copy of the uri and clean it up...

        // Decode uri in case it has been encoded one or more times...
        String x = Convert.URIDecodeFilePath(uri);
        // Wrapping in slashes lets a leading or trailing "." or ".." segment match the same "/../"
        // and "/./" patterns as a middle one.
        x = '/' + x + '/';
        // On platforms whose separator is not '/', backslash-style segments such as "\..\" are
        // turned into the slash form so they are found too.
        if (File.separatorChar != '/')
            x = x.replace(File.separatorChar, '/');
        // The query is cut off after decoding and a slash is added back. For example "/a/..?x"
        // becomes "//a/..?x/", then "//a/../", so a dot segment just before the query is still
        // detected.
        int i = x.indexOf('?');
        if (i != -1) x = x.substring(0, i) + '/';

        return x.indexOf("/../") != -1 || x.indexOf("/./") != -1;
    }

    /**
     * Set, validate, and set the request URI.
     *
     */
    protected boolean setHttpRequestURL(String url)
        throws URLFilterException
    {
        // set...
        setURL(url);

        // The filter sees the raw URI before any other check. CLOSE and BLOCK throw
        // URLFilterException with a block flag of false and true, and processObject handles both.
        // Any other result lets processing go on.
        switch (server().getURLFilter().block(getURI())) {
        case URLFilter.CLOSE:
            throw new URLFilterException(url, false);
        case URLFilter.BLOCK:
            throw new URLFilterException(url, true);
        }

        // A failure while writing the 403 is ignored, but false is still returned, so the request
        // ends either way.
        if (containsRelativeAddressing(getURI())) {
            try {
                writeErrorResponse(403,
                    str().getString("error.message.relative.addressing.forbidden"));
            }
            catch (IOException e) {
            }
            return false;
        }

        // Create command object
        m_command = new HttpCommand(getURI(), server());
        // The command exists only after the filter and relative-path checks pass; the later
        // response code uses m_command freely because parsing must have succeeded first.
        return true;
    }

    /**
     * Set, validate, and translate the request version.
     */
    // Set, validate, and translate the request version
    protected boolean setHttpRequestVersion(String v) throws IOException
    {
        // A request line with no version token, such as "GET /page", is treated as an HTTP/0.9
        // request.
        if (v == null) {
            m_version = HTTP_0_9;
            m_versionString = "HTTP/0.9";
            return true;
        }
        // Matching ignores case, so "http/1.1" is accepted and stored as "HTTP/1.1".
        m_versionString = v.trim().toUpperCase();
        if (m_versionString.equals("HTTP/0.9")) {
            m_version = HTTP_0_9;
        }
        else if (m_versionString.equals("HTTP/1.0")) {
            m_version = HTTP_1_0;
        }
        else if (m_versionString.equals("HTTP/1.1")) {
            m_version = HTTP_1_1;
        }
        else {
            // Any other version string is answered with 501 here, before false is returned.
            m_version = HTTP_unknown;
            writeErrorResponse(501,
                str().getString("error.message.unsupported.HTTP.version", m_versionString));
            return false;
        }
        return true;
    }

    /**
    * Parse the request from the very first request line - the method-line.
    */
    // Parse the request from the very first request line
    private boolean parseRequestLine(String s)
        throws IOException, URLFilterException
    {
        // StringTokenizer treats a run of spaces as one separator, so "GET  /x  HTTP/1.0" still
        // gives three tokens; any tokens after the third are ignored.
        StringTokenizer st = new StringTokenizer(s, " ");
        int     k;

        // At least a method and a path are required; a line such as "GET" alone is answered with
        // 400.
        k = st.countTokens();
        if (k < 2) {
            writeErrorResponse(400,
                str().getString("error.message.path.missing.in.HTTP.request"));
            return false;
        }

        // Validate request method
        if (!setHttpRequestMethod(st.nextToken())) return false;
        // Validate request URL
        if (!setHttpRequestURL(st.nextToken())) return false;
        // Validate HTTP request version
        if (!setHttpRequestVersion(st.hasMoreTokens() ? st.nextToken() : null)) return false;
        // The method, URL and version are checked in that order. Each failing step has already
        // written its own response, or thrown for a URL filter hit.
        return true;
    }

    /**
    * Write an error message to the client.
    *
    * @param errorCode the HTTP error code to be reported.
    * @param msg the detailed reason.
    * @exception IOException if there is an I/O error.
    */
    public void writeErrorResponse(int errorCode, String msg)
        throws IOException
    {
        // Delegates with the error hook enabled; processObject's veto branch uses the
        // three-argument form to skip the hook.
        writeErrorResponse(errorCode, msg, true);
    }

    /**
     * Write an error message to the client.
     *
     * @param errorCode the HTTP error code to be reported.
     * @param msg the detailed reason.
     * @param useErrorQuery true if the error query should be used; false otherwise
     * @exception IOException if there is an I/O error.
     */
    public void writeErrorResponse(int errorCode, String msg, boolean useErrorQuery)
        throws IOException
    {
        // After the header has been sent, the status can no longer change, so only a one-line
        // message is appended; a HEAD request gets just a blank line.
        if (m_ps.wasHeaderWritten()) {
            if (getMethod() == Method_HEAD) m_ps.println();
            else {
                m_ps.println(str().getString("error.response.message", "" + errorCode, msg));
            }
            return;
        }

        // The hook may turn the error into a 302 redirect. m_hookDepth is incremented on each call
        // here, even when no hook is set, so at most four hook queries happen per request. A
        // redirect is used only when the returned URI is not blank and differs from the current
        // one.
        if (useErrorQuery) {
            ErrorHookInterface hook;

            hook = server().getErrorHook();
            if (m_hookDepth++ < 4 && hook != null) {
                String x;

                x = hook.errorHookQuery(errorCode, this, m_ps.getHeader(), msg);
                if (x != null && x.trim().length() > 0 && !x.equals(m_uri)) {
                    errorCode = 302;
                    m_ps.setResponseCode(302);
                    m_ps.getHeader().replace("Location", x);
                    msg = str().getString("response.redirect.body", x);
                }
            }
        }

        // For example, a server encoding of "UTF-8" gives "text/html; charset=UTF-8"; an empty
        // encoding leaves the plain type.
        String t = "text/html";
        String cs = server().getCharacterEncoding();
        if (cs.length() > 0) t += "; charset=" + cs;

        // A content length of -1 marks the body length as unknown.
        writeResponseHeader(errorCode, t, -1);
        if (getMethod() == Method_HEAD) m_ps.println();
        else {
            // A non-empty message is wrapped in the "error.response.template" resource together
            // with the application name and version; otherwise the body is a single blank line.
            if (msg != null && msg.length() > 0) {
                m_ps.println(str().getString("error.response.template", server().getAppName(), server().getAppVersion(), msg));
            }
            else m_ps.println();
        }
    }

    /**
     * Records status, content type and content length on m_ps together, so every response path
     * sets all three at once.
     */
    private void writeResponseHeader(int status, String contentType, long contentLength)
        throws IOException
    {
        m_ps.setResponseCode(status);
        m_ps.setContentType(contentType);
        m_ps.setContentLength(contentLength);
    }

    /**
    * Write a success response to the client.
    *
    * @param contentLength content length
    * @exception IOException if there is an I/O error.
    */
    public void writeOKResponse(long contentLength)
        throws IOException
    {
        // The content type is the one the HttpCommand holds for the requested URI.
        writeResponseHeader(200, m_command.m_contentType, contentLength);
    }

    /**
    * Write a success response to the client and assume the
    * content length is not known.
    *
    * @exception IOException if there is an I/O error.
    */
    public void writeOKResponse()
        throws IOException
    {
        writeOKResponse(-1);
    }

    /**
     * Falls back to a session lookup by the command's session id when none was passed in. A
     * session with no client address yet is bound to this connection's address. The request then
     * goes to the server through an HttpParams.
     */
    private void processSession(HttpSession session)
        throws IOException
    {
        if (session == null) {
            session = server().getSession(m_command.m_sid);
        }
        if (session != null && session.getInetAddress() == null) {
            session.setInetAddress(m_address);
        }

        HttpParams  params;
        String      contentType;

        // HttpParams carries the command, server, session, this request and the output stream, so
        // the server's handler can write the response itself.
        params = new HttpParams
            (m_command, server(), session, this, m_ps);
        params.setInetAddress(m_address);

        // Is this SOAP message?
        if (m_header.containsKey(SOAPAction_prop) ||
            m_header.containsKey(SOAPAction_comp)) {
            // For SOAP-style and XML bodies the raw socket stream is handed over, because
            // parseHttpRequest consumed only one byte of such bodies and left the rest unread.
            params.setIs(m_s.getInputStream());
        }
        else {
            // With no Content-Type header the default is the form type. In that case no stream is
            // attached, because form fields were already parsed into the command.
            contentType = m_header.getProperty
                ("content-type", "application/x-www-form-urlencoded");
            contentType = contentType.trim().toLowerCase();
            if (contentType.startsWith("text/xml") ||
				contentType.startsWith("application/x-rosettanet-agent")) {
                params.setIs(m_s.getInputStream());
            }
        }

        // Dynamic content is produced entirely by the server using the params built above.
        server().processRequest(params);

        // clean up...
        params.ps().println();
    }

    /**
     * Maps the command path to a file. It returns 404 when the file is missing and 403 when it
     * cannot be read, sends 304 when the client copy is current, and otherwise sends the file with
     * its length.
     */
    private void processStaticPage(HttpSession session)
        throws IOException
    {
        File            file;

        file = server().transformRequestURL(m_command.m_path);
        if (!file.exists()) {
            boolean success = false;
            // Only when the CheckLowerRequestURL setting is 1 is a missing file retried with the
            // path lower-cased; the lookup still goes through transformRequestURL.
            if (server().getSetting("CheckLowerRequestURL", 0) == 1) {
                // Retry with the lower-cased path
                file = server().transformRequestURL
                    (m_command.m_path.toLowerCase(Locale.US));

                if (file.exists()) success = true;
            }

            if (!success) {
                writeErrorResponse(404,
                    str().getString("error.message.cannot.open.file", m_command.m_path));
                return;
            }
        }

        // A file that exists but cannot be read is answered with 403 instead of 404.
        if (!file.canRead()) {
            writeErrorResponse(403,
                str().getString("error.message.cannot.open.file", m_command.m_path));
            return;
        }

        // Truncates the modification time to whole seconds to match the one-second precision of
        // HTTP dates. For example 1234567 ms becomes 1234000, so leftover milliseconds cannot make
        // an unchanged file look newer than If-Modified-Since.
        long lm = (file.lastModified() / 1000) * 1000;

        // Set the static cache flags if they are not already set
        if (!m_ps.getHeader().containsKey("Last-Modified") ||
            !m_ps.getHeader().containsKey("Expires")) {
            // Static cache headers are set from the truncated time unless both Last-Modified and
            // Expires are already present.
            m_ps.setCacheFlagsStatic(lm, -1);
        }

        BufferedInputStream bis = null;

        // Determine if the the requested file has been modified
        // since the last time the page was requested by the client
        if (wasNotModified(file, lm)) {
            // page was not modified...
            m_ps.setResponseCode(304);
            m_ps.writeHeader();
            return;
        }

        // The file is read through a 16000-byte buffer, and CSFileInputStream receives the
        // server's case-sensitivity setting. FileNotFoundException at this point is answered with
        // 404.
        try { bis = new BufferedInputStream(new CSFileInputStream
            (file, server().isCaseSensitive()), 16000); }
        catch (FileNotFoundException fe) {
            writeErrorResponse(404,
                str().getString("error.message.cannot.open.file", m_command.m_path));
            return;
        }
        try {
            // The header gets the exact file length. A HEAD request then receives only a blank
            // line instead of the file bytes.
            writeOKResponse(file.length());

            if (getMethod() == Method_HEAD) m_ps.println();
            else Tools.copyStream(bis, m_ps);
        }
        catch (Exception e) {
            // Failures during the copy are only logged, since part of the response may already
            // have been sent.
            server().write(str().getString("log.error.file.write.error", m_command.m_path, e.getMessage()));
        }
        finally {
            // The input file is closed on every path once it has been opened.
            Tools.closeStream(bis);
        }
    }

    /**
     * Returns true only when If-Modified-Since parses and the file's truncated time is not later
     * than it. An optional "; length=N" suffix must then also equal the file length. For example
     * "...; length=512" gives true for a 512-byte file and false for a 600-byte one.
     */
    private boolean wasNotModified(File file, long lm)
    {
        String      ims;
        int         i;
        long        lms;
        long        len;

        // HEAD always takes the full path, so it gets a 200 header with the real length.
        if (getMethod() == Method_HEAD) {
            // HEAD requests are never answered with Not Modified
            return false;
        }

        ims = getHeader().getProperty("If-Modified-Since");
        // No If-Modified-Since request field has been received...
        if (ims == null) {
            return false;
        }
        else {
          lms = DateTime.fromHttpTimeStr(ims);
          // An unparseable date counts as modified, so the full file is sent.
          if (lms == -1) return false;
          if (lm > lms) return false;
          i = ims.indexOf(";");
          if (i == -1) return true;

          StringTokenizer st;

          // The tokenizer splits on spaces and '=', so "length=512" and "length = 512" both give
          // the tokens "length" and "512".
          st = new StringTokenizer(ims.substring(i + 1), " =");
          // A suffix that is too short, names another key, or has a non-numeric length is ignored,
          // and the date alone decides the result.
          if (st.countTokens() < 2) return true;
          if (!st.nextToken().toLowerCase().equalsIgnoreCase("length")) return true;
          len = -1;
          try { len = Long.parseLong(st.nextToken()); } catch (Exception e) { return true; }
          return file.length() == len;
        }
    }

    /**
     * A hook is a StaticHookInterface or otherwise cast to StaticHookInterfaceEx. The hook is
     * asked for a response code. Any code other than 200 leads to an error response with the
     * hook's message; 200 leads to its size, then a header, then its contents. hookCleanup is
     * called once the response is done.
     */
    private void processStaticHook(Object handlerObject, int handlerCode, HttpSession session)
    {
        HttpServer  server;
        String      msg;
        int         code;
        long        len;

        server = server();

        // prepare headers accordingly.
        m_ps.setCacheFlagsDynamic();

        // Only the Ex variant receives the print stream when asked for a code, so it can adjust
        // the header first.
        code = 0;
        if (handlerObject instanceof StaticHookInterface) {
            code = ((StaticHookInterface)handlerObject).hookGetResponseCode(handlerCode, server, m_command, session);
        }
        else {
            code = ((StaticHookInterfaceEx)handlerObject).hookGetResponseCode(handlerCode, server, m_command, session, m_ps);
        }

        try {
            if (code != 200) {
                msg = "";
                if (handlerObject instanceof StaticHookInterface) {
                    msg = ((StaticHookInterface)handlerObject).hookGetResponseMessage(handlerCode, server, m_command, session);
                }
                else {
                    msg = ((StaticHookInterfaceEx)handlerObject).hookGetResponseMessage(handlerCode, server, m_command, session);
                }
                // An empty or blank hook message is replaced by "Internal Error" so the error page
                // always has some text.
                if (msg == null || msg.trim().length() == 0) msg = "Internal Error";
                writeErrorResponse(code, msg);
            }
            else {
                len = 0;
                if (handlerObject instanceof StaticHookInterface)
                    len = ((StaticHookInterface)handlerObject).hookGetContentSize(handlerCode, server, m_command, session);
                else len = ((StaticHookInterfaceEx)handlerObject).hookGetContentSize
                        (handlerCode, server, m_command, session);

                // The content length is whatever hookGetContentSize reports, and the content type
                // comes from the command.
                writeResponseHeader(code, m_command.m_contentType, len);

                if (handlerObject instanceof StaticHookInterface)
                    ((StaticHookInterface)handlerObject).hookPrintContents(handlerCode, server, m_command, session, m_ps);
                else {
                    ((StaticHookInterfaceEx)handlerObject).hookPrintContents
                        (handlerCode, server, m_command, session, m_ps);
                }
            }
        }
        catch (java.io.IOException e) {
            // An IOException during the response is logged, and the method still goes on to the
            // cleanup call.
            server.write("processStaticHook: " + e.toString());
        }

        // Cleanup runs after both the error and the success branch, including after a caught
        // IOException.
        if (handlerObject instanceof StaticHookInterface)
            ((StaticHookInterface)handlerObject).hookCleanup(handlerCode, server(), m_command, session);
        else ((StaticHookInterfaceEx)handlerObject).hookCleanup(handlerCode, server(), m_command, session);
    }

    /**
     * Reads lines until the first blank one. The first non-blank line is the request line and the
     * others are header lines. A blank or missing first line returns false without any response. A
     * socket timeout is answered with 408 and any other read error with 400.
     */
    private boolean parseInput()
        throws IOException, URLFilterException
    {
        boolean     requestLine = true;
        String      s;
        int         j;
        String      key;
        String      value;

        // this URI must be init'ed in case we go through the error route
        setURL(null);

        try {
            while (true) {
                s = m_s.readLine();
                // A line of only whitespace also ends the header block; null means the client
                // closed the stream.
                if (s == null || s.trim().length() == 0) {
                    if (requestLine) return false;
                    break;
                }

                if (requestLine) {
                    // The request line is logged at level 2 together with the current thread's
                    // hash code.
                    server().write(str().getString("log.request.requested.file.name", "" +
                        Thread.currentThread().hashCode(), s), 2);
                    // Just in case someone sends us a REALLY long URL...
                    if (s.length() > 128) setThreadName("\"" + s.substring(0, 125) + "...\"");
                    else setThreadName("\"" + s + "\"");

                    if (!parseRequestLine(s)) return false;
                    requestLine = false;

                    // We're at HTTP 0.9 Request...
                    if (m_version < HTTP_1_0) break;
                }
                else {
                    // Only the first colon splits, so "Host: a:80" gives the key "host" and the
                    // value "a:80". Lines without a colon are skipped.
                    j = s.indexOf(":");
                    if (j != -1) {
                        key = s.substring(0, j).trim().toLowerCase();
                        value = s.substring(j + 1).trim();
                        m_header.add(key, value);
                    }
                }
            }
        }
        catch (InterruptedIOException ie) {
            writeErrorResponse(408,
                str().getString("error.message.request.read.failed", ie.getMessage()));
            return false;
        }
        catch (IOException ioe) {
            writeErrorResponse(400,
                str().getString("error.message.request.read.failed", ioe.getMessage()));
            return false;
        }
        return true;
    }

    /**
     * Process the content of a POST request that is application/x-www-form-urlencoded
     *
     * @exception AppException if there is an application error.
     */
    protected void handlePOSTBodyURLEncoded()
        throws AppException
    {
        String      contentLength;
        long        remainingBytes;
        InputStream is;
        String      name;
        String      value;

        // Content-Length is required and must be numeric. Each problem raises AppException, which
        // parseHttpRequest turns into a 400 response.
        contentLength = m_header.getProperty("content-length");
        if (contentLength == null)
            throw new AppException(str().getString("error.message.content.length.missing.in.post"));
        try { remainingBytes = Long.parseLong(contentLength); }
        catch (NumberFormatException e) {
            throw new AppException(str().getString("error.message.content.length.not.numeric", contentLength));
        }

        try {
            is = m_s.getInputStream();

            // Skip the byte that precedes the form data
            if (is.read() == -1)
                throw new IOException(str().getString("error.message.post.body.format.error"));

            // Each pass takes one name=value pair. remainingBytes drops by the name length plus
            // one for '=', then the value length, then one for '&'. For "a=1&b=22" with length 8:
            // 8→6→5→4, then 4→2→0, and the loop ends.
            while (remainingBytes > 0) {
                name = getFieldName(is, remainingBytes);
                remainingBytes -= name.length() + 1;
                value = getFieldValue(is, remainingBytes);
                remainingBytes -= value.length();
                // Names and values are passed to addParam exactly as read.
                m_command.addParam(name, value);
                if (remainingBytes > 0) --remainingBytes;
            }

            // Bytes already available beyond the declared length are skipped so they are not left
            // on the stream.
            int n = is.available();
            if (n > 0) is.skip(n);
        }
        catch (Exception e) {
            // Any failure, including an I/O error, becomes an AppException carrying the original
            // exception's text.
            throw new AppException(e.toString());
        }
    }

    /**
     * Reads at most remainingBytes bytes and stops at '='. The '=' is consumed but not returned,
     * and each byte becomes a char from its low eight bits. EOF before the limit throws
     * IOException.
     */
    private String getFieldName(InputStream is, long remainingBytes)
        throws IOException
    {
        StringBuffer    sb;
        int             i;
        char            ch;

        sb = new StringBuffer();
        while (remainingBytes-- > 0) {
            i = is.read();
            if (i == -1)
                throw new IOException(str().getString("error.message.post.body.format.error"));
            ch = (char)(i & 0xff);
            if (ch == '=') break;
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Same as getFieldName but stops at '&', which is consumed and not returned; the last value
     * ends when remainingBytes runs out.
     */
    private String getFieldValue(InputStream is, long remainingBytes)
        throws IOException
    {
        StringBuffer    sb;
        int             i;
        char            ch;

        sb = new StringBuffer();
        while (remainingBytes-- > 0) {
            i = is.read();
            if (i == -1)
                throw new IOException(str().getString("error.message.post.body.format.error"));
            ch = (char)(i & 0xff);
            if (ch == '&') break;
            sb.append(ch);
        }
        return sb.toString();
    }

    // Private methods

    private void init()
    {
        // Resets every per-request field. It is called by the constructor and at the end of each
        // processObject, so the next queued socket starts clean.
        m_method = Method_unknown;
        m_methodString = "";
        setURL(null);
        m_command = null;
        m_hookDepth = 0;
        m_version = HTTP_unknown;
        m_versionString = "";
        // The header object is created once and then cleared, so getHeader never returns null.
        if (m_header == null) m_header = new HttpHeader();
        else m_header.clear();
        m_s = null;
        m_address = null;
        m_ps = null;
        m_persistentConnection = false;
        m_persistentConnectionRequested = false;
    }

    /**
     * Set a descriptive name for the current thread.
     *
     * @param s the descriptive name.
     */
    public static void setThreadName(String s)
    {
        Thread  thread;
        StringBuffer sb;

        // Produces a name of the form "<thread class>(<hash>): <text>", with the text passed
        // through canonic.
        thread = Thread.currentThread();
        sb = new StringBuffer(thread.getClass().getName() + "(");
        sb.append(thread.hashCode());
        sb.append("): ");
        sb.append(canonic(s));
        thread.setName(sb.toString());
    }

    // Replaces control and non-ASCII characters with '.'
    private static String canonic(String s)
    {
        boolean canonic = false;
        char[] a = s.toCharArray();

        for (int i = 0; i < a.length; i++) {
            if (a[i] < ' ') {
                canonic = true;
                a[i] = '.';
            }
            else if (a[i] > '~') {
                canonic = true;
                a[i] = '.';
            }
        }
        return canonic ? new String(a) : s;
    }

    /**
     * Add a name to the thread name.
     */
    public static void addThreadName(String s)
    {
        Thread  thread;
        StringBuffer sb;

        // Appends "; " and the sanitized text to the current name, so states pile up after the
        // name from setThreadName.
        thread = Thread.currentThread();
        sb = new StringBuffer(thread.getName());
        sb.append("; ");
        sb.append(canonic(s));
        thread.setName(sb.toString());
    }

    /**
     * Wraps the socket, applies the server's read timeout, records the client address and builds
     * the output stream before parsing. A request that parses goes through virtual host handling,
     * then the vetoable event, the response and the after-event. The finally block logs, closes or
     * re-queues the socket, and resets state.
     */
    protected void processObject(Object s)
    {
        boolean logEntryCountAsRequest = true;

        setThreadName("processObject() entered...");
        try {
            m_s = new CSSocketConnector((Socket) s);
            m_s.setSoTimeout(getSoTimeout());
            m_address = m_s.getInetAddress();
            m_ps = new HttpHeaderPrintStream(this, ((Socket)s).getOutputStream());
            if (!parseHttpRequest())    return;

            // Virtual host handling
            server().getVirtualHostHandler().handleRequest(this, m_ps);

            try {
                server().fireVetoableHttpMethod(this);
                generateHttpResponse();
                server().fireHttpMethod(this);
            }
            catch (HttpMethodVetoException veto) {
                // Allow code to handle the veto exception
                if (veto.getHttpResponseCode() == 200)
                    writeOKResponse();
                else writeErrorResponse(veto.getHttpResponseCode(), veto.getMessage(), false);
            }
        }
        catch (URLFilterException e) {
            // Log entry should not be counted as a request...
            logEntryCountAsRequest = false;
            // The filter hit is logged with the client address and URL, and the socket goes to the
            // URL blocker. Both fields are then nulled so the finally block does not close the
            // socket or write to it.
            IpAddress address = new IpAddress(m_s.getInetAddress());
            server().getURLFilterLogFile().write(address + " " + e.getURL());
            server().getURLBlocker().blockConnection(m_s, e.getBlock());
            m_s = null;
            m_ps = null;
        }
        catch (IOException e) {
            // An I/O failure cancels persistence, so the finally block closes the connection.
            m_persistentConnection = false;
            server().write(e.toString(), 2);
        }
        catch (Exception e) {
            server().logException(e);
        }
        finally {
            // Every path except a URL filter hit adds an extended log entry for this request.
            if (logEntryCountAsRequest) server().writeExtendedLogEntry(m_ps);
            // The print stream is closed unless the connection is kept alive.
            if (!m_persistentConnection && m_ps != null) m_ps.close();
            if (m_s != null) {
                if (m_persistentConnection ) {
                    // Keep the connection alive by queueing the socket again
                    try {
                        // A kept-alive socket gets a five-second read timeout and is added to the
                        // queue again. If the queue refuses it, or setting the timeout fails, the
                        // stream and socket are closed instead.
                        m_s.setSoTimeout(5000); // Pause leeway...
                        if (!m_queue.addObject(s)) {
                            Tools.closeStream(m_ps);
                            m_s.close();
                            m_s = null;
                        }
                    }
                    catch (IOException e1) {
                        Tools.closeStream(m_ps);
                        m_s.close();
                        m_s = null;
                    }
                }
                else {
                    m_s.close();
                    m_s = null;
                }
            }
            // Runs after every outcome so this instance can take the next queued socket.
            init();
            addThreadName("finished");
        }
    }

    private boolean parseHttpRequest()
        throws IOException, HttpMethodVetoException, URLFilterException
    {
        // Verify the requesting IP address
        if (server().checkAddress(m_address) == false) {
            // A client address the server rejects gets 403 before anything is read from the
            // socket.
            writeErrorResponse(403,
                    str().getString("log.error.address.not.authorized",
                        m_address.toString()));
            return false;
        }

        // Query the remote structure for its parameters
        if (!parseInput()) {
            return false;
        }

        // Handle POST parameters
        if (m_method == Method_POST) {
            Vector tmpFiles = new Vector();
            try {
                String contentType;

                // The content type is lower-cased here only for the prefix tests below.
                contentType = m_header.getProperty(
                    "content-type", "application/x-www-form-urlencoded");
                contentType = contentType.trim().toLowerCase();

                // Keep-alive is requested only when the component SOAPAction header is present,
                // the header has a Connection keep-alive entry, and the system property
                // "com.seltevia.soap.http.persistent" is "true", since Boolean.getBoolean is false
                // for any other value or when unset.
                if (m_header.containsKey(SOAPAction_comp) &&
                    m_header.containsKeyIgnoreCase("Connection", "keep-alive")
                    && Boolean.getBoolean("com.seltevia.soap.http.persistent")) {
                	m_persistentConnectionRequested = true;
                }

                // For SOAP or XML bodies only one byte is consumed here. The rest stays on the
                // stream for processSession to hand to the server.
                if (m_header.containsKey(SOAPAction_prop) ||
					m_header.containsKey(SOAPAction_comp) ||
                    contentType.startsWith("text/xml") ||
					contentType.startsWith("application/x-rosettanet-agent")) {
                    // Consume the first byte before the body
                    m_s.getInputStream().read();
                }
                else if (contentType.startsWith("multipart/form-data")) {
                    // The header value is passed in its original case because the boundary must
                    // match the body exactly; only the prefix test used the lower-cased copy.
                    handlePOSTBodyFormDataEncoded(m_header.getProperty("content-type").trim(), tmpFiles);
                }
                else handlePOSTBodyURLEncoded();
            }
            catch (AppException e) {
                // A body error is answered with 400, and any temporary upload files created so far
                // are deleted.
                writeErrorResponse(400, e.toString());
                deleteTemporaryFiles(tmpFiles);
                return false;
            }
        }
        return true;
    }

    /**
     * Access is first checked on the path alone and, if refused, again with the request's session.
     * If both fail, the server either writes an authenticate response or runs its authentication
     * handler; a false result from the handler ends the request. PUT and DELETE then skip hooks
     * and static pages.
     */
    private void generateHttpResponse()
        throws IOException
    {
        HttpSession session = null;
        if (!server().verifyAccess(m_command.m_path)) {
            session = server().getSession(m_command.m_sid);
            if (session == null || !server().verifyAccess(m_command.m_path, session)) {
                if (!server().hasAuthenticationHandler()) {
                    server().writeAuthenticateResponse(this,
                        str().getString("error.message.authorization.failure"));
                    return;
                }
                else if (!server().processAuthentication(this)) return;
            }
        }

        if (getMethod() == Method_PUT) {
            processPutMethod();
            return;
        }
        else if (getMethod() == Method_DELETE) {
            processDeleteMethod();
            return;
        }

        // Method_POST, Method_HEAD, and Method_GET
        Vector  v;

        // Static Hook
        v = server().getStaticHooks();
        if (v != null) {
            // The session is looked up only when hooks exist and the access check has not already
            // fetched it.
            if (session == null) {
                session = server().getSession(m_command.m_sid);
            }

            Enumeration en = v.elements();
            Object obj;
            int     handlerCode = 0;
            // Hooks are asked in order, and the first one that returns a non-zero handler code
            // handles the request alone.
            while (en.hasMoreElements()) {
                obj = en.nextElement();

                handlerCode = 0;
                if (obj instanceof StaticHookInterface) {
                    handlerCode = ((StaticHookInterface)obj).hookQuery
                        (server(), m_command, session);
                }
                else {
                    handlerCode = ((StaticHookInterfaceEx)obj).hookQuery
                        (server(), m_command, session, m_ps);
                }

                if (handlerCode != 0) {
                    processStaticHook(obj, handlerCode, session);
                    return;
                }
            }
        }

        // Static Page
        if (m_command.m_staticPage) processStaticPage(session);

        // Dynamic content
        else processSession(session);
    }

    /**
     * Writes the request body to the file mapped from the URI. A directory target gets 400 and a
     * missing or malformed Content-Length gets 411. A timeout gets 408 and other I/O errors get
     * 500, both after the partial file is deleted. A full body gets 201 for a new file or 204 for
     * a replaced one.
     */
    private void processPutMethod()
        throws IOException
    {
        OutputStream    bos = null;
        File            copiedFile = null;
        long            rc;
        String          msg;
        String          cl_val;
        boolean         newFile = true;
        long            contentLength = 0;
        long            totalRead = 0;

        rc = 0;
        msg = "";
        try {
            // Let's open a stream to the destination
            copiedFile = server().transformRequestURL(getURI());
            // If file exists, it is replaced once the length is known...
            if (copiedFile.exists()) {
                // Ah ha... Trying to PUT into a directory
                if (!copiedFile.isFile()) {
                    // A PUT aimed at a directory gets 400 with the message as its body and an
                    // exact content length.
                    msg = str().getString("error.message.put.in.directory.in.put");
                    writeResponseHeader(400,
                            m_command.m_contentType, msg.length());
                    m_ps.print(msg);
                    m_ps.flush();
                    return;
                }
                else {
                    newFile = false;
                }
            }
            else {
                // Missing parent directories are created before the length is checked, so they
                // remain even when the request then fails with 411.
                String parent = copiedFile.getParent();
                if (parent != null) {
                    File pf = new File(parent);
                    pf.mkdirs();
                }
            }

            // A malformed content length is treated as missing
            try {
                cl_val = m_header.getProperty("content-length");
                contentLength = cl_val == null ? -1 : Long.parseLong(cl_val);
            }
            catch (NumberFormatException e) {
                contentLength = -1;
            }

            if (contentLength < 0) {
                msg = str().getString("error.message.content.length.missing.in.put");
                writeResponseHeader(411,
                        m_command.m_contentType, msg.length());
                m_ps.print(msg);
                m_ps.flush();
                return;
            }

            // An existing file is deleted only after the length has been validated, then rewritten
            // from scratch.
            if (!newFile) copiedFile.delete();
            InputStream bis = m_s.getInputStream();
            bos = new BufferedOutputStream(new FileOutputStream(copiedFile));
            // Consume the first byte before the body, as for POST
            bis.read();

            int ch;
            // Copies one byte at a time until contentLength bytes are written or the stream ends.
            // For example, with Content-Length 10 and only 6 bytes before EOF, totalRead is 6.
            while (totalRead < contentLength && (ch = bis.read()) != -1) {
                ++totalRead;
                bos.write(ch);
            }
        }
        catch (InterruptedIOException ioe) {
            // The output stream is closed before the partial file is deleted.
            if (bos != null) {
                try { bos.close(); }
                catch (IOException e) { }
                bos = null;
            }

            if (copiedFile != null) {
                copiedFile.delete();
                copiedFile = null;
            }
            msg = str().getString("error.message.request.read.failed", getURI());
            writeResponseHeader(408,
                        m_command.m_contentType, msg.length());
            m_ps.print(msg);
            m_ps.flush();
            return;
        }
        catch (IOException ioe) {
            if (bos != null) {
                try { bos.close(); }
                catch (IOException e) { }
                bos = null;
            }

            server().logException(ioe);
            if (copiedFile != null) {
                copiedFile.delete();
                copiedFile = null;
            }
            msg = str().getString("error.message.cannot.save.file", getURI());
            writeResponseHeader(500,
                        m_command.m_contentType, msg.length());
            m_ps.print(msg);
            m_ps.flush();
            return;
        }
        finally {
            if (bos != null) {
                // A failure while closing the file also discards the file and answers 500.
                try { bos.close(); bos = null; }
                catch (IOException e) {
                    server().logException(e);
                    if (copiedFile != null) {
                        copiedFile.delete();
                        copiedFile = null;
                    }
                    msg = str().getString("error.message.cannot.save.file", getURI());
                    writeResponseHeader(500,
                                m_command.m_contentType, msg.length());
                    m_ps.print(msg);
                    m_ps.flush();
                    return;
                }
            }
        }

        // A complete body gets 201 for a new file or 204, with no body, for a replaced one.
        if (totalRead == contentLength) {
            rc = newFile ? 201 : 204;
            writeResponseHeader((int)rc, m_command.m_contentType, -1);
            m_ps.writeHeader();
        }

        else {
            // A short body still gets a success code, 201 or 200, plus a message naming the
            // expected and actual byte counts; the partial file is kept.
            rc = newFile ? 201 : 200;
            msg = str().getString("error.message.bad.length.in.put",
                    Long.toString(contentLength),
                    Long.toString(totalRead));
            writeResponseHeader((int)rc, m_command.m_contentType, msg.length());
            m_ps.print(msg);
        }
        m_ps.flush();
    }

    private void processDeleteMethod()
        throws IOException
    {
        long            rc = 0;
        String          msg = "";
        File            file;

        // 204 with an empty body on success. It is 409 when the file exists but File.delete fails,
        // which includes non-empty directories, and 404 when nothing exists at the mapped path.
        rc = 204;
        file = server().transformRequestURL(getURI());
        if (file.exists()) {
            if (!file.delete()) {
                rc = 409;
                msg = str().getString("error.message.cannot.delete.file", getURI());
            }
        }
        else {
            rc = 404;
            msg = str().getString("error.message.cannot.delete.file", getURI());
        }
        // The content length is the message length, which is zero for the 204 case.
        writeResponseHeader((int)rc, m_command.m_contentType, msg.length());
        m_ps.print(msg);
        m_ps.flush();
    }

    // Helper member function for all POST data encodings
    private void deleteTemporaryFiles(Vector files)
    {
        // Accepts a null or empty list and does nothing. Each entry must be a File, and entries
        // that no longer exist are skipped.
        if (files == null || files.size() == 0) return;
        Enumeration     en;
        File            file;

        en = files.elements();
        while (en.hasMoreElements()) {
            file = (File)en.nextElement();
            if (file.exists()) file.delete();
        }
    }

    /**
    * Instantiates an http request object.
    */
    public HttpRequest()
    {
        // init creates the header object, so a new instance is ready for processObject.
        init();
    }

    /**
    * Closes the request and its connection.
    */
    public void close()
    {
        // The connector is closed after the base close, and both socket fields are nulled so later
        // calls find no connection.
        super.close();
        if (m_s != null) {
            m_s.close();
            m_s = null;
            m_ps = null;
        }
    }

    protected void handlePOSTBodyFormDataEncoded(String s, Vector files)
        throws AppException
    {
        int     i;
        String  boundary;
        String  line;

        // The boundary is found after the first ';' by searching for "boundary" and then '=' past
        // its eight letters. For example "multipart/form-data; boundary=\"xyz\"" gives xyz once
        // strip removes the quotes. Each failed step raises the same missing-boundary error.
        i = s.indexOf(";");
        if (i == -1) throw new AppException(str().getString("log.mpfd.missing.boundary"));

        i = s.indexOf("boundary", i);
        if (i == -1) throw new AppException(str().getString("log.mpfd.missing.boundary"));

        i = s.indexOf("=", i + 8);
        if (i == -1) throw new AppException(str().getString("log.mpfd.missing.boundary"));

        boundary = strip(s.substring(i + 1));
        try {
            while (true) {
                // Blank lines before the first delimiter are skipped.
                line = m_s.readLine().trim();
                if (line.length() != 0) break;
            }
            // "--boundary--" as the first line means a body with no parts. Any line other than
            // "--boundary" is an error.
            if (line.equals("--" + boundary + "--")) return;
            else if (!line.equals("--" + boundary)) {
                throw new AppException(str().getString("log.mpfd.boundary.expected", line));
            }
            while (processMultiPart(boundary, files));
        }
        catch (IOException e) { throw new AppException(e.toString()); }
    }

    /**
    * Processes one part of a multipart/form-data body.
    * Returns true if another part follows.
    */
    private boolean processMultiPart(String boundary, Vector tempFiles)
        throws AppException, IOException
    {
        // Reads the part's header lines up to a blank line, with lower-cased names. A part whose
        // Content-Disposition has "filename" or "file" is saved as an upload. Otherwise its lines
        // up to the next delimiter become one parameter value. Returns true when another part
        // follows and false after the closing delimiter.
        Properties  mph;
        String      line;
        int         i;
        String      paramName;
        String      contentType;
        Properties  cdp;
        String      x;

        // process header...
        mph = new Properties();
        while (true) {
            line = m_s.readLine().trim();
            if (line.length() == 0) break;

            i = line.indexOf(":");
            // A part header line without a colon is rejected with AppException.
            if (i == -1) {
                throw new AppException
                    (str().getString("log.mpfd.multipart.header.sx.error", line));
            }

            mph.put(line.substring(0, i).trim().toLowerCase(),
                line.substring(i + 1).trim());
        }

        // A part without Content-Type counts as text/plain; only multipart/mixed is refused.
        contentType = mph.getProperty("content-type", "text/plain");
        x = mph.getProperty("content-disposition");
        cdp = parseContentDisposition(x);
        if (contentType.equalsIgnoreCase("multipart/mixed")) {
            throw new AppException(str().getString("log.mpfd.multipart.mixed.not.supported"));
        }
        else if (cdp.containsKey("filename") || cdp.containsKey("file")) {
            return processFileUpload(mph, cdp, boundary, tempFiles);
        }

        // A part with no name parameter is stored under the empty name.
        paramName = cdp.getProperty("name", "");
        StringBuffer sb = new StringBuffer();
        boolean b;

        while (true) {
            line = m_s.readLine();
            // An exact "--boundary--" ends the body. A line that merely ends with "--boundary"
            // starts the next part.
            if (line.equals("--" + boundary + "--")) {
                b = false;
                break;
            }
            else if (line.endsWith("--" + boundary)) {
                b = true;
                break;
            }
            // Lines are joined with CRLF and no trailing one, so the lines "a" and "b" give
            // "a\r\nb".
            if (sb.length() > 0) sb.append("\r\n");
            sb.append(line);
        }
        m_command.addParamDecoded(paramName, sb.toString());
        return b;
    }

    /**
     * Splits on ';' outside double quotes. Each "k=v" piece gets a lower-cased key, and both key
     * and value lose surrounding quotes; a piece without '=' is stored as is with an empty value.
     * For example "form-data; name=\"f\"; filename=\"a;b.txt\"" gives form-data, name=f and
     * filename=a;b.txt.
     */
    private Properties parseContentDisposition(String s)
    {
        Properties  p;
        boolean     quote;
        int         i;
        String      key;
        String      value;

        p = new Properties();
        if (s == null) return p;

        // The added ';' ends the last parameter, so it is stored by the same branch as the others.
        s = s + ";";
        quote = false;
        i = 0;
        while (s.length() > 0) {
            char char_i = s.charAt(i);
            if (char_i == '"') quote = !quote;
            else if (char_i == ';' && !quote) {
                String param = s.substring(0, i).trim();
                s = s.substring(i + 1);
                // After the processed piece is cut off, i is set to -1 so the increment below
                // restarts scanning at index 0 of the remainder.
                i = -1;

                int k = param.indexOf("=");
                if (k == -1) p.put(param, "");
                else {
                    key = strip(param.substring(0, k)).toLowerCase();
                    value = strip(param.substring(k + 1));
                    p.put(key, value);
                }
            }
            ++i;
        }
        return p;
    }

    private String strip(String s)
    {
        // Trims, then removes one pair of surrounding double quotes; a value such as "\"abc\""
        // becomes abc.
        String ns = s.trim();
        if (ns.startsWith("\"") && ns.endsWith("\""))
            return ns.substring(1, ns.length() - 1);
        return ns;
    }

    // Returns true if additional contents are found...
    private boolean processFileUpload(Properties mph,
        Properties cdp, String boundary, Vector tempFiles)
        throws IOException
    {
        byte[]      buffer;
        BufferedOutputStream bos = null;
        File        tmpFile;
        int         i;
        int         boundaryLength;
        int         ch;
        int         bufferSize;
        InputStream is;
        String      paramName;
        String      od;
        String      fName;
        String      cfp;
        boolean     requestFollowsUpload;

        // The temporary file is added to tempFiles before anything is written, so parseHttpRequest
        // can delete it if the body fails.
        tmpFile = server().getUploadFile();
        bufferSize = 16384;
        bos = null;
        boundaryLength = boundary.length();

        try {
            tempFiles.addElement(tmpFile);
            // a_int holds recent bytes as values 0 to 255 for delimiter matching, and buffer is
            // used only to write them out; both hold 16384 entries.
            int[] a_int = new int[bufferSize];
            buffer = new byte[bufferSize];
            i = 0;
            // Read all data unto the first occurrence of one of the following:
            // EOF, --boundary<CR><LF>, or --boundary--<CR><LF>
            //
            is = m_s.getInputStream();

            // Read the first byte; a leading line feed is skipped
            ch = is.read();
            if (ch == -1) throw new IOException(str().getString("error.message.post.body.format.error"));
            if (ch != '\n') {
                a_int[0] = ch & 0xff;
                ++i;
            }

            while (true) {

                // Dump buffer to save some memory
                if (i == a_int.length) {
                    // When the work array fills, a trailing '\r' is held back as the new first
                    // entry so a following '\n' can still form a CRLF. Otherwise the whole array
                    // is flushed.
                    if (a_int[i - 1] == '\r') {
                        // The output file is opened only when bytes first need flushing.
                        if (bos == null) {
                            bos = new BufferedOutputStream
                                (new FileOutputStream(tmpFile), bufferSize);
                        }
                        for (int j = 0; j < a_int.length - 1; j++) {
                            buffer[j] = (byte)a_int[j];
                        }
                        bos.write(buffer, 0, a_int.length - 1);
                        a_int[0] = '\r';
                        i = 1;
                    }
                    else {
                        if (bos == null) {
                            bos = new BufferedOutputStream
                                (new FileOutputStream(tmpFile), bufferSize);
                        }
                        for (int j = 0; j < buffer.length; j++) {
                            buffer[j] = (byte)a_int[j];
                        }
                        bos.write(buffer);
                        i = 0;
                    }
                }

                ch = is.read();
                // Reaching EOF before a delimiter is a format error.
                if (ch == -1) throw new IOException(str().getString("error.message.post.body.format.error"));
                a_int[i++] = ch & 0xff;

                // Checks only when the last two bytes are CRLF, since each delimiter ends with
                // one.
                if (i >= 2) {
                    if (a_int[i - 1] == '\n' && a_int[i - 2] == '\r') {
                        // The closing delimiter sits at the end as "--boundary--" plus CRLF, right
                        // after the CRLF kept at the array start. With boundary "xyz" and i=11,
                        // its first dash is at index 2. The leading CRLF is never written, so it
                        // is not part of the file.
                        if (i >= boundaryLength + 6 &&
                            a_int[i - boundaryLength - 6] == '-' &&
                            a_int[i - boundaryLength - 5] == '-' &&
                            a_int[i - 4] == '-' &&
                            a_int[i - 3] == '-') {
                            // Found a  <CR><LF>--boundary--<CR><LF>
                            boolean failure = false;
                            for (int k = 0; k < boundaryLength; k++) {
                                if ((byte)a_int[i - boundaryLength - 4 + k] != boundary.charAt(k)) {
                                    failure = true;
                                    break;
                                }
                            }
                            if (!failure) {
                                // we found our boundary...
                                requestFollowsUpload = false;
                                break;
                            }
                        }

                        else if (i >= boundaryLength + 4 &&
                            a_int[i - boundaryLength - 4] == '-' &&
                            a_int[i - boundaryLength - 3] == '-') {
                            // Found a  <CR><LF>--boundary<CR><LF>
                            boolean failure = false;
                            // Matches "--boundary" plus CRLF. For "xyz" after a kept CRLF, i is 9
                            // and the name is compared at indices 4 to 6. Only bytes before that
                            // CRLF reach the file.
                            for (int k = 0; k < boundaryLength; k++) {
                                if ((byte)a_int[i - boundaryLength - 2 + k] != boundary.charAt(k)) {
                                    failure = true;
                                    break;
                                }
                            }
                            if (!failure) {
                                // we found our boundary...
                                requestFollowsUpload = true;
                                break;
                            }
                        }

                        // With no delimiter matched, the bytes before the new CRLF are written
                        // out. The CRLF is kept at the array start, since it may precede the next
                        // delimiter.
                        if (i > 2) {
                            if (bos == null) {
                                bos = new BufferedOutputStream
                                    (new FileOutputStream(tmpFile), bufferSize);
                            }
                            for (int j = 0; j < i - 2; j++) buffer[j] = (byte)a_int[j];
                            bos.write(buffer, 0, i - 2);

                            a_int[0] = '\r';
                            a_int[1] = '\n';
                            i = 2;
                        }
                    }
                }
            }
        }
        finally {
            // The output file is closed on every exit, including when an IOException is thrown.
            if (bos != null) bos.close();
            bos = null;
        }

        // prepare new object
        paramName = cdp.getProperty("name", "");
        fName = tmpFile.getAbsolutePath();
        od = cdp.getProperty("filename", "");
        // The parameter value joins the absolute temp path and the client's file name with the
        // platform path separator, for example "/tmp/up1:photo.jpg" where the separator is ':'.
        cfp = fName +
            System.getProperty("path.separator") + od;

        m_command.addParamDecoded(paramName, cfp);
        return requestFollowsUpload;
    }

    /**
     * Returns the socket read time out.
     *
     * @return the socket read time out.
     */
    public int getSoTimeout()
    {
        // processObject applies this value to each new socket before reading the request.
        return server().getSoTimeout();
    }
}
