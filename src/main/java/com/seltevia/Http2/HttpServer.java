package com.seltevia.Http2;

import com.seltevia.General.AdaptiveClassLoader;
import com.seltevia.General.AppException;
import com.seltevia.General.AppLog;
import com.seltevia.General.CSFileInputStream;
import com.seltevia.General.CSFileReader;
import com.seltevia.General.CSSocketConnector;
import com.seltevia.General.CSTimer;
import com.seltevia.General.Config;
import com.seltevia.General.Convert;
import com.seltevia.General.DateTime;
import com.seltevia.General.EncryptedConfig;
import com.seltevia.General.FileName;
import com.seltevia.General.FlatLogFile;
import com.seltevia.General.IpAddress;
import com.seltevia.General.IpAddressRestriction;
import com.seltevia.General.LogFile;
import com.seltevia.General.ObjectCache;
import com.seltevia.General.ObjectQueue;
import com.seltevia.General.Tools;
import com.seltevia.Http2.jsp.JSPConfig;
import com.seltevia.Http2.jsp.JSPLoader;
import com.seltevia.Strings.StringResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* This class is a standalone HTTP server.
* Incoming connections are accepted by AcceptThread instances,
* each of them feeding its own request queue.
*/
public class HttpServer {
	
	// Version support

	public static int getBuild(){
		return Version.getBuild();
		}
	public String getVersionString(){
		return "SelteVia Dynamic HTTP Server, " + Version.getVersion();
		}

	// Application information

	/* Application name */
	private String m_appName="";

	public String getAppName(){
		return m_appName;
		}

	/* Application version */
	private String m_appVersion="";

	public String getAppVersion(){
		return m_appVersion;
		}
	public void setAppVersion(String s){
		m_appVersion=s;
		}

	// Configuration

	private String m_serverName="";

	public String getServerName(){
		return m_serverName;
		}

	private String m_startPage="";

	public String getStartPage(){
		return m_startPage;
		}

	private String m_errorPage="";

	public String getErrorPage(){
		return m_errorPage;
		}

	private String m_authFailPage="";

	public String getAuthFailPage(){
		return m_authFailPage;
		}

	private String m_startDate="";

	public String getStartDate(){
		return m_startDate;
		}

	private int m_sessionTimeout=1800;

	public int getSessionTimeout() {
		return m_sessionTimeout;
		}
	/** Sets a new session timeout.
	* Must be at least 10 seconds.
	* @param t timeout in seconds
	* @return true if successful; false if amount was out of range
	*/
	public boolean setSessionTimeout(int t) {
		if (t>=10) {
			m_sessionTimeout=t;
			return true;
			}
		else return false;
		}

	/**
	 * This value is in seconds: 365 × 86400 = 31,536,000.
	 */
	private static final long DEFAULT_EXPIRATION_OFFSET = (long)365*86400;

	private static long m_expirationOffset = DEFAULT_EXPIRATION_OFFSET;

	/**
	 * The value is returned in milliseconds: 31,536,000 × 1000 = 31,536,000,000, which exceeds int
	 * range. The field is static, so every server in the JVM shares the value last parsed.
	 */
	public static long getExpirationOffset() { return m_expirationOffset*1000; }

	private String m_sessionClassName;
	
	public String getSessionClassName() {
		return m_sessionClassName;
		}

	private String m_pageObjectPackageName="";
		
	public String getPageObjectPackageName() {
		return m_pageObjectPackageName;
		}

	private String m_macroObjectPackageName="";
		
	public String getMacroObjectPackageName() {
		return m_macroObjectPackageName;
		}
	
	private String m_characterEncoding="";
		
	public String getCharacterEncoding() {
		return m_characterEncoding;
		}
	
	private String m_templateLocation="";
		
	public String getTemplateLocation() {
		return m_templateLocation;
		}

	private String m_xslTemplateLocation="XSLTemplates";
		
	public String getXSLTemplateLocation() {
		return m_xslTemplateLocation;
		}
	public void setXSLTemplateLocation(String str) {
		m_xslTemplateLocation=str;
		}

	public File getXSLTemplateDir() { return FileName.getAbsoluteFile(getXSLTemplateLocation()); }

	private boolean m_xmlDebugging=false;
		
	public boolean getXMLDebugging() {
		return m_xmlDebugging;
		}
	public void setXMLDebugging(boolean b) {
		m_xmlDebugging=b;
		}

	/* XSL template location given as an URL; null if not set or not parseable. */
	private URL m_xslTemplateLocationUrl=null;
	public static final String IGNORE_URL_LOCATIONS = "com.seltevia.Http2.ignoreUrlLocations";
	
	public void setXSLTemplateLocationUrl(String urlLocation) {
		if (Boolean.getBoolean(IGNORE_URL_LOCATIONS)) {
			m_xslTemplateLocationUrl=null;
			return;
			}

		try {
			// A null or malformed location throws, and the catch leaves the URL null.
			m_xslTemplateLocationUrl=new URL(urlLocation);
			// For a jar: URL, opening a connection only parses the URL. It has already rejected a
			// jar spec without "!/", so the indexOf below always finds the '!'.
			URLConnection urlConnection = m_xslTemplateLocationUrl.openConnection();
			/* A local jar file given by a path relative to the server's
			* working directory is replaced with an absolute file: URL.
			*/
			if (urlConnection instanceof JarURLConnection) {
				URL jarUrl = ((JarURLConnection)urlConnection).getJarFileURL();
				// An empty host and port -1 mark a local file URL with no authority. Only such a
				// jar file is made absolute.
				if (jarUrl.getProtocol().equals("file") &&
					jarUrl.getHost().length() == 0 &&
					jarUrl.getPort() == -1) {
					URL absFile = FileName.getAbsoluteFile(jarUrl.getFile()).toURI().toURL();
					String fileSpec = m_xslTemplateLocationUrl.getFile();
					String finalPart = fileSpec.substring(fileSpec.indexOf('!'));
					// For example, "jar:file:templates.jar!/xsl/" becomes "jar:file:/<working
					// dir>/templates.jar!/xsl/", so later lookups do not depend on the current
					// directory.
					m_xslTemplateLocationUrl = new URL("jar" , "",
						absFile.toString() + finalPart);
					}
			}
		}
		catch (Exception e) {
			m_xslTemplateLocationUrl=null;
			}
		}
	public boolean hasXSLTemplateUrl() {
		return m_xslTemplateLocationUrl!=null;
		}
	public URL getXSLTemplateUrl() {
		return m_xslTemplateLocationUrl;
		}

	/* Log configuration file */
	private String m_loggingCfgFileName="logging.cfg";

	protected String getLoggingCfgFileName(){
		return m_loggingCfgFileName;
		}

	/* Log file name */
	private String m_serverLogFileName="server.log";

	protected String getServerLogFileName(){
		return m_serverLogFileName;
		}

	private String m_contentTypesCfgFileName="contenttypes.cfg";

	public String getContentTypesCfgFileName(){
		return m_contentTypesCfgFileName;
		}

	public void loadContentTypes() {
        // The built-in table is filled first, so entries from the file override or extend it.
        m_contentTypesCfgFileName=getSetting("ContentTypesCfgFileName","contenttypes.cfg");
        Properties properties=new Properties();
        properties.put("jpg","image/jpeg");
        properties.put("jpeg","image/jpeg");
        properties.put("jpe","image/jpeg");
        properties.put("jfif","image/jpeg");
        properties.put("pjpeg","image/jpeg");
        properties.put("pjp","image/jpeg");
        properties.put("gif","image/gif");
        properties.put("txt","text/plain");
        properties.put("class","application/x-java");
        properties.put("jar","application/java-archive");
        properties.put("js","application/x-javascript");
        properties.put("htm","text/html");
        properties.put("html","text/html");
        properties.put("zip","application/x-zip-compressed");
        properties.put("pdf","application/pdf");
        properties.put("xml","text/xml");
	    properties.put("jsp","text/html");
		// A missing or unreadable file (null) leaves only the built-in types.
		Properties config=Config.loadProperties(getContentTypesCfgFileName());
		if (config!=null) {
			Enumeration e=config.keys();
			while (e.hasMoreElements()) {
				String extension=(String)e.nextElement();
				String contentType=config.getProperty(extension);
				// Both are trimmed and lowercased, which keeps lookups case-insensitive.
				properties.put(extension.trim().toLowerCase(),contentType.trim().toLowerCase());
				}
			}
		// The finished table replaces the old one in a single assignment, so readers never see a
		// half-filled table.
		m_contentTypes=properties;
		}

	private String m_addressCfgFileName="address.cfg";

	protected String getAddressCfgFileName(){
		return m_addressCfgFileName;
		}

	/* If true the server logs through AppLog instead of its own log file. */
	private boolean m_useAppLog=false;

	protected boolean useAppLog() { return m_useAppLog; }

	private String m_urlFilterFileName="blockurls.cfg";

	/** Returns the URLFilter config file name. */
	protected String getURLFilterFileName(){
		return m_urlFilterFileName;
		}

	private String m_urlFilterLogFileName="blockurls.log";

	/** Returns the name of the URL filter's log file. */
	protected String getURLFilterLogFileName(){
		return m_urlFilterLogFileName;
		}

	private int m_urlFilterLogFileSize=10000;

	/** Returns the URL filter's log file size. */
	protected int getURLFilterLogFileSize(){
		return m_urlFilterLogFileSize;
		}

	private int m_urlBlockingThreadCount=4;

	/** Returns the number of threads to create when we first deal with URL-block checks
	* @see getURLBlocker()
	*/
	protected int getURLBlockingThreadCount(){
		return m_urlBlockingThreadCount;
		}

	private int m_clientThreads=128;

	public int getClientThreads(){
		return m_clientThreads;
		}

	public void setClientThreads(int v){
		// Fewer than 8 client threads is raised to 8.
		if (v<8) m_clientThreads=8;
		else m_clientThreads=v;
		}

	protected int getPerQueueClientThreads(){
		// The per-queue count is floored at 8, so the real total can exceed getClientThreads().
		// For example, 20 threads in 4 queues gives 8 each, 32 in all.
		int ret=getClientThreads()/getQueueCount();
		if (ret<8) ret=8;
		return ret;
		}

	private int m_clientQueueSize=0;

	/**
	* Returns the maximum client queue length.
	* Default is zero.
	*/
	public int getClientQueueSize(){
		return m_clientQueueSize;
		}

	public void setClientQueueSize(int v){
		if (v<0) m_clientQueueSize=0;
		else m_clientQueueSize=v;
		}

	protected int getPerQueueClientQueueSize(){
		// Integer division drops the remainder, so 10 over 4 queues gives 2 each. A nonzero total
		// never rounds to zero: 3 over 4 queues gives 1 each.
		int ret=getClientQueueSize()/getQueueCount();
		if (ret==0 && getClientQueueSize()>0) ret=1;
		return ret;
		}

	private int m_queueCount=4;

	public int getQueueCount(){
		return m_queueCount;
		}

	public void setQueueCount(int v){
		// Fewer than one queue is raised to one.
		if (v<1)m_queueCount=1;
		else m_queueCount=v;
		}

	/* Flag indicating that ObjectQueue usage statistics should be reported */
	private boolean m_objectQueueReportingEnabled=false;

	public boolean isObjectQueueReportingEnabled(){
		return m_objectQueueReportingEnabled;
		}

	private boolean m_jvmReportingEnabled=false;
	public boolean isJVMReportingEnabled(){
		return m_jvmReportingEnabled;
		}

	private boolean m_caseSensitive=false;

	public boolean isCaseSensitive(){
		return m_caseSensitive;
		}
		
	/* MIME Content Types */
	private Properties m_contentTypes=null;

	/**
	 * An unknown extension gives "". Null is returned only before types are loaded or for a null
	 * name.
	 */
	public String getContentType(String name) {
		if (m_contentTypes==null||name==null) return null;
		else return m_contentTypes.getProperty(name.trim().toLowerCase(),"");
		}

	private AccessManagerInterface m_accessManager=null;

	/** Verifies that the access to the specified path
	* is allowed without a session.
	* @param fileName name of the file to check, relative to the application directory;
	* a leading slash is stripped
	* @return the access manager's verdict for the access level of the path
	* @see #getAccessLevel(String)
	****************************************************/
    public boolean verifyAccess(String fileName)
    	{
    	return verifyAccess(fileName,null);
    	}
    
    /** Verifies that the access to the specified path is allowed.
    * Same as above, but with a session reference.
    * @see verifyAccess(String)
    */
    public boolean verifyAccess(String fileName,HttpSession session)
    	{
    	// m_accessManager is assigned by loadAccessManager during parseConfigFile, so this must
    	// not be called before configuration has been parsed.
    	return m_accessManager.verifyAccess(getAccessLevel(fileName),session);
    	}


	/* Access control file */
	private Config m_access=null;

	/*********************************************/
	/** Loads and caches the access control file.
	* An "*" entry with level 0 is added if missing.
	****************************************************/
    private void loadAccessConfig()
    	{
        String file=getSetting("AccessFileName","access.cfg");
        // The Config object is created only once and later just repointed with setFileName, so the
        // object getAccessLevel locks on never changes.
        if (m_access==null) {
        	m_access=new Config(file);
        	if (!m_access.load())
        		{
               	// A failed load is only reported. m_access stays non-null, so access checks still
               	// run against the "*" default added below.
               	error(s().getString("log.error.cannot.load.config.file",file,
            		"File Access Error"));
            	}
        	}
        else {
        	if (!m_access.setFileName(file))
	        	error(s().getString("log.error.cannot.load.config.file",file,
	        		"File Access Error"));
        	}
        // The "*" entry guarantees a global fallback of level 0 whenever the file gives none.
        if (!m_access.containsKey("*"))
        	m_access.put("*","0");
    	}

