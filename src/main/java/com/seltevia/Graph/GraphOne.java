package com.seltevia.Graph;

import com.seltevia.General.AppException;
import com.seltevia.General.AppLog;
import com.seltevia.General.Config;
import com.seltevia.Graph.Html.DetailPageGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 
 * Main Graph javabean with all its parameters, variables, logs and smartmon interface.
 *
 */
public class GraphOne {
	// parameter names describing Graph saved in a .conf file
	private static final String PARAM_FOLDER 		= "folder";
	private static final String PARAM_ID 			= "graphid";
	private static final String PARAM_VISIBLENAME	= "visibleName";	
	private static final String PARAM_DESCRIPTION 	= "description";
	private static final String PARAM_USER 			= "user";
	private static final String PARAM_CREATION 		= "creation";

	private static final String PARAM_PERIOD		= "period";
	private static final String PARAM_REFRESH		= "autoRefreshImages";
	private static final String PARAM_READMODE		= "readMode";

	private static final String PARAM_BGCOLOR		= "bgColor";
	private static final String PARAM_AXISCOLOR		= "axisColor";
	private static final String PARAM_GRIDCOLOR		= "gridColor";
	private static final String PARAM_DIVIDECOLOR	= "divideColor";
	private static final String PARAM_GRIDVISIB		= "gridVisibility";

	private static final String PARAM_LABELFONT		= "labelFont";
	private static final String PARAM_LABELCOLOR	= "labelColor";
	private static final String PARAM_AXISLABELFONT = "axisLabelFont";
	private static final String PARAM_AXISLABELCOLOR= "axisLabelColor";

	private static final String PARAM_SAMPLES		= "samples";
	private static final String PARAM_VALUELIMIT	= "valueLimit";
	private static final String PARAM_YAXISDIVIDER	= "yAxisDivider";
	private static final String PARAM_YLABEL		= "yLabel";
	private static final String PARAM_MINY			= "minY";
	private static final String PARAM_MAXY			= "maxY";

	private static final String PARAM_BUILD			= "build";
	private static final String PARAM_LOCALTEMPLATE	= "localTemplate";
	private static final String PARAM_UPPERPERCENTIL= "upperPercentil";
	private static final String PARAM_LOWERPERCENTIL= "lowerPercentil";
	
	private static final int MAX_GRAPH_VARIABLES = 2;

	public static final int MIN_UPPER_PERCENTIL = 85;
	public static final int MAX_LOWER_PERCENTIL = 15;
	
	/**
	 * Name of folder which contains this Graph.
	 */
	private String m_folder = "";

	/**
	 * Unique Graph identifier. Used also for generating graph data to filenames
	 */
	private String m_id				  = null;

	/**
	 * Visible name of graph, use only from GUI
	 */
	private String m_visibleName	  = null;


	/**
	 * User who owns this Graph.
	 */
	private String m_user			  = "undefined";

	/**
	 * Parent graphManager
	 */
	private GraphManager m_manager;

	/**
	 * Parent folder. Transient relation. Is not kept on file system
	 */
	private GraphFolder m_parent  	  = null;

	/**
	 * Timestamp when graph was created in milliseconds from 1970
	 */
	private long m_creation;
	
	/**
	 *  Timestamp - when next loadData(), can be in future and past
	 */
	private long m_needDataTime;
	
	/**
	 * Timestamp - when last loadData()
	 */
	private long m_lastUpdateTime 	  = 0;	

	/**
	 * Variables read model. Direct or Indirect. See GraphManager
	 */
	private boolean m_readModel 	  = GraphManager.MODEL_INDIRECT;

	/**
	 * Pointer to basic SmartMonInterface class. After test the method
	 * GraphManager.implementsDirectInterface(m_mainInterface) it is possible to call
	 * GraphDirectInterface methods, for example askToRemoveVariable().
	 */
	private GraphMainInterface m_mainInterface 	= null;

	/**
	 * Parameters section
	 */
	private GraphOneParams m_params 	  = null;

	/**
	 * Graph is loading a new values - synchronize for dispatcher threads
	 */
	private boolean m_loadActive 		  = false;

	/**
	 * Critical section monitor for saving Graph definitions
	 */
	public Object m_criticalMonitor 	    = new Object();

	// reset after save and RELOAD	
	private boolean m_resetAfterSave 	  = false;	
	// Counter for variable IDs
	private long m_variableCounter 	  = -1;
	//	Graph image maitenances in millisecond
	private long[] maintances			      = { 5000, 10000, 60000, 360000, 3600000, 21600000, 86400000 };
	//	Next refresh of next periods graph images
	private long[] nextMaintances		    = { 0, 0,0,0,0,0,0};

	// Is this graph now equal to the saved file
	private boolean m_saved = true;
	
	// Graph consists of at most two variables representing just 1 or 2 input variable 
	// from monitored system instrumentation
	private Vector <GraphVariable> m_variables = new Vector<GraphVariable>();
	
	/*
	 * Is the main interface of "Direct" type, which implements GraphDirectInterface 
	 * Computed only once in the constructor
	 */
	private boolean m_directAllowed = false;
	
	/**
	 * Constructor which create a new Graph.
	 * Graph creation date is NOW. Data are not needed until the Graph is started.
	 * 
	 * @param user Graph owner
	 * @param id Graph ID
	 * @param readModel Indirect or Direct Graph read model
	 */
	public GraphOne (GraphManager manager, GraphMainInterface mainInterface, String user, String id, boolean readModel) {
		m_mainInterface = mainInterface;
		m_directAllowed = GraphManager.implementsDirectInterface(m_mainInterface);
		
		m_manager	= manager;
		m_creation 	= System.currentTimeMillis();
		// needData() stays false until start() sets a real time.
		m_needDataTime 	= Long.MAX_VALUE;
		m_user		= user;				//  Graph owner on this cssmart
		m_id = id;   	
		m_readModel = readModel;		//direct or Indirect
		m_params = new GraphOneParams();
	}
	
	/**
	 * Create new Variable
	 * 
	 * @param expression 1 or 2 variables expression.
	 * @param counter Whether the variable is a counter.
	 */
	public GraphVariable createVariable (String expression, boolean counter) {
		// Returns null when both slots are taken; the new variable gets the next index.
		if (size() >= MAX_GRAPH_VARIABLES) {
			return null;
		}
		GraphVariable aVar = new GraphVariable (this, size(), m_mainInterface);
		aVar.setExpression (expression);
		aVar.setCounter (counter);
		aVar.setReadModel (m_readModel);

		//	Alternate colors between the variables
		if (size() <= 0) {
			aVar.setColor (0xe000);
		}
		else {
			// The second variable gets whichever of the two colors the first one does not have. If
			// the first has 0xe0, the second gets 0xe000; otherwise it gets 0xe0.
			if (get(0).getColor() == 0xe0) {
				aVar.setColor (0xe000);
			}
			else {
				aVar.setColor (0xe0);
			}
		}
	
		addVariable (aVar, -1, true);
		return aVar;
	}

