/*
 * Runs a web-based SNMP monitoring server and owns its whole lifecycle: preference setup and
 * resource installation, MIB compilation, license and evaluation checks, startup of the SNMP
 * scanner and the graph operator, and ordered shutdown. The framework's applicationMain drives the
 * protected hooks. initializeBeforeServer prepares preferences and resources, initializeServer
 * checks licensing and calls preInitialisation and initializeAsnmp, and initializeApplication then
 * registers console commands and server options. Most state is static and shared across these
 * steps: the Preferences root behind the synchronized getPref/putPref helpers, the MIB collection,
 * the graph operator, the license keys and the install and start times. A watchdog callback
 * re-runs the evaluation check every 60 seconds, and close waits for the startup flag before
 * stopping the workers.
 */
package BralaLio;

import BralaLio.SnmpVariables.SnmpManager;
import BralaLio.SnmpVariables.SnmpVarSimulator;
import BralaLio.SnmpVariables.VarScannerManager;
import BralaLio.handler.HtmlHandler;
import BralaLio.handler.Menu;

import com.seltevia.AppPrefs.AppPreferencesFactory;
import com.seltevia.ConsoleApplication.StandardMain;
import com.seltevia.ConsoleApplication.WebBasedMain;
import com.seltevia.General.AppConfig;
import com.seltevia.General.AppException;
import com.seltevia.General.AppLog;
import com.seltevia.General.CSThread;
import com.seltevia.General.Config;
import com.seltevia.General.Crypton;
import com.seltevia.General.Cwd;
import com.seltevia.General.EncryptedConfig;
import com.seltevia.General.FileName;
import com.seltevia.General.ResourceToFile;
import com.seltevia.General.Watchdog;
import com.seltevia.General.WatchdogCallback;
import com.seltevia.Http2.ErrorHookInterface;
import com.seltevia.Http2.HttpHeader;
import com.seltevia.Http2.HttpRequest;
import com.seltevia.Http2.HttpServer;
import com.seltevia.Http2.xml.XmlPage;
import com.seltevia.MibAccess.CompiledMibs;
import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibCompiler.CompileOptions;
import com.seltevia.MibCompiler.Complr;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Acts as the application's single entry object: as error hook it turns HTTP 401 replies into
 * login redirects, and as watchdog callback it handles the evaluation and shutdown events.
 */
public class Main extends WebBasedMain implements ErrorHookInterface, WatchdogCallback
{
	/**
	 * When true, initializeAsnmp starts an SNMP variable simulator and close shuts it down again.
	 */
	private static boolean USE_SIMULATOR = false;
	/**
	 * Stays false while startup runs; close spins on it so that shutdown cannot tear down workers
	 * that are still being created. Every failure path in the init hooks sets it back to true so
	 * that close does not wait forever.
	 */
	private static boolean m_startComplette = false;
	
	/**
	 * Graph allowance reported by getTotalLicenses for freeware builds and for commercial builds
	 * with no keys.
	 */
	public static final int FREE_GRAPHS = 3;
	
	public static void main (String args[])
	{
		// Reset before startup and set again after applicationMain returns.
		Main.m_startComplette = false;
		new Main().applicationMain(args);
		Main.m_startComplette = true;
		
	}
	
	public static Main    getMain ()
	{ return (Main) StandardMain.get(); }
	
	public     String     getInfoString ()
	{ return Version.getInfo(); }
	
	protected  String     getAppConfigFileName ()
	{ return "application.cfg"; }
	
	protected  String     getAppLogFileName ()
	{ return "application.log"; }

	public     int        getDefaultServerPort ()
	{ return 6611; }

	public     int        getDefaultSSLServerPort ()
	{ return 6611; }
	
	/**
	 * Overwritten by checkCommercial in initializeServer, so this initial value holds only until
	 * then.
	 */
	private static boolean m_isCommercial = true;
	
	public boolean initializeApplication (String[] args)
	{
		// A failed framework init still marks startup as complete, so a later close does not
		// block.
		if (!super.initializeApplication(args))
		{
			Main.m_startComplette = true;
			return false;
		}
		
		// add external commands
		addConsoleCommand("compile", "re-compile all MIB files");
		
		// schedule... call BralaLio WatchDog in 60 sek. if this is a evaluation version
		if (isFreeware())
			Watchdog.schedule(this, EVAL_CHECK_INTERVAL, EVAL_EVENT);

		// disable XslTemplates cache
		if (getPrefInt("/options/others", "disableXSLTCache", 0) > 0)
            XmlPage.enableTemplatesCache(false);
		else
		{
            // The cache stays on unless disableXSLTCache is set to a positive value; 80 is the
            // template count limit used in that case.
            XmlPage.enableTemplatesCache(true);
            XmlPage.setTemplatesCacheSize(80);
        }
		// connect the debug handler to the tag processor
		getServer ().setXMLDebugging (true);
		
		// set the session timeout according to our settings
    	getServer().setSessionTimeout(getPrefInt("/options/others", "sessionTimeout", getServer().getSessionTimeout()));
		
		return true;
	}
	