	/*********************************************/
	/** Retrieves the access level for the specified file.
	* The entry for the file itself is looked up first,
	* then the entry for its directory, then the "*" entry;
	* if none is found, or the value isn't a number, zero is returned.
	*
	* <p><code>Example:<br>
	* /Documents/Delivery/test.html<br>
	* -&gt; check for Documents/Delivery/test.html<br>
	* -&gt; check for Documents/Delivery<br>
	* -&gt; check for *<br>
	*
	* @see com.seltevia.Http2.HttpSession
	****************************************************/
	public int getAccessLevel(String fileName)
		{
		// Without an access config, everything has the lowest level (zero)
		if (m_access==null) return 0;

		/*
		 * Chop off the leading slash, if any
		 */
		String nm;
        // fileName must not be null. Only one leading slash is removed, so "//x" leaves "/x",
        // whose parent then becomes "*".
        if (fileName.startsWith("/")) {
			nm=fileName.substring(1);
    	    }
    	else {
			nm=fileName;
    	    }

		/*
		 * Construct the parent name
		 */
		int i=nm.lastIndexOf("/");
		String par;
		if (i==-1)
			{
			par="*";
			}
		else
			{
			par=nm.substring(0,i);
			// Only the immediate parent directory is consulted, not its ancestors. For
			// "/index.html" the parent is "*", so the parent and global lookups read the same
			// entry.
			if (par.length()==0) par="*";
			}
		/* Missing entries are looked up as empty strings */
		String f="";
		String p="";
		String g="";
		// All three entries are read under one lock, so a concurrent reload cannot mix values from
		// two configurations. The lock object stays the same because loadAccessConfig never
		// replaces m_access after creating it.
		synchronized (m_access)
			{
			f=m_access.get(nm,"");
			p=m_access.get(par,"");
			g=m_access.get("*","");
			}
		/*
		 * Now, return the value in order of file-parent-global
		 */
		String v="";
		if (f.length()>0)
			{
			v=f;
			}
		else if (p.length()>0)
			{
			v=p;
			}
		else if (g.length()>0)
			{
			v=g;
			}
		else
			{
			v="0";
			}
		try
			{
			// i is reused here, now holding the level instead of the slash index.
			i=Integer.parseInt(v);
			}
		catch (NumberFormatException e)
			{
			// Malformed value: lowest level
			i=0;
			}
		return i;
		}

	/** Table storing the virtual directories.
	* Keys are URI-decoded relative paths without a leading slash
	* and ending with a slash; values are the physical directories.
	*
	*<p>Virtual directories are loaded from a separate
	* config file. The name of this file can be specified
	* using the "DirectoryFileName" key; its default value is "directory.cfg".
	*/
	private Hashtable m_virtDirs=null;

	/** Name of the configuration file containing virtual directories */
	private String m_virtDirsFileName="directory.cfg";

	/** Loads the virtual directories from the unencrypted directory config file.
	*/
	public void loadVirtDirs() {
		m_virtDirsFileName=getSetting("DirectoryFileName","directory.cfg");
		// A missing directory file returns early and keeps the current virtual directories. So
		// does a failed load.
		if (!FileName.getAbsoluteFile(m_virtDirsFileName).exists()) {
			return;
			}
		Config config = new Config(m_virtDirsFileName);
		config.setAutoSave(false);
		if (!config.load()) {
           	error(s().getString("log.error.cannot.load.config.file",
           		m_virtDirsFileName,"File Access Error"));
           	return;
        	}
        if (m_virtDirs!=null) {
        	m_virtDirs.clear();
        }
        else {
	    	m_virtDirs = new Hashtable();
	    	}
		// Cached path translations are dropped because entries may now map elsewhere.
		if (m_transformed!=null) m_transformed.reset();
		for (Enumeration e = config.keys();e.hasMoreElements();) {
			String key=(String)e.nextElement();
			setVirtualDirectory(key,config.get(key));
			}
		}

	/** Sets a virtual directory.
	* @param key name of the virtual directory
	* @param cfgname path of the physical directory
	* @return true if successful; false if the key was empty or "/"
	*/
	public boolean setVirtualDirectory(String key,String cfgname) {
		// The key must not be null. An empty key or "/" is refused.
		if (key.trim().length()==0 || key.trim().equals("/")) return false;
	    if (m_virtDirs==null) {
	    	m_virtDirs = new Hashtable();
	    	}
		// "/docs", "docs" and "/docs/" are all stored as "docs/".
		File physDir=FileName.getAbsoluteFile(cfgname);
		// Hashkeys are:
		//   1) they don't start with a slash
		//   2) they do end with a slash
		if (key.startsWith("/")) {
			if (key.endsWith("/")) {
				m_virtDirs.put(Convert.URIDecodeFilePath(key.substring(1)),physDir);
				}
			else {
				m_virtDirs.put(Convert.URIDecodeFilePath(key.substring(1))+"/",physDir);
				}
			}
		else {
			if (key.endsWith("/")) {
				m_virtDirs.put(Convert.URIDecodeFilePath(key),physDir);
				}
			else {
				m_virtDirs.put(Convert.URIDecodeFilePath(key)+"/",physDir);
				}
				}
		// Earlier translations may now resolve to a different directory, so the cache is cleared.
		if (m_transformed!=null) m_transformed.reset();
		return true;
		}

	/** Removes a virtual directory.
	* @param key name of the directory
	* @return true if the directory was found and removed;
	*  false if it was not found, or an empty key was supplied
	*/
	public boolean removeVirtualDirectory(String key) {
		if (m_virtDirs==null || key == null || key.trim().length()==0) return false;
		// The key is used as given, so it must be the stored form, such as "docs/".
		File file=(File)m_virtDirs.remove(key);
		if (file != null) {
			if (m_transformed!=null) m_transformed.reset();
			return true;
			}
		else {
			return false;
			}
		}

	/** Returns the physical directory associated with the virtual one specified.
	* @param key name of the directory to look up
	* @return the physical directory;
	* null, if not found or the key was null or blank
	*/
	public File getVirtualDirectory(String key) {
		if (m_virtDirs==null || key == null || key.trim().length()==0) return null;
		// As with removal, the key must be in stored form, such as "docs/".
		File file=(File)m_virtDirs.get(key);
		return file;
		}

	/** Cache of transformed request paths: key is the request path,
	* value is the resulting file.
	*/
	private ObjectCache m_transformed=null;

	/** Converts the request string to a request for a local file.
	* The returned file object may not represent an existing physical file.
	* No access verification is made at this point.
	* Dot segments of the path are resolved without leaving the base directory.
	* @param requestString the path received in the client's HTTP request
	* @return the physical file
	*/
	public File transformRequestURL(String requestString) {
		if (requestString.startsWith("/")) {
			requestString=requestString.substring(1);
			}
		// The cache is created on the first call, and that call skips the lookup because the cache
		// is still empty. Entries are keyed by the path without its leading slash.
		if (m_transformed == null) {
			m_transformed = new ObjectCache(512);
			}
		else {
			File ff=(File)m_transformed.get(requestString);
			if (ff!=null) return ff;
			}
		File file=null;
		if (m_virtDirs!=null) {
			Enumeration e=m_virtDirs.keys();
			while (e.hasMoreElements()) {
				String key=(String)e.nextElement();
				// Keys always end with '/', so "docs/" matches "docs/a.html" but not
				// "docsx/a.html" or a bare "docs". The match is case-sensitive.
				if (requestString.startsWith(key)) {
					String str=requestString.substring(key.length());
					// Dot segments are resolved after the virtual prefix is removed, so
					// "docs/../../x" with key "docs/" becomes "x" below the physical directory and
					// never reaches above it.
					str=slashConvert(normalizePath(str));
					file=concatFile((File)m_virtDirs.get(key),str);
					m_transformed.put(requestString,file);
					return file;
					}
				}
			}
		// No virtual directory matched: resolve against the template location
		String loc=getTemplateLocation();
        // With no template location, the path is resolved against the working directory.
        if (loc!=null && loc.trim().length()!=0) {
        	file=concatFile(getTemplateLocation(),slashConvert(normalizePath(requestString)));
            }
        else {
        	file=FileName.getAbsoluteFile(slashConvert(normalizePath(requestString)));
            }
		m_transformed.put(requestString,file);
		return file;
		}

	/** Resolves "." and ".." segments of a relative request path,
	* never going above its start; the result is slash separated.
	*/
	private String normalizePath(String s) {
		// Both '/' and the local separator split segments, and empty segments from "//" are
		// dropped. A ".." with nothing before it is discarded, so "a/./b/../../../c" becomes "c".
		// The output is always '/'-separated, which is why callers pass it through slashConvert.
		Vector parts=new Vector();
		StringTokenizer st=new StringTokenizer(s,"/"+File.separator);
		while (st.hasMoreTokens()) {
			String part=st.nextToken();
			if (part.equals(".")) continue;
			if (part.equals("..")) {
				if (parts.size()>0) parts.removeElementAt(parts.size()-1);
				continue;
				}
			parts.addElement(part);
			}
		StringBuffer sb=new StringBuffer(s.length());
		for (int i=0;i<parts.size();i++) {
			if (i>0) sb.append('/');
			sb.append((String)parts.elementAt(i));
			}
		return sb.toString();
		}

	/** Creates a file by prepending one to the other.
	*/
	private File concatFile(File parent,String name) {
		return concatFile(parent.getAbsolutePath(),name);
		}

	/** Creates a file by prepending one to the other.
	*/
	private File concatFile(String s,String name) {
		// The join puts exactly one separator between the parts: "C:\t\" + "\a", "C:\t" + "\a" and
		// "C:\t" + "a" all give "C:\t\a".
		StringBuffer sb=new StringBuffer(s);
		if (s.endsWith(File.separator)) {
			if (name.startsWith(File.separator)) {
				sb.append(name.substring(File.separator.length()));
				}
			else {
				sb.append((name));
				}
			}
		else {
			if (name.startsWith(File.separator)) {
				sb.append((name));
				}
			else {
				sb.append(File.separator);
				sb.append(name);
				}
			}
		return new File(sb.toString());
		}

	/** Cached output of slashConvert.
	*/
	private ObjectCache m_slashConverted=null;

	/** Converts a forward-slash separated name into a local file path,
	* with local separators substituted for slashes
	*/
	private String slashConvert(String s) {
		// On systems whose separator is '/', the name is already a local path, so nothing is
		// cached.
		if (File.separator.equals("/")) return s;
		else if (s.length()==0 || s.indexOf("/")==-1) return s;
		else {
			if (m_slashConverted==null) {
				m_slashConverted=new ObjectCache(512);
				}
			else {
				String ls=(String)m_slashConverted.get(s);
				if (ls!=null) return ls;
				}
			StringBuffer sb=new StringBuffer();
			// The loop runs up to i == length so that a trailing slash still yields its empty last
			// segment: "a/" becomes "a" plus the separator. "x/y/z" becomes "x\y\z" where the
			// separator is a backslash.
			for (int i=0;i<=s.length();) {
				int j=s.indexOf("/",i);
				if (j==-1) {
					sb.append(s.substring(i));
					break;
					}
				sb.append(s.substring(i,j));
				sb.append(File.separator);
				i=j+1;
				}
			m_slashConverted.put(s,sb.toString());
			return sb.toString();
			}
		}

	/********************
	* Name of the encrypted configuration file.
	*/
	private String m_iniFileName="httpserver.ini";

	/** Binary config entry. */
	private EncryptedConfig m_ini=null;

	/** Text config entry. */
	private Config m_cfg=null;

	/*****************************
	* Reload configuration files.
	*/
	public void reloadConfigs() {
		File f=FileName.getAbsoluteFile(m_iniFileName);
		m_ini=new EncryptedConfig(f);
		// A missing ini file is only reported. Lookups then fall through to the defaults.
		if (!m_ini.load()) System.err.println(s().getString(
			"http.server.missing.config.file",f.getPath()));
		// The ini file names the text config to use. Both objects are replaced on every reload.
		m_cfg=new Config(m_ini.get("CFGFileName","httpserver.cfg"));
		m_cfg.load();
		}

	/*****************************
	* Returns the named setting from the httpserver.cfg config
	* or from httpserver.ini, in case of a nonexisting key in the former.
	* @return null, if the key isn't in the configs.
	*/
	public String getSetting(String key) {
		// A key present in the text config hides the same key in the ini file.
		if (m_cfg!=null) {
			String str=m_cfg.get(key);
			if (str!=null) return str;
			}
		if (m_ini==null) return null;
		else return m_ini.get(key);
		}

	/*****************************
	* Returns the named setting from the httpserver.cfg config
	* or from httpserver.ini, in case of a nonexisting key in the former.
	* @param defString the default value; returned when the key isn't in the config
	*/
	public String getSetting(String key,String defString) {
		String str=getSetting(key);
		if (str!=null) return str;
		else return defString;
		}

	/*****************************
	* Returns the named setting from the httpserver.cfg config
	* or from httpserver.ini, in case of a nonexisting key in the former.
	* @param def the default value; returned when the key isn't in the config
	*/
	public int getSetting(String key,int def) {
		try {
			// A missing key or non-numeric text yields the default. parseInt does not trim, so "
			// 5" also falls back.
			return Integer.parseInt(getSetting(key));
			}
		catch (Exception e) {}
		return def;
		}

	/*****************************
	* Returns the named setting from the httpserver.cfg config
	* or from httpserver.ini, in case of a nonexisting key in the former.
	* @param def the default value; returned when the key isn't in the config
	*/
	public long getSetting(String key,long def) {
		try {
			return Long.parseLong(getSetting(key));
			}
		catch (Exception e) {}
		return def;
		}