	/*
	 * Get or set all Graph Params objects. Names are 'parameter names' for all the data we use for the Graph.
	 * For example: m_description, m_period, and all other params
	 */
	public GraphOneParams getParams() {
		return m_params;
	}
	
	public void setParams(GraphOneParams params) {
		m_params = params;
	}
	/**
	 * Start an existing Graph
	 * All the preparation will be done
	 */
	public void start() {
		// initialize all GV
		for (int i = 0; i < size(); i++) {
			get(i).initParams();
		}

		//	time of next data load
		m_needDataTime = m_creation + m_params.m_period;

		//	time of next images maintenance
		for (int i = 0; i < nextMaintances.length; i++) {
			// All images are first due one second after the first data load.
			nextMaintances[i] = m_needDataTime + 1000;

		}
		
		// Register the Graph for periodic service
		m_manager.addToService (this);
	}

	/**
	 * Give the GraphManager which create this Graph
	 * @return
	 */
	public GraphManager getGraphManager() {
		return m_manager;
	}
	
	/**
	 * Load a Graph parameters from input config file.
	 * 
	 * @param confFile Configuration file containing Graph params.
	 */
	public void load(File confFile) throws AppException {

		Config config = new Config (confFile);
		GraphVariable aVar = null;

		boolean rewriteConfig = false;
		m_user = config.get (PARAM_USER);
		m_folder = config.get(PARAM_FOLDER);

		// Empty when the key is absent. The check before the variable loop relies on this to send
		// such files down the 2.0 path when their build is also older.
		m_id = config.get (PARAM_ID, "");
		m_visibleName = config.get(PARAM_VISIBLENAME, m_id);
		m_params.m_description = config.get (PARAM_DESCRIPTION, "");
		m_params.m_period = config.getInt(PARAM_PERIOD, 10_000);
		// Round the period in millis to a supported value
		int round = GraphManager.roundPeriod(m_params.m_period);
		
		// If round != of original
		if(round != m_params.m_period) {
			// A period the manager does not support is replaced by its rounded value, and the file
			// is rewritten below so the two agree.
			m_params.m_period = round;
			rewriteConfig = true;
		}
		
		int readMethod = config.getInt (PARAM_READMODE, 0);
		// Only the value 1 selects the true read model; any other number selects false.
		m_readModel = (readMethod == 1);
		// 1 when images are refreshed automatically
		int refreshMethod = config.getInt(PARAM_REFRESH, 0);
		m_params.m_refreshType = (refreshMethod == 1);
		// Graph creation timestamp. 0 if not defined
		m_creation = config.getLong(PARAM_CREATION, 0);   
		/// -- colors parameters
		m_params.m_bgColor = config.getInt(PARAM_BGCOLOR, 0xe0e0e0);
		m_params.m_axisColor = config.getInt(PARAM_AXISCOLOR, 0x00);
		m_params.m_gridColor = config.getInt(PARAM_GRIDCOLOR, 0x00);
		m_params.m_divideColor = config.getInt(PARAM_DIVIDECOLOR, 0xe00000);
		m_params.m_gridVisibility = (config.getInt(PARAM_GRIDVISIB, 1) == 1) ;

		m_params.m_labelFont = config.get (PARAM_LABELFONT, "font.bdf");
		m_params.m_labelColor = config.getInt(PARAM_LABELCOLOR, 0x00);

		m_params.m_axisLabelFont = config.get (PARAM_AXISLABELFONT, "font.bdf");
		m_params.m_axisLabelColor = config.getInt(PARAM_AXISLABELCOLOR, 0x00);

		m_params.m_samples = config.getInt(PARAM_SAMPLES, GraphManager.SAMPLES_DEFAULT);
		m_params.m_yValueSizeLimit = config.getInt(PARAM_VALUELIMIT, GraphManager.YSIZE_FORVALUE_DEFAULT);
		m_params.m_yAxisDivider    = config.getInt(PARAM_YAXISDIVIDER, -1);
		
		m_params.m_yLabel = config.get(PARAM_YLABEL,"Graph " + m_id);
		
		// Graph min and max Y is 0 if not defined.		
		m_params.m_minY = config.getInt(PARAM_MINY, 0);
		m_params.m_maxY = config.getInt(PARAM_MAXY, 0);

		m_params.m_build = config.getInt(PARAM_BUILD, -1);
		m_params.m_localTemplate = (config.getInt(PARAM_LOCALTEMPLATE, 0) == 1);

		// Validate the percentil
		m_params.m_upperPercentil = config.getInt(PARAM_UPPERPERCENTIL, 100);
		// Percentiles are clamped, not rejected: an upper value of 70 becomes 85. The defaults,
		// 100 and 0, pass unchanged.
		if (m_params.m_upperPercentil < MIN_UPPER_PERCENTIL) {
			m_params.m_upperPercentil = MIN_UPPER_PERCENTIL;
		}
		m_params.m_lowerPercentil = config.getInt(PARAM_LOWERPERCENTIL, 0);
		// Example: a lower percentile of 20 becomes 15.
		if (m_params.m_lowerPercentil > MAX_LOWER_PERCENTIL) {
			m_params.m_lowerPercentil = MAX_LOWER_PERCENTIL;
		}
		
		// Default is '2.1' style variable definitions
		if ((m_params.m_build >= Version.get21build()) || (m_id.length() >= 1)) {

			// Reached when the file's build is at least the 2.1 build or it names a graph ID.
			// Variables are read by slot, 0 then 1.
			for (int i=0; i < MAX_GRAPH_VARIABLES; i++) {
				aVar = new GraphVariable (this, i, m_mainInterface);
				
				// Only when not empty
				if (aVar.load (config, this, i, m_readModel) == false) {
					// The first empty slot ends the loop, so a graph whose slot 0 is empty gets no
					// variables even if slot 1 holds data.
					break;
				}
				addVariable (aVar, aVar.getVariableID(), true);
			}
		}
		else {
			// '2.0' style Graph is loaded and converted
			loadOld20Graph (config, confFile);
		}

		// The rewrite happens after the variables are loaded, so the saved file still contains
		// them.
		if (rewriteConfig) {
			save(confFile);			
		}
		
		// With creation defaulting to 0 when undefined, this time is already past and the first
		// load happens at the first service check. start() repeats the same assignment.
		m_needDataTime 	= m_creation + m_params.m_period;

		// Logs are initialized before start() registers the graph for service, so the service
		// thread never sees an uninitialized log.
		initializeAllLogs(true);
		start();
	}

