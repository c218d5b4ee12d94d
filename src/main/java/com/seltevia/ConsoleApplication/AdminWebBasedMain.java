package com.seltevia.ConsoleApplication;

import com.seltevia.General.AppException;
import com.seltevia.General.IpAddress;
import com.seltevia.General.ParamParser;
import com.seltevia.General.ssl.SSLCheck;
import com.seltevia.Http2.HttpServer;
import com.seltevia.Http2.ssl.SecureHttpServer;
import com.seltevia.Http2.xml.TransformationQueue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**A subclass of the <tt>WebBasedMain</tt> class, intended for use with administration web server. */

public class AdminWebBasedMain extends WebBasedMain {
   /**<p>Returns the HTTP server object given to this application for the administration web server.</p>
   <p>Returns null if the administration web server was not started.</p>
   @return the HttpServer object corresponding to the administration web server, or null.*/
   public final HttpServer getAdminServer() { return m_adminServer; }

   /**<p>Returns the administration web server port number.</p>
   <p>Returns 0 until the port is set by the command line parameter "-ap" or during initialization.</p>
   @return the administration web server port number (0 indicates that the server port is unknown).*/
   public final int getAdminServerPort() { return m_adminServerPort; }
   
   /**<p>Returns the default server port for the administration server running in non-SSL mode.</p>
   <p>Applications can override this method to specify their port explicitly.</p>
   <p>The default implementation of this method returns value 8000. This method should not return 0.</p>
   @return the default port value.*/
   public int getDefaultAdminServerPort() { return 8000; }

   /**<p>Returns the default server port for the administration server running in SSL mode.</p>
   <p>Applications can override this method to specify their port explicitly.</p>
   <p>The default implementation of this method returns value 8000. This method should not return 0.</p>
   @return the default port value.*/
   public int getDefaultAdminSSLServerPort() { return 8000; }

   /**<p>Returns SSL operating mode of the administration web server.</p>
   <p>If this returns true, the server is started in the SSL mode.</p>
   @return administration web server SSL operation flag.*/
   public final boolean getAdminServerSSL() { return m_adminServerSSL; }

   /**<p>Returns the resource file name for use in initializing the HTTP server object for the administration web server.</p>
   <p>The default implementation of this method returns null.</p>
   @return administration server resource file name.*/
   public String getAdminServerResourceFile() { return null; }

   /**
    * Set only by the "-aif" handler; null means no local bind address.
    */
   private IpAddress m_adminServerBindAddress = null;
   /**<p>Returns the IP address to which the administration web server is locally bound.</p>
   <p>Returns null if there is no local bind address.</p>
   @return the IP address of the interface to which the administration web server is bound, or null.
   @throws UnknownHostException if the IP address of the host could not be determined.*/
   public final InetAddress getAdminServerBindAddress() throws UnknownHostException { return m_adminServerBindAddress != null? m_adminServerBindAddress.getInetAddress():null; }

   /**
    * Built on the first call and then kept; port and SSL mode must be settled by then, or the
    * values at that moment stay in the URL.
    */
   private String m_adminServerURL = null;
   /**<p>Returns the URL for administration: <i>[http</i>s:<i>//][host][:port]</i>.</p>
   <p>This method may be overriden to make obtaining and/or building the URL more application specific.</p>
   @return administration URL for this application.*/
   public String getAdminServerURL() {
      if (m_adminServerURL != null) return m_adminServerURL;
      StringBuffer s = new StringBuffer();
      if (getAdminServerSSL())
         s.append("https://");
      else
         s.append("http://");
      try {
         if (getAdminServerBindAddress() == null)
            s.append(InetAddress.getLocalHost().getHostName());
         else
            s.append(getAdminServerBindAddress().getHostName());
      }
      catch (Exception exc) {
         try { s.append(new IpAddress(InetAddress.getLocalHost()).toString()); }
         catch (Exception exc2) { s.append("127.0.0.1"); }
      }
      if (getAdminServerSSL() && getAdminServerPort() != 443 || !getAdminServerSSL() && getAdminServerPort() != 80)
         s.append(":"+getAdminServerPort());
      m_adminServerURL = s.toString();
      return m_adminServerURL;
   }