	/*****************************
	* Re/parses the configuration files to finalize initialization.
	* @return true
	****************************************************/
	public boolean parseConfigFile(){
		// Configuration is reloaded first, because every getSetting call below reads the new
		// objects.
		reloadConfigs();
	// Dynamic page templates
		m_templateLocation=FileName.getAbsolutePath(
			getSetting("TemplateLocation","Templates"));
		setXSLTemplateLocation(FileName.getAbsolutePath(
			getSetting("XSLTemplateLocation","XSLTemplates")));
		setXMLDebugging(getSetting("XMLDebugging",0)==1);
		setXSLTemplateLocationUrl(getSetting("XSLTemplateLocationUrl"));

		// Application name
		m_appName=getSetting("ApplicationName","Unknown Application");
		// Application version
		m_appVersion=getSetting("ApplicationVersion","Unknown Version");
		// Server name
		m_serverName=getSetting("ServerName","SelteVia Dynamic Web Server");
		// Start page
		m_startPage=getSetting("StartPage","index.html");
		// Error page
		m_errorPage=getSetting("ErrorPage","error.html");
		// Authentication fail page
		m_authFailPage=getSetting("AuthFailPage","");
		// Session object class name
        m_sessionClassName=getSetting("SessionClassName",
					        	"com.seltevia.Http2.HttpSession");
		// Page object package
		m_pageObjectPackageName=getSetting("PageObjectPackageName","").trim();
		// The trailing dot is removed because callers append "." and the class name themselves.
		if (m_pageObjectPackageName.endsWith(".")) { //$NON-NLS-1$
			m_pageObjectPackageName=
				m_pageObjectPackageName.substring(0,m_pageObjectPackageName.length()-1);
			}
		// Macro object package
		m_macroObjectPackageName=getSetting("MacroObjectPackageName","").trim();
		if (m_macroObjectPackageName.endsWith(".")) { //$NON-NLS-1$
			m_macroObjectPackageName=
				m_macroObjectPackageName.substring(0,m_macroObjectPackageName.length()-1);
			}
// Character encoding
		m_characterEncoding=getSetting("CharacterEncoding","");
		// Session timeout
		m_sessionTimeout=getSetting("SessionTimeout",1800);
		// Expiration offset
		m_expirationOffset=getSetting("ExpirationOffset",DEFAULT_EXPIRATION_OFFSET);
		// Case sensitivity
		m_caseSensitive=getSetting("CaseSensitiveFiles",0)==1;
		// ObjectQueue reporting
		m_objectQueueReportingEnabled=getSetting("ObjectQueueReporting",0)==1;
		// JVM reporting
		m_jvmReportingEnabled=getSetting("JVMReporting",0)==1;
		
		m_classRepository=getSetting("ClassRepository","");
		
		// The maximum is set before the minimum. The maximum is clamped against the minimum
		// already in force, and then raising the minimum pushes the maximum up if needed.
		setSoTimeoutMax(getSetting("SocketTimeoutMax",DEFAULT_SO_TIMEOUT_MAX));
		setSoTimeoutMin(getSetting("SocketTimeoutMin",DEFAULT_SO_TIMEOUT_MIN));
		CSSocketConnector.setMaxLineLength(getSetting("MaxInputLineLength",8192));
		
		m_jspEnabled=getSetting("JSPEnabled",1)==1;
		m_jspConfigFile=getSetting("JSPConfigFile","jspconfig.cfg");


		// Logging is set up before the loaders below, because loadAddressRestrictions hands the
		// new log object to IpAddressRestriction.
		initializeLog();
		loadAccessConfig();
		loadVirtDirs();
		loadAccessManager();
		loadAddressRestrictions();
		loadContentTypes();

		reloadURLFilter();
		loadVirtualHosts();
		reconfigureQueues();	// no sockets before now
		// This must follow the ClassRepository read above, because the adaptive loader is built
		// from it.
		resetPages();			// need class loader configuration
		initializeJsp();
		return true;
		}

	/******************************************************
	* Dumps the configuration settings to the stream.
	* @param ps the stream
	*******************************************************/
	public void dumpSettings(PrintStream ps) {
		if (ps==null) return;
		ps.println();
		ps.println(s().getString("console.http.dump.heading"));
		ps.println(s().getString("console.http.dump.heading2"));
		ps.println(s().getString("console.http.dump.appname",m_appName));
		ps.println(s().getString("console.http.dump.appversion",m_appVersion));
		ps.println(s().getString("console.http.dump.servername",m_serverName));
		ps.println(s().getString("console.http.dump.port",""+m_port));
		ps.println(s().getString("console.http.dump.timeout",""+m_sessionTimeout));
		ps.println(s().getString("console.http.dump.templates",m_templateLocation));
		ps.println(s().getString("console.http.dump.startpage",m_startPage));
		ps.println(s().getString("console.http.dump.errorpage",m_errorPage));
		ps.println(s().getString("console.http.dump.class",m_sessionClassName));
		ps.println(s().getString("console.http.dump.package",m_pageObjectPackageName));
		ps.println(s().getString("console.http.dump.macro",m_macroObjectPackageName));
		ps.println(s().getString("console.http.dump.classrepository",m_classRepository));
		ps.println(s().getString("console.http.dump.encoding",m_characterEncoding));
		// Milliseconds are converted back to days: 31,536,000,000 / 86,400,000 = 365.
		ps.println(s().getString("console.http.dump.expiration",
			""+(getExpirationOffset()/(1000*60*60*24))));
		ps.println(s().getString("console.http.dump.queuecount",""+getQueueCount()));
		ps.println(s().getString("console.http.dump.clientthreads",""+getClientThreads()));
		ps.println(s().getString("console.http.dump.clientqueue",""+getClientQueueSize()));
		ps.println(s().getString("console.http.dump.jsp.enabled",""+jspEnabled()));
		}

	// Closing

	/********************
	*Closes the server socket,
	* and cleans up resources.
	* The shutdown process waits 2 sec to allow
	* client activity to calm down
	****************************************************/
	public void close() {
		close(2000);
		}

	/********************
	*Closes the server socket,
	* and cleans up resources.
	*@param delay interval in milliseconds to wait before
	* closing clients
	****************************************************/
	public void close(int delay) {
		// The log is closed before anything else. Every error() issued during the rest of shutdown
		// therefore reaches only System.err or AppLog. A repeated close still passes through
		// closeLog.
		closeLog();
		if (m_closed) return;	// already closed
		m_closed=true;
        Enumeration e=m_threads.elements();
        while (e.hasMoreElements()) {
        	AcceptThread clt=(AcceptThread)e.nextElement();
        	clt.close();
        	}
		// Close the 'official' port
		if (m_serverSocket!=null) {
			try {
				m_serverSocket.close();
				}
			catch (Exception exc) {}
			m_serverSocket=null;
			}
		// Tell the thread to die
		if (m_overflowReporterQueue!=null) m_overflowReporterQueue.close();

		// Sessions are closed only after accept threads and the listening socket are gone and this
		// delay has passed, so requests still in progress can finish first.
		Tools.sleep(delay);
		/*
		 * Now, orderly close all open sessions
		 */
		closeAllSessions();

		/*
		 * All sessions should be closed by now;
		 * we can finally kill the filter
		 */
		if (m_urlBlocker!=null) {
			// The blocker is closed after the sessions, and its log after the blocker.
			m_urlBlocker.close();
			}
		if (m_urlFilterLogFile!=null) {
			m_urlFilterLogFile.flush();
			m_urlFilterLogFile.close();
			}

		if (m_w3cLogFile!=null) {
			m_w3cLogFile.close();
			}
		}

	private boolean m_closed=false;

	public boolean isClosed() { return m_closed; }

    // Accept()ing

    /**
    * The "official" socket to listen on.
    */
    private ServerSocket m_serverSocket=null;

	/********************
	* Calculates an appropriate backlog value for the server socket.<br>
	*@return 4 times the proposed client thread count or 256, whichever is higher.
	****************************************************/
	protected int getServerSocketBacklog() {
    	// Example: 128 client threads give a backlog of 512, while 32 threads give 128, which is
    	// raised to 256.
    	int r=getClientThreads()*4;
        if (r<256) r=256;
        return r;
        }

	/********************
	* Creates the server socket on this port.
	* Binding issues allow to specify either an arbitrary or a specific address
	***************************************************/
    protected ServerSocket createServerSocket() {
		try {
	        if (getBindAddress()==null) {
            	return new ServerSocket(getPort(),getServerSocketBacklog());
      	    	}
       		else {
            	return new ServerSocket(getPort(),getServerSocketBacklog(),getBindAddress());
				}
			}
		catch (Exception e) {
           	error(s().getString("log.error.cannot.create.server.socket",
               	""+m_port,e.toString()));
	           // The error is logged and null returned. start() treats null as failure.
	           return null;
			}
       	}

    /**
    * Accept threads
    */
    private Vector m_threads=new Vector();
	/**
	* Queue for those client sockets that overflowed the accept queues.
	*/
	private ObjectQueue m_overflowReporterQueue=null;

    protected Vector getAcceptThreads() { return m_threads; }

    /**
    * Dumps the queues' performance data to the stream.
    */
	public void dumpQueues(PrintStream ps) {
		if (ps==null) return;

		long nsubmits=0;
		long nrejects=0;
		int nin=0;
		int nmax=0;
		int navail=0;
		int nwait=0;
		int nmaxthreads=0;

		CSTimer allTimers=new CSTimer();
        Enumeration e=m_threads.elements();
        while (e.hasMoreElements()) {
        	AcceptThread clt=(AcceptThread)e.nextElement();
			ObjectQueue queue=clt.getQueue();
			// Each queue is read under its own lock. The totals combine separate moments, not one
			// snapshot of all queues.
			synchronized (queue) {
				nsubmits+=queue.getSubmitCount();
				nrejects+=queue.getRejectCount();
				nin+=queue.getQueueLength();
				nmax+=queue.getMaxQueue();
				// This sums threads that are not waiting, the same figure getSoTimeout treats as
				// busy.
				navail+=queue.getThreadCount()-queue.getWaitingCount();
				nwait+=queue.getWaitingCount();
				nmaxthreads += queue.getMaxThreads();
				allTimers.addTimer(queue.getTimer());
				}
			}

		ps.println(s().getString("queue.dump.line1",
			""+getQueueCount()));
		ps.println(s().getString("queue.dump.line2",
			DateTime.getTimeStr2(allTimers.getStartTime())));
		ps.println(s().getString("queue.dump.line3",
			""+nsubmits,""+nrejects));
		// A fastest time of -1 means no timings have been recorded, so the timing line is left
		// out.
		if (allTimers.getFastest()!=-1) {
			ps.println(s().getString("queue.dump.line4",
				Tools.format3(allTimers.getFastest()),
				Tools.format3(allTimers.getAverage()),
				Tools.format3(allTimers.getSlowest())));
			}
		ps.println(s().getString("queue.dump.line5",
			""+navail,""+nwait,""+nmaxthreads));
		ps.println(s().getString("queue.dump.line6",
			""+nin,""+nmax));
	    }

    /********************
    * Initializes the threads and starts the server socket
    * @return true, if was able to open the socket
    ****************************************************/
    public boolean start() {
		// The overflow queue exists before any accept thread starts, so reportQueueOverflow always
		// has a queue to use.
		m_overflowReporterQueue=new ObjectQueue(
			"com.seltevia.Http2.ReportQueueOverflow",this);
		m_overflowReporterQueue.setMaxQueue(getClientThreads());
		m_overflowReporterQueue.setMaxThreads(4);
		m_overflowReporterQueue.start();

		m_serverSocket=createServerSocket();	// null, if socket creation wasn't successful
       	if (m_serverSocket==null) return false;
		// Accept threads can only be created once the socket exists, which is why this comes after
		// createServerSocket.
		reconfigureQueues();	// threads not started before now
       	return true;
       	}

   /**
    * Rereads the queue settings and adjusts the number of accept threads
    * and their queue limits accordingly.
    ****************************************************/
	public synchronized void reconfigureQueues() {
		// Settings are re-read even while no socket exists, so values set through the setters are
		// replaced by the configuration here.
		m_queueCount=getSetting("QueueCount",4);
		if (m_queueCount<1)m_queueCount=1;
		m_clientThreads=getSetting("ClientThreads",128);
		m_clientQueueSize=getSetting("ClientRequestBufferSize",0);

		/*
		 * Form the revised number of queues
		 */
		if (m_serverSocket==null) return;

		// Example: QueueCount 4, ClientThreads 128 and ClientRequestBufferSize 100 give four
		// accept threads, each with at most 32 worker threads and a queue of 25.
		int count=getQueueCount();
		int perQueueThreadCount=getPerQueueClientThreads();
		int perQueueClientQueueSize=getPerQueueClientQueueSize();

		/*
		 * If we'll have to create some
		 */
		Vector threadsWithWaits=null;

		if (m_threads.size()<count) {
			threadsWithWaits=new Vector(count-m_threads.size());
			for (int i=m_threads.size();i<count;i++) {
				AcceptThread clt = new AcceptThread(m_serverSocket,this);
				m_threads.addElement(clt);
				threadsWithWaits.addElement(clt);
				clt.start();
				}
			/*
			 * Wait until the new threads have started,
			 * unless the server is being closed.
			 */
			waitLoop:
			do {
				// New threads are polled every 250 ms until each reports started(). The labelled
				// continue rescans from the first thread, and a close in progress ends the wait.
				if (m_closed) break;
				Enumeration e = threadsWithWaits.elements();
				while (e.hasMoreElements()) {
					AcceptThread clt = (AcceptThread)e.nextElement();
					if (!clt.started()) {
						Tools.sleep(250);
						continue waitLoop;
						}
					}
				break;
				}
			while (true);
			}
       	else {
	       	// This shuts down the extra threads.
       		while (m_threads.size()>count) {
       			// Surplus threads are removed from the end of the list and stopped quietly.
       			AcceptThread clt=(AcceptThread)m_threads.lastElement();
       			m_threads.removeElementAt(m_threads.size()-1);
       			clt.stopQuietly();
				}
			}
		Enumeration e = m_threads.elements();
		while (e.hasMoreElements()) {
			AcceptThread clt = (AcceptThread)e.nextElement();
			// The limits are applied to every queue, old and new, so a changed thread or buffer
			// setting takes effect without recreating queues.
			clt.getQueue().setMaxThreads(perQueueThreadCount);
			clt.getQueue().setMaxQueue(perQueueClientQueueSize);
			}
		m_overflowReporterQueue.setMaxQueue(getClientThreads());
		}