	/**
	 * Save a Graph config params. Usually because some parameters was changed
	 * from Web Browser
	 * 
	 * @param confFile File to save all Graph params
	 */
	public void save (File confFile) {
		GraphVariable aVar = null;
		Config config;

		config = new Config (confFile);
		config.setAutoSave (false);

		config.put(PARAM_USER, m_user);
		
		// Folder may be null for OLD graph
		if (m_folder != null) {
			config.put(PARAM_FOLDER, m_folder);			
		}
		
		config.put(PARAM_ID, m_id);
		
		// Visible name can be not set by the GUI
		if (m_visibleName == null) {
			m_visibleName = m_id;
		}
		config.put (PARAM_VISIBLENAME, m_visibleName);

		config.put(PARAM_DESCRIPTION, m_params.m_description);

		// Creation time is set on the first save if not defined yet
		if (m_creation == 0) {
			// Creation time is fixed on the first save and kept on later saves.
			m_creation = System.currentTimeMillis();
		}
		config.put(PARAM_CREATION, Long.toString (m_creation));

		config.put(PARAM_READMODE, (m_readModel?1:0));
		config.put(PARAM_REFRESH, (m_params.m_refreshType?1:0)); 	

		config.put(PARAM_PERIOD, m_params.m_period);
		config.put(PARAM_BGCOLOR, m_params.m_bgColor);
		config.put(PARAM_AXISCOLOR, m_params.m_axisColor);
		config.put(PARAM_GRIDCOLOR, m_params.m_gridColor);
		config.put(PARAM_DIVIDECOLOR, m_params.m_divideColor);
		config.put(PARAM_GRIDVISIB, (m_params.m_gridVisibility?1:0));
		config.put(PARAM_LABELFONT, m_params.m_labelFont);
		config.put(PARAM_LABELCOLOR, m_params.m_labelColor);
		config.put(PARAM_AXISLABELFONT, m_params.m_axisLabelFont);
		config.put(PARAM_AXISLABELCOLOR, m_params.m_axisLabelColor);
		config.put(PARAM_SAMPLES, m_params.m_samples);
		config.put(PARAM_VALUELIMIT, m_params.m_yValueSizeLimit);
		config.put(PARAM_YAXISDIVIDER, m_params.m_yAxisDivider);

		// test defined 
		if (m_params.m_yLabel == null) {
			m_params.m_yLabel = "";
		}
		config.put(PARAM_YLABEL,m_params.m_yLabel);
		
		config.put(PARAM_MINY, Long.toString (m_params.m_minY));
		config.put(PARAM_MAXY, Long.toString (m_params.m_maxY));
		// The current build is always written, so a saved file is never read back as a 2.0 graph.
		config.put(PARAM_BUILD, Integer.toString (Version.getBuild()));
		config.put(PARAM_LOCALTEMPLATE, (m_params.m_localTemplate?1:0));
		config.put(PARAM_UPPERPERCENTIL, m_params.m_upperPercentil);		
		config.put(PARAM_LOWERPERCENTIL, m_params.m_lowerPercentil);
		
		for (int i = 0; i < size(); i++) {
			aVar = get(i);
			// Stops at the first missing variable; slots are saved by their current index.
			if (aVar == null) {
				break;
			}
			aVar.save (config, i);
		}
		config.save();
	}
	
	/**
	 * Load a Old 2.0 style graph from config file, remove its old images,
	 * rename its log files and save it in the new style.
	 * 
	 * @param confFile
	 */
	private void loadOld20Graph (Config config, File confFile) throws AppException {
		
		GraphVariable aVar = null;
		
		// Old graph name take FROM configFile name			
		String oldGraphName = confFile.getName();
		// The ID comes from the file name before the last ".conf". For example, "cpu.conf" gives
		// "cpu". A name with no ".conf", or just ".conf", throws below.
		int pos = oldGraphName.lastIndexOf (".conf");
		
		if (pos > 0) {			
			m_id = oldGraphName.substring (0,pos);
			m_visibleName = m_id;
			m_readModel = GraphManager.MODEL_DIRECT;

			// ======================================== create f1
			aVar = new GraphVariable (this, 0, m_mainInterface);				
			// The variable is added only if the 2.0 data loads, but it is still used below to
			// build image prefixes either way.
			if (aVar.load20Style(config, this, m_readModel)) {
				addVariable (aVar, -1, true);
			}

			// remove ALL old image files
			String imgNameF1 = aVar.get20ImageFileNamePrefix (config, true);
			// Old images of both variables, indexes 1 to 6, are deleted. Index 0 has no image.
			for (int i=1; i <= 6; i++) {
				String iname = m_manager.getImageProcessor().get20ImageName (this, imgNameF1, i);
				
				File oldImage = new File (iname);
				if (oldImage.exists()) {
					oldImage.delete();
				}
			}
	
			// ======================================== remove f2 old image files
			String imgNameF2 = aVar.get20ImageFileNamePrefix (config, false);
			for (int i=1; i <= 6; i++) {
				String iname = m_manager.getImageProcessor().get20ImageName (this, imgNameF2, i);
				
				File oldImage = new File (iname);
				if (oldImage.exists()) {
					oldImage.delete();
				}
			}		

			// Rename LOG files from old xxxx.per to new yyyy_var0.per before save and load again
			rename20LogFiles (confFile);
			
			// Saving writes the current build and ID, so the next load of this file takes the 2.1
			// path and does not convert it again.
			save (confFile);			
		}
		else {
			// can't get the graph id from the file name
			throw new AppException (
				"Cannot create graph id from old graph config file: " + confFile.getAbsolutePath());
		}
	}

	/**
	 * Old graph log files named like "name.ext" are renamed to "name_var0.ext".
	 * The name is taken from the *.conf file name.
	 */
	 public void rename20LogFiles(File confFile) throws AppException {
	 
	 	String confName = confFile.getAbsolutePath();

	 	// Logs of all seven details, 0 to 6, are renamed. For example, "/x/cpu.conf" maps the log
	 	// "/x/cpu.<ext>" to "/x/cpu_var0.<ext>". A log file that does not exist is skipped.
	 	int pos = confName.lastIndexOf (".conf");
		if (pos > 0) {	 		
	 		String withoutConf = confName.substring (0,pos);

	 		for (int i=0; i <= 6; i++) {
				
	 			// old name is without _var...
	 			String oldName = withoutConf + "." + GraphManager.getExtension (i);
	 			String newName = withoutConf + "_var0." + GraphManager.getExtension (i);
	 			
	 			// rename file if exist
				File oldFile = new File (oldName);
				File newFile = new File (newName);
				if (oldFile.exists()) {
					oldFile.renameTo (newFile);
				}
			}			
		}
		else {
			// can't get the graph id, cannot rename old graph files
			throw new AppException (
				"Bad file name while rename old graph log files: " + confFile.getAbsolutePath());
		}	 	
	}
	