	/**
	 * Initialises preferences
	 */
	protected boolean initializeBeforeServer()
	{
		// Set when preferences are missing or unreadable, or when the stored build is older than
		// this build; it triggers copying of the bundled resources.
		boolean install = false;

		// The preferences storage file in the working directory tells a first run from an existing
		// installation.
		File file = new File (Cwd.normalize (Cwd.get ()) + File.separator + "com.seltevia.AppPrefs.Storage.properties");
		if (	file.exists () )
		{
			if (!initAppPrefs ())
				install = true;
			
			String version = getPrefString("/info/version", "version", "0.0");
			int build = getPrefInt("/info/version", "build", 0);
			
			// A differing version string alone decides nothing; the build number picks the
			// outcome. An older stored build forces reinstall, and a newer stored build aborts
			// startup so an older release cannot run over newer data.
			if (version.equalsIgnoreCase(Version.getVersion()) == false)  
			{
				if (build < Version.getBuild())
					install = true;
				else
					if (build > Version.getBuild())
					{
						String s = "It is not supported to replace the newer version of Active SNMP with an older one. The older version can be installed in a different directory only.";
						AppLog.logln(s);
			        	if (!getDaemon ())
							System.out.println(s);
						return false;
					} 
			}
		}
		else
			install = true;

    	if (install)
    	{
    		try
    		{
    			if (!getDaemon ())
					System.out.println("Installing resources...");
    	        // The first config is copied with overwriting enabled and the second without, so
    	        // files listed in the second keep any local edits.
    	        ResourceToFile.copy(new Config("install.cfg"), true);
        		ResourceToFile.copy(new Config("installnorew.cfg"), false);
    		}
    		catch (IOException e)
    		{
    		   	System.out.println("Installation error - " + e.getMessage());
    		}
    	}
    	
		// Preferences are opened again because the install step may have just created their
		// storage.
		if (!initAppPrefs ())
		{
			return false;
		}
       	
       	try
       	{
       		Menu.initialize();
       	}
       	catch (IOException e)
       	{
            AppLog.logln (e.getMessage ());
       		return false;
       	}  
		
		// With debug on, this system property is set before the server is created, presumably so
		// the HTTP library can pick it up.
		if (getPrefInt ("/options/others", "debug", 0) > 0)
			System.setProperty("com.seltevia.Http2.ignoreUrlLocations", "true");

		return true;
	}

	/**
	 * Binds the shared prefs root and syncs it with its backing store; returns false only when the
	 * sync fails.
	 */
	private boolean initAppPrefs()
	{
		prefs = AppPreferencesFactory.appRoot();
		try
       	{
			prefs.sync();
       	}
		catch (BackingStoreException e)
		{
            AppLog.logln (e.getMessage ());
            return false;
		}
		return true;
	}
	
	/**
	 * Initialises application's configuration
	 */
    protected boolean initializeServer()
    {
    	Properties p = System.getProperties();
    	// Headless mode is forced only if it was not set on the command line, so an explicit value
    	// is kept.
    	if (!p.containsKey("java.awt.headless"))
    	{
    		p.put("java.awt.headless", "true");
    		System.setProperties(p);
    	}
    	
    	checkCommercial();
    	
    	// Keys must be loaded before isLicensed is called, because isLicensed treats a null
    	// m_license as unlicensed.
    	m_license = new LicenseKeys();
		m_license.initialize();
    	
		// Only freeware builds without a license load the install time; when it comes back as 0
		// the web UI is switched into expired mode.
		if (!m_isCommercial)
		{
    		if (!isLicensed())
    		{
    			checkInstallTime();
    			if (m_installTime <= 0)
    			{
    				AppLog.logln("Application expired");
    				HtmlHandler.setExpiration(true);
    			}
    		}
    	}
		
        // MIBs must be compiled or loaded before the scanner and graphs start in initializeAsnmp.
        preInitialisation ();
    	
        // Register this object as the server's error hook.
        getServer().registerErrorHook (this);
        
    	try
    	{
    		initializeAsnmp ();
    		return true;
    	}
    	catch (AppException ae)
    	{
    		err ("Cannot initialize aplication: " + ae.getMessage ());
    		m_startComplette = true;
    	 	return false;
    	}
    	catch (IOException e)
    	{
    		err ("Cannot initialize aplication: " + e.getMessage ());
    		m_startComplette = true;
    		return false;
    	}
    }
    
	public void cc_compile (String[] args, BufferedReader in, PrintStream out)
	{
		compileAll (out, true);
	}
    
	/**
	 * Reloads configuration, then pushes the stored thread counts and first day of week into the
	 * running graph manager and SNMP scanner; each is skipped with a log line if it has not been
	 * created yet.
	 */
	public void cc_r (String[] args, BufferedReader in, PrintStream out)
	{
		super.cc_r(args, in, out);

		if (prefs == null)
			return;
		
		int val = getPrefInt("options/performance", "GraphShedulerThreads", 4);

		if (m_graphOperator != null && m_graphOperator.getManager() != null)
		{
			m_graphOperator.getManager().setMaxThreads (val);
			m_graphOperator.getManager().getImageProcessor().setFirstDayOfWeek (getPrefString("options/others", "FirstDayOfWeek", "Sunday"));
		}
		else
			AppLog.logln("Cannot set the number of graph threads from application.cfg - GraphManagger not initialised yet");
			
		
		val = getPrefInt("options/performance", "SnmpThreads", 4);

		if (m_varScanner == null)
			AppLog.logln("Cannot set the number of Snmp threads from application.cfg - VarScanner not initialised yet");
		else
			m_varScanner.setMaxThreads(val);
		
	}

    public void close ()
    {
		// Polls every 300 ms until startup has finished or failed; an interrupt is only logged and
		// the loop keeps waiting.
		while (!Main.m_startComplette)
		{
			try
			{
				CSThread.sleep (300);
			}
			catch (InterruptedException ie)
			{
				AppLog.logln ("Exception while closing the application and wait for init complette: " + ie.getMessage ());
			}
		}
		
    	// Workers stop first, then the simulator, the SNMP manager and the host manager, and the
    	// framework close runs last.
    	if (m_graphOperator != null)
    		m_graphOperator.stop ();
    	
    	if (m_varScanner != null)
    		m_varScanner.stop ();
    	
    	if (Main.USE_SIMULATOR)
    	{
    		SnmpVarSimulator sim = SnmpVarSimulator.get ();
    		if (sim != null)
    			sim.close ();
    	}
    	SnmpManager.get().close ();
    	HostManager.close();
        super.close ();
    }