	/**
	* Puts a rejected client socket into a queue to be processed by a dedicated thread;
	* closes the socket if that queue is full too
	* @param s client socket
	*/
	protected void reportQueueOverflow(Socket s) {
		// If the overflow queue is full as well, the socket is closed and the client simply loses
		// the connection.
		if (!m_overflowReporterQueue.addObject(s)) try {s.close();} catch (Exception ex) {}
		}
	private int m_port=80;

	/** Sets the port number to listen on. */
	public void setPort(int port) {
		m_port=port;
		}
	/** Returns the port number to listen on. */
	public int getPort() {
		return m_port;
		}

	private InetAddress m_bindAddress=null;
	
	/**
	* 
	* @return the local address to bind to;
	* null means any address
	*/
	public InetAddress getBindAddress() { return m_bindAddress; }
	public void setBindAddress(InetAddress addr) { m_bindAddress=addr; }

	// Construction

    /**********************************************************
    * Creates a basic http server and initializes it according to
    * the httpserver.ini configuration file, listening on port 80.
    *
    * @exception IOException if the configuration cannot be parsed
    **********************************************************/
    public HttpServer() throws IOException
    	{
    	this("httpserver.ini");
    	}

    /*****************************************************
    * The constructor for a basic http server listening on port 80.
    * @param iniFileName file name of the configuration file, relative to current directory
    * @exception IOException if the configuration cannot be parsed
    ****************************************************/
    public HttpServer(String iniFileName) throws IOException
    	{
    	this(iniFileName,80);
    	}

    /*****************************************************
	* The constructor for a basic http server.<br>
	* Use it if you want a different listening port.
	*@param iniFileName file name of the configuration file, relative to current directory
	*@param defaultPort port number to listen on
    * @exception IOException if the configuration cannot be parsed
    ****************************************************/
    public HttpServer(String iniFileName,int defaultPort) throws IOException
    	{
    	this(iniFileName,defaultPort,null);
    	}

    /*****************************************************
	* The constructor for a basic http server.<br>
	* Use it if you want a different listening port and locale.
	*@param iniFileName file name of the configuration file, relative to current directory
	*@param defaultPort port number to listen on
 	*@param lang the language of the string resources
 	* @exception IOException if the configuration cannot be parsed
	*@see com.seltevia.Strings.StringResources
    ****************************************************/
    public HttpServer(String iniFileName,int defaultPort,String lang) throws IOException
    	{
    	this(iniFileName,defaultPort,lang,null);
    	}

    /*****************************************************
	* The constructor for a basic http server.<br>
	* Use it if you want a different listening port and locale.
	*@param iniFileName file name of the configuration file, relative to current directory
	*@param defaultPort port number to listen on
 	*@param lang the language of the string resources
	*@param addr local address to bind to; null for any
 	* @exception IOException if the configuration cannot be parsed
	*@see com.seltevia.Strings.StringResources
    ****************************************************/
    public HttpServer(String iniFileName,int defaultPort,String lang,InetAddress addr) throws IOException
    	{
    	initialize(iniFileName,defaultPort,lang,addr);
    	}

    /********************************************************
    * Does initialization for the constructors
    *
	*@param iniFileName file name of the configuration file, relative to current directory;
	* null for "httpserver.ini"
	*@param defaultPort port number to listen on
 	*@param lang the language of the string resources
	*@param addr local address to bind to; null for any
 	* @exception IOException if the configuration cannot be parsed
	*@see com.seltevia.Strings.StringResources
    *********************************************************/
    protected void initialize(String iniFileName,int defaultPort,String lang,InetAddress addr)
    	throws IOException{
        m_strings=new StringResources(new Strings_en(),lang);

        // Store Start Date
        m_startDate=DateTime.getTimeStr();

       	if (iniFileName == null) m_iniFileName = "httpserver.ini";
        else m_iniFileName = iniFileName;

        setPort(defaultPort);
        setBindAddress(addr);
        if (!parseConfigFile()) throw new IOException("Configuration file contents error");
	    m_closed=false;
	    setMaxSessions(MAXSESSIONS_DEFAULT);
        }

	// Sessions...
	private ObjectCache m_sessions=null;

	/** Default for maximum number of sessions cached */
	private static final int MAXSESSIONS_DEFAULT = 512;

	/** Sets maximum number of sessions the server will hold.
	* Replaces the session cache with a new, empty one.
	*@param max maximum number of sessions the server will hold
	*/
	public void setMaxSessions(int max) {
		if (max<=0) max=MAXSESSIONS_DEFAULT;
		m_sessions=new ObjectCache(max);
		}

	/** Returns an iterator for HttpSessions.
	 */
	 public Enumeration getSessions() {
	 	if (m_sessions==null) return new Vector().elements();
	 	else return m_sessions.elements();
	 	}

	// Socket timeout calculation:
	// the timeout shrinks from the maximum towards the minimum
	// as the number of busy threads grows relative to the
	// total number of client threads.

	/** Maximum socket timeout in milliseconds after which a blocked read is terminated
	 */
	private int m_soTimeoutMax = DEFAULT_SO_TIMEOUT_MAX;

	protected static final int DEFAULT_SO_TIMEOUT_MAX = 3*60*1000;

	/** Minimum socket timeout in milliseconds
	 */
	private int m_soTimeoutMin = DEFAULT_SO_TIMEOUT_MIN;

	protected static final int DEFAULT_SO_TIMEOUT_MIN = 15*1000;

	/** Socket timeout proportions, see above
	* @return time in milliseconds for the process to wait on the socket till connection dropped
	*/
	public int getSoTimeout() {
		/*
		 * Pick a random queue as a sample
		 */
		int m = java.lang.Math.abs(new Random().nextInt())%m_threads.size();
		// Only one randomly chosen queue is read, so the figure is an estimate. Reading all queues
		// would take every queue's lock on each call.
		AcceptThread clt = (AcceptThread)m_threads.elementAt(m);
		ObjectQueue queue = clt.getQueue();

		// The busy threads of the sampled queue, multiplied by the
		// number of queues, estimate the busy threads overall
		int nbusy;
		synchronized (queue) {
			nbusy = queue.getThreadCount()-queue.getWaitingCount();
			}
		// The sampled queue's busy count is scaled by the queue count: 16 busy in one of 4 queues
		// estimates 64 overall.
		int nsockets = nbusy*getQueueCount();

		// The timeout falls linearly from the maximum to the minimum as estimated busy sockets
		// approach getClientThreads(). With max 180000, min 15000, 128 client threads and 64
		// estimated busy sockets: 180000 − 165000×64/128 = 97500 ms. At 128 or more busy sockets
		// the result is 15000. Math.max matters because the per-queue floor of 8 threads can push
		// the estimate past getClientThreads(). For example, 20 client threads in 4 queues gives 8
		// threads each, so up to 32 busy. The product (max−min)×nsockets is an int and stays in
		// range only while it is below 2^31.
		return Math.max(m_soTimeoutMin,m_soTimeoutMax-
			(m_soTimeoutMax-m_soTimeoutMin)*nsockets/getClientThreads());
		}

	/**
	* Sets maximum socket timeout in milliseconds
	* @param i time in milliseconds after which a blocked socket operation times out.
	*/
	public void setSoTimeoutMax(int i) {
		// The maximum never falls below the current minimum. A non-positive value means the
		// default of 180,000 ms.
		if (i<=0) m_soTimeoutMax = Math.max(DEFAULT_SO_TIMEOUT_MAX,m_soTimeoutMin);
		else m_soTimeoutMax = Math.max(i,m_soTimeoutMin);
		}

	/**
	* Sets minimum socket timeout in milliseconds
	* @param i time in milliseconds after which a blocked socket operation times out.
	*/
	public void setSoTimeoutMin(int i) {
		// A non-positive minimum means the default of 15,000 ms.
		if (i<=0) m_soTimeoutMin = DEFAULT_SO_TIMEOUT_MIN;
		else m_soTimeoutMin = i;
		// keep the maximum at least as large as the minimum
		if (m_soTimeoutMin>m_soTimeoutMax) setSoTimeoutMax(m_soTimeoutMin);
		}

	/* Local address in dotted form */
	private String m_localhostAddress=null;
	
	/** Returns the local host address: either correct string, or "127.0.0.1" */
	public String getLocalhostAddress() {
		if (m_localhostAddress!=null) return m_localhostAddress;
		String addr="127.0.0.1";
		try {
			InetAddress inetAddress = InetAddress.getLocalHost();
			byte[] ipAddr=inetAddress.getAddress();
			
			// Convert to dot representation
			StringBuffer sb = new StringBuffer(4*ipAddr.length);
			for (int i=0;i<ipAddr.length;i++) {
				if (i>0) sb.append('.');
				// Masking with 255 turns signed bytes into 0..255, so byte −64 prints as 192. An
				// IPv6 address prints as sixteen dot-separated numbers.
				int val = ipAddr[i]&255;
				sb.append(val);
				}
			addr=sb.toString();
			}
		catch (Exception e) {
			// keep the loopback address
			}
		// The result is cached, including the loopback fallback, for the server's lifetime.
		m_localhostAddress=addr;
		return m_localhostAddress;
		}
		
	/* Local host name */
	private String m_localhostName=null;
	
	/** Returns the local host name, or the local address if the name
	* cannot be determined.
	*/
	public String getLocalhostName() {
		if (m_localhostName!=null) return m_localhostName;
		
		String name=getLocalhostAddress();
		try {
			InetAddress inetAddress = InetAddress.getLocalHost();
			name=inetAddress.getHostName();
			}
		catch (Exception e) {}
		// The name is cached, and falls back to the address when the lookup fails.
		m_localhostName=name;
		return m_localhostName;
		}
		
	/** Assigns new SID to the session and registers the session.
	* @param session the session
	*/
	private void assignUniqueSID(HttpSession session) {
		String sid;
		// The uniqueness test and the insert run under one lock on m_sessions, so two concurrent
		// createSession calls cannot register the same ID.
		synchronized (m_sessions) {
			do {
				sid=getNextRandomString();
				} while(m_sessions.containsKey(sid));
			session.setSID(sid);
			m_sessions.put(sid,session);
			}
		}

	/** Suffix of the session IDs, derived from the port number and
	* the local address; empty until first computed.
	*/
	private String m_sidBase="";

	private Object m_sidBaseSync = new Object();

	/** Generates a new session ID candidate:
	* a random number, the current time and the hex-encoded port and address.
	* @return the candidate string
	*/
	public String getNextRandomString() {
		// The suffix is built once per server. The length test is repeated inside the lock so that
		// two threads arriving together do not both assign it.
		if (m_sidBase.length()==0) {
			synchronized (m_sidBaseSync) {
				String baseSt=""+m_port+getLocalhostAddress();
				StringBuffer sb = new StringBuffer(baseSt.length()*2);
				for (int i=0;i<baseSt.length();i++) {
					// Each character of port plus address becomes two lowercase hex digits from
					// its low byte. Port 80 contributes "3830", and a '.' contributes "2e".
					int ch = baseSt.charAt(i)&255;
					sb.append(Integer.toHexString(ch>>4));
					sb.append(Integer.toHexString(ch&15));
					}
				if (m_sidBase.length()==0){
					m_sidBase=sb.toString();
					}
				}
			}
		StringBuffer st = new StringBuffer(m_sidBase.length()+16);
		st.append(Tools.generateRandomLong(8));
		// Only the last eight decimal digits of the GMT millisecond time are kept, which repeats
		// every 100,000,000 ms (about 27.8 hours). The parts are not padded, so session IDs vary
		// in length.
		st.append(DateTime.getGmtTimeLong()%100000000L);
		st.append(m_sidBase);
		return st.toString();
		}

	/**
	* Gets container for a session identified by session ID
	*@param sid session's ID
	*@return HttpSession object associated with the sid
	*/
	public HttpSession getSession(String sid) {
		if (sid == null || sid.length()==0) return null;
		else {
			synchronized (m_sessions) {
				return (HttpSession)m_sessions.get(sid);
				}
			}
		}

	/** Closes a session specified by SID */
	public void closeSession(String sid) {
		HttpSession session=null;
		synchronized (m_sessions) {
			session = (HttpSession)m_sessions.get(sid);
			if (session == null) return;
			m_sessions.remove(sid);
			}
		// The session is closed outside the lock, so a slow close does not block other session
		// lookups.
		session.close();
		}

	/*****************************************************
	* Closes all open sessions.
	* This method is called on server's shutdown.
	****************************************************/
	public void closeAllSessions(){
		if (m_sessions==null) return;
		Vector sessions=null;
		synchronized (m_sessions) {
			// The cache is emptied under the lock and the sessions are closed afterwards, outside
			// it.
			sessions = m_sessions.resetReturnObjects();
			}
		Enumeration e=sessions.elements();
		while (e.hasMoreElements()){
			HttpSession session=(HttpSession)e.nextElement();
			session.close();
			}
		}

