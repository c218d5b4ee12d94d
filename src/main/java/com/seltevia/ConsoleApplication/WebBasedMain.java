/*
 * Extends the console application with an embedded HTTP or HTTPS server. The -p, -ssl and -if
 * parameters are registered first, and their cl_ handlers fill the port, SSL flag and bind address
 * that server creation reads later. initializeApplication runs base initialization, then
 * initializeBeforeServer, then registers console commands, creates the server, calls
 * initializeServer and starts it, stopping at the first failing step. The cc_ command methods act
 * on that single server instance, and close releases it.
 */
package com.seltevia.ConsoleApplication;

import com.seltevia.General.AppException;
import com.seltevia.General.IpAddress;
import com.seltevia.General.ParamParser;
import com.seltevia.General.ssl.SSLCheck;
import com.seltevia.Http2.HttpParams;
import com.seltevia.Http2.HttpServer;
import com.seltevia.Http2.HttpSession;
import com.seltevia.Http2.ssl.SecureHttpServer;
import com.seltevia.Http2.xml.TransformationQueue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class WebBasedMain extends StandardMain {
    //////////////////////////////////////////////////////////////////
    // Server
    //////////////////////////////////////////////////////////////////
    private HttpServer m_server = null;
    /**
     * Null until initializeApplication creates the server, and null again after close, so the cc_
     * commands work only in between.
     */
    public final HttpServer getServer() {return m_server;}

    /**
     * Zero means no -p was given; initializeApplication replaces it with the plain or SSL default
     * before creating the server.
     */
    private int m_serverPort = 0;
    public final int getServerPort() {return m_serverPort;}
    /**
     * Overridable default used only when -p is absent and SSL is off.
     */
    public int getDefaultServerPort() {return 80;}

    private boolean m_serverSSL = false;
    public final boolean getServerSSL() {return m_serverSSL;}
    public int getDefaultSSLServerPort() {return 443;}

    /**
     * Passed unchanged to the server constructor; the default passes null.
     */
    public String getServerResourceFile() {return null;}

    /**
     * Set only by -if; while null, getServerBindAddress returns null and that null is handed to
     * the server constructor.
     */
    private IpAddress m_serverBindAddress = null;
    public final InetAddress getServerBindAddress() throws UnknownHostException {
        if(m_serverBindAddress == null)
            return null;
        return m_serverBindAddress.getInetAddress();
    }

    private String m_serverURL = null;
    /**
     * Builds the URL once and caches it. The scheme follows the SSL flag, and the host comes from
     * the bind address or the local host name. If name lookup throws, it falls back to the local
     * address text and finally to the loopback literal.
     */
    public String getServerURL() {
        if(m_serverURL != null)
            return m_serverURL;

        StringBuffer urlbuff = new StringBuffer();
        if(getServerSSL())
            urlbuff.append("https://");
        else
            urlbuff.append("http://");

        // Both getServerBindAddress and InetAddress.getLocalHost can throw UnknownHostException,
        // which sends control to the fallbacks below.
        try {
            if(getServerBindAddress() == null)
                urlbuff.append(InetAddress.getLocalHost().getHostName());
            else
                urlbuff.append(getServerBindAddress().getHostName());
        }
        catch(Exception x) {
            // Second attempt uses the address form of the local host rather than its name; if that
            // fails too, the loopback literal is used.
            try {
                urlbuff.append(new IpAddress(InetAddress.getLocalHost()).toString());
            }
            catch(Exception y) {
                urlbuff.append("127.0.0.1");
            }
        }

        if((getServerSSL() && getServerPort() != 443) || (!getServerSSL() && getServerPort() != 80))
            urlbuff.append(":" + getServerPort());

        // Cached, so later changes to port, SSL flag or bind address no longer affect the returned
        // URL.
        m_serverURL = urlbuff.toString();
        return m_serverURL;
    }

    public boolean isCommandAllowed() {return isCommandAllowed(null);}
    /**
     * The params argument is ignored; commands are allowed whenever the system property is set,
     * whatever its value.
     */
    public boolean isCommandAllowed(HttpParams params) {
        return System.getProperty("com.seltevia.ConsoleApplication.CommandAllowed") != null;
    }

    /**
     * Subclasses return false to skip registering every web server console command below.
     */
    public boolean addWebServerConsoleCommands() {return true;}

    ////////////////////////////////////////////////////////////
    // Initialization - console
    ////////////////////////////////////////////////////////////
    protected boolean initializeApplication(String args[]) {
        //------------------------------------------------------
        // Standard params: -p, -ssl, -if
        //------------------------------------------------------
        super.addCommandLineParameter(
            "p",
            "<port>",
            "starts the HTTP server on the specified port");
        // Takes no value; cl_ssl only sets the flag.
        super.addCommandLineParameter(
            "ssl",
            null,
            "specifies SSL operation for the HTTP server");
        // Each registered name has a matching cl_ handler at the end of this class.
        super.addCommandLineParameter(
            "if",
            "<host or IP address>",
            "local interface to bind the server to");

        // Server fields are read only after this call succeeds; on failure nothing further is
        // initialized.
        if(!super.initializeApplication(args))
            return false;
        //------------------------------------------------------
        if(!initializeBeforeServer())
            return false;
        //------------------------------------------------------
        // Register standard console commands
        //------------------------------------------------------
        if(addWebServerConsoleCommands()) {
            // Each command name pairs with the cc_ method of the same suffix below.
            super.addConsoleCommand("wse", "print web server sessions");
            super.addConsoleCommand("wcfg", "print web server settings");
            super.addConsoleCommand("winit", "re-initialize web server configuration");
            super.addConsoleCommand("wqstat", "print web server queue statistics");

            try {
                // Probes whether the XSLT queue class is loadable, so the two transformation
                // commands are registered only when that package is present.
                Class.forName("com.seltevia.Http2.xml.TransformationQueue");
                super.addConsoleCommand("wxqinit", "reload transformation queue parameters");
                super.addConsoleCommand("wxqstat", "print XSLT queue statistics");
            }
            catch(ClassNotFoundException x) {
            }
        }
        //------------------------------------------------------
        // Create server
        //------------------------------------------------------
        if(getServerSSL()) {
            // Checked before defaulting the port, so an SSL request on a JVM without SSL support
            // fails without creating any server.
            if(!SSLCheck.isSSLSuportedByJVM()) {
                err("Cannot start the server on SSL, SSL support packages are not available in JVM");
                return false;
            }
            // Fills the port only if -p did not set it, so -ssl alone yields the SSL default port.
            if(m_serverPort == 0)
                m_serverPort = getDefaultSSLServerPort();
            try {
                // Same constructor arguments as the plain server; only the class differs.
                m_server = new SecureHttpServer(
                    getServerConfigFileName(),
                    getServerPort(),
                    getServerResourceFile(),
                    getServerBindAddress());
            }
            catch(IOException x) {
                // Creation failure is reported through err and aborts initialization before
                // initializeServer runs.
                err("Cannot create SecureHttpServer, error: " + x.toString());
                return false;
            }
        }
        else {
            if(m_serverPort == 0)
                m_serverPort = getDefaultServerPort();
            try {
                m_server = new HttpServer(
                    getServerConfigFileName(),
                    getServerPort(),
                    getServerResourceFile(),
                    getServerBindAddress());
            }
            catch(IOException x) {
                // Same handling as the SSL branch.
                err("Cannot create HttpServer, error: " + x.toString());
                return false;
            }
        }
        //------------------------------------------------------
        if(!initializeServer())
            return false;
        //------------------------------------------------------
        // Start server
        //------------------------------------------------------
        if(!m_server.start())
            return false;
        //------------------------------------------------------
        m_server.write(
            com.seltevia.Http2.Version.getVersion() + " - started at " +
            getServerURL());
        // Reached only after the server has started and its start line has been written.
        return true;
    }

    // Name of the server configuration file passed to the server.
    protected String getServerConfigFileName() {return null;}

    // Called before creation of the server, must return true
    // for correct operation.
    protected boolean initializeBeforeServer() {return true;}

    // Called (if defined) at the end of initialization before
    // starting the server, must return true for correct operation.
    protected boolean initializeServer() {return true;}

    ////////////////////////////////////////////////////////////
    // Other
    ////////////////////////////////////////////////////////////
    protected void printVersionBody(PrintStream out) {
        // A null stream prints nothing, not even the base version body.
        if(out == null)
            return;
        // Base version lines come first, then one build line per package.
        super.printVersionBody(out);
        out.println("com.seltevia.Http2 - build " + com.seltevia.Http2.Version.getBuild());

        // Check packages, use try, some may be unavailable.
        try {
            // Catching Error covers class-loading errors when an optional package is absent, so
            // its build line is simply omitted.
            out.println("com.seltevia.Http2.ssl - build " + com.seltevia.Http2.ssl.Version.getBuild());
        }
        catch(Error x) {
        }

        try {
            out.println("com.seltevia.Http2.xml - build " + com.seltevia.Http2.xml.Version.getBuild());
        }
        catch(Error x) {
        }

        try {
            out.println("com.seltevia.Http2.jsp - build " + com.seltevia.Http2.jsp.Version.getBuild());
        }
        catch(Error x) {
        }

        // Unguarded, so this package must be present.
        out.println("com.seltevia.Strings - build " + com.seltevia.Strings.Version.getBuild());
    }

    //////////////////////////////////////////////////////////////
    // Info
    //////////////////////////////////////////////////////////////
    public void printInfo(PrintStream out) {
        // The base method gets the stream before the null check, so it receives null when out is
        // null.
        super.printInfo(out);
        if(out == null)
            return;

        // Adds the server URL, which is built and cached on the first call.
        out.println("[" + getServerURL() + "]");
    }

    //////////////////////////////////////////////////////////////
    // Commands
    //////////////////////////////////////////////////////////////
    public void cc_wse(String args[], BufferedReader inp, PrintStream out) {
        // Console command signature; args and inp are unused here, and output goes to the given
        // stream.
        printSessions(getServer(), out);
    }
    public void cc_wqstat(String args[], BufferedReader inp, PrintStream out) {
        // Queue statistics come from the server itself.
        getServer().dumpQueues(out);
    }
    public void cc_wcfg(String args[], BufferedReader inp, PrintStream out) {
        // Settings dump also comes from the server.
        getServer().dumpSettings(out);
    }
    public void cc_winit(String args[], BufferedReader inp, PrintStream out) {
        // Re-reads the server configuration. If the xml package is loadable, the transformation
        // queue is then reloaded as well; otherwise the probe failure is ignored.
        getServer().parseConfigFile();
        out.println("Web server configuration reloaded");

        try {
            Class.forName("com.seltevia.Http2.xml.Version");
            cc_wxqinit(args, inp, out);
        }
        catch(Exception x) {
        }
    }

    public void cc_wxqstat(String args[], BufferedReader inp, PrintStream out) {
        try {
            // The queue is looked up for this server; an IOException is printed to the console
            // instead of being thrown.
            TransformationQueue.getQueue(getServer()).dump(out);
        }
        catch(IOException x) {
            out.println("Error: " + x.toString());
        }
    }
    public void cc_wxqinit(String args[], BufferedReader inp, PrintStream out) {
        try {
            // Server configs are reloaded before the queue parameters for the same server.
            getServer().reloadConfigs();
            TransformationQueue.reloadQueueParams(getServer());
            out.println("Transformation queue reintialized");
        }
        catch(IOException x) {
            out.println("Error: " + x.toString());
        }
    }

    /**
     * Does nothing on a null stream; server must be non-null, since its session enumeration is
     * read directly.
     */
    public void printSessions(HttpServer server, PrintStream out) {
        if(out == null)
            return;

        HttpSession session;
        out.println("Sessions: ");
        out.println("========");
        // Prints one line per session as "SID: ident" under a fixed header.
        Enumeration ssenum = server.getSessions();
        while(ssenum.hasMoreElements()) {
            session = (HttpSession) ssenum.nextElement();
            out.println("  " + session.getSID() + ": " + session.getIdent());
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Cleanup
    ///////////////////////////////////////////////////////////////////
    protected void close() {
        // Base cleanup runs first. The null check makes a second close, or a close after failed
        // creation, skip the server, and clearing the field makes getServer return null
        // afterwards.
        super.close();
        if(m_server == null)
            return;
        m_server.close();
        m_server = null;
    }

    //////////////////////////////////////////////////////////////
    // Command line
    //////////////////////////////////////////////////////////////
    public void cl_p(ParamParser p) throws AppException {
        // Consumes the next argument. A missing or non-numeric value surfaces as AppException
        // quoting what was received, while the number's range is not checked here.
        String param = p.nextParam();
        try {
            m_serverPort = Integer.parseInt(param);
        }
        catch(Exception x) {
            throw new AppException("Number expected after \"-p\", got " + param);
        }
    }

    public void cl_ssl(ParamParser p) throws AppException {
        // Sets the flag only; no following argument is consumed.
        m_serverSSL = true;
    }

    public void cl_if(ParamParser p) throws AppException {
        // Consumes the next argument as a host name or address.
        String param = p.nextParam();
        try {
            // Any construction failure is rethrown as AppException carrying the offending text and
            // the cause message.
            m_serverBindAddress = new IpAddress(param, true);
        }
        catch(Exception x) {
            throw new AppException(
                "Valid IP address or host name expected after \"-if\", got " +
                param + ", error: " + x.getMessage());
        }
    }
}
