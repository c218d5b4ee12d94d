package com.seltevia.Http2;

import com.seltevia.General.Config;
import com.seltevia.General.Convert;
import com.seltevia.General.FileName;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This implementation of  <code>VetoableHttpMethodListener</code>
 * checks if the  <code>HttpRequest</code> is allowed 
 * in terms of requested URI and requesting IP address.
 * You can provide Config files separately for allowed paths and addresses.
 * Paths can be added on the fly via <code>addPath()</code>.
 * Allowed paths are evaluated before addresses. Be aware of this fact.
 * You can choose the HTTP error code used in case of a forbidden attempt.
 */
public class VetoableHttpMethodListenerSupport implements VetoableHttpMethodListener { 
    String m_pathCfgFileName;
    String m_addressCfgFileName;

    int m_pathErrorCode;
    int m_addressErrorCode;

    protected Vector m_paths;
    protected Vector m_addresses;
    HttpServer m_server;

    /**
     * Basic constructor initialising this <code>VetoableHttpMethodListener</code>.
     * @param server the <code>HttpServer</code>
     * @param pathCfgFileName the configurationfile storing allowed paths
     */
    public VetoableHttpMethodListenerSupport(HttpServer server, String pathCfgFileName) {
        this(server, pathCfgFileName, null);
    }

    /**
     * Basic constructor initialising this <code>VetoableHttpMethodListener</code>.
     * @param server the <code>HttpServer</code>
     * @param pathCfgFileName the configurationfile storing allowed paths
     * @param addressCfgFileName the configurationfile storing allowed addresses
     */
    public VetoableHttpMethodListenerSupport(HttpServer server, String pathCfgFileName, String addressCfgFileName) {
        // Both checks default to 403 Forbidden.
        this(server, pathCfgFileName, 403, addressCfgFileName, 403); // http error code 403 FORBIDDEN on default
    }

    /**
     * Basic constructor initialising this <code>VetoableHttpMethodListener</code>.
     * @param server the <code>HttpServer</code>
     * @param pathCfgFileName the configurationfile storing allowed paths
     * @param pathErrorCode HTTP error code used in the HttpMethodVetoException
     * thrown on requested URI violation
     * @param addressCfgFileName the configurationfile storing allowed addresses
     * @param addressErrorCode HTTP error code used in the HttpMethodVetoException
     * thrown on requesting IP address violation
     */
    public VetoableHttpMethodListenerSupport(HttpServer server, String pathCfgFileName, int pathErrorCode, String addressCfgFileName, int addressErrorCode) {
         // Set before loading because both loaders report errors through the server.
         m_server = server;
        m_pathErrorCode = pathErrorCode;
        loadPaths(pathCfgFileName);
        m_addressErrorCode = addressErrorCode;
        loadAddresses(addressCfgFileName);
    }
    
    /**
     * Checks if the <code>HttpRequest</code> is allowed in terms of 
     * requested URI and requesting IP address.
     */
    public void requestPerformed(HttpRequestEvent e) throws HttpMethodVetoException {
        // A null list disables path checking. An empty list refuses every request.
        if (m_paths != null) { // paths checking
            boolean allowed = false;
            String requestedURI = e.getHttpRequest().getURI();
            for (Enumeration _enum = m_paths.elements(); _enum.hasMoreElements() ; ) { 
                String path = (String) _enum.nextElement();
                // An entry ending in "/" allows its whole subtree by prefix, e.g. "/docs/" allows
                // "/docs/a/b.html". Other entries must equal the URI exactly, case included.
                if (path.endsWith("/")) { // directory
                    if (requestedURI.startsWith(path)) {
                        allowed = true;
                        break;
                    } // else wrong directory
                } else { // filename
                    if (requestedURI.equals(path)) {
                        allowed = true;
                        break;
                    }
                }
            }

            if (!allowed) { // forbidden
                throw new HttpMethodVetoException(e.getHttpRequest().str().getString("error.message.forbidden"), m_pathErrorCode, e);
            }
        }

        // Host names were resolved to addresses at load time, so the check compares addresses and
        // later DNS changes are not seen.
        if (m_addresses != null) { // remote host checking
            InetAddress remoteHost = e.getHttpRequest().getInetAddress();
            if (!m_addresses.contains(remoteHost)) { // unwanted host
                throw new HttpMethodVetoException(e.getHttpRequest().str().getString("error.message.forbidden"), m_addressErrorCode, e);
            }
        }
    }

    protected void loadPaths() {
        loadPaths(m_pathCfgFileName);
    }
    
    /**
     * Loads the allowed paths from the given configuration file.
     */
    protected void loadPaths(String pathCfgFileName) {
        m_pathCfgFileName = pathCfgFileName;
        if (null == pathCfgFileName) {
            m_paths = null;
            return;
        }
        if (!FileName.getAbsoluteFile(pathCfgFileName).exists()) {
            // A missing file gives an empty list, so every request is refused rather than all
            // allowed.
            m_paths = new Vector(); // empty, nothing can be approved
            m_server.error("Allowed paths configuration file "+pathCfgFileName+" unreadable");
            return;
        }
        Config config = new Config(pathCfgFileName);
        // the configuration is only read, never saved
        config.setAutoSave(false);
        // On a load failure the previous list is kept: on first load it stays null, which means no
        // path checking.
        if (!config.load()) {
            m_server.error(m_server.s().getString("log.error.cannot.load.config.file", pathCfgFileName, "File Access Error"));
            return;
        }
        m_paths = new Vector();
        // Only keys are used; each key is one allowed path.
        for (Enumeration _enum = config.keys() ; _enum.hasMoreElements() ; ) {
            addPath((String)_enum.nextElement());
        }
    }
    
    protected void addPath(String path) {
        // Blank keys are skipped. The list is created on demand, so paths can be added without a
        // file.
        if (0 == path.trim().length()) { // empty
            return;
        }
        if (null == m_paths) {
            m_paths = new Vector();
        }
        // Stored URI-decoded, which is the form compared against getURI().
        m_paths.addElement(Convert.URIDecodeFilePath(path));
    }

    protected void loadAddresses() {
        loadAddresses(m_addressCfgFileName);
    }
    
    /**
     * Loads the allowed addresses from the given configuration file.
     */
    protected void loadAddresses(String addressCfgFileName) {
        if (null != addressCfgFileName) {
            m_addressCfgFileName = addressCfgFileName;
            if (!FileName.getAbsoluteFile(addressCfgFileName).exists()) {
                m_addresses = new Vector(); // empty, nothing can be approved
                m_server.error("Allowed addresses configuration file "+addressCfgFileName+" unreadable");
                return;
            }
            Config config = new Config(addressCfgFileName);
            m_addresses = new Vector();
            for (Enumeration _enum = config.keys() ; _enum.hasMoreElements() ; ) {
                Object _host = _enum.nextElement();
                try {
                    // May do a DNS lookup during loading. Unresolvable names are logged and
                    // skipped, and the rest still load.
                    m_addresses.addElement(InetAddress.getByName((String)_host));
                } catch (UnknownHostException uhe) {
                    m_server.error("Allowed addresses configuration file "+addressCfgFileName+
                            ": unknown host "+_host);
                }
            }
        } else {
            // A null file name disables address checking.
            m_addressCfgFileName = null;
            m_addresses = null;
        }   
    }
}