	/** Factory method for the session class.
	* <p>The class of the session may be derived from {@link HttpSession};
	* its name is specified by the <code>SessionClassName</code> setting in <code>httpserver.cfg</code>.
	* This name may default to our HttpSession, <code>com.seltevia.Http2.HttpSession</code>.
	* After validating the name, and attempting to instantiate the class,
	* the session ID ("SID") is generated,
	* and the session is put in the session cache.
	* @return the new session; null if the class cannot be found or instantiated
	*/
	public HttpSession createSession() {
		Class cls = null;
		try {
			// The session class is loaded by the server's own loader, not the adaptive one, and
			// needs a public no-argument constructor.
			cls = Class.forName(getSessionClassName());
			}
		catch (Exception e) {
			error(s().getString("log.error.cannot.find.session.class",
				getSessionClassName(),e.toString()));
			return null;
			}
		HttpSession sess=null;
		try {
			Object o = cls.newInstance();
			if (o instanceof HttpSession) {
				sess = (HttpSession)o;
				}
			else {
				error(s().getString("log.error.wrong.session.class",
					getSessionClassName()));
				return null;
				}
			}
		catch (Exception e) {
			error(s().getString("log.error.cannot.create.session.class",
				getSessionClassName(), e.toString()));
			return null;
			}
		// Here, we should have a session object instantiated
		assignUniqueSID(sess);
		sess.setServer(this);
		write(s().getString("log.new.access",
			sess.getIdent(),""+Thread.currentThread().hashCode()),2);
		return sess;
		}

	// Logging

	/** Application log. */
	private LogFile m_log=null;

	public void write(String s) {
		write(s,1);
		}

	public void write(String s, int minLevel) {
		// When neither AppLog nor a server log is active, for example before initializeLog or
		// after closeLog, the message is dropped.
		if (useAppLog()) {
			AppLog.logln(s,minLevel);
			}
		else if (m_log!=null){
			m_log.write(s,minLevel);
			}
		}

	public void logException(Exception ex) {
		if (useAppLog()) {
			AppLog.logException(ex);
			}
		else if (m_log!=null) {
			m_log.logException(ex);
			}
		}

	public void error(String s) {
		error(s,1);
		}

	public void error(String message, int level) {
        write(message,level);
        // Errors always go to System.err as well, even when no log is open.
        System.err.println(message);
		}

	private void closeLog() {
        if (useAppLog()) {
			AppLog.logln(s().getString("log.message.log.closed"));
			}
        else {
			if (m_log==null) return;
			write(s().getString("log.message.log.closed"));
			m_log.close();
			m_log=null;
			}
		}

	public void printLogToStream(PrintStream writer, boolean honorThreadIds) {
        if (useAppLog()) {
			AppLog.dumpLog(writer,honorThreadIds);
			}
        else {
			if (m_log==null) return;
			m_log.printToStream(writer,honorThreadIds);
			}
		}

	public void clearLog() {
		if (useAppLog()) {
			AppLog.clearLog();
			}
        else {
			if (m_log==null) return;
			m_log.clear();
			}
		}

	public void printLogToStream(PrintStream writer) {
		printLogToStream(writer,true);
		}

    public final void err(PrintStream writer,String title,String details)
    	{
		String page=getErrorPage();
		BufferedReader errorPage=null;
		if (page!=null&&page.trim().length()>0)
			{
			File file=transformRequestURL(page);
			Exception e=null;
			try {errorPage=new BufferedReader(new CSFileReader(file,isCaseSensitive()));}
			catch (Exception exc)
				{
				// If the configured page cannot be opened, the same name with ".html" appended is
				// tried next. e is set only when both attempts fail.
				file=transformRequestURL(page+".html");
				try {errorPage=new BufferedReader(new CSFileReader(file,isCaseSensitive()));}
				catch (Exception exc2) {e=exc2;}
				}
			if (errorPage==null)
				{
                error(s().getString("log.error.cannot.open.error.page",e.toString()));
				writer.println(s().getString(
                "error.page.default.contents.header",getAppName(),getAppVersion()));
                }
            else
            	{
                try
                	{
					for (;;)
						{
	    				// The page is copied line by line, so its line endings become those of the
	    				// platform.
	    				String st=errorPage.readLine();
	    				if (st==null) break;
	    				writer.println(st);
	    				}
	    			}
	    		catch (IOException exc)
	    			{
                    error(s().getString("log.error.cannot.read.error.page",exc.toString()));
	    			}
				finally
					{
					Tools.closeStream(errorPage);
					}
            	}
			}
		else
			{
            writer.println(s().getString(
            "error.page.default.contents.header",getAppName(),getAppVersion()));
			}
        // The title and details are always appended, whether or not a custom page was used.
        writer.println(s().getString("error.page.default.contents.body",title,details));
        }

	private StringResources m_strings = null;

	/** Always use this to get the list of current string resources */
	public StringResources s() { return m_strings; }

	/** Server-wide named objects */
	private Hashtable m_objects=new Hashtable();

    /************************************************************
    * Gets the global object named <code>name</code>
	*
	*@param name - the name of the object (not necessarily the classname.)
	* @return the object or null if not found
	***************************************************************/
	public Object getObject(String name) {
		Object ret=null;
		synchronized (m_objects) {
			ret=m_objects.get(name);
			}
	    return ret;
		}

	/**
	* Puts a global object into the objects table
	* @return true if got inserted successfully, false if the key was duplicate
	*/
	public boolean putObject(String name, Object object) {
		synchronized (m_objects) {
			// The first registration of a name wins. A later one is refused, never replaced.
			if (m_objects.containsKey(name)) return false;
			else {
				m_objects.put(name,object);
				return true;
				}
			}
		}

	/** Parameter types of macro methods: (Vector, HttpParams). */
	private volatile Class[] m_methodParams=null;

	/**
	* Executes a user macro of the form <code>object.method(params)</code>.
	* The method is called with the parsed parameter list and the request parameters.
	* @return false if the macro couldn't be resolved or called; true otherwise
	*/
	public boolean processUserMacro(String commandString, HttpParams params) {
		if (commandString==null||commandString.trim().length()==0) {
			return false;
			}
		String command=commandString.trim();
		int leftParenIndex = command.indexOf("(");
		// Without a parameter list, the limit is put past the end so every period counts. "a.b.c"
		// then yields object "a.b" and method "c".
		if (leftParenIndex==-1) leftParenIndex=command.length()+1;
		int firstPeriodIndex = command.indexOf(".");
		if (firstPeriodIndex==-1 || firstPeriodIndex>leftParenIndex) {
			error(s().getString("log.error.macro.not.found",commandString));
			return false;
			}
		// The object name ends at the last period before the parameter list
		int lastPeriodIndex = firstPeriodIndex;
		// The object name runs up to the last period before '('. In "cart.items.add(1)", the
		// object is "cart.items" and the method is "add".
		while (true) {
			int nextPeriodIndex = command.indexOf(".",lastPeriodIndex+1);
			if (nextPeriodIndex==-1 || nextPeriodIndex>=leftParenIndex) break;
			lastPeriodIndex=nextPeriodIndex;
			}
		String objName = command.substring(0,lastPeriodIndex).trim();
		if (objName.length()==0) {
			error(s().getString("log.error.macro.syntax.error",commandString));
			return false;
			}
		String methodStuff = command.substring(lastPeriodIndex+1).trim();
		String methodName;
		String allParams;
		int methodParenIndex = methodStuff.indexOf("(");
		if (methodParenIndex==-1) {
			methodName=methodStuff;
			allParams="";
			}
		else {
			methodName=methodStuff.substring(0,methodParenIndex).trim();
			allParams=methodStuff.substring(methodParenIndex+1).trim();
			}
		if (methodName.length()==0) {
			error(s().getString("log.error.macro.syntax.error",commandString));
			return false;
			}

		Vector macroParams = parseMacroParams(allParams);

		Object obj = null;
		try {
			obj = getMacroObject(objName,params);
			}
		catch (AppException x) {
			error(x.toString());
			return false;
			}
		Class objClass = obj.getClass();

		// Resolve the parameter types once
		if (m_methodParams==null) {
			// The parameter types are resolved once. If resolution fails, the field stays
			// null so the next call tries again.
			Class[] methodParams = new Class[2];
			synchronized (methodParams){
				try {
					methodParams[0]=Class.forName("java.util.Vector");
					methodParams[1]=Class.forName("com.seltevia.Http2.HttpParams");
					}
				catch (Exception e) {
					// try next time we enter here
					error(s().getString("log.error.macro.internal.error",e.toString(),commandString));
					return false;
					}
				}
			m_methodParams = methodParams;
			}

		Method method = null;

		// begin synchronization block
		try {
			synchronized (m_methodParams){
				// The method must be public and take exactly (Vector, HttpParams). Any other
				// signature reports "method not found".
				method = objClass.getMethod(methodName,m_methodParams);
				}
			}
		// end synchronization block
		catch (Exception e) {
			error(s().getString("log.error.macro.method.not.found",methodName,objName,commandString));
			return false;
			}

		Object[] invokeParams = new Object[2];
		invokeParams[0]=macroParams;
		invokeParams[1]=params;
		try {
			// The method's return value is ignored. The first argument is the parsed parameter
			// list, and the second is the request's own parameters.
			method.invoke(obj,invokeParams);
			return true;
			}
		catch (InvocationTargetException e) {
			error(s().getString("log.error.macro.method.call.error", methodName,commandString,
				e.getTargetException().toString()));
			}
		catch (Exception e) {
			error(s().getString("log.error.macro.method.call.error",methodName,commandString,e.toString()));
			return false;
			}
		return true;
		}

	/** Parses the macro parameter list,
	* strips start and end quotes from token values that are enclosed in quotes;
	* note that the tokens are <b>not</b> tested to contain neither invalid nor duplicate tokens
	*/
	private Vector parseMacroParams(String s) {
		Vector vec = new Vector();
		if (s==null) return vec;
		s=s.trim();
		// A single trailing ')' is removed here, because the caller passes everything after '('.
		if (s.endsWith(")")) {
			s=s.substring(0,s.length()-1).trim();
			}
		// Tokenize by comma and concatenate adjacent tokens with in-between comma
		// to bypass the problem of commas in macro parameters
		StringTokenizer st=new StringTokenizer(s,",");
		// StringTokenizer skips empty tokens, so "a,,b" gives two parameters, not three.
		while (st.hasMoreTokens()) {
			String param=st.nextToken();
			if (param.trim().startsWith("\"")) {
				if (param.trim().endsWith("\"") && param.trim().length()>1) {
					param=param.trim();
					vec.addElement(param.substring(1,param.length()-1));
					}
				else {
					// A token that opens a quote without closing it is joined with the following
					// tokens until one ends with a quote. "\"a, b\", 3" yields "a, b" and "3". An
					// unterminated quote absorbs the rest of the list.
					StringBuffer sb = new StringBuffer(param);
					while (st.hasMoreTokens()) {
						String str=st.nextToken();
						sb.append(",");
						sb.append(str);
						if (str.trim().endsWith("\"")) {
							break;
							}
						}
					param=sb.toString().trim().substring(1);
					if (param.endsWith("\"")) {
						param=param.substring(0,param.length()-1);
						}
					vec.addElement(param);
					}
				}
			else {
				vec.addElement(param.trim());
				}
			}
		return vec;
		}

	private Hashtable m_constructing = new Hashtable();

	/** Returns the macro object i.e. an object handling a user macro command.
	* The object name is prefixed with the macro object package name, if any.
	* The page parameters are looked up first, then the session,
	* and then the global pool.
	* If none found, then an object with this name is instantiated
	* on the fly, and then put in the pool matching its scope.<br>
	*
	* @return the object
	*@exception AppException if the object couldn't be created or registered
	*/
	public Object getMacroObject(String unmangledName, HttpParams params) throws AppException {
		String name = unmangledName;
		String pp = getMacroObjectPackageName().trim();
		if (pp.length()>0) name = pp+"."+unmangledName;
		// Lookup order is page parameters, then session, then the global table. The loop repeats
		// the lookup after waiting for a concurrent construction.
		while (true) {
			Object obj = params.getObject(name);
			if (obj==null && params.session()!=null) obj=params.session().getObject(name);
			if (obj==null) obj=getObject(name);
			if (obj!=null) return obj;
			// If another thread is constructing this object,
			// wait for it to finish and look it up again
			if (m_constructing.containsKey(name)) {
				// Another thread is building this name, so this thread polls every 250 ms and then
				// looks again. If that object went into another request's page or session scope,
				// it stays invisible here, and this thread may build its own.
				while (m_constructing.containsKey(name)) {
					Tools.sleep(250);
					}
				continue;
				}
			else {
				// The flag is tested and set under one lock, so only one thread constructs a given
				// name at a time.
				synchronized (m_constructing) {
					// check again after entering the block
					if (m_constructing.containsKey(name)) {
						// the outer loop waits for it without holding the lock
						continue;
						}
					else m_constructing.put(name,name);
					}
				try {
					return createMacroObject(unmangledName,name,params);
					}
				finally {
					// The flag is removed even when construction throws, so waiting threads wake
					// up and may attempt construction themselves.
					synchronized (m_constructing) {
						m_constructing.remove(name);
						}
					}
				}
			}
		}