	/**
	 * Return graph creation time in millis FROM 1970
	 * @return
	 */
	public long getCreationTime() {
		return m_creation;
	}
	
	/**
	 * Return a last time millisecons since 1970 when data
	 * @return Millisecons since 1970 when data was loaded.
	 */
	public long getLastUpdate() {
		return m_lastUpdateTime;
	}
	
	/**
	 * Return a Graph ID. Usually it is a name . May contain non english chars.
	 * 
	 * @return
	 */
	public String getGraphID() {
		return m_id;
	}
	
	/**
	 * Set a new Graph ID. Usually it is a name, may contain non english chars.
	 * 
	 * @param id New Graph ID
	 */
	public void setGraphID(String id) {
		m_id = id;
	}

	/**
	 * Set a new Graph visible name. Usually it is a name, may contain non english chars.
	 * 
	 * @param visibleName new Graph visibleName
	 */
	public void setVisibleName(String visibleName) {
		m_visibleName = visibleName;
	}

	/**
	 * Get a Graph visible name. Usually it is a name, may contain non english chars.
	 * 
	 */
	public String getVisibleName() {		
		return m_visibleName;
	}
	
	/**
	 * Return a Graph owner.
	 * @return
	 */
	public String getUser() {
		return m_user;
	}
	
	/**
	 * Set a new Graph owner.
	 * @param user Graph new owner
	 */
	public synchronized void setUser (String user) {
		m_user = user;
	}
	
	
	/**
	 * Return a Graph update period for detail 0, or return fixed logs period.
	 * 
	 * @param logNr Graph log Number
	 */
	public long getPeriod (int logNr) {
		// Only detail 0 uses the graph's own period; details 1 to 6 use the fixed periods from
		// GraphManager.
		if (logNr == 0) {
			return m_params.m_period;
		}
		else {
			return GraphManager.getPeriod (logNr);
		}
	}

	/**
	 * GraphOneHtml need this one to generate HTM with detailed graph parameters
	 */
	public String getYLabel() {
		return m_params.m_yLabel;
	}

	/**
	 * GraphOneHtml need this one to generate HTM with detailed graph parameters
	 */
	public long getMaxY() {
		return m_params.m_maxY;
	}

	/**
	 * GraphOneHtml need this one to generate HTM with detailed graph parameters
	 */
	public long getMinY() {
		return m_params.m_minY;
	}
	
	/**
	 * 
	 * @return -1 if not defined, else the Y axis divider
	 */
	public int getYAxisDivider() {
		return m_params.m_yAxisDivider;
	}
	
	/**
	 * Set a new Graph read model if user changes it from Web interface
	 * @param readModel Graph new read model
	 */
	public void setReadModel (boolean readModel) {
		m_readModel = readModel;
	}
	
	/**
	 * Add a Graph variable to Graph. A new ID is assigned when the given one is negative or already used.
	 */
	public void addVariable (GraphVariable var, long varID, boolean updateID) {
		long id = varID;

		// A negative ID, or one another variable already holds, is replaced by a fresh ID. Log
		// file names contain the ID, so two variables must never share one.
		if (id < 0) {
			id = getVariableCounter();
		}
		else {
			if (findVariableID (id) != null) {
				id = getVariableCounter();
			}
		}
		
		// Missing details are created before the ID is set. Existing details of a copied or loaded
		// variable are kept.
		if (updateID) {
			createGraphDetails (var);
		}
		
		var.setVariableID(id);
		// The counter is raised to the highest ID assigned so far. Explicit IDs from a loaded file
		// therefore push later generated IDs above them.
		if (id > m_variableCounter) {
			m_variableCounter = id;
		}
		add(var);
	}
	
	/**
	 * Add all 0-6 GraphDetails log to variable
	 */
	public void createGraphDetails (GraphVariable var) {
		long dateMillis = System.currentTimeMillis();
		
		for (int i=0; i < 7; i++) {
			
			// detail 0 has period of GV, others have its own period recognized by maintances index
			long period = m_params.m_period;
			
			// Detail 0 follows the graph period; details 1 to 6 take their fixed periods by index.
			if (i > 0) {
				period = GraphManager.periods[i];
			}
			
			if (var.getGraphDetail (i) == null) {
				GraphDetail detail = new GraphDetail (i, var, period, dateMillis);	
				
				var.addGraphDetail (detail, i);
			}
		}
	}

	/**
	 * Set a new Graph folder parent.
	 *  
	 * @param newParent New Graph folder parent.
	 */
	public void setParent (GraphFolder newParent) {
		m_parent = newParent;

		// Set a folder owner to Graph if has some
		if (m_parent != null) {
			// A non-null folder overrides the graph owner with the folder's user.
			m_user = m_parent.getUser();
		}
	}

	/**
	 * Return a Graph parent folder.
	 * 
	 * @return Graph parent folder.
	 */
	public GraphFolder getParent() {
		return m_parent;
	}

	/**
	 * Return a list of all Graph variables.
	 * 
	 */
	public Vector getAllVariables() {
		return m_variables;
	}
	
	/**
	 * Return true if this Graph needs to load new data.
	 * It is called by ServiceManager thread.
 	 */
	public boolean needData (long currentTimeMillis) {
		// Returns false while a load or reset is active, even when the time is due.
		return (!m_loadActive && (currentTimeMillis >= m_needDataTime));
	}
	
	/**
	 * Loads new data into all Graph variables.
	 * It is called by ServiceManager thread.
	 */
	public boolean loadData() {
			
		// Time of this time loadData() for next time need to be called
		m_lastUpdateTime = System.currentTimeMillis();
		
		for (int i=0; i < size(); i++) {
			get(i).loadData (m_lastUpdateTime);
		}
		
		// The next load is measured from this load, not from the previous due time, so a late load
		// shifts all later ones.
		m_needDataTime = m_lastUpdateTime + m_params.m_period;
		return true;
	}
	