   /**Indicates whether web server console commands should be added.
   @return Flag indicating whether web server console commands should be added.*/
   public boolean addAdminWebServerConsoleCommands() { return true; }

   /**
    * The parameters are registered before the superclass initialization, so their cl_ handlers can
    * set the port, SSL flag and bind address used when the server is created below.
    */
   protected boolean initializeApplication(String[] args) {
      // register command line parameters, then call WebBasedMain method
      super.addCommandLineParameter("ap","<port>","starts the administration HTTP server on the specified port");
      // A null argument description marks a flag that takes no value.
      super.addCommandLineParameter("assl",null,"specifies SSL operation for the administration HTTP server");
      super.addCommandLineParameter("aif","<host or IP address>","local interface to bind the administration server to");
      if (!super.initializeApplication(args)) return false;

      // perform initialization tasks for this class/subclass before start server
      if (!initializeBeforeAdminServer()) return false;

      // add web server console commands if so requested by the subclass
      if (addAdminWebServerConsoleCommands()) {
         super.addConsoleCommand("awse","print admin web server sessions");
         super.addConsoleCommand("awcfg","print admin web server settings");
         super.addConsoleCommand("awinit","reload admin web configuration");
         super.addConsoleCommand("awqstat","print admin web server queue stats");
         // next two commands are added conditionally; checking for the "com.seltevia.Http2.xml" package
         try {
            // Probe only: the two XSLT queue commands are registered just when TransformationQueue
            // can be loaded.
            Class.forName("com.seltevia.Http2.xml.TransformationQueue");
            super.addConsoleCommand("awxqinit","reload adminweb XSLT queue parameters");
            super.addConsoleCommand("awxqstat","print adminweb XSLT queue statistics");
         }
         catch (ClassNotFoundException cnfExc) {}
      }

      // create the admin web server in SSL or plain mode
      if (getAdminServerSSL()) {
         // we need to check for SSL support in the JVM if admin is to be started
         // if we run the server in NON-SSL mode we do not care if it supports
         if (!SSLCheck.isSSLSuportedByJVM()) {
            // SSL support is checked only in SSL mode; plain mode starts without it.
            err("Cannot start the server on SSL, SSL support packages are not available in JVM");
            return false;
         }
         // Port 0 means "-ap" gave none, so the SSL default applies; an explicit "-ap 0" also gets
         // the default.
         if (m_adminServerPort == 0) m_adminServerPort = getDefaultAdminSSLServerPort();
         // An UnknownHostException from resolving the bind address is an IOException, so it is
         // reported here as well.
         try { m_adminServer = new SecureHttpServer(getAdminServerConfigFileName(),getAdminServerPort(),getAdminServerResourceFile(),getAdminServerBindAddress()); }
         catch (IOException e) {
            err("Cannot create administration SecureHttpServer, error: "+e.toString());
            return false;
         }
      } 
      else {
         // Same rule as the SSL branch, with the plain-mode default port.
         if (m_adminServerPort == 0) m_adminServerPort = getDefaultAdminServerPort();
         try { m_adminServer = new HttpServer(getAdminServerConfigFileName(),getAdminServerPort(),getAdminServerResourceFile(),getAdminServerBindAddress()); }
         catch (IOException e) {
            err("Cannot create administration HttpServer, error: "+e.toString());
            return false;
         }
      }

      // perform final initialization tasks for this class/subclass before start server
      if (!initializeAdminServer()) return false;

      // start administration web server
      m_adminServer.start();
      // The port is final here, so the URL cached by this call carries the real port.
      m_adminServer.write(com.seltevia.Http2.Version.getVersion()+" - started at "+getAdminServerURL());
      return true;
   }
   /**<p>Returns the admin web server configuration file name.</p>
   <p>The default implementation of this method returns "<tt>adminhttpserver.ini</tt>", and subclasses may override this method to define their own config file name.</p>
   @return admin web server configuration file name.*/
   protected String getAdminServerConfigFileName() { return "adminhttpserver.ini"; }
   /**<p>Performs initialization tasks before admin server initialization. This method is called from the initialization method after the <tt>WebBasedMain</tt> initialization.</p>
   <p>This method needs to be overriden if this class is subclassed and additional initialization is needed before admin server initialization.</p>
   <p>The returned flag controls further processing; if it is <tt>true</tt> processing continues. If it is <tt>false</tt>, initialization terminates.</p>
   <p>The default implementation of this method returns <tt>true</tt> (success).</p>
   @return <tt>true</tt> in order to continue processing; <tt>false</tt> to terminate.*/
   protected boolean initializeBeforeAdminServer() { return true; }
   /**<p>Performs final admin server object initialization tasks, which may be required for this class or subclass.</p>
   <p>This method needs to be overriden if this class is subclassed and additional initialization for the <tt>HttpServer</tt> object for admin server is needed.</p>
   <p>The returned flag controls further processing; if it is <tt>true</tt> processing continues. If it is <tt>false</tt>, initialization terminates.</p>
   <p>The default implementation of this method returns <tt>true</tt> (success).</p>
   @return <tt>true</tt> in order to continue processing; <tt>false</tt> to terminate.*/
   protected boolean initializeAdminServer() { return true; }