    public void printInfo (PrintStream ps)
    {
		// Prints the edition, version, port and URL, plus a notice for evaluation builds or for
		// commercial builds that have no license yet.
		if (ps == null)
           return;

		String extra = " (running since " + getServer().getStartDate () + ")";

		ps.println ("Active SNMP" + getLicenseString() + Version.getVersion () + extra);
    	ps.println ("");
    	ps.println ("Server listens on port " + Integer.toString (getServerPort ()));
    	ps.println ("In your browser, open \"" + getServerURL () + "\".");
    	
		if (isFreeware())
    	{
    		ps.println ("");
    		ps.println ("THIS IS EVALUATION-ONLY VERSION OF ACTIVE SNMP");
    		ps.println ("IT CAN BE USED ONLY FOR EVALUATION WHETHER TO PURCHASE AN ONGOING LICENSE");
    	}
    	else
    	{
    		if (!isLicensed())
    		{
    			ps.println ("");
    			ps.println ("THIS INSTALLATION OF ACTIVE SNMP HAS NOT BEEN LICENSED YET.");
    			ps.println ("PLEASE CHOOSE OPTIONS -> LICENSING FROM YOUR BROWSER");
    			ps.println ("AND ENTER YOUR ACTIVE SNMP LICENSE KEY THERE.");
    		}
    	}
    }

	/**
	 * Adds one line per bundled library build number after the framework's own version text.
	 */
	protected void printVersionBody (PrintStream ps)
    {
		if (ps == null)
           return;
       
       	super.printVersionBody (ps);
       	
       	ps.println ("com.seltevia.AppPrefs - build " + com.seltevia.AppPrefs.Version.getBuild());
       	ps.println ("com.seltevia.HtmlTree - build " + com.seltevia.HtmlTree.Version.getBuild());
       	ps.println ("com.seltevia.HtmlTree.Xsl - build " + com.seltevia.HtmlTree.Xsl.Version.getBuild());
       	ps.println ("com.seltevia.Expression - build " + com.seltevia.Expression.Version.getBuild());
       	ps.println ("com.seltevia.Graph - build " + com.seltevia.Graph.Version.getBuild());
       	ps.println ("com.seltevia.MibAccess - build " + com.seltevia.MibAccess.Version.getBuild());
       	ps.println ("com.seltevia.MibCompiler - build " + com.seltevia.MibCompiler.Version.getBuild());
       	ps.println ("com.seltevia.SnmpPackage - build " + com.seltevia.SnmpPackage.Version.getBuild());
       	ps.println ("com.seltevia.xml - build " + com.seltevia.xml.Version.getBuild());
       	ps.println ("Main - build " + Version.getBuild());
       	
    }

	// Datasource of MIBs that are currently loaded.
	private static MibFileCollection m_mibs = null;
	// Graph Operator
	private static GraphOperator   m_graphOperator = new GraphOperator ();

	private static LicenseKeys m_license = null;
	
	// contains the time of installation
	private static long m_installTime = 0;

	/**
	 * Milliseconds since the epoch at class load, used as the reference for the 24-hour run limit.
	 */
	public static long getStartTime ()
	{ return m_start; }
	
	private static long m_start = System.currentTimeMillis ();
	
	public static LicenseKeys getLicenseKeys ()
	{ return m_license; }
	
	/**
	 * Commercial only when the class BralaLio.LicenseKeyCommercial can be loaded. Any failure to
	 * load it, of any Throwable type, leaves the freeware state.
	 */
	public static void checkCommercial ()
	{
		m_isCommercial = false;
		
		try
		{
			Class.forName("BralaLio.LicenseKeyCommercial");
		}
		catch (ClassNotFoundException e)
		{
			m_isCommercial = false;
			return;
		}
		catch (Exception ne)
		{
			m_isCommercial = false;
			return;
		}
		catch (Throwable te)
		{
			m_isCommercial = false;
			return;
		}
		
		m_isCommercial = true;
	}
	
	public static boolean isFreeware()
	{
		return !m_isCommercial;
	}
	
	/**
	 * Reads the license count under the key object's lock; a count of 1 is treated as unlicensed.
	 */
	public static boolean isLicensed()
	{
		if (m_license == null)
			return false;
		
		synchronized (m_license)
	    {
			return (m_license.getLicenses() != 1);
	    }
	}

	/**
	 * Sums the graph limits of every key under the license lock. A key with limit 0 ends the sum
	 * at once and returns 0, which getLicenseString reports as the top edition. Example: keys with
	 * limits 5 and 10 give 15, while keys with limits 5 and 0 give 0.
	 */
	public static int getTotalLicenses()
	{
		int totalLicenses = 0;

		if (isFreeware())
			return FREE_GRAPHS;
		else
		{
	        synchronized (m_license)
		    {
		        Vector v = m_license.getKeys ();
		        
		        // A commercial build with an empty key list gets the same free allowance as
		        // freeware.
		        if (v.size () == 0)
		        	return FREE_GRAPHS;
		        
		        for (Enumeration e = v.elements (); e.hasMoreElements (); )
		        {
		            LicenseKey lk = (LicenseKey)e.nextElement ();
		            int graphs = lk.getLimit ();
		            
		            if (graphs == 0) return 0;
		            
		            totalLicenses += graphs;
		        }
		    }
		}
		
        return totalLicenses;
	}

    /**
     * Created in initializeAsnmp; it stays null until then, which cc_r and getVarScannerManager
     * callers must allow for.
     */
    private VarScannerManager m_varScanner = null;
    