	/**
	 * Refresh all image from logs. Usually first time
	 */
	public void refreshImages (boolean refreshAll, int from, int to) {
		// Bounds outside 1 to 6 fall back to 1 and 6; index 0 never has an image. For example,
		// from 0 and to 3 refreshes images 1 to 3.
		int iFrom = 1;
		int iTo = 6;

		// Image maintances accepted since the 1 and lesser than max.
		// Fix init values to it
		if (from >= 1 && from <= 6) {
			iFrom = from;
		}
		if (to >= 1 && to <= 6) { 
			iTo = to;
		}

		long currentTimeMillis = System.currentTimeMillis();
		
		for (int maintance=iFrom; maintance <= iTo; maintance++) {
			//	Refresh the image when its time has come, when forced or when a log needs it
			if (currentTimeMillis >= nextMaintances[maintance] || refreshAll || getLogNeedRefresh (maintance)) {
				// An image is rebuilt when its time is due, when forced, or when any variable's
				// log flagged it.
				refreshImage (maintance, m_manager.getImageProcessor());
				continue;
			}

			// Without automatic refresh, a missing image is still created so the page has
			// something to show.
			if (m_params.m_refreshType == false && m_manager.getImageProcessor().imageExist (this, maintance) == false) {
				refreshImage (maintance, m_manager.getImageProcessor());
			}
		}
	}

	// Test all Maintance Logs. Return true it any has log.refresh=true together set it back 
	private boolean getLogNeedRefresh (int maintance) {
		// Image 1 is never refreshed by a log flag, only by its schedule or by force.
		if (maintance == 1) {
			return false;
		}
		boolean result = false;
		for (int i=0; i < size(); i++) {
			GraphLog log = get(i).getLog (maintance); 
			// The loop checks every variable without stopping early, so each call clears all the
			// flags it read.
			if (log.getNeedRefresh()) {
				log.setNeedRefresh (false);
				result = true;
			}
		}
		
		return result;
	}
	/**
	 * Refresh one image from logs.
	 * 
	 * @param maintance Maintenance index
	 * @param maker Graph image builder class
	 */
	private void refreshImage (int maintance, GraphImageProcessor maker) {
		try {
			
			ensureLogInitialised (maintance);
			maker.createImage (this, maintance);
		}
		catch (IOException e) {
			// image creation failure is ignored
		}
		// The next run is scheduled even when image creation failed. For example, index 2 runs
		// again 60000 ms later.
		nextMaintances[maintance] = System.currentTimeMillis() + maintances[maintance];
	}

	/**
	 * Invoke ensureInitialised() of the given log of each variable.
	 */
	public void ensureLogInitialised (int maintance) {
						
		if (size() < 1) {
			return;
		}
		for (int i=0; i < size(); i++) {
			GraphLog log = get(i).getLog (maintance); 
			log.ensureInitialised();
		}
	}
	
	
	/**
	 * Called after the Graph was loaded. Initializes all logs of all variables.
	 * 
	 * @param create When true log.initialize() is called, false = call ensureInitialised() for all.
	 */
	public void initializeAllLogs (boolean create) {
		GraphVariable var;
		GraphLog log;
		long nowMillis = System.currentTimeMillis();
		
		for (int i=0; i < size(); i++) {
			var = get(i);
			for (int j=0; j <= 6; j++) {
				log = var.getLog (j);
				
				if (create) {
					log.initialize (nowMillis);
				}
				else {
					log.ensureInitialised();
				}
			}
		}
	}

	/**
	 * Return a current readModel.
	 */	
	public boolean getReadModel() {
	 	return m_readModel;			// for gui
	}
	
	

	/**
	 * Get a Graph variable specified by index
	 * @param idx Variable index. Valid values 0,1
	 */
	public GraphVariable getVariable (int idx) {
 		if (idx >= 0 && idx < size()) {
	 		return get(idx);
	 	}
		return null;	 		
	}

	/**
	 * Retrieves a variable specified by variable name.
	 * Returns null when a variable with other than one scanned variable is met.
	 * @param varName Variable name
	 * @return Variable
	 */
	public GraphVariable findVariable(String varName) {
		String shortName;
		
	 	for (int i=0; i < size(); i++) {
			GraphVariable var = get(i);
			
			// The search ends with null at the first variable with other than one scanned
			// variable, even if a later variable would match.
			if (var.getScannedVariableNames().size() == 1) {
				shortName = var.getExprVarParam(1);
				
				// Two null names count as a match.
				if (varName == null && shortName == null) {
					return var;
				}
				if (varName != null && shortName != null) {
					if (varName.equals (shortName)) {
						return var;
					}
				}
			}
			else {
				return null;					
			}
		} 
		return null;
	}
	/**
	 * Remove all Graph log files.
	 */
	public void removeLogFiles() {
		
		for (int i=0; i < size(); i++) {
			get(i).removeAllLogs();
		}
	}

	/**
	 * Remove all Graph image files.
	 */	
	public void removeImages() {
		String imgPath = null;

		// The master image location takes precedence when it is set.
		if (m_manager.getImgMasterLocation() != null) {
			imgPath = m_manager.getImgMasterLocation();
		}
		else {
			imgPath = m_manager.getImageLocation();
		}
		
		File dir = new File (imgPath);

		for (int maintance=1; maintance <= 6; maintance++) {
			String imageLongName = m_manager.getImageNameForHTML(this, maintance);
			
			if (imageLongName != null) {
				File f = new File (dir, imageLongName);
				//	Delete if file actually exists.
				if (f.exists()) {
					f.delete();
				}
			}
		}	
	}
	
	/**
	* Remove all Graph files, optionally including the logs.
	*/
	public void removeAllFiles (boolean removeLogs) {
		
		if (removeLogs == true) {
			removeLogFiles();
		}
		
		String cssmartHome = m_manager.getGraphPath();
		String graphDir = m_manager.getGraphDir(this);

		// Log files are removed through the variables first; the loop then deletes any generated
		// names still present in the graph directory.
		String dirName = cssmartHome + File.separator + graphDir;	
	 	File f2dir = new File (dirName);
	
	 	Vector listAllFiles = generateAllFileNames();
	
	 	// Delete each generated file name found in the graph directory
	 	for (int i=0; i < listAllFiles.size(); i++) {
	 		String f2name = (String) listAllFiles.get(i);
	 		
			File f2 = new File (f2dir, f2name);
			if (f2.exists()) {
				f2.delete();		
			}
		
	 	}
	}