   public void printInfo(PrintStream ps) {
      super.printInfo(ps);
      // The superclass still receives a null stream; only this class's line is skipped.
      if (ps == null) return;
      ps.println("["+getAdminServerURL()+" for administration]");
   }

   public void cc_awse(String[] args,BufferedReader in,PrintStream out) {
      printSessions(getAdminServer(),out);
   }

   public void cc_awqcfg(String[] args,BufferedReader in,PrintStream out) {
      getAdminServer().dumpQueues(out);
   }

   public void cc_awcfg(String[] args,BufferedReader in,PrintStream out) {
      getAdminServer().dumpSettings(out);
   }

   public void cc_awqstat(String[] args,BufferedReader in,PrintStream out) {
      getAdminServer().dumpQueues(out);
   }

   /**
    * After the reload, the XSLT queue is reloaded only if the com.seltevia.Http2.xml package can be
    * loaded; any exception there is ignored.
    */
   public void cc_awinit(String[] args,BufferedReader in,PrintStream out) {
      getAdminServer().parseConfigFile();
      out.println("Admin web server configuration reloaded");
      try {
         // if there are no exceptions, reload the transformation queue configs too
         Class.forName("com.seltevia.Http2.xml.Version");
         cc_awxqinit(args,in,out);
      }
      catch (Exception exc) {}
   }

   public void cc_awxqstat(String[] args,BufferedReader in,PrintStream out) {
      try { TransformationQueue.getQueue(getAdminServer()).dump(out); }
      catch (IOException exc) { out.println("Error: "+exc.toString()); }
   }

   /**
    * A failure in either reload prints "Error: ..." and skips the success message.
    */
   public void cc_awxqinit(String[] args,BufferedReader in,PrintStream out) {
      try { 
         getAdminServer().reloadConfigs();
         TransformationQueue.reloadQueueParams(getAdminServer());
         out.println("Transformation queue reintialized");
      }
      catch (IOException exc) { out.println("Error: "+exc.toString()); }
   }

   /**
    * The reference is cleared, so a repeated close does nothing and getAdminServer() returns null
    * afterwards.
    */
   protected void close() {
      super.close();
      if (m_adminServer != null) { m_adminServer.close(); m_adminServer  = null; }
   }

   // Command line parameter parsing
   public void cl_ap(ParamParser pp) throws AppException {
      // Consumes the next token; a value that does not parse as an int becomes an AppException
      // quoting it. The range is not checked.
      String portParam = pp.nextParam();
      try { m_adminServerPort = Integer.parseInt(portParam); }
      catch (Exception exc) { throw new AppException("Number expected after \"-ap\", got "+portParam); }
   }

   /**
    * Only sets the flag; no token is consumed.
    */
   public void cl_assl(ParamParser pp) throws AppException {
      m_adminServerSSL = true;
   }

   public void cl_aif(ParamParser pp) throws AppException {
      String hostParam = pp.nextParam();
      try { m_adminServerBindAddress = new IpAddress(hostParam,true); }
      catch (Exception exc) { throw new AppException("Valid IP address or host name expected after \"-aif\", got "+hostParam+", error: "+exc.getMessage()); }
   }

   private boolean m_adminServerSSL = false;
   /**
    * 0 means not yet known; replaced by a default during initialization if "-ap" gave none.
    */
   private int m_adminServerPort = 0;
   private HttpServer m_adminServer = null;
}