    public VarScannerManager getVarScannerManager()
    {
    	return m_varScanner;
    }
    // Starts new ASNMP manager and schedulers
    public void initializeAsnmp () throws AppException, IOException
    {
    	// Order matters here. Guest graphs are purged first, default thread settings are stored
    	// before they are read, the scanner is built before the graph operator that uses it, and
    	// preferences are flushed before either worker starts.
    	if (Main.USE_SIMULATOR)
    	{
	    	SnmpVarSimulator sim = new SnmpVarSimulator ();
	    	sim.start ();
    	}
    			    	
    	removeGuestGraphs ();

        // Missing keys are written with their defaults so the stored preferences always hold
        // explicit values after the first start.
        if (!Main.prefContainsKey("options/performance", "SnmpThreads"))
        	Main.putPrefInt("options/performance", "SnmpThreads", 4);
        
        m_varScanner = new VarScannerManager(Main.getPrefInt("options/performance", "SnmpThreads", 4));

        // Preload graphs
        if (!getDaemon ())
			System.out.println("Loading graphs...");
        
		if (!Main.prefContainsKey("options/performance", "GraphShedulerThreads"))
        	Main.putPrefInt("options/performance", "GraphShedulerThreads", 4);

		if (!Main.prefContainsKey("options/others", "FirstDayOfWeek"))
        	Main.putPrefString("options/others", "FirstDayOfWeek", "Sunday");

        m_graphOperator.initialize (getServer (), m_varScanner, Main.getPrefInt("options/performance", "GraphShedulerThreads", 4));
        m_graphOperator.getManager().getImageProcessor().setFirstDayOfWeek (Main.getPrefString("options/others", "FirstDayOfWeek", "Sunday"));
        
        Main.flushPrefs();
        
        // The scanner starts before the graph operator so graphs have a running data source.
        m_varScanner.startScanning ();
		
		m_graphOperator.start ();
    }

	
	// Perform pre-initialization of application.
    public void preInitialisation ()
    {
    	// Check whether to perform initial installation
        if (AppConfig.get() == null)
            AppConfig.initialize ();

		// Perform operations related to version upgrades.
        if (!VersionUpgrades (Version.getVersion ()))
        {
	        // Compile all MIBs, if there are no MIBs.
	    	if (!CompiledMibs.read (getMibsTxtFileName ()))
	    	{
	            // Progress text goes to standard output here even in daemon mode, unlike
	            // compileAll's own output.
	            System.out.println("Initial MIB compilation is running...");
	            System.out.println();
	        	compileAll (null, false);
	            System.out.println();
	    	}
	    	else
	    	{
			    // Initialize CompiledMibs object
			    initializeMibs ();
	    	}
        }
    }

    // Identifies whether version upgrade activities were performed.
	private boolean m_versionUpgrade = false;
    // Previous version
	private String m_lastVersion = "undef";

	/**
	 * Initiates actions related to upgrade from a previous version.
	 * 
	 * Operation takes place only on the first run after upgrade
	 *  
	 * @returns true if upgrade actions were performed; otherwise false.
	 */
	protected boolean VersionUpgrades (String curVersion)
	{
	    // Previous version
		m_versionUpgrade = false;
		// A fresh store yields "?" as the last version, so any current version string triggers the
		// upgrade path.
		m_lastVersion = getPrefString("/info/version", "version", "?");

		// No version change
	    if (curVersion.endsWith (m_lastVersion))
	    	return false;

		// Clean local mibs.txt - may be old format
	    File f1 = new File("mibs.txt");
	    // The old compiled MIB file in the working directory is dropped so compileAll rebuilds it
	    // in the current format.
	    f1.delete();

	    // Compile all MIBs
	    compileAll(null, false);

	    // Recreate users data
	    updateUsers();
	    
	    // Update Configuration data
	    updateConfiguration();

	    // The version and build are recorded before the old files are removed, so the upgrade runs
	    // only once per version.
	    putPrefString("/info/version", "version", curVersion);
	    putPrefInt("/info/version", "build", Version.getBuild());
	    
	    m_versionUpgrade = true;
	    
	    // Runs last because updateUsers and updateConfiguration still read the files it deletes.
	    removeOldFiles();
	    
	    return true;
    }

	/**
	 * Updates the list of users from the old user files
	 */
	private void updateUsers ()
	{
	    // Migrates each user found in the legacy encrypted user file: the user is removed and
	    // recreated, then that user's legacy hosts and MIB assignments are loaded and preferences
	    // are flushed.
	    File ff = FileName.getAbsoluteFile("usr.ini");
	    if (!ff.exists())
	    	return;
	    
	    EncryptedConfig uc = null;
	    EncryptedConfig pc = null;
	    
	    uc = new EncryptedConfig (ff);
	    pc = new EncryptedConfig (FileName.getAbsoluteFile("pwd.ini"));

		for (Enumeration keys = uc.keys(); keys.hasMoreElements();)
		{
			String key = ((String)keys.nextElement ()).trim ();
			
			try
			{
				// The legacy user file maps names to last-login times. A positive time is passed
				// on as the boolean flag to createUser, and an unparsable time lands in the
				// generic catch, so that user is skipped.
				long lastLogin = Long.parseLong (uc.get (key));
				String pwd = "";
				
				if (pc != null)
				{
					pwd = pc.get (key);
				}

				// first: delete old user (this deletes also alarms, which is good)
		        
				UserManager.get ().removeUser(key);
				
				// now create user with inital data - done at initialization
				
		        UserManager.get ().createUser (key, pwd,(lastLogin > 0));
	        	// Per-user failures are logged and the loop moves on, so one bad entry does not
	        	// stop the rest of the migration.
	        	loadUpdatedUserConfig(key);				
	        	
	        	flushPrefs();
			}
			catch (AppException e)
			{
				AppLog.logln ("Version Upgrades: Cannot create user named " + key + " (" + e.getMessage () + ")");
			}
			catch (Exception e)
			{
				AppLog.logln (e.getMessage ());
			}
		}

		uc = null;
		pc = null;
	}