	/**
	 * Rename Graph with all files: images, config, logs
	 * newName: new Graph ID
	 */	
	public void renameGraph (String newName) throws AppException {

		GraphFolder newParent = null;
		String dirName;
		File f2dir;
		
		newParent = m_manager.getFolder(getUser());			
		if (newParent == null) {
			throw new AppException ("Cannot rename Graph. Cannot found parent folder named:" + getUser());
		}
		
		if (newParent.findGraphRecursive (newName) != null) {
			throw new AppException ("Cannot rename Graph to: " + newName + ". This name is already used");
		}

		// Check that the graph file with the new name can be created
		String createError = m_manager.tryCreateGraphFile (getParent(), newName);

		// A non-null result aborts the rename before any file is touched, and its text goes into
		// the exception.
		if (createError != null) {
			throw new AppException ("Cannot rename Graph to: " + newName + " :" + createError);					
		}
		
		// Check that no renamed file would replace an existing one before anything is renamed
		File checkDir = new File (m_manager.getGraphPath() + File.separator + m_manager.getGraphDir(this));
		Vector checkFiles = generateAllFileNames();
		for (int i=0; i < checkFiles.size(); i++) {
			File checkFile = new File (checkDir, (String) checkFiles.get(i));
			if (checkFile.getName().equalsIgnoreCase("folder.html") == false) {
				checkNewPrefixFree (checkFile, getGraphID(), newName);
			}
		}
		for (int i=1; i <= 6; i++) {
			checkNewPrefixFree (new File (m_manager.getImageName (this, i)), getGraphID(), newName);
		}
		
		// IMPORTANT: REMOVE ME FROM SERVICE LIST
		m_manager.removeFromServiceList(this);

		// Running thread m_manager.save() while rename files		
		synchronized (this) {
			// The graph is out of the service list here, so no data load writes logs while their
			// files are renamed.
			dirName = m_manager.getGraphPath() + File.separator + m_manager.getGraphDir(this);
		 	f2dir = new File (dirName);

		 	// Store OLD name pattern to be replaced
		 	String oldName = getGraphID();
		 	
		 	// .................................................. Get names of OLD files generated FROM this Graph to be RENAMED
		 	Vector listAllFiles = generateAllFileNames();
		
		 	File existingFile;
		 	
		 	// RENAME conf, log and detail files
		 	for (int i=0; i < listAllFiles.size(); i++) {
		 		String f2name = (String) listAllFiles.get(i);
		 		
		 		existingFile = new File (f2dir, f2name);

		 		// folder.html is not renamed
				if (existingFile.getName().equalsIgnoreCase("folder.html") == false 
								&& existingFile.getName().startsWith(oldName)==true) {
					// Only files whose names start with the old ID are renamed; folder.html is
					// left in place.
					renameFileNewPrefix (existingFile, oldName, newName);					
		 		}
		 	}
		 	
		 	// .................................................. Image files of this Graph to be RENAMED
		 	for (int i=1; i <= 6; i++) {
				//	Previous image file.
		 	    String imageName = m_manager.getImageName (this, i);
		 	    // Image names are built from the old ID because the new ID is set only after this
		 	    // block. That ordering is required for the old files to be found.
		 	    existingFile = new File (imageName);
				renameFileNewPrefix (existingFile, oldName, newName);					
		 	}
		}
	 	
	 	// All files are renamed, set the new ID
		setGraphID(newName);
		
		// Change Graph pointer in variables
		setNewParentToVariables ();
		
		
		// Save the new .conf file
		m_manager.save(this);
		
		// INSERT new GRAPH INTO SERVICE
		m_manager.addToService(this);
	}
	
	/**
	 * Throws if renaming the given file to the new prefix would meet an existing file.
	 */
	private void checkNewPrefixFree (File existingFile, String oldPrefix, String newPrefix) throws AppException {
		if (oldPrefix == null || oldPrefix.length() < 1 || newPrefix == null || newPrefix.length() < 1) {
			throw new AppException ("Cannot rename file:" + existingFile.getPath() + " prefix undefined");
		}
		String fileName = existingFile.getName();
		if (existingFile.exists() && fileName.startsWith(oldPrefix)) {
			File renamedFile = new File (existingFile.getParentFile(), newPrefix + fileName.substring (oldPrefix.length()));
			if (renamedFile.exists()) {
				throw new AppException ("Cannot rename file to:" + renamedFile.getPath() + " file already exist");
			}
		}
	}

	/**
	 * Swaps the leading prefix and keeps the rest of the name in the same directory. For example,
	 * with prefixes "cpu" and "mem", "cpu_var0.per" becomes "mem_var0.per". It throws if the
	 * target already exists, and does nothing if the source file is missing.
	 */
	private void renameFileNewPrefix (File existingFile, String oldPrefix, String newPrefix) throws AppException {
		File renamedFile;
				
		if (oldPrefix == null || oldPrefix.length() < 1) {
			throw new AppException ("Cannot rename file:" + existingFile.getPath()	+ " old prefix undefined");				
		}
		if (newPrefix == null || newPrefix.length() < 1) {
			throw new AppException ("Cannot rename file:" + existingFile.getPath() + " new prefix undefined");				
		}
		
		// If some found
		if (existingFile.exists()) {

			String fileName = existingFile.getName();
			
			if (fileName.startsWith(oldPrefix) == false) {
				return;
			}
			
			// Replace the old prefix by the new one
			StringBuffer renamedName = new StringBuffer (newPrefix);
			renamedName.append (fileName.substring (oldPrefix.length()));

			// The renamed file stays in the same directory
			File dir = existingFile.getParentFile();
			
			renamedFile = new File (dir, renamedName.toString());

			if (renamedFile.exists()) {
				throw new AppException ("Cannot rename file to:" + renamedFile.getPath()	+ " file already exist");				
			}
			
			existingFile.renameTo (renamedFile);	
		}
	}

	/**
	 * 	Set to all intialized Variables new parent
	 */	
	public void setNewParentToVariables () {
		
	 	for (int i=0; i < size(); i++) {
			get(i).setParent (this);

		} 
	}

	/**
	 * Ask the direct interface to remove all scanned variables of this Graph.
	 * Only in direct read model.
	 */
  	public void removeAllScanedVars () {

		synchronized (this) {

		// Called only when DIRECT READ MODE
		if (m_readModel == GraphManager.MODEL_INDIRECT) {
			return;
		}

		GraphVariable aVar;
		GraphVariableReadValue v;
		
		for (int i=0; i < size(); i++) {
			aVar  = get(i);

			// Over all scanned variables of this variable
			Enumeration allKeys = aVar.getScannedVariables().elements();
			Object key;

			while (allKeys.hasMoreElements()) {

				key = allKeys.nextElement();

				// Scanned entries that are not read values are skipped. A non-direct interface
				// gets one log line per entry instead of a removal.
				if (GraphManager.implementsReadValue(key)) {
					v = (GraphVariableReadValue)key;					
					if (m_directAllowed) {
						((GraphDirectInterface)m_mainInterface).askToRemoveVariable (v);
					}
					else {
						AppLog.logln("GraphOne.removeAllScannedVars() - Cannot remove variable, object does not implements GraphDirectInterface interface");
					}
				}		
			}
		}
		}
	}