	private Object createMacroObject(String unmangledName,String name,HttpParams params) throws AppException {
		Object obj=null;
		Class cls;
		try {
			// The package-qualified name is loaded first through the adaptive loader. The
			// unqualified name inside com.seltevia.Http2 is the fallback, loaded by the server's own
			// loader.
			cls = forName(name);
			}
		catch (ClassNotFoundException x) {
			try {
				cls = Class.forName("com.seltevia.Http2."+unmangledName);
				}
			catch (ClassNotFoundException y) {
				throw new AppException(s().getString("log.error.macro.class.not.found",name));
				}
			}
		try {
			obj = cls.newInstance();
			}
		catch (Exception e) {
			throw new AppException(s().getString("log.error.macro.cannot.create",name));
			}

		// The object may declare its scope through getObjectScope()
		int scope=PageMacro.GLOBAL_SCOPE;
		Method method=null;
		try {
			// getObjectScope is optional. A missing method, a failing call or a non-Integer result
			// all mean scope 0 (global).
			method = cls.getMethod("getObjectScope",null);
			}
		catch (Exception e) {
			}
		Object scopeObj = null;
		if (method!=null) try {
			scopeObj=method.invoke(obj,null);
			}
		catch (Exception e) {}
		// An int return value comes back from invoke boxed as an Integer.
		if (scopeObj!=null&&scopeObj instanceof Integer) {
			scope=((Integer)scopeObj).intValue();
			}
		// Page scope stores the object in the page parameters and session scope in the session. Any
		// other value stores it globally. A name already taken in the chosen table raises AppException.
		if (scope==PageMacro.PAGE_SCOPE) {
			if (!params.putObject(name,obj))
				throw new AppException(s().getString("log.error.macro.duplicate.in.page",name,params.getPageName()));
			}
		else if (scope==PageMacro.SESSION_SCOPE) {
			// With session scope but no session, the object is stored nowhere and is only returned
			// to this caller.
			if (params.session()!=null && !params.session().putObject(name,obj))
				throw new AppException(s().getString("log.error.macro.duplicate.in.session",name));
			}
		else if (!putObject(name,obj)) {
			throw new AppException(s().getString("log.error.macro.duplicate.global",name));
			}
		return obj;
		}

 	/** Cached page objects, keyed by page name */
 	protected ObjectCache m_pages=new ObjectCache(1024);

  	/************************************************************
  	* Processes a client's request:
  	* <br> - restarts the session's watchdog, if there is a session;
  	* <br> - gets the compatible page processor;
  	* <br> - produces the required page.
  	*
  	* @param params parameters collection of the request
  	***************************************************************/
	public void processRequest(HttpParams params) throws IOException {
		// If we found a session, 'ping' it
		if (params.session()!=null) {
			// The watchdog is restarted before the page runs, so a long page does not let the
			// session expire during the request. The sid parameter is added only if the request
			// does not already carry one.
			params.session().restartWatchdog();
			if (!params.has("sid"))
				params.set("sid",params.session().getSID());
			}

		/*
		 * Get the object as defined by this controller
		 */
		PageObject page;
		try {
			page = getCompatiblePageObject(params);
			}
		catch (AppException pex) {
			// Page wasn't found or instantiated
			params.request().writeErrorResponse(
				404,pex.toString());
			return;
			}
		// The page lookup runs before this check, so a HEAD request for an unknown page still gets
		// the 404 above.
		if (params.request().getMethod() == HttpRequest.Method_HEAD) {
			// Write a single blank line
			params.ps().println();
			return;
			}
		else {
			HttpRequest.addThreadName("<"+page.getClass().getName()); //$NON-NLS-1$
			// Process the page with the newly set parameter values
			page.processTemplate(params);
			}

		/*
		 * The transformations follow
		 */
		HttpRequest.addThreadName(";xml"); //$NON-NLS-1$
		// A failure during post-processing is answered with 404. The finally clause always closes
		// the thread-name marker, giving names such as "<Class;xml;done>".
		try {
			page.postProcessTemplate(params);
		} catch (IOException e) {
			HttpRequest.addThreadName(";"+e.toString()+">"); //$NON-NLS-1$ //$NON-NLS-2$
			error(e.toString());
			params.request().writeErrorResponse(
					404,e.toString());
			return;
		} finally {
			HttpRequest.addThreadName(";done>"); //$NON-NLS-1$
		}
	}

	/**
	* Factory method for the page object serving the request.
	* Pages are cached by page name unless they are one-time or JSP pages.
	*/
	protected PageObject getCompatiblePageObject(HttpParams params) throws AppException {
		String filename=params.getRequest().getURIStem();
		String className=params.getPageName();
	    PrintStream ps=params.ps();

		// Cached pages are returned without any further checks. One-time and JSP pages are never
		// put in this cache.
		PageObject page=(PageObject)m_pages.get(className);
		if (page!=null) return page;

		String lowerName=className.trim().toLowerCase();
	    if (lowerName.endsWith(".asp")) { //$NON-NLS-1$
			page = new Html(className);
	    	}
		else {
			if (lowerName.endsWith(".class")) { //$NON-NLS-1$
				// Extensions are matched on the lowercased name, but the class is looked up with
				// the name as given.
				page=getPageObject(className);
				// Try a double extension HtmlXxx.class for an html page that:
				// - wants to be served by the HtmlXxx and that still
				// - can be referenced in a link as Xxx.class
				if (page==null) {
					// The search starts at the last character before ".class". "Foo.class" has no
					// earlier dot and becomes "HtmlFoo.class", while "pkg.Foo.class" becomes
					// "pkg.HtmlFoo.class".
					int ix=className.lastIndexOf(".",className.length()-7); //$NON-NLS-1$
					String cls=null;
					if (ix==-1) {
						cls="Html"+className; //$NON-NLS-1$
						}
					else {
						cls=className.substring(0,ix+1)+"Html"+className.substring(ix+1); //$NON-NLS-1$
						}
					page=getPageObject(cls);
					}
				}
			else if (lowerName.endsWith(".jsp") && jspEnabled()) { //$NON-NLS-1$
				// A .jsp name is served only when JSP is enabled. Otherwise no branch matches, and
				// the request fails below as an unknown object.
				page = JSPLoader.get().getJspPageObject(filename,ps);
				}
			else if (className.indexOf(".")==-1){ // don't match names with dots //$NON-NLS-1$
				/*
				 * Try HtmlXxx
				 */
				page=getPageObject("Html"+className); //$NON-NLS-1$
				}
			}
		if (page==null){
			/*
			 * Otherwise, fail
			 */
			throw new AppException("No such object: "+className); //$NON-NLS-1$
			}
		if (!(page.isOneTime()||page instanceof JSPPage)) {
				/*
				 * and we do cache it too
				 */
			m_pages.put(className,page);
			}
		return page;
		}

	/**
	* Creates a new page object.
	* @param name object to create is specified by its class
	* @return the page object; null if the class isn't found or isn't a PageObject
	*/
	private PageObject getPageObject(String name) throws AppException {
		Class cls = null;
		String nm = name;
		String packageName=getPageObjectPackageName();
		// Names already under com.seltevia. are not given the page package prefix. With package
		// "app.pages", "Foo.class" loads "app.pages.Foo".
		if (packageName!=null && packageName.trim().length()>0 && !nm.startsWith("com.seltevia.")) { //$NON-NLS-1$
			nm=packageName+"."+nm; //$NON-NLS-1$
			}
		// The six characters of ".class" are removed after prefixing, so the class name never
		// carries the extension.
		if (nm.endsWith(".class")) { //$NON-NLS-1$
			nm = nm.substring(0,nm.length()-6);
			}
		try {
			cls = forName(nm);
			}
		catch (ClassNotFoundException cnf) {
			return null;
			}
		try {
			Object o = cls.newInstance();
			if (o instanceof PageObject) {
				return (PageObject)o;
				}
			// A class that exists but is not a PageObject returns null. A class that cannot be
			// instantiated throws AppException.
			return null;
			}
		catch (Exception e) {
			throw new AppException(e.toString());
			}
		}

	/** Loads a class using the adaptive class loader, if any,
	* or else Class.forName().
	*/
    public Class forName(String name) throws ClassNotFoundException {
		if (m_loader!=null)return m_loader.loadClass(name);
		else return Class.forName(name);
		}

	/** Like its Class equivalent, gets resource using either system class loader,
	* or an adaptive general loader.
	*/
    public InputStream getResourceAsStream(String name){
		// Resource names use '/', so backslashes are converted before the lookup.
		name = FileName.getRelativePathToCwd(name).replace('\\','/');
		if (m_loader!=null)return m_loader.getResourceAsStream(name);
		else return ClassLoader.getSystemResourceAsStream(name);
    	}

    /** Loads and reloads custom access manager if needs be */
    private void loadAccessManager(){
    	String managerName=getSetting("AccessManager");
    	AccessManagerInterface manager = null;
    	if (managerName!=null && managerName.trim().length()>0){
    		Class cls = null;
    		try {
    			// The access manager is loaded by the server's own class loader, not the adaptive
    			// one used for pages and macros.
    			cls = Class.forName(managerName);
    			}
    		catch (ClassNotFoundException e) {
    			error(s().getString("error.cannot.find.access.manager",managerName));
    			}
    		if (cls != null) {
    			Object obj=null;
    			try {
    				obj = cls.newInstance();
    				if (obj instanceof AccessManagerInterface) {
    					manager=(AccessManagerInterface)obj;
    					}
    				else {
						error(s().getString("error.access.manager.wrong",managerName));
						}
    				}
    			catch (Exception e) {
    				error(s().getString("error.cannot.create.access.manager",managerName,e.toString()));
    				}
    			}
    		}
    	// Any failure to find, instantiate or type-check the configured class falls back to the
    	// built-in AccessManager. After this method the field is never null.
    	if (manager==null) {
    		m_accessManager=new AccessManager();
    		}
    	else {
    		m_accessManager=manager;
    		}
    	}
    
    // External interfaces
    private Vector m_hooks=null;
    
    /**
     * Puts a {@link StaticHookInterface static hook} into the page hooks table
     * @param h a {@link StaticHookInterface static hook}
     * 
     * @see StaticHookInterface
     */
    public void registerStaticHook(StaticHookInterface h){
    	registerStaticHook((Object)h);
    	}
    
    /**
     * Puts a {@link StaticHookInterfaceEx static hook} into the page hooks table
     * @param h a {@link StaticHookInterfaceEx static hook}
     * 
     * @see StaticHookInterfaceEx
     */
    public void registerStaticHook(StaticHookInterfaceEx h){
    	registerStaticHook((Object)h);
    	}
    
    /**
     * This overload is private, so only the two hook interface types can be registered.
     */
    private void registerStaticHook(Object h){
    	if (h==null)return;
    	if (m_hooks==null)m_hooks=new Vector();
    	synchronized (m_hooks){
    		m_hooks.addElement(h);
    		}
    	}
    
    /**
     * Removes a {@link StaticHookInterface static hook} from the page hooks table
     * @param h a {@link StaticHookInterface static hook}
     * 
     * @see StaticHookInterface
     */
    public void unregisterStaticHook(StaticHookInterface h){
    	unregisterStaticHook((Object)h);
    	}
    
    /**
     * Removes a {@link StaticHookInterfaceEx static hook} from the page hooks table
     * @param h a {@link StaticHookInterfaceEx static hook}
     * 
     * @see StaticHookInterfaceEx
     */
    public void unregisterStaticHook(StaticHookInterfaceEx h){
    	unregisterStaticHook((Object)h);
    	}
    
    private void unregisterStaticHook(Object h){
    	if (m_hooks==null)return;
    	synchronized (m_hooks){
    		m_hooks.removeElement(h);
    		// The table is set back to null when it empties, so getStaticHooks callers must handle
    		// null.
    		if (m_hooks.size()==0)m_hooks=null;
    		}
    	}
    
    /**
     * @return vector of registered static hooks; may be null
     */
    protected Vector getStaticHooks(){
    	return m_hooks;
    	}

	/** Upload directory */
	private String m_uploadDir="uploads";
	private Random m_rnd=null;
	public synchronized File getUploadDir() throws IOException {
        // Only the last path component is created, so the parent directory must already exist.
        File dir = FileName.getAbsoluteFile(m_uploadDir);
        if (dir.exists()) {
            // Conflict - exists, but not a directory
            if (!dir.isDirectory()) {
                throw new IOException(s().getString(
                	"log.upload.error.directory.name.collision",
                	dir.getAbsolutePath()));
                }
            }
        else {
            // Not exists - create
            if (!dir.mkdir()) {
                throw new IOException(s().getString(
                	"log.upload.error.directory.create.failed",
                	dir.getAbsolutePath()));
                }
            }
        return dir;
       	}
       	
	public synchronized File getUploadFile() throws IOException {
		File dir=getUploadDir();
		if (m_rnd==null){
			m_rnd=new Random(DateTime.getTimeLong());
			}
	    long tm=DateTime.getTimeLong();
		File file;
		do {
			// nextInt() % 10000 falls in −9999..9999 and is made non-negative, giving names such
			// as "upload.<time>.42.tmp".
			int x=m_rnd.nextInt()%10000;
			if (x<0)x=-x;
			// The loop only picks a name that does not exist yet. The file itself is not created
			// here.
			file=new File(dir,"upload."+tm+"."+x+".tmp");
			} while (file.exists());
		return file;
		}

	/** Cleans up the upload directory.
	* @return a list of the files and directories that couldn't be deleted
	*/
	public String[] cleanUploadDirectoryContents() {
		File dir;
		try {dir=getUploadDir();}
		catch (IOException e) {return null;}
	    String[] files=dir.list();
        if (files==null) return null;
        for (int i=0;i<files.length;i++) {
        	String fn=files[i];
        	File f = new File (dir,fn);
        	// Only plain files are deleted. Subdirectories stay and are returned in the list
        	// below.
        	if (f.exists()&&!f.isDirectory()) f.delete();
        	}
        // check if still something's there
        files=dir.list();
        // Null means both that the directory was emptied and that it could not be read.
        if(files==null||files.length==0) return null;
        else return files;
		}

    public synchronized void setUploadDir(String d) {
        m_uploadDir=d;
    	}

	/******************************************************
	* Returns the registered error hook.
	* @return object implementing the interface; may be null
	*******************************************************/
	public ErrorHookInterface getErrorHook(){
		return m_errorHook;
		}
		
	private ErrorHookInterface m_errorHook=null;
	
	public void registerErrorHook(ErrorHookInterface h){
		m_errorHook=h;
		}

	public void unregisterErrorHook(){
		m_errorHook=null;
		}