    private void loadUpdatedUserConfig (String userName) throws AppException
    {
	    // Hosts are read as address0, address1 and so on, up to address998; the first missing
	    // index ends the list.
	    Config cfg = new Config (FileName.getAbsoluteFile("config4_" + userName + ".cfg"));
	    if (cfg == null)
	    	return;
    
	    // load addresses into host manager
	    for (int i = 0; i < 999; i++)
	    {
	    	// Per-host defaults are read community "public", write community "private", timeout 3,
	    	// retries 0 and SNMP version 1, used when the legacy file has no matching key.
	    	String address = cfg.get ("address" + i, null);
	    	
	    	if (address == null)
	    		break;
	    	
	    	// Load host.
	    	HostManager.putHost (
	    		userName,
	    		address,
	    		address,
	    		cfg.get("readcommunity4address_" + address, "public"),
	    		cfg.get("writecommunity4address_" + address, "private"),
	    		cfg.getInt ("timeout4address_" + address, 3),
	    		cfg.getInt ("retries4address_" + address, 0),
	    		cfg.getInt ("snmpversion4address_" + address, 1)
	    		);
	    		
	    	// Each address is used as both host name and host address, and its MIB list is
	    	// migrated right after the host is created.
	    	loadMibsForUpdate (userName, address, cfg);
	    }
	    
	    // Read address and set it as default host
	    String address = cfg.get ("address", null);
	    // The plain "address" key, if present, names the user's default host.
	    if (address != null)
	    {
	    	HostManager.setDefaultHost (userName, address);
	    }
	    
	    cfg = null;
    }

    
    /**
     * Replaces a host's MIB assignments with the space-separated list stored under
     * mibs4address_<address>. With no such key, existing assignments are left alone.
     */
    private void loadMibsForUpdate (String userName, String address, Config cfg)
    {
        // Read MIBs.
        String s = cfg.get ("mibs4address_" + address, null);

        if (s == null)
            return;
            
		// Remove any MIB assignments for this address.
	    try
	    {
		    // Remove all mib assignments for this address.
			HostManager.removeAllAssignment (userName, address);
	    }
		catch (AppException e)
		{
	        // A failed clear is only a warning, and the MIBs are still assigned one by one.
	        AppLog.logln ("Warning:" + e.getMessage ());
		}
		
        // Add MIB to datamodel.
		for (StringTokenizer t = new StringTokenizer (s, " "); t.hasMoreTokens (); )
		{
		    String mib = t.nextToken ();
	    	try
	    	{
			    // Assign mib to this address.
				HostManager.assignMIB (userName, address, mib);
	    	}
			catch (AppException e)
			{
				// Each MIB is assigned on its own, so one unknown MIB name does not block the
				// others.
				AppLog.logln ("Warning:" + e.getMessage ());
			}
	   	}
    }

    private void updateConfiguration ()
    {
    	// Copies the first day of week, both thread counts and the admin contact from the legacy
    	// config into preferences before removeOldFiles deletes that file.
    	Config cfg = new Config (FileName.getAbsoluteFile("application.cfg"));
    	
    	Main.putPrefString("options/others", "FirstDayOfWeek", cfg.get("FirstDayOfWeek", "Sunday"));
       	Main.putPrefInt("options/performance", "SnmpThreads", cfg.getInt("SnmpThreads", 4));
       	Main.putPrefInt("options/performance", "GraphShedulerThreads", cfg.getInt("GraphShedulerThreads", 4));
       	
       	String s = cfg.get ("AdministrativeContact", null);
       	// The contact is stored only if prepareOldContact can extract something with an '@' from
       	// it.
       	if (s != null)
       		s = prepareOldContact (s);

       	if (s != null)
	    	Main.putPrefString("/info", "adminContact", s);

       	cfg = null;
    }
    
    /**
     * Pulls a mail address out of a legacy contact value, either from a quoted mailto link or from
     * the whole trimmed text. The offset 8 is the length of the quote plus "mailto:", so the
     * substring starts right after the colon and runs to the next quote. A result counts only if
     * '@' is neither its first nor its last character.
     */
    private String prepareOldContact (String contact)
    {
    	String s = null;

    	// try to parse as HTML
		int idx_start = contact.indexOf ("\"mailto:");
		if (0 <= idx_start && idx_start + 8 < contact.length ())
		{
			int idx_end = contact.indexOf ('\"', idx_start + 8);
			if (0 <= idx_end && idx_end < contact.length ())
			{
				s = contact.substring (idx_start + 8, idx_end).trim ();
				idx_start = s.indexOf ('@');
				// A link body such as "x@y" passes because '@' sits at index 1 with text after it;
				// "@y" or "x@" fail and fall through to the plain-text check.
				if (0 < idx_start && idx_start + 1 < s.length ())
					return s;
			}
		}
		
		// not a HTML link?
		s = contact.trim ();
		idx_start = s.indexOf ('@');
		if (0 < idx_start && idx_start + 1 < s.length ())
			return s;
		
		// no valid mail address
    	return null;
    }

    /**
     * Deletes the legacy user, password, per-user config and application config files after their
     * contents have been migrated into preferences.
     */
    private void removeOldFiles ()
    {
    	// now remove file which are not longer used
	    File ff;
	    
	    ff = FileName.getAbsoluteFile("usr.ini");
	    if (ff.exists())
	    	ff.delete();
	    
	    ff = FileName.getAbsoluteFile("pwd.ini");
	    if (ff.exists())
	    	ff.delete();
	    
	    
	    String[] users = UserManager.get().getAllUsers ();
		for (int i = 0; i < users.length; i++)
		{
		    ff = FileName.getAbsoluteFile("config4_" + users[i] + ".cfg");
		    if (ff.exists())
		    	ff.delete();
		}
		
	    ff = FileName.getAbsoluteFile("application.cfg");
	    if (ff.exists())
	    	ff.delete();
		
		ff = null;
    }

    /**
     * Returns graph operator.
     */
    public static final GraphOperator getGraphOperator ()
    { return m_graphOperator; }

    /**
     * Returns MIB datasource.
     */
    public static final MibFileCollection getMibs()
    { return m_mibs; }