	/**
	 * Create new GraphOne as a clone of current Graph.
	 * @param newName GraphOne new name
	 * @return GraphOne clone of this
	 */
	public GraphOne createCopy (String newName) {
		
		synchronized (m_criticalMonitor) {
			GraphOne copyGraph = new GraphOne (m_manager, m_mainInterface, m_user, newName, m_readModel);		
			
			if (m_visibleName != null) {
				copyGraph.setVisibleName (new StringBuffer ("Copy of ").append(m_visibleName).toString());
			}
			else {
				copyGraph.setVisibleName ("Copy of graph");
				
			}
			
			copyGraph.setParent (m_parent);
			copyGraph.setParams (m_params.createCopy());
			
			GraphVariable aVar;
			GraphVariable copyVar;

			//	Copy all variables
			for (int i = 0; i < size(); i++) {
				aVar = get(i);
				copyVar = aVar.createCopy();
				// Keeps the source variable IDs, so the copy's log names match the original's
				// pattern under the new graph ID. The copy is not started and is not registered
				// for service.
				copyGraph.addVariable (copyVar, aVar.getVariableID(), true);
				copyVar.setParent (copyGraph);
			}

			return copyGraph;
		}
	}
	
	/**
	 * Called from GraphManager - delete. Return Vector with ALL graph config and log files names.
	 *  
	 * @return List of names of all config, detail and log files generated for current graph
	 */
	public Vector generateAllFileNames() {
		
		// Variable for generating file name
		Vector m_graphFiles = new Vector (15);
		
		// config file name
		StringBuffer logName = new StringBuffer (m_id);
	 	// Names follow the pattern "<id>.conf", then "<id>" plus the detail template name, then
	 	// "<id>_var<variableID>.<ext>" for details 0 to 6. With one variable that is 9 names. They
	 	// use the variable ID, not the index, so log files stay with a variable across reorders
	 	// and deletes.
	 	logName.append ('.');
	 	logName.append ("conf");
	 	
	 	m_graphFiles.add ( logName.toString());

	 	// .................. 	 add detail page file name 
	 	logName = new StringBuffer (m_id);
	 	logName.append (DetailPageGenerator.TEMPLATE_FILENAME_DETAIL);
	 	m_graphFiles.add (logName.toString());
	 	
	 	// ................. 		 add log files of each variable 
 
	 	for (int v=0; v < size(); v++) {
	 		GraphVariable aVar = get(v);
	 	  
	 		// foreach maintaces logs
	 		for (int i = 0; i <= 6; i++) {
	 			logName = new StringBuffer (m_id)
	 				.append ("_var").append (aVar.getVariableID()).append ('.')
	 				.append (GraphManager.getExtension(i));
	 			m_graphFiles.add (logName.toString());
	 		}
	 	}

		return m_graphFiles;
	}
	 /**
	 * Called from GraphManager - getImageNames. Return Vector with ALL graph image file names.
	 *  
	 * @return List of names of all image files generated for current graph
	 */

	public Vector generateImageFileNames() {
	 	
		// Variable for generating file name
		GraphImageProcessor imgProcessor = m_manager.getImageProcessor();

		Vector m_graphFiles = new Vector (6);
	 	
	 	// .................. 	 add image file names
	 	for (int i = 1; i <= 6; i++) {

	 		String imgName = imgProcessor.getImageName (this, i, false);
	 		m_graphFiles.add (imgName);
	 	}
		return m_graphFiles;
	}
	 /**
	 * Return host/path name of one graph image
	 */
	public String generateImageName(int maintancesIndex, boolean httpName) {
	 	
		// Variable for generating file name
		GraphImageProcessor imgProcessor = m_manager.getImageProcessor();

		String imgName = imgProcessor.getImageName (this, maintancesIndex, httpName);
		return imgName;
	}
	
	 /**
	 * Return short names of all graph images.
	 * @return List of short image names of current graph
	 */
	public Vector generateShortImageNames() {
	 	
		// Variable for generating file name
		GraphImageProcessor imgProcessor = m_manager.getImageProcessor();
		Vector m_graphFiles = new Vector (6);
	 	
	 	// .................. 	 add short image names
	 	for (int i = 1; i <= 6; i++) {

	 		String imgName = imgProcessor.getShortImageName (this, i);
	 		m_graphFiles.add (imgName);
	 	}
		return m_graphFiles;
	}

	

	/** 
	 * 	Reset stored data: for both onetime and detailed graphs.
	 */
	
	public synchronized void reset() {
	
		// needData() returns false while this flag is set, so the service thread does not load
		// data during the reset.
		setLoadActive (true);
		
		// Locks are taken as this, then the critical monitor, then this again. The inner lock is
		// re-entrant and adds nothing new.
		synchronized (m_criticalMonitor) {
	
			synchronized (this) {
	
				//  Removing all records of all variables
				for (int i = 0; i < size(); i++) {
					get(i).reset();
				}
				
				//	Creating new images.
				refreshImages (true, 1, 6);
				
				//	Time of next data load, at least 10 ms from now
				long now = m_params.m_period < 10 ? 10 : m_params.m_period;
				// A period below 10 ms is floored to 10. For example, a period of 0 schedules the
				// next load 10 ms from now.
				m_needDataTime = System.currentTimeMillis() + now;
			}
		}
		setLoadActive(false);
	}
	
	/**
	 * 	Clears all data records of all variables
	 */
	
	public synchronized void clearAllLogs() {
	 	for(int i=0; i < size(); i++) {
	 	    get(i).clearAllLogs();
	 	}
	}	
	
	
	public void setCreationTime(long creationTime) {
		m_creation = creationTime;
	}
	
	public synchronized void setLoadActive(boolean loadActive) {
		m_loadActive = loadActive;
	}

	/**
	 * Flush all logs of all variables
	 * 
	 */
	public synchronized void flushAllLogs() {
 		
	 	for(int i=0; i < size(); i++) {
     	    get(i).flushAllLogs ();
    	}
	}
	
	/**
	 * 
	 * For each variable of the given graph check whether this graph has a variable with the same ID:
	 * a) if so, its details are moved to that variable
	 * b) otherwise all its logs are cleared
	 * 
	 */
	public synchronized void adoptAllDetails (GraphOne oldGraph) {
		
		GraphVariable oldVariable;
		GraphVariable newVariable;
	
		// NOTE: variable indexes may differ between the graphs, IDs are compared
	 	for(int i=0; i < oldGraph.size(); i++) {
	 		
	 		oldVariable = oldGraph.get(i);
	 		// oldVariable comes from oldGraph and newVariable from this graph, so details move
	 		// from the given graph into this one. Variables are matched by ID, not by index.
	 		newVariable = findVariableID (oldVariable.getVariableID());
	 		
	 		if (newVariable != null) {
	 			adoptDetails (oldVariable, newVariable);
	 		}
	 		else {
	 			// A variable of the given graph with no matching ID in this graph has its logs
	 			// cleared, not moved.
	 			oldVariable.clearAllLogs();
	 		}
	 	}
	}