	/******************************************************
	* Writes extended entry to the corresponding log file.
	*
	* @param ps object containing complete request and response info.
	*******************************************************/
	public void writeExtendedLogEntry(HttpHeaderPrintStream ps) {
		if (!m_w3cLoggingRequested) return;
		try {
			getExtendedLogFile().println(createLineToLog(ps));
			}
		catch(IOException e){
			error(e.toString());
			// After one write failure, extended logging stays off until initializeLog turns it on
			// again.
			m_w3cLoggingRequested=false;
			}
		}

	// W3C extended logging support
	private String m_w3cLogFileLocation="";
	private boolean m_w3cLoggingRequested=true;
	private Vector m_w3cFields=new Vector();
	private FlatLogFile m_w3cLogFile=null;
	private String m_w3cLogFileName="";

	private synchronized FlatLogFile getExtendedLogFile()
		throws IOException {
		// The file name carries the GMT date, so the first entry after the date changes closes the
		// old file and opens a new one.
		String fn = buildFileName();
		if (m_w3cLogFile!=null) {
			if (fn.equals(m_w3cLogFileName)) return m_w3cLogFile;
			// the date has changed -- close the previous file
			m_w3cLogFile.close();
			m_w3cLogFile=null;
			m_w3cLogFileName="";
			}
		// have to create a new one then.
		File dir=FileName.getAbsoluteFile(m_w3cLogFileLocation);
        if (dir.exists()) {
            // Conflict - exists, but not a directory
            if (!dir.isDirectory()) {
                throw new IOException(s().getString(
                	"error.w3c.extended.log.cannot.create.directory",
                	dir.getAbsolutePath(),"The path is not directory"));
                }
            }
        else {
            // Not exists - create
            if (!dir.mkdirs()) {
                throw new IOException(s().getString(
                	"error.w3c.extended.log.cannot.create.directory",
                	dir.getAbsolutePath(),"Cannot create the directory"));
                }
            }
		// Each new file starts with the #Software, #Version, #Date and #Fields header lines, and
		// the field list matches the columns createLineToLog writes.
		File file=new File(dir,fn);
		m_w3cLogFile=new FlatLogFile(file.getAbsolutePath());
		m_w3cLogFileName=fn;
		// header lines
		m_w3cLogFile.println("#Software: "+getVersionString());
		m_w3cLogFile.println("#Version: 1.0");
		// dates are written in GMT
		m_w3cLogFile.println("#Date: "+getW3CDate()+" "+getW3CTime());
		// dump fields
		StringBuffer sb=new StringBuffer("#Fields:");
		for (Enumeration e = m_w3cFields.elements(); e.hasMoreElements();){
			sb.append(" "+e.nextElement());
			}
		m_w3cLogFile.println(sb.toString());
		return m_w3cLogFile;
		}

	/** Builds the daily log file name exYYMMDD.log from the GMT date. */
	private String buildFileName() {
		Calendar instance = Calendar.getInstance();
		instance.setTime(DateTime.getGmtTime());
		StringBuffer sb = new StringBuffer("ex");
		// Two-digit year, month and day, each zero-padded, so month 3 becomes "03" and the name
		// reads exYYMMDD.log.
		int year = instance.get(Calendar.YEAR)%100;
		sb.append(year < 10 ? "0"+year : ""+year);//$NON-NLS-1$ //$NON-NLS-2$
		int month = instance.get(Calendar.MONTH)+1;
		sb.append(month < 10 ? "0"+month : ""+month);//$NON-NLS-1$ //$NON-NLS-2$
		int day = instance.get(Calendar.DAY_OF_MONTH);
		sb.append(day < 10 ? "0"+day : ""+day);//$NON-NLS-1$ //$NON-NLS-2$
		sb.append(".log");//$NON-NLS-1$
		return sb.toString();
		}

	/**
	* Reads the logging configuration file, and starts logging
	*/
	public void initializeLog(){
		m_loggingCfgFileName=getSetting("LoggingCfgFileName","logging.cfg");
		m_serverLogFileName=getSetting("ServerLogFileName","server.log");
		// With UseAppLog set, no server log file is opened, and write() goes through AppLog
		// instead.
		m_useAppLog=getSetting("UseAppLog",0)==1;
		Config config=new Config(getLoggingCfgFileName());
		// Only initialize the log file if we didn't ask to use the AppLog
		if (!useAppLog()) {
			int limit= config.getInt("limit",1000);
			int level= config.getInt("level",1);
			if (m_log!=null) m_log.close();
			m_log=new LogFile(getServerLogFileName(),limit);
			m_log.setLevel(level);
			}

		m_w3cLoggingRequested=config.getInt("w3c.logging",0)==1;
        if (!m_w3cLoggingRequested) return;
        m_w3cLogFileLocation=config.get("w3c.location","W3CLogFiles");
		String fieldsStr=config.get("w3c.fields",
			"time c-ip cs-method cs-uri-stem sc-status");
		StringTokenizer st=new StringTokenizer(fieldsStr);
		Vector v=new Vector();
		while (st.hasMoreTokens()){
			// Field names are lowercased here, so field matching in createLineToLog is
			// case-insensitive, and cs(...) and sc(...) header keys are looked up in lowercase.
			v.addElement(st.nextToken().toLowerCase());
			}
		m_w3cFields=v;
		// Create the log file right away
		try {
			getExtendedLogFile();
			}
		catch (IOException e) {
			write(s().getString(
				"error.w3c.extended.log.cannot.create.file",
				e.toString()));
			}
		}

	private String createLineToLog(HttpHeaderPrintStream ps) {
		StringBuffer sb = new StringBuffer();
		for (Enumeration e = m_w3cFields.elements(); e.hasMoreElements();){
			String fld = (String)e.nextElement();
			if (sb.length()>0) sb.append(" ");//$NON-NLS-1$
			try {
				// date time
				if (fld.equals("date")) sb.append(getW3CDate());//$NON-NLS-1$
				else if (fld.equals("time")) sb.append(getW3CTime());//$NON-NLS-1$
				else if (fld.equals("time-taken")) { //$NON-NLS-1$
					// Elapsed milliseconds are shown as seconds with three decimals: 1234 gives
					// "1.234", 50 gives "0.050" and 5 gives "0.005". This field is read before the
					// null check on ps, so a null ps reaches the catch and logs "-".
					long w=DateTime.getTimeLong()-ps.getStartTime();
					long ht=w/1000;	// whole seconds
					long hl=w%1000;
					if (hl<10) sb.append(ht+".00"+hl);//$NON-NLS-1$
					else if (hl<100) sb.append(ht+".0"+hl);//$NON-NLS-1$
					else sb.append(ht+"."+hl);//$NON-NLS-1$
					}
				// thread; useful to keep track of succeeding requests
				else if (fld.equals("threadid")) { //$NON-NLS-1$
					sb.append(""+Thread.currentThread().hashCode());//$NON-NLS-1$
					}
				// server information
				else if (fld.equals("s-dns")) { //$NON-NLS-1$
					sb.append(w3cString(InetAddress.getLocalHost().getHostName()));
					}
				else if (fld.equals("s-ip")) { //$NON-NLS-1$
					sb.append(w3cString(new com.seltevia.General.IpAddress(
					     InetAddress.getLocalHost()).toString()));
					}
				else if (fld.equals("s-port")) { //$NON-NLS-1$
					sb.append(""+m_port);
					}
				else if (ps==null) sb.append("-"); //$NON-NLS-1$
				else {
					// output
					if (fld.equals("sc-version"))//$NON-NLS-1$
						sb.append(w3cString(ps.getResponseVersion()));
					else if (fld.equals("sc-status"))//$NON-NLS-1$
						sb.append(w3cString(""+ps.getResponseCode()));
					else if (fld.equals("sc-comment"))//$NON-NLS-1$
						sb.append(w3cString(quoteString(ps.getResponseComment())));
					// arbitrary fields - request headers
					else if (fld.startsWith("cs(")) {//$NON-NLS-1$
						String key="";
						if (fld.endsWith(")")) {//$NON-NLS-1$
							// For example, cs("user-agent") or cs(user-agent) both look up the key
							// user-agent. A lone quote becomes an empty key.
							key=fld.substring(3,fld.length()-1).trim();
							}
						else {
							key=fld.substring(3).trim();
							}
						if( key.startsWith("\"")&&key.endsWith("\"")) {//$NON-NLS-1$
							if (key.length()==1) key="";//$NON-NLS-1$ //$NON-NLS-2$
							else key=key.substring(1,key.length()-1).trim();
							}
						if (ps.getRequest()
							.getHeader().containsKey(key))
							sb.append(quoteString(ps.getRequest()
								.getHeader().getProperty(key,"")));
						else sb.append("-");//$NON-NLS-1$
						}
					// arbitrary fields - response headers
					else if (fld.startsWith("sc(")) {//$NON-NLS-1$
						String key="";
						if (fld.endsWith(")")) {//$NON-NLS-1$
							key=fld.substring(3,fld.length()-1).trim();
							}
						else {
							key=fld.substring(3).trim();
							}
						if( key.startsWith("\"")&&key.endsWith("\"")) {//$NON-NLS-1$
							if (key.length()==1) key="";//$NON-NLS-1$ //$NON-NLS-2$
							else key=key.substring(1,key.length()-1).trim();
							}
						if (ps.getHeader().containsKey(key))
							sb.append(quoteString(ps.getHeader().getProperty(key,"")));
						else sb.append("-"); //$NON-NLS-1$
						}
					// request info
					else if (ps.getRequest()!=null) {
						// application-specific
						if (fld.equals("sid")) {//$NON-NLS-1$
							if (ps.getRequest().getCommand()!=null)
								sb.append(w3cString(ps.getRequest().getCommand().m_sid));
							else sb.append("-");//$NON-NLS-1$
							}
						// who's calling
						else if 	(fld.equals("c-ip"))  //$NON-NLS-1$
							sb.append(w3cString(new com.seltevia.General.IpAddress(ps.getRequest()
								.getInetAddress()).toString()));
						else if (fld.equals("c-dns")) //$NON-NLS-1$
							sb.append(w3cString(ps.getRequest().getInetAddress().getHostName()));
						// request itself
						else if (fld.equals("cs-version")) //$NON-NLS-1$
							sb.append(w3cString(ps.getRequest().getVersionString()));
						else if (fld.equals("cs-method")) //$NON-NLS-1$
							sb.append(w3cString(ps.getRequest().getMethodString()));
						else if (fld.equals("cs-uri-stem")) //$NON-NLS-1$
							sb.append(w3cString(ps.getRequest().getURIStem()));
						else if (fld.equals("cs-uri-query")) //$NON-NLS-1$
							sb.append(w3cString(ps.getRequest().getURIQuery()));
						else if (fld.equals("cs-uri") ||  //$NON-NLS-1$
							fld.equals("cs-url")) //$NON-NLS-1$
							sb.append(w3cString(ps.getRequest().getURI()));
						// number of bytes
						else if (fld.equals("cs-bytes")) //$NON-NLS-1$
							sb.append(ps.getRequest().getBytesRead());
						else if (fld.equals("sc-bytes")) //$NON-NLS-1$
							sb.append(ps.getRequest().getBytesWritten());
						else sb.append("-");//$NON-NLS-1$
						}
					else sb.append("-"); //$NON-NLS-1$
					}
				}
			catch (Exception ex) {
				// A failure in one field writes "-" for that field only, and the rest of the line
				// is still produced.
				sb.append("-"); //$NON-NLS-1$
				}
			}
		return sb.toString();
		}

	/********************************************************
	* Replaces a zero-length string or null with a minus-sign.
	* @param s the string
	* @return either "-" or the string passed
	*********************************************************/
	private String w3cString(String s) {
		if (s==null || s.length()==0) return "-";//$NON-NLS-1$
		else return s;
		}

	private static SimpleDateFormat m_w3cDateFormat=new SimpleDateFormat("yyyy-MM-dd");//$NON-NLS-1$
	private String getW3CDate(){
		return m_w3cDateFormat.format(DateTime.getGmtTime());
		}

	private static SimpleDateFormat m_w3cTimeFormat=new SimpleDateFormat("HH:mm:ss");//$NON-NLS-1$
	private String getW3CTime(){
		return m_w3cTimeFormat.format(DateTime.getGmtTime());
		}

	/**********************************************************
	* Adds quotes and escapes existing ones in the string.
	* @param s string to quote
	* @return quoted string
	**********************************************************/
	private String quoteString(String s) {
		StringBuffer sb = new StringBuffer();
		// Each run of embedded quotes becomes a doubled quote: a"b gives "a""b". Leading and
		// trailing quotes are dropped by the tokenizer. A null string throws, which
		// createLineToLog logs as "-".
		StringTokenizer st = new StringTokenizer(s,"\"");//$NON-NLS-1$
		while (st.hasMoreTokens()) {
			if (sb.length()>0) sb.append("\"\"");//$NON-NLS-1$
			sb.append(st.nextToken());
			}
		return "\""+sb.toString()+"\"";//$NON-NLS-1$ //$NON-NLS-2$
		}
	
	/** Basic authentication handler; null if basic authentication is not used. */
	private BasicAuthenticationInterface m_basicAuthHandler=null;
	
	/************************************************************
	* Registers the basic authentication handler.
	* @param handler the object capable to handle it
	*************************************************************/
	public void registerBasicAuthenticationHandler(
		BasicAuthenticationInterface handler) {
		m_basicAuthHandler=handler;
		}

	public boolean hasAuthenticationHandler() {
		return m_basicAuthHandler!=null;
		}
	