	// Initializes MIBs.
    public void initializeMibs ()
    {
        // Builds a fresh collection and publishes it only at the end. On an AppException the
        // entries loaded so far are still published, and the error is logged.
        MibFileCollection mibs = new MibFileCollection ();
        try
        {
	        Enumeration names = CompiledMibs.getMibNames ();
	        while (names.hasMoreElements ())
	        {
	            String mibName = (String)names.nextElement ();
			    // Each compiled MIB is added together with the MIBs it imports.
			    mibs.addMibFileWithImports (CompiledMibs.mibFileFromName(mibName));
	        }
        }
        catch (AppException e)
        {
        	String msg = "Main.initializeMibs: " + e;
        	
	        AppLog.logln (msg);
	    	if (!getDaemon ())
				System.err.println(msg);
        }
        
        m_mibs = mibs;
    }
    
    /**
     * Directory where MIBs are located.
     */
    public static String getMibsDirName()
    {
    	// Both paths come from preferences, with "mibs" and "mibs.txt" as defaults, and are
    	// resolved to absolute paths.
    	return FileName.getAbsolutePath(Main.getPrefString("options/mibs", "mibs.dir", "mibs"));
    }

    /**
     * Name of binary file with compiled MIB data.
     */
    public static String getMibsTxtFileName()
    {
    	return FileName.getAbsolutePath(Main.getPrefString("options/mibs", "mibs.file", "mibs.txt"));
    }

    /**
     * Path to file with given mib name
     */
    public static String getMibFileName (String mibName)
    {
    	// Remove path, if exists
    	mibName = removePath (mibName);

    	// Create path to MIB
    	File f = new File (getMibsDirName (), mibName);
    	
    	return f.getAbsolutePath ();
    }

    private static String removePath (String src)
    {
        // Takes the last of ':', '/' and '\\' and returns the text after it. "a/b\\c" gives "c",
        // and a name with no separator is returned whole because the index stays -1.
        int i1 = src.lastIndexOf (':');
        int i2 = src.lastIndexOf ('/');
        int i3 = src.lastIndexOf ('\\');

        // Search backward starting with / then :
        if (i2 > i1) i1 = i2;
        // Search backward starting with \ then use single \
        if (i3 > i1) i1 = i3;

        return src.substring (i1 + 1);
  	}
    
    private static String getPathOnly (String src)
    {
        // Same separator search as removePath, but returns the text before the last separator; the
        // input must contain a separator, because an index of -1 makes substring throw.
        int i1 = src.lastIndexOf (':');
        int i2 = src.lastIndexOf ('/');
        int i3 = src.lastIndexOf ('\\');

        // Search backward starting with / then :
        if (i2 > i1) i1 = i2;
        // Search backward starting with \ then use single \
        if (i3 > i1) i1 = i3;

        return src.substring (0, i1);
  	}
    
    /**
     * Compiles MIBs.
     */
    public void compileAll (PrintStream ps, boolean writetostream)
    {
    	// Compiles every file in the MIB directory into the compiled MIB file and then reloads the
    	// shared MIB collection from it.
    	CompileOptions options = new CompileOptions ();
    	
    	options.m_inputFileName = getMibsDirName() + File.separator + "*.*";
    	options.m_configFileName = getMibsTxtFileName();
    	
    	// With writetostream set, output goes to the caller's stream; otherwise it goes to
    	// standard output, or nowhere in daemon mode.
    	if (writetostream)
    	{
    		options.m_dump = ps;
    	}
    	else
    	{
    		if (!getDaemon ())
        		options.m_dump = System.out;
        	else
        		options.m_dump = null;
    	}

    	Complr.compileAll(options);

        // Initialize CompiledMibs object
        initializeMibs ();
    }
    
	public String errorHookQuery (int code, HttpRequest request, HttpHeader header, String reply)
	{
		// Turns an HTTP 401 into a redirect to the login handler, with flags to reload the tree
		// and menu and the server's reply appended as the error text; other codes return null.
		if (code == 401)
			return "/BralaLio.handler.Login.class?loginerror&reloadtree&reloadmenu&error=" + reply;

		return null;
	}
    


	
	// ************************
	// remove the Guest devices

	public boolean removeGuestGraphs()
	{
		// Deletes leftovers of guest sessions: guest-named subdirectories of the Graphs directory,
		// including their files, and guest-named image files in the graph image directory under
		// the template location. Returns true if at least one entry was removed.
		boolean hit = false;

	    StringBuffer s = new StringBuffer();
		s.append("Graphs").append(System.getProperty("file.separator")).append("*.*");
	    String dirname = FileName.getDirectory(s.toString());
	    File   dir     = new File (dirname);
	            
	    StringBuffer s2 = new StringBuffer().append(getServer().getTemplateLocation());
	    s2.append(System.getProperty("file.separator")).append(m_graphOperator.getGraphImagePath()).append(System.getProperty("file.separator")).append("*.*");
	    
	    String dirnameimages = FileName.getDirectory (s2.toString());
	            
	    File dirimages = new File (dirnameimages);
	            
	    // A missing Graphs directory returns before the image directory is looked at, so guest
	    // images are left in place in that case.
	    if (!dir.isDirectory ())
	    	return hit;

	    String[] list = dir.list ();
	    if (list == null)
	    	return hit;
					            
	    for (int i = 0; i < list.length; i++)
	    {
	    	String name = list [i];
	    	File file = new File (dir, name);
	            
	    	if (!file.isDirectory ())
	    		continue;
	                
			boolean guest = IsGuestName(name);
				                
			if (!guest)
	    			continue;
				
			// The directory has to be emptied first, because File.delete removes only empty
			// directories.
			RemoveAllGraphsForGuest (file);

			if (!file.delete ())
	    			AppLog.logln ("Cannot delete graph directory:" + file.getPath ());

			hit = true;
	    } // for (int i = 0; i < list.length; i++)

	    list = null;
	    
	    if (!dirimages.isDirectory ())
	    	return hit;

	    list = dirimages.list ();
	    if (list == null)
	    	return hit;
					            
	    for (int i = 0; i < list.length; i++)
	    {
	    	String name = list [i];
	    	File file = new File (dirimages, name);
	            
	    	// skip directories
	    	if (file.isDirectory ())
	    		continue;
	                
			boolean guest = IsGuestName(name);
				                
			if (!guest)
	    			continue;

			if (!file.delete ())
	    			AppLog.logln ("Cannot delete graph directory:" + file.getPath ());

			hit = true;
	    }
	    
	    return hit;
	}
	