	/**
	 * Move all details FROM one GV to another GV.
	 */
	private void adoptDetails (GraphVariable oldVariable, GraphVariable newVariable) {

 		// Details 0 to 6 are moved. Both the detail and its log are repointed to the receiving
 		// variable, so later writes land in this graph.
 		for(int i=0; i <= 6; i++) {
		
			GraphDetail newDetail = oldVariable.getGraphDetail (i);
			
			if (newDetail != null) {
				newVariable.addGraphDetail (newDetail, i);				
				newDetail.setVariable (newVariable);

				// The log must point to the new GV too
				newDetail.getLog().setVariable (newVariable);
				
				// Only detail 0 follows the graph period; details 1 to 6 keep their fixed periods.
				if (i == 0) {
					// set period 0 to the graph
					newDetail.setPeriod (m_params.m_period);	
				}
			}
		}
	}
	
	
	/**
	 * Delete variable with the given index. When variable 0 is deleted,
	 * the remaining variable becomes variable 0.
	 */
	
	public void deleteVariable (int delIdx) {
	
		synchronized (this) {
			if (delIdx < 0 || delIdx >= size()) {
	 			return;
	 		}
			
			// After removing index 0, the former index 1 has shifted to 0 in the list. Its own
			// index field and a default name are updated to match.
			remove (delIdx);
			
			// Renumber the other variable index to 1 which must be now 0
			if (delIdx == 0 && size() > 0) {
				
				GraphVariable var1;
				var1 = get(delIdx);
				var1.setIndex (0);
	
				// Rename default name of variable 1 to the default for variable 0
				if (var1.getExpressionName().equalsIgnoreCase("variable1")) {
					var1.setExpressionName ("Variable0");
				}
			}
		}
	}

	/**
	 * Swap variable index 0 with 1.
	 * Default names Variable0 and Variable1 are swapped too.
	 */	
	public void changeVariableOrder() {
	
		synchronized (this) {
			 		
			if (size() < 2) {
				return;
			}
			GraphVariable var0  = get(0);
			GraphVariable var1  = get(1);
	
			// Removing index 0 and appending it swaps the order. Default names are swapped only
			// when both variables still carry them.
			remove (0);
			
			// Renumber the variables
			var0.setIndex(1);
			var1.setIndex(0);
			// Name 0 and 1 for default EXPR: Variable0, Variable1 change from-to
			if (var0.getExpressionName().equalsIgnoreCase("variable0") 
						&& var1.getExpressionName().equalsIgnoreCase("variable1")) {
					var0.setExpressionName("Variable1");
					var1.setExpressionName("Variable0");
			}
			add(var0);
		} 
	}
	
	/** Request a reset after the configuration is saved */
	
	public void setResetAfterSave() {
		m_resetAfterSave = true;
	}
	public boolean getResetAfterSave() {
		return m_resetAfterSave;
	}
	
	public synchronized void setVariableCounter(long val) {
		m_variableCounter = val;
	}

	/**
	 * Each variable has its own log files named with the "_var" suffix and its ID.
	 * Return the next ID which is not used in current graph
	 */
	private synchronized long getVariableCounter () {
		m_variableCounter++;
		
		if (m_variableCounter == Integer.MAX_VALUE) {
			m_variableCounter = -1;
		}
		
		// Skips every ID already held by a variable, so the returned ID is unused within this
		// graph. It is also kept as the new counter, so the next call starts above it.
		while (findVariableID (m_variableCounter) != null) {
			m_variableCounter++;

			if (m_variableCounter == Long.MAX_VALUE) {
				m_variableCounter = -1;
			}
		}
		return m_variableCounter;
	}
	
	private GraphVariable findVariableID (long id) {
		
	    for (int i=0; i < size(); i++) {

			GraphVariable aVar = get(i);

			if (aVar.getVariableID() == id) {
				return aVar;
			}
			
		} 
	    return null;
	}

	/*
	 * Compare all Graph GV to the variables of the old graph with the same ID and set
	 * their changed flag. Return true if any variable changed.
	 */
	public boolean checkChangedVariables(GraphOne oldGraph) {
		boolean result = false;
		GraphVariable varThis;
		GraphVariable varOld;
		
		 //NOTE: variable indexes may differ between the graphs, IDs are compared
	    for (int i=0; i < size(); i++) {

			varThis = get(i);

			varOld = oldGraph.findVariableID (varThis.getVariableID());
			
			// A variable missing from the other graph is marked unchanged, so
			// clearChangedVariables() keeps its logs.
			if (varOld == null) {
				varThis.setChanged (false);;
				continue;
			}
			if (varThis.isEqualWith_ByValues (varOld)) {
				varThis.setChanged (false);
				continue;
			}
			else {
				
				result = true;
				varThis.setChanged (true);
			}
			
		} 
	    return result;
	}
	
	/*
	 * Delete log files for all variables set as 'changed'.
	 */
	public void clearChangedVariables () {
		
	    for (int i=0; i < size(); i++) {
			GraphVariable varThis = get(i);
			if (varThis.getChanged()) {
				varThis.clearAllLogs();
			}
		} 
	}		
	
	/**
	 * GUI want to know if TRUE 'graph is actually saved' to conf file
	 */
	public boolean getSaved() {
		return m_saved;
	}
	
	public void setSaved (boolean saved) {
		m_saved = saved;
	}
	
	public boolean equals(Object graphToCompare) {
		
		GraphOne graph = (GraphOne) graphToCompare;
		
		String id1 		= graph.getGraphID();
		String id2 		= m_id;
			
		if (id2 == null && id1 != null) return false;
		if (id2 != null && id1 == null) return false;
		// Two null IDs compare equal whatever their parents are. Otherwise the IDs must match and
		// both graphs must share the same parent folder object.
		if (id2 == null && id1 == null) return true;
		
		return (id2.equals (id1) && (m_parent == graph.getParent()));
    }

	// ***************************************************** variables list access
	public GraphVariable get (int idx) {
		if (idx < 0 || idx >= m_variables.size()) return null;
		return m_variables.get(idx);
	}
	public int size() {
		return m_variables.size();
	}
	public void add (GraphVariable newVar) {
		m_variables.add(newVar);
	}
	public GraphVariable remove(int idx) {
		if (idx < 0 || idx  >= m_variables.size()) return null;
		return m_variables.remove(idx);
	}
	public void removeElementAt (int idx) {
		if (idx < 0 || idx  >= m_variables.size()) return;
		m_variables.removeElementAt(idx);
	}
}