	protected void writeAuthenticateResponse(HttpRequest request,
		String responseMessage) throws IOException {
		// put the authentication header, if there is a handler
		if (hasAuthenticationHandler()) {
			String realm = m_basicAuthHandler.getRealm(request);
			if (realm==null) realm="";
			// The challenge header is set before the 401 response is written, so it goes out with
			// that response.
			request.ps().getHeader().replace("WWW-Authenticate",
				"Basic realm=\""+realm+"\"");
			}
			
		// put our message
		if (getAuthFailPage().length()==0)
			{
			request.writeErrorResponse(401,responseMessage);
			if (responseMessage==null||responseMessage.length()==0)
				request.ps().writeHeader();
			return;
	        }
       	// the page has to be fetched and pasted
    	// into the response
        request.writeErrorResponse(401,"");
	    // The fail page's bytes are copied unchanged after the 401 header. A read error is written
	    // into the body instead.
	    CSFileInputStream inStream=null;
	    try {
			inStream=new CSFileInputStream(transformRequestURL(getAuthFailPage()),
				isCaseSensitive());
			Tools.copyStream(inStream,request.ps());
		    }
		catch (IOException e) {
			request.ps().println("<p>"+e.toString());
		    }
		finally {
		    Tools.closeStream(inStream);
		    }
		}

	/************************************************************
	* Extracts basic authentication credentials from the request and
	* checks them with the authentication handler.
	*@return true, if authenticated (or no handler is registered);
	*        false, if the credentials weren't provided or rejected;
	*				in this case, an authentication-required response is written to the client
	**************************************************************************/
	protected boolean processAuthentication(HttpRequest request) {
		if (m_basicAuthHandler==null) return true;
		HttpHeader header = request.getHeader();
		try {
			if (!header.containsKey("authorization")) //$NON-NLS-1$
				throw new AppException(s().getString(
					"log.auth.missing.credentials",
					request.getInetAddress().toString()));
			BasicAuthenticationCredentials credentials =
				new BasicAuthenticationCredentials(
					header.getProperty("authorization"));
			if (!m_basicAuthHandler.checkCredentials(request,
				credentials.getUserID(),credentials.getPassword()))
				throw new AppException(s().getString(
					"log.auth.wrong.credentials",credentials.getUserID(),
					request.getInetAddress().toString()));
			write(s().getString("log.auth.authenticated",
				credentials.getUserID(),request.getInetAddress().toString()));
			// once here, the credentials have been accepted
			HttpSession session = m_basicAuthHandler.checkSession(
				request,credentials.getUserID());
			// The handler may return an existing session. Otherwise a new one is created and
			// marked logged in.
			if (session==null) {
				session = createSession();
				session.setLoggedIn(true);
				}
			// The request's command is given the session ID, so the rest of the request runs under
			// that session.
			request.getCommand().m_sid = session.getSID();
			return true;
			}
		catch (AppException e) {
			try {
		        writeAuthenticateResponse(request,e.getMessage());
				} catch (IOException x) {}
			return false;
			}
		}

	private IpAddressRestriction m_addressRestriction=null;
	/** Loads and reloads address restrictions file if needs be */
	public void loadAddressRestrictions() {
    	m_addressCfgFileName=getSetting("AddressCfgFileName","address.cfg");
        // If reading fails, the previous restrictions stay in force. On a first load there are
        // none, and every address is admitted.
        try {
			if (useAppLog())
				m_addressRestriction=new IpAddressRestriction(getAddressCfgFileName(),AppLog.get());
			else
				m_addressRestriction=new IpAddressRestriction(getAddressCfgFileName(),m_log);
			}
		catch (AppException e) {
			error(s().getString("log.error.cannot.read.address.cfg",
				getAddressCfgFileName(),e.toString()));
			}
		}
		
	protected boolean checkAddress(InetAddress qip) {
		// No restriction object means every address is accepted.
		if (m_addressRestriction==null) return true;
		return m_addressRestriction.checkAddress(new IpAddress(qip));
		}

	// Adaptive class loading

	String m_classRepository="";

    /**
     * Sets the class loader repository from the string passed.
     * Class repository must be in classpath format, i.e. a sequence of
     * directories or library archives, separated by the system-dependent path separator
     * @param r classpath-form repository
     */
	public void setClassRepository(String r){
		m_classRepository=r;
		resetPages();
		}

	/**
	* Gets a vector of file objects for class loader.
	*/
	protected Vector getClassRepository(){
		Vector v=new Vector();
		if (m_classRepository==null || m_classRepository.length()<=0) return v;
		StringTokenizer st=new StringTokenizer(m_classRepository,File.pathSeparator);
		while (st.hasMoreTokens()){
			String token=st.nextToken();
			File f=new File(token);
			// Entries that do not exist are logged and left out of the loader's search path.
			if (f.exists()) v.addElement(f);
			else write("Bad class loader repository path: "+token);
			continue;
			}
		return v;
		}

	/**
	 * Gets the classpath-format class repository
	 * @return string in classpath format; blank string if the repository
	 * is null.
	 */
	public String getClassRepositoryString(){
		return m_classRepository==null ? "" : m_classRepository;
		}

	/** The adaptive class loader for page and macro classes */
    AdaptiveClassLoader m_loader=null;

    /** Creates a new adaptive class loader.
    * It drops all cached pages.
    */
    public void resetPages() {
    	// The first loader's parent is the server's own class loader. Later calls rebuild it from
    	// the current repository.
    	if (m_loader==null) {
			m_loader=new AdaptiveClassLoader(getClassRepository(),getClass().getClassLoader());
			}
		else {
			m_loader=m_loader.reinstantiate(getClassRepository());
			}
		// Cached pages are dropped so they are created again from classes of the new loader.
		m_pages.reset();
    	}
    
    /************** Listener interfaces *************************************/
    
    public void addVetoableHttpMethodListener(int method,VetoableHttpMethodListener l)
    	{
    	if (method>=0&&method<m_vetoableHttpMethodListeners.length)
	    	m_vetoableHttpMethodListeners[method].addElement(l);
    	}
    
    public void addHttpMethodListener(int method,HttpMethodListener l)
    	{
    	if (method>=0&&method<m_httpMethodListeners.length)
	    	m_httpMethodListeners[method].addElement(l);
    	}
    
    public void removeVetoableHttpMethodListener(int method,VetoableHttpMethodListener l)
    	{
    	if (method>=0&&method<m_vetoableHttpMethodListeners.length)
	    	m_vetoableHttpMethodListeners[method].removeElement(l);
    	}
    
    public void removeHttpMethodListener(int method,HttpMethodListener l)
    	{
    	if (method>=0&&method<m_httpMethodListeners.length)
	    	m_httpMethodListeners[method].removeElement(l);
    	}
    
    /** Reinstantiates the class loader and drops the cached page
    * if the page's class (plain or with the page/macro package prefix) should be reloaded.
    */
    public void resetPage(String pageName) {
       	String p1 = pageName;
    	// With an empty package name these candidates become ".Foo". They are checked as they
    	// stand.
    	String p2 = getPageObjectPackageName()+"."+p1;
    	String p3 = getMacroObjectPackageName()+"."+p1;
    	if (m_loader.shouldReload(p1) ||
    		m_loader.shouldReload(p2) ||
    		m_loader.shouldReload(p3)) {
			// The whole loader is rebuilt, but only these three cached pages are dropped.
			m_loader=m_loader.reinstantiate();
			m_pages.remove(p1);
			m_pages.remove(p2);
			m_pages.remove(p3);
			}
    	}

	/**
	 * There are six slots, indexed by the request's method code. Codes outside 0..5 are ignored by
	 * add, remove and fire alike.
	 */
	Vector[] m_vetoableHttpMethodListeners={new Vector(),new Vector(),new Vector(),new Vector(),new Vector(),new Vector()};
	Vector[] m_httpMethodListeners={new Vector(),new Vector(),new Vector(),new Vector(),new Vector(),new Vector()};
	
	public void fireVetoableHttpMethod(HttpRequest requestMsg) throws HttpMethodVetoException
		{
		Vector l;
		int method=requestMsg.getMethod();
		if (method<0 || method>=m_vetoableHttpMethodListeners.length) return;
		synchronized (m_vetoableHttpMethodListeners[method])
			{
			// Listeners are copied under the lock, so they can be added or removed while an event
			// is being delivered.
			l=(Vector)m_vetoableHttpMethodListeners[method].clone();
			}
    	   	
		HttpRequestEvent e = new HttpRequestEvent(requestMsg);
  	    if (!l.isEmpty())
    		{
			for (Enumeration en=l.elements();en.hasMoreElements();)
    			((VetoableHttpMethodListener)en.nextElement()).requestPerformed(e);
    		}
    	else	// no listeners registered for this method
    		{
    		// With no listener registered, an unknown method is refused with 501 and PUT and DELETE
    		// with 403. Any other method passes.
    		if (method == HttpRequest.Method_unknown)
    			throw new HttpMethodVetoException(
        		s().getString("error.message.unsupported.request.type"),501,e);
    		else if (method == HttpRequest.Method_PUT || method == HttpRequest.Method_DELETE)
    			throw new HttpMethodVetoException(
        		s().getString("error.message.forbidden"),403,e);
            }
		} 
	
	public void fireHttpMethod(HttpRequest requestMsg)
		{
		Vector l;
		int method=requestMsg.getMethod();
		if (method<0 || method>=m_httpMethodListeners.length) return;
		synchronized (m_httpMethodListeners[method])
			{
			l=(Vector)m_httpMethodListeners[method].clone();
			}
    	   	    	   	
  	    if (!l.isEmpty())
    		{
    		HttpRequestEvent e = new HttpRequestEvent(requestMsg);
    		
			for (Enumeration en=l.elements();en.hasMoreElements();)
    			((HttpMethodListener)en.nextElement()).requestPerformed(e);
    		}
		}
		
	// URL filter accessors

	/** Reloads the filter files;
	* returns true if there is something to filter at all,
	* false, if the file with names doesn't exist or contains no entries.
	* @see URLFilter#isActive
	*/
	public boolean reloadURLFilter() {
		m_urlFilterFileName=getSetting("URLFilterFileName","blockurls.cfg");
		m_urlFilterLogFileName=getSetting("URLFilterLogFileName","blockurls.log");
		m_urlFilterLogFileSize=getSetting("URLFilterLogFileSize",10000);
		m_urlBlockingThreadCount=getSetting("URLBlockingThreadCount",4);
		// The blocker and its log are closed and cleared, so the next getURLBlocker or
		// getURLFilterLogFile call rebuilds them with the settings just read.
		if (m_urlBlocker!=null) {
			synchronized (m_urlBlockerSync) {
				m_urlBlocker.close();
				m_urlBlocker=null;
				}
			}
		if (m_urlFilterLogFile!=null) {
			synchronized(m_urlFilterLogFileSync) {
				m_urlFilterLogFile.close();
				m_urlFilterLogFile=null;
				}
			}
		m_urlFilter = new URLFilter(this,getURLFilterFileName());
		return m_urlFilter.isActive();
		}
		
	private URLFilter m_urlFilter=null;

	protected URLFilter getURLFilter() {
		return m_urlFilter;
		}

	private LogFile m_urlFilterLogFile = null;

	/** Sync object for creating the log */
	private Object m_urlFilterLogFileSync = new Object();

	/** Creates the log file on first use and writes a log-started entry.
	* @return the log file
	*/
	public LogFile getURLFilterLogFile() {
		// The null test is repeated inside the lock so that only one log file is created.
		if (m_urlFilterLogFile==null) synchronized (m_urlFilterLogFileSync) {
			if (m_urlFilterLogFile==null) {
				m_urlFilterLogFile = new LogFile(getURLFilterLogFileName(),
					getURLFilterLogFileSize());
				m_urlFilterLogFile.setThreadIDOutput(true);
				m_urlFilterLogFile.write("Blocking log started");
				}
			}
		return m_urlFilterLogFile;
		}

	private URLBlocker m_urlBlocker = null;

	/** Synchronized for creating */
	private Object m_urlBlockerSync = new Object();

	protected URLBlocker getURLBlocker() {
		// The null test is repeated inside the lock so that only one blocker is created.
		if (m_urlBlocker==null) {
			synchronized (m_urlBlockerSync) {
				if (m_urlBlocker==null) {
					m_urlBlocker = new URLBlocker(this,getURLBlockingThreadCount());
					}
				}
			}
		return m_urlBlocker;
		}

	// Virtual hosts
	
	/** Default virtual hosts configuration file */
	private String m_virtualHostsFileName = "virtualhosts.cfg";
	
	public String getVirtualHostsFileName() { return m_virtualHostsFileName; }
	
	/** Virtual hosts */
	private VirtualHostHandler m_vhHandler = null;
	
	/** Query this to process virtual host names */
	public VirtualHostHandler getVirtualHostHandler() { return m_vhHandler; }
	
	/** Reloads or creates the virtual hosts handler */
	public void loadVirtualHosts() {
		m_virtualHostsFileName=getSetting("VirtualHostsFileName","virtualhosts.cfg");
		if (m_vhHandler==null) {
			m_vhHandler = new VirtualHostHandler(this,getVirtualHostsFileName());
			}
		else {
			// The existing handler is reinitialized rather than replaced, so references already
			// handed out remain current.
			m_vhHandler.initialize(this,getVirtualHostsFileName());
			}
		}

	// JSP
	
	private boolean m_jspEnabled = true;
	
	public boolean jspEnabled() {
		if (!m_jspEnabled) return false;
		// The presence of the JSP loader class is checked on every call.
		try {
			// Casual test for essential class
			Class.forName("com.seltevia.Http2.jsp.JSPLoader");
			return true;
			} catch (ClassNotFoundException e) {
				return false;
				}
		}
		
	private String m_jspConfigFile = "jspconfig.cfg";
	
	public String getJspConfigFile() { return m_jspConfigFile; }
	
	public void initializeJsp() {
		if (!jspEnabled()) return;
		// A failure here turns JSP off until the next parseConfigFile reads JSPEnabled again.
		try {
			JSPConfig.get().reinitialize(getJspConfigFile());
			JSPLoader.get().reinitialize(getTemplateLocation());
			}
		catch (AppException e) {
			// JSP support gets disabled
			m_jspEnabled=false;
		
			error(e.toString());
			}
		}
	}