	// A guest name is "guest" followed by a hexadecimal id, optionally followed by '_' and more text
	private boolean IsGuestName (String name)
	{
		// Needs at least 14 characters and the "guest" prefix. The id is read from index 5 up to
		// the first '_', capped at index 12, so at most 7 hex characters are checked. Example:
		// "guest00ab12f_1" checks "00ab12f" and passes, while "guest_..." checks an empty string
		// and fails.
		if (name.length() < 14) return false;
		if (!name.substring(0,5).equals("guest")) return false;
		int i = name.indexOf('_');
        if (i < 0)  i = name.length();
        if (i > 12) i = 12;
		String check = name.substring(5,i);
		try {Integer.parseInt(check,16);} catch (NumberFormatException e) {return false;}

		return true;
	}
	
	/**
	 * Deletes only the plain files in the directory; nested directories are skipped, so the later
	 * delete of the parent fails and is logged.
	 */
	private void RemoveAllGraphsForGuest (File dir)
	{
	    String[] list = dir.list ();
	    if (list == null)
	    	return;
            
	    for (int i = 0; i < list.length; i++)
	    {
	    	String name = list [i];
	    	File file = new File (dir, name);

	    	if (file.isDirectory ())
	    		continue;

	    	if (!file.delete ())
	    		AppLog.logln ("Cannot delete graph file:" + file.getPath ());
	    }
	}

	/**
	 * Maps the total graph allowance to an edition label: 0 gives Enterprise, 1 to 5 gives Lite,
	 * and anything above gives Professional. Freeware or unlicensed builds get a single space, so
	 * the printed text still reads cleanly.
	 */
	public static String getLicenseString ()
	{
		if (isFreeware ()) // Commercial versions have no free license
			return " ";

        if (!Main.isLicensed())
            return " ";

		int totalLicenses = getTotalLicenses ();

		if (totalLicenses == 0)
			return " Enterprise ";
		else if (totalLicenses <= 5)
			return " Lite ";
		else
	    	return " Professional ";
	}
	
	public final
		HttpServer getHttpServer() 
	{ 
		return getServer();
	}
	
	public final boolean isClosed()
	{
		return getClosed();
	}
	
	/******************************************************************************
	 * Evaluation restrictions
	 */

    /*
	 * Is called when a scheduled watchdog event is due
	 * 
	 * (non-Javadoc)
	 * @see com.seltevia.General.WatchdogCallback#watchdogCalling(int)
	 */
	
    private static String EVAL_SCHUTDOWN = "Active SNMP Evaluation Edition is limited to run for 24 hours only and it was closed. Please contact SelteVia Inc. to obtain one of Active SNMP commercial Editions.";

	/**
	 * Seconds between evaluation checks; evaluationChecking also adds it, in milliseconds, to the
	 * stored run counter on each check.
	 */
	private static int EVAL_CHECK_INTERVAL = 60;						// every 60 seconds
	private static int EVAL_RUN_INTERVAL = 0x5265C00;		// every 24 hours
	private static int EVAL_EVENT = 98;
	/**
	 * One week in milliseconds, used both as the limit on time since install and as the limit on
	 * the accumulated run counter.
	 */
	private static long UNREG_EXPIRATION = 604800000L;	// 1 week
	public static int SHUTDOWNWAIT_EVENT = 101;
	public static int SHUTDOWN_NOW = 102;
	
    /**
     * The evaluation event re-arms itself every 60 seconds until the install time is cleared while
     * the build is unlicensed; at that point the UI is marked expired and no new check is
     * scheduled. A shutdown-wait event schedules the final shutdown three units later, in the same
     * unit as the 60-second check.
     */
    public void watchdogCalling (int event)
	{
    	if (event == EVAL_EVENT)
    	{
    		evaluationChecking();
			if ((m_installTime <= 0) && (!isLicensed()))
			{
				AppLog.logln("Application expired");
				HtmlHandler.setExpiration(true);
			}
			else
			{
				Watchdog.schedule(this, EVAL_CHECK_INTERVAL, EVAL_EVENT);
			}
    	}
    	else if (event == SHUTDOWNWAIT_EVENT)
		{
			Watchdog.schedule(this, 3, SHUTDOWN_NOW);
		}
		else if (event == SHUTDOWN_NOW)
		{
			StandardMain.shutdown();
		}
    	
		else
			super.watchdogCalling(event);
	}
    
    /**
     * For unlicensed builds, expires the evaluation when a week has passed since install or since
     * start, or when the stored encrypted run counter is missing or over a week. Otherwise it adds
     * one check interval to the counter. Any build is closed once this process has run for 24
     * hours.
     */
    private void evaluationChecking()
    {
		long now = System.currentTimeMillis();
		
		// app is touched but not registered
    	if (!Main.isLicensed())
		{
    		if (now > (m_installTime + UNREG_EXPIRATION))
    		{
    			m_installTime = 0;
    			return;
    		}
    		
    		if (now > (m_start + UNREG_EXPIRATION))
    		{
    			m_installTime = 0;
    			return;
    		}
			
			String s = getPrefString("/xsl", "value", null);
			if (s == null)
			{
				m_installTime = 0;
				return;
			}
			
			s = Crypton.decrypt(s);

			// If parsing fails the counter stays at -1, so the check below passes and the stored
			// value restarts at 59999.
			long runs = -1;
			try
			{
				runs = Long.parseLong(s);
			}
			catch (NumberFormatException nfe)
			{
				m_installTime = 0;
			}
			
	    	if (runs > UNREG_EXPIRATION)
	    	{
	    		m_installTime = 0;
	    		return;
	    	}
			
	    	// Each check adds 60 × 1000 = 60000 ms, so about 10080 checks, or a week of run time,
	    	// push the counter past the limit.
	    	runs += EVAL_CHECK_INTERVAL * 1000;

	    	Main.putPrefString("/xsl", "value", Crypton.encrypt(Long.toString(runs)));
	    	Main.flushPrefs();
	    	
			if (now > (m_start + EVAL_RUN_INTERVAL))
	    	{
                err(EVAL_SCHUTDOWN);
                close();
	    	}
		}
		else
		{
	    	// Max 24 Hours Autoclose
			if (now > (m_start + EVAL_RUN_INTERVAL))
	    	{
                err(EVAL_SCHUTDOWN);
                close();
	    	}
		}
    }

    /**
     * Root node shared by all the static helpers below; it stays null until initAppPrefs runs, and
     * the getters return their defaults until then.
     */
    public static Preferences prefs = null;

    /**
     * All helpers synchronize on the class, so reads and writes from worker threads and console
     * commands do not interleave. The node path is resolved against the prefs root on each call.
     */
    public static synchronized int getPrefInt(String node, String key, int defaultValue)
    {
    	if (prefs == null) return defaultValue;
    	Preferences kNode = prefs.node(node);
    	if (kNode == null) return defaultValue;
    	int ret = kNode.getInt(key, defaultValue);
    	kNode = null;
    	return ret;
    }

    public static synchronized String getPrefString(String node, String key, String defaultValue)
    {
    	if (prefs == null) return defaultValue;
    	Preferences kNode = prefs.node(node);
    	if (kNode == null) return defaultValue;
    	String ret = kNode.get(key, defaultValue);
    	kNode = null;
    	return ret;
    }

    /**
     * A key counts as present whenever it has a stored value, an empty string included, because
     * only a null result means absent.
     */
    public static synchronized boolean prefContainsKey(String node, String key)
    {
    	if (prefs == null) return false;
    	Preferences kNode = prefs.node(node);
    	if (kNode == null) return false;
    	String ret = kNode.get(key, null);
    	kNode = null;
    	return ret != null;
    }

    /**
     * Returns null on success, or an error message when preferences are not ready or the node
     * cannot be obtained. Writes are not persisted until flushPrefs runs.
     */
    public static synchronized String putPrefString(String node, String key, String value)
    {
    	if (prefs == null) return "Preferences not initialised";
    	Preferences kNode = null;
    	kNode = prefs.node(node);
    	if (kNode == null) 
    	{
    		AppLog.logln("Cannot create node:" + node);
    		return "Cannot create node:" + node;
    	}
    	else kNode.put(key, value);
    	kNode = null;
    	return null;
    }

    public static synchronized String putPrefInt(String node, String key, int value)
    {
    	if (prefs == null) return "Preferences not initialised";
    	Preferences kNode = null;
    	kNode = prefs.node(node);
    	if (kNode == null) 
    	{
    		AppLog.logln("Cannot create node:" + node);
    		return "Cannot create node:" + node;
    	}
    	else kNode.putInt(key, value);
    	kNode = null;
    	return null;
    }

    /**
     * Writes pending preference changes to the backing store; a store failure is logged and not
     * rethrown.
     */
    public static synchronized void flushPrefs()
    {
    	try
    	{
    		prefs.flush();
    	}
    	catch (BackingStoreException bse)
    	{
    		AppLog.logln("Cannot flush preferences: " + bse.getMessage());
    	}
    }

    /**
	 * Reads the stored install time and sets m_installTime;
	 * m_installTime is 0 if missing, invalid, in the future or expired.
	 * The marker value "111" starts the evaluation period now.
	 */
	private void checkInstallTime()
	{
		String s = getPrefString("/xsl", "iTime", null);
		if (s == null)
		{
			m_installTime = 0;
			return;
		}
		
		s = Crypton.decrypt(s);
		
		if (s.equals("111"))
		{
			m_installTime = System.currentTimeMillis();
			Main.putPrefString("/xsl", "iTime", Crypton.encrypt(Long.toString(m_installTime)));
	    	Main.flushPrefs();
			return;
		}
		
			
		// If parsing fails, install stays 0 and the week check below then also yields 0.
		long install = 0;
		try
		{
			install = Long.parseLong(s);
		}
		catch (NumberFormatException nfe)
		{
			m_installTime = 0;
		}
		
		long now = System.currentTimeMillis();
		
		// A stored time later than now counts as invalid and ends the evaluation.
		if (install > now) // cheating with the system clock
		{
			m_installTime = 0;
			return;
		}
    	
		if (now > (install + UNREG_EXPIRATION))
		{
			m_installTime = 0;
		}
		else
		{
			m_installTime = install;
		}
	}
    
	/**
	 * Formats the remaining evaluation time in its largest whole unit, rounded down. Example: an
	 * install 2.5 days ago leaves 4.5 days, which gives "4 days"; exactly one day left is not more
	 * than a day, so it gives "24 hours".
	 */
	public String getExpirationTime ()
	{
    	if (m_installTime == 0)
    		return "0 days";
		
    	long now = System.currentTimeMillis();

		if (m_installTime > now)
			return "0 days";

		long rest = UNREG_EXPIRATION - (now - m_installTime);
		
		if (rest <= 0)
    		return "0 days";
		
		// return a maximum value of days or hours, minutes or seconds
		if (rest  >  1000 /*sek*/ *60 /*min*/ *60/*hours*/*24/*days*/)
		{
			long daysRest = rest / (1000*60*60*24);
			return Long.toString(daysRest) + " days";
		}
		else if (rest >  1000 /*sek*/ *60 /*min*/ *60/*hours*/)
		{
			long hoursRest = rest / (1000*60*60);
			return Long.toString(hoursRest) + " hours";
		}
		else if (rest >  1000 /*sek*/ *60 /*min*/ )
		{
			long minRest = rest / (1000*60);
			return Long.toString(minRest) + " minutes";
		}
		else
		{
			long secRest = rest / (1000);
			return Long.toString(secRest) + " seconds";
		}
	}

}
