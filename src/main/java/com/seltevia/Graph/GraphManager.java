package com.seltevia.Graph;

import com.seltevia.General.AppException;
import com.seltevia.General.AppLog;
import com.seltevia.General.FileName;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

// ........................................................................
/**
 * This class is responsible for handling the whole Graph system. It is
 * the starting class, maintained by the main program.
 * GraphManager contains list of graphs, initiates, controls schedulers 
 * and provides requests for servicing.
 */

public class GraphManager {

	// file extensions
	public static final String EXT_CONF = "conf";		
	public static final String EXT_LOG =  "log";			
	public static final String EXT_HOUR = "gh";			// last hour graph
	public static final String EXT_HOUR6 = "gh6";		// last six hours 
	public static final String EXT_DAY = "gd";			// last day
	public static final String EXT_WEEK = "gw";			// last week
	public static final String EXT_MONTH = "gm";		// last month
	public static final String EXT_YEAR = "gy";			// last year
	
	/**
	 * The position of each extension equals the period constant SCAN..YEAR, and the same index is
	 * used for periods and maintances. For example, "gh" is at index 1, which is HOUR. Reordering
	 * this array changes what every index means. EXT_CONF is deliberately not part of it.
	 */
	private static final String[] extensions = {
		EXT_LOG , EXT_HOUR , EXT_HOUR6, EXT_DAY, EXT_WEEK, EXT_MONTH, EXT_YEAR
	};
	/**
	 * Joins the graph ID and the HTML suffix in getHTMLFileName.
	 */
	public static final String FILENAME_SEPARATOR = "_";
	
	// periods for all types of images
	public static final int SCAN = 0 , HOUR = 1 , HOUR6 = 2 , DAY = 3 , 
				WEEK = 4 , MONTH = 5 , YEAR = 6 ; 
	
	/**
	 * These values are the argument of refreshAll: false is manual, true is automatic.
	 */
	public static final boolean REFRESH_MANUAL = false;
	public static final boolean REFRESH_AUTO = true;
	
	// fetch periods in ms
	public static final long[] periods = {
		10000 , 10000, 60000, 4*60000, 30*60000, 2*60*60000, 1440*60000
	};
	
	// bins keep interval in ms for each type
	public static final long[] maintances = {
		10000, 10000, 60000, 4*60000, 30*60000, 2*60*60000, 1440*60000
	};

	/**
	 * With the default sample count each period covers a fixed span. 360 x 10 s is 1 hour, 360 x
	 * 60 s is 6 hours and 360 x 4 min is 24 hours. 360 x 30 min is 7.5 days, 360 x 2 h is 30 days
	 * and 360 x 24 h is 360 days.
	 */
	public static final int SAMPLES_DEFAULT = 360;
	public static final int YSIZE_FORVALUE_DEFAULT = 101;
	/**
	 * true selects the direct model and false the indirect one, matching the direct argument of
	 * createGraph.
	 */
	public static boolean MODEL_DIRECT = true;
	public static boolean MODEL_INDIRECT = false;
	
	public static final int INT_AUTOMATIC = -1;
	
	// if we load graph with copy prefix, all logs are cleared
	public static final String COPYPREFFIX = "copyOfGraph_";
	
	// limits
	public static final int MAX_GRAPHIDLENGTH = 128;
	public static final int MAX_FOLDERLENGTH = 128;
		
	// date format used for storing dates and times to files
	private static SimpleDateFormat dateFormatter = 
			new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	
	// filename of the file with graph page configuration
	private static String PAGECONFIG_NAME = "page.conf";
	private static String USELOCALTMP_NAME = "uselocal.def";   // name of the file using local templates
		
	// data
	private GraphFolder m_rootFolder = null; // graph root folder
	private String m_graphPath = "";		// where are stored graph definitions
	private LinkedList m_serviceList = new LinkedList();
	private ListIterator m_serviceIter = null;
	
	private static final int DEFAULT_SCHEDULERS_COUNT = 1;  // default count of schedulers
	private static final int MAX_SCHEDULERS_COUNT = 64;    // maximal number of shedulers
	private int m_shedCount = DEFAULT_SCHEDULERS_COUNT;
	
	private Vector m_schedulers = null;			// store List of GraphScheduler
	
	private GraphImageProcessor m_processor = new GraphImageProcessor();
	
	
	private GraphMainInterface m_mainInterface = null;  // interface to webserver
	private GraphWebInterface m_webInterface = null;	// interface to web page (jsp)
	
	private String m_imageLocation = "";				// directory, where graph images
														// are stored
														
	// if not null, the image directory is located under this
	// master image directory
	private String m_imgMasterLocation = null;
	
	
	// licenses
	private int m_licenses = 3;		// here is count of licenses
									// if 0, you have unlimited Graph, Charts :-) 
	private int m_loaded = 0;		// how many graphs are loaded
	
	/**
	 * This is static, so the most recently constructed manager replaces any earlier one. Until one
	 * is constructed, get() returns null.
	 */
	private static GraphManager m_this;		// the last created GraphManager
											
	// ........................................................................	
	public static GraphManager get() {
		return m_this;
	}
	// ........................................................................	
	/**
	 * Get the extension as a string, indicated by argument
	 * @param i - min is 0, max is extensions.length - 1
	 * @return - String - the extension text without the dot
	 */
	public static final String getExtension(int i) {
		return extensions[i];
	}
	// ........................................................................		
	/**
	 * Get the extension number indicated by string
	 * @param ext - the string indicating the extension to get the number
	 * @return -1 if no such extension exists, else the number of extension constant
	 */
	public static final int getExtensionNumber(String ext) {
		for (int e = 0; e < extensions.length; e++) {
			if (extensions[e].equals(ext)) {
				return e;
			}
		}
		return -1;
	}	
	// ........................................................................		
	/**
	 * Get extension number, this is not case sensitive, but maybe is slower
	 * if the given ext does not equal defined extension
	 * @param ext - the string to get for extension
	 * @return - scan number for no extension, else the constant number
	 */
	public static final int getExtensionNumberX(String ext) {
		// The long names are tried case-insensitively before the short codes. Anything unknown
		// maps to SCAN. Because "log" sits at index 0, it also yields SCAN. The short codes are
		// matched case-sensitively, so "GH" falls through to SCAN.
		if (ext.equalsIgnoreCase("hour"))
			return HOUR;
		if (ext.equalsIgnoreCase("hour6"))
			return HOUR6;
		if (ext.equalsIgnoreCase("day"))
			return DAY;
		if (ext.equalsIgnoreCase("week"))
			return WEEK;
		if (ext.equalsIgnoreCase("month"))
			return MONTH;
		if (ext.equalsIgnoreCase("year"))
			return YEAR;
		int ev = getExtensionNumber(ext);
		if (ev < 0) return SCAN;
		return ev;
	}	
	// ........................................................................		
	/**
	 * Return the period of specified extension
	 * @param ext extension to get the period for
	 * @return - the period in ms
	 */
	public static final long getPeriod(int ext) {
		return periods[ext];
	}
	// ........................................................................		
	/**
	 * Return the maintance (how log store intervals) for the extension
	 * @param ext - extension to get the maintance for
	 * @return - the maintance in ms for the specified extension
	 */
	public static final long getMaintance(int ext) {
		return maintances[ext];
	}
	// ........................................................................		
	/**
	 * Create the GraphManager
	 * @param graphPath - where graphs are stored 
	 * @param imageLocation - where graph images are peroidically created
	 * @param gmi - intreface to Main Program
	 */
	public GraphManager(String graphPath , 
			String imageLocation, 
			GraphMainInterface gmi) {
		
		m_graphPath = graphPath;
		m_imageLocation = imageLocation;
		m_mainInterface = gmi;

		m_webInterface = null;
		m_imgMasterLocation = null;
		
		m_rootFolder = new GraphFolder(this , 
				null, 
				GraphFolder.GRAPH_FOLDER, 
				"undefined", 
				"root");
		
		// This constructor always uses 4 schedulers.
		m_shedCount = 4;
		// Zero licenses means no limit on the number of graphs.
		m_licenses = 0;
		
		m_this = this;
	}	
	// ........................................................................		
	/**
	 * Create the GraphManager
	 * @param graphPath - where graphs are stored 
	 * @param imageLocation - where graph images are peroidically created
	 * @param gmi - intreface to Main Program
	 * @param sched - initial count of schedulers which will refresh graphs
	 * @param imgMasterLocation - location of master image directory in web dir
	 */
	public GraphManager(    String graphPath , 
			String imageLocation,
	        String imgMasterLocation, 
			GraphMainInterface gmi, 
			int sched) {
		
		m_graphPath = graphPath;
		m_imageLocation = imageLocation;
		m_mainInterface = gmi;
		m_webInterface = null;
		
		m_imgMasterLocation = imgMasterLocation;
		
		m_rootFolder = new GraphFolder(this , 
				null, 
				GraphFolder.GRAPH_FOLDER, 
				"undefined", 
				"root");
		
		
		// A count outside 1..MAX_SCHEDULERS_COUNT is ignored and the default of 1 is kept.
		if ((sched > 0) && (sched <= MAX_SCHEDULERS_COUNT)) {
			m_shedCount = sched;
		}
		
		m_licenses = 0;
		m_this = this;
	}
	// ........................................................................		
	/**
	 * Create the GraphManager
	 * @param graphPath - where graphs are stored 
	 * @param imageLocation - where graph images are peroidically created
	 * @param gmi - intreface to Main Program
	 * @param wei - interface to the web server
	 * @param sched - initial count of schedulers which will refresh graphs
	 * @param imgMasterLocation - location of master image directory in web dir
	 * @param licenses - how many graphs (license) we can have (if 0, unlimited)
	 */
	public GraphManager(    String graphPath , 
			String imageLocation,
	        String imgMasterLocation, 
			GraphMainInterface gmi, 
			GraphWebInterface  wei,
			int sched, 
			int licenses) {
		
		m_graphPath = graphPath;
		m_imageLocation = imageLocation;
		m_mainInterface = gmi;
		m_webInterface = wei;
		
		m_imgMasterLocation = imgMasterLocation;
		
		m_rootFolder = new GraphFolder(this , 
				null, 
				GraphFolder.GRAPH_FOLDER, 
				"undefined", 
				"root");
		
		
		if ((sched > 0) && (sched <= MAX_SCHEDULERS_COUNT)) {
			m_shedCount = sched;
		}
		
		m_licenses = licenses;
		m_this = this;
	}
	// ........................................................................
	/**
	 * Initialize the graph manager and all its dependencies
	 * If graph images location doesn't exist, tries to create folder
	 * User Graph folders (it create User folders as well)
	 * create thread pool
	 * @throws IOException - if unable to create image location 
	 */
	public void initialize() throws IOException {
		
		// check if image location exists 
		// if not, create folders
		// aslo whn we use image location from master, this must be done
		String nameOfImageLocationToCheck = null;
				
		// With a master location, the image directory is checked below it. The same prefix is used
		// when removing a user's image folder.
		if (m_imgMasterLocation != null) {
		    
		    nameOfImageLocationToCheck = m_imgMasterLocation + File.separator + m_imageLocation;
		    
		}
		else {
		    
		    nameOfImageLocationToCheck = m_imageLocation;
		}
		
		
		File imgdir = new File(nameOfImageLocationToCheck);
		
		// mkdir creates only the last path element, so the parent must already exist.
		if (!imgdir.exists()) {
			
			// tries to create folders
			
			if (!imgdir.mkdir()) {
				
				System.err.println("cannot create directory " + imgdir.getPath());
				throw new IOException("cannot create directory " + imgdir.getPath());
			}
		}
				
		// counts graphs to licenses fitness
		m_loaded = 0;
			
		// creates folders structure from .conf files
		File dirs = FileName.getAbsoluteFile(m_graphPath);
		// list returns null when the path is not a readable directory, and then no user folders
		// are built.
		String[] ldir = dirs.list();
		if (ldir != null) {
			for (int i = 0 ; i < ldir.length ; i ++) {
				// check only for dirs
				File f = new File(dirs , ldir[i]);
				// At the top level only directories count, and each one becomes a user folder
				// named after the user. Plain files there are ignored.
				if (f.isDirectory()) {
																	
					GraphFolder nf = new GraphFolder(this , 
							m_rootFolder, 
							GraphFolder.USER_FOLDER,
							ldir[i], 
							ldir[i]);
					m_rootFolder.addChildFolder(nf);
					// recursive load
					loadGraphFolder(f, nf);
				}
			}
		}

		// Schedulers are only created here. They do not run until start() is called, and start()
		// needs initialize to have run first.
		m_schedulers = new Vector(m_shedCount);
		
		for (int i = 0 ; i < m_shedCount ; i ++) {
			GraphScheduler gs = new GraphScheduler(this , i);
			m_schedulers.add(gs);
		}		
	}
	// ........................................................................
	
	/**
	 * Create the graph in the default folder of the user.
	 * Graph ID is used as is as graph name
	 * @param usr - user name, the owner of the graph
	 * @param idOfGraph - identificator of graph
	 * @return new created GraphOne , if failed to create, return null
	 */
	public GraphOne createGraph(GraphMainInterface gmi,
			String usr , String idOfGraph) {
		
		// create graph with indirect sampling
		return createGraph(gmi, null , usr, idOfGraph, MODEL_INDIRECT);
	}
	// ........................................................................	
	/**
	 * Create the graph witch direct model "true" or indirect "false"
	 * The difference in the models is in sampling system .. 
	 * direct uses a special reserved threads for each graph
	 * indirect lets the global thread pool sample the graphs.
	 * If user is null, null is returned.
	 * If the user folder doesn't exist it tries to create it, if that
	 * fails, null is returned.
	 * @param gmi - interface to application
	 * @param fdn - folder name where the graph will be, relative to userName
	 * @param usr - login of the user
	 * @param idOfGraph - identificator of grpah
	 * @param direct - model of graph : direct = true, 
	 *                indirect = false (use for indirect !!!!)
	 * @return created graph or null
	 */
	public GraphOne createGraph(GraphMainInterface gmi,
			String fdn , 
			String usr , 
			String idOfGraph, 
			boolean direct) {
		
		if (usr == null) return null;
		
		GraphFolder f = getUsersFolder(usr);

		if (f == null) {
			f = createUserFolder(usr);
			if (f == null) {
				return null;
			}
		}

		// the folder is given via folder name 
		if (fdn != null) {
			// The folder name is relative to the user's folder, for example "Max" plus "CPU" gives
			// "Max/CPU". An unknown folder yields null, not a fallback to the user folder.
			String np = usr + File.separator + fdn;
			GraphFolder f1 = getFolder(np);
			if (f1 == null) return null;
			f = f1;
		}

		return createGraph(gmi , f , idOfGraph, direct);
	}
	// ........................................................................		
	/**
	 * Create new graph in certain folder
	 * @param gmi - interface to application
	 * @param fld - folder where to store graph
	 * @param idOfGraph - name and identification of graph
	 * @param direct - the model of graph direct = true, indirect = false (use this for indirect model)
	 * @return - created graph or null if over license count or no folder given
	 */
	public GraphOne createGraph(GraphMainInterface gmi, GraphFolder fld , 
			String idOfGraph, boolean direct) {
		// check if we are above licences
		if ((getCountGraphs() >= m_licenses)
				&& (m_licenses != 0)) {
			logCritical("Cannot create graph, license overflow");
			return null;
		}

		if (fld == null) return null;

		GraphOne g =  new GraphOne(this, gmi, fld.getUser(), idOfGraph, direct);
		fld.addGraph(g);
		return g;		
	}
	// ........................................................................	
	/**
	 * Create new Graph Folder
	 * The name of new folder contains user name, folder name
	 * @param name - name of folder to be created
	 * @param root - relative path to existing folder
	 * @param user - owner of the graph wit this folder
	 * @return the craeted folder or null when root folder not exists
	 */
	public GraphFolder createFolder(String name , 
			String root , 
			String user) {
		
		String np = user + File.separator + root;
		
		GraphFolder p = m_rootFolder.getFolder(np);
		if (p == null) return null;
		
		GraphFolder nf = new GraphFolder(this , p, 
				                         GraphFolder.GRAPH_FOLDER, 
				                         user, 
				                         name);
		
		p.addChildFolder(nf);
		return nf;
	}
	// ........................................................................		
	/**
	 * Create user folder
	 * @param name - name of the user for which the folder is created
	 * @return the create folder or <code>null</code> if unable so
	 */
	public synchronized GraphFolder createUserFolder(String name) {
		
		// An existing user folder is returned as is, so repeated calls do not add duplicates.
		GraphFolder existing = m_rootFolder.getFolder(name);
		
		if (existing != null) return existing;		
		
		// file name of the user folder
		if (!ensureDirExistence(m_graphPath)) return null;
		// The directory is created on disk before the folder object is added. If the disk step
		// fails, the tree stays unchanged.
		if (!ensureDirExistence(FileName.getAbsoluteFile(m_graphPath 
				+ File.separator + name))) 
			return null;

		GraphFolder nf = new GraphFolder(this , 
				m_rootFolder, 
				GraphFolder.USER_FOLDER, 
				name, 
				name);
		m_rootFolder.addChildFolder(nf);
		
		return nf;
	}
	// ........................................................................	
	/**
	 * Start all schedulers (activate threads which does autrefresh)
	 */	
	public void start() {
		for (int i = 0 ; i < m_schedulers.size() ; i ++) {
			((GraphScheduler)m_schedulers.get(i)).start();
		}
	}
	// ........................................................................	
	/**
	 * Stop -> enforce scheduler to free resources and than die
	 */
	public synchronized void stop() {
		// Removes every scheduler. A later setMaxThreads can add new ones.
		removeThreads(0); // remove all threads
	}
	// ........................................................................		
	/**
	 * Get the fully qualified name of the graph image.
	 * @param usr - user name
	 * @param graphID - graph ID
	 * @param typ - image type (default image is 0)
	 * @param location - if true, the image location name is prepended
	 * @return String with image file fully qualified name or null
	 */
	public String getImageName(String usr,
			String graphID , int typ, boolean location) {
		
		// The user folder is looked up only among the root's direct children.
		if (usr == null || usr.length() < 1) return null;
		if (graphID == null || graphID.length() < 1) return null;
		
		// get folder by id (folder with same name)
		// if same folders names in tree, possible errror !!!! 
		GraphFolder f = m_rootFolder.getFolderLocal(usr);
		if (f == null) return null;
		GraphOne go = f.findGraphRecursive(graphID);
		if (go == null) return null;
		
		if (location) {
			// When a location is requested, the processor name is built without its own prefix and
			// the image location is prepended here.
			return m_imageLocation + File.separator 
				+ m_processor.getImageName(go , typ, false);
		}
		
		return m_processor.getImageName(go , typ, true);
	}
	// ........................................................................
	/**
	 * Create a new graph form the description in the file .conf
	 * It loads graph from file and adds it to the given folder.
	 * @param fld - folder where to store the graph
	 * @param f - file with graph definition stored
	 * @return - new GraphOne created from .conf file, or null if error
	 * @throws AppException - problem when creating graph object
	 */
	private GraphOne createGraphLoad(GraphMainInterface gmi, 
			GraphFolder fld, File f) throws AppException {
			
		// During startup loading the limit is checked against m_loaded, not against the folder
		// tree. m_loaded is reset in initialize. A refused file is logged and skipped, and loading
		// continues with the next file.
		if ((m_loaded >= m_licenses)
				&& (m_licenses != 0)) {
			
			logCritical("Cannot load graph: " 
					+ f.getAbsolutePath() + ", license overflow");
			return null;
		}
		
		if (fld == null) return null;
		
		GraphOne g =  new GraphOne(this, gmi, fld.getUser(), 
				null, MODEL_INDIRECT);
		g.setParent(fld);
		// The parent is set before load, and the graph is added and counted only after load
		// returns. If load throws, the folder and m_loaded stay unchanged.
		g.load(f);
		fld.addGraph(g);
		
		m_loaded ++;
		
		return g;		
	}
	// ........................................................................	
	/**
	 * Add this graph to list for service
	 * @param g
	 */
	public void addToService(GraphOne g) {
		
		synchronized (m_serviceList) {
			m_serviceList.addLast(g);
			// The shared iterator is dropped whenever the list changes. A LinkedList iterator
			// throws ConcurrentModificationException after a structural change it did not make
			// itself.
			m_serviceIter = null;		
		}
	}
	// ........................................................................	
	/**
	 * Get GraphFolder of a user
	 * @param user
	 * @return
	 */
	private GraphFolder getUsersFolder(String user) {
		
		return m_rootFolder.getFolderLocal(user);
	}
	// ........................................................................	
	/**
	 * Load the graph folder & all its subfloders recursively + graphs
	 * @param fldir - File of the folder to load
	 * @param fld - GraphFolder to add the folder to
	 */
	private void loadGraphFolder(File fldir , GraphFolder fld) {
		
		String[] children = fldir.list();
		
		// Load Graphs from the folder 
		for (int i = 0 ; i < children.length ; i ++) {
			try {
				// if .conf file , load it
				// if directory, create GraphFolder ang recursive
				File f = new File(fldir , children[i]);
				if (f.isDirectory()) {
					GraphFolder nf = new GraphFolder(this , 
							fld, 
							GraphFolder.GRAPH_FOLDER, 
							fld.getUser(), 
							children[i]);
					fld.addChildFolder(nf);
					// recursivelly traverse for new folders
					loadGraphFolder(f, nf);	
				}
				else {
					// if .conf file, load it as graph
					if (f.getName().equals(PAGECONFIG_NAME)) {
					    // we found the page configuration file
					    fld.loadConfig(f);
					}
					else if (f.getName().endsWith(".conf")) {
						createGraphLoad(m_mainInterface, fld, f);
					}
					else if (f.getName().equals(USELOCALTMP_NAME)) {
					    // we found file indicating we should use local templates
					    fld.setUseLocalTemplate(true);
					}
				}
			} 
			catch (AppException ae) {
				// A failure in one file is only logged, and the remaining entries of the folder
				// are still loaded.
				AppLog.logln(ae.getMessage());
			}
		}
	}
	// ........................................................................		
	/**
	 * Get the graph by passed IDs 
	 * @param user - user name as Graph Folder
	 * @param graphId - id of the graph
	 * @return GraphOne which has graphId as ID or null if not found
	 */
	public GraphOne getGraph(String user , String graphId) {
		GraphFolder gf = m_rootFolder.getFolderLocal(user);
		
		if (gf == null) return null;
		
		return gf.findGraphRecursive(graphId);
	}
	// ........................................................................
	/**
	 * Return the location of images in filesystem
	 * @return location of images in filesystem
	 */
	public String getImageLocation() {
		return m_imageLocation;
	}
        /**
         * Return the master image location
         * @return master image location or null
         */
        public String getImgMasterLocation() {
                return m_imgMasterLocation;
        }
	// ........................................................................	
	/**
	 * Simple for help, let put the pack the graphs to the vector
	 * @return - vector with GraphOne
	 */
	public Vector getGraphs() {
		Vector vg = new Vector();
		m_rootFolder.addGraphsRecursive(vg);
		return vg;
	}
	// ........................................................................	
	/**
	 * Get the folder from the tree
	 * @param path - string representation of a folder in tree
	 * @return - GraphFolder or null if not found
	 */
	public GraphFolder getFolder(String path) {
		
		if (path == null || path.length() < 1) return null;
		if (m_rootFolder == null) return null;
		
		return m_rootFolder.getFolder(path);
	}
	// ........................................................................	
	/**
	 * Get the root folder of GraphManager
	 * @return the root folder (name "root")
	 */
	public GraphFolder getRootFolder() {
		return m_rootFolder;
	}
	// ........................................................................		
	/**
	 * Totally remove the graph from the manager, must be called even if
	 * graph register in a scheduler
	 * @param g - GraphOn to remove
	 * @return - always true
	 */
	public boolean removeGraph(GraphOne g) {
		removeGraphFromFolder(g);
		removeFromServiceList(g);
		return true;
	}
	// ........................................................................	
	/**
	 * Remove a GraphOne from the service (used for delete)
	 * @param g - graph to remove from service
	 */
	public void removeFromServiceList(GraphOne g) {
		
		synchronized (m_serviceList) {
			m_serviceList.remove(g);
			// Same rule as in addToService: any change to the list invalidates the shared service
			// iterator.
			m_serviceIter = null;	
		}
	}
	// ........................................................................		
	/**
	 * Remove the graph  from folder where the graph is placed
	 * @param g - GraphOne to remove from the folder
	 */
	public void removeGraphFromFolder(GraphOne g) {
		// Locking on the graph keeps its parent from changing during removal. Without a parent the
		// whole tree is searched, which is much slower.
		synchronized (g) {
			GraphFolder f = g.getParent();
			// try optimal way to remove 
			// in worse try from espectant folder
			// but this slows a lot
			if (f != null) {
				f.removeGraph(g);
			} 
			else {
				// find parent if we do not have used add(..) to added
				// the graph to parent
				GraphFolder p = m_rootFolder.findFolderContainsGraph(g);
				if (p != null) {
					p.removeGraph(g);}
			}	
		}
	}
	// ........................................................................	
	/**
	 * Get the subdirectory of graph, the subdir is calculated as
	 * user + relative folder structure 
	 * ex.: user of graph is "Max", it is placed in folder "CPU/CPU-02 Load"
	 * the string for this folder will be "Max/CPU/CPU-02 Load"
	 * @param g - GraphOne to get the direction for
	 * @return - string repesentation as described above
	 */
	public String getGraphDir(GraphOne g) {
		GraphFolder p = g.getParent();
		// if the graph is taken from other place
		if (p == null) return null;
		return p.addPathRecursive(new StringBuffer()).toString();
	}
	// ........................................................................		
	/**
	 * Save graph
	 * @param g - graph to store
	 */
	public void save(GraphOne g) {
		
		File fn = getFile(g, EXT_CONF);
		if (fn == null) return;
		g.save(fn);
	}
	// ........................................................................	
	/**
	 * Create the directory for given filename 
	 * @param filename - filename to create the path to
	 * @return - true if the path already exists or was successully created
	 */
	private boolean ensureDirExistence(String filename) {
		return ensureDirExistence(FileName.getAbsoluteFile(filename));
	}
	// ........................................................................		
	/**
	 * If dir do not exists tries to creat it
	 * @param name -
	 * @return
	 */
	private boolean ensureDirExistence(File name) {
		if (name.exists()) return true;
		
		if (name.mkdir()) return true;
		
		System.err.println("cannot create directory " + name.getPath());
		return false;
	}
	// ........................................................................
	/**
	 * Get the file for the meassured data of given GraphVariable
	 * The directories are created if needed (relevant to Graph File paths) 
	 * the file name is consutructed as GraphOne ID + _var + ID of the GraphVariable 
	 * inside the GraphOne + extension
	 * @param g - the GraphOne to get the file for
	 * @param v - GraphVariable witch datas are stored in this file
	 * @param ext - extenstion to use
	 * @return - the file to store/read datas, or null if problem with path
	 */
	public File getVarFile(GraphOne g , GraphVariable v , String ext) {
		
		// here is the directory where all Log   files are stored
		if (!ensureDirExistence(m_graphPath)) return null;
		
		File dir = FileName.getAbsoluteFile(m_graphPath + File.separator + getGraphDir(g));

		if (!ensureDirExistence(dir)) return null;
		
		// For graph "7", variable 2 and extension "gh", the name is "7_var2.gh" in the graph's
		// folder.
		return new File(dir.getPath() ,
				g.getGraphID() + "_var" + v.getVariableID() + '.'  + ext);
	}
	// ........................................................................
	/**
	 * Get the Graph file with extension, only if all directories are
	 * already created
	 * @param g - GraphOne to get file for
	 * @param ext - extension to use
	 * @return - file ID.ext in directory according to user, folder and
	 * 			stuff, or null if the directories cannot be ensured
	 */
	public File getFile(GraphOne g , String ext) {
		
		return getFile(getGraphDir(g), g.getGraphID(), ext);
	}
	// ........................................................................	
	/**
	 * Get the graph  file for certain graph
	 * @param usr - directory of the graph relative to graph path
	 * @param graphID - ID of the graph
	 * @param ext - the extension of the file
	 * @return - File or null if the directories cannot be ensured
	 */
	public File getFile(String usr , String graphID , String ext) {
		
		if (!ensureDirExistence(m_graphPath)) return null;
		
		File dir = FileName.getAbsoluteFile(m_graphPath + File.separator + usr);
		
		if (!ensureDirExistence(dir)) return null;
		
		// For ID "7" and EXT_CONF this gives "7.conf" in the graph's directory.
		return new File(dir , graphID + '.' + ext);
	}
	// ........................................................................	
	/**
	 * Get the file name, with whole path, for the given graph , variable with
	 * given extension
	 * @param g - GraphOne to get the name for
	 * @param var - GraphVariable to get the name for
	 * @param ext - name extension to use
	 * @return - the fully qualified path or null (see getVarFile for null cause)
	 */
	public String getFileName(GraphOne g , GraphVariable var, String ext) {
		File f = getVarFile(g , var , ext);
		return (f != null) ? f.getAbsolutePath() : null;
	}
	// ........................................................................	
	/**
	 * Parse the date in string date format to long
	 * @param text - string of date and time to parse
	 * @return - long value
	 * @throws ParseException - if failed to parse
	 */
	public long parseDate(String text) throws ParseException {
		long res = -1;
		
		// SimpleDateFormat is not thread-safe, so every use of the shared static formatter is
		// serialized on it.
		synchronized (dateFormatter) {
			res = dateFormatter.parse(text).getTime();
		}
		
		return res;
	}
	// ........................................................................
	/**
	 * Format the time to string
	 * @param t
	 * @return - string representation of time t
	 */
	public String formatDate(long t) {
			
		synchronized (dateFormatter) {
			try {
				return dateFormatter.format(new Date(t));	
			} catch (Exception e) {
				// Any formatting failure yields "???" instead of an exception.
				return "???";
			}
		}
	}
	// ........................................................................	
	/**
	 * Get the current system time
	 * @return current system time
	 */
	private static synchronized long getCurrentTime() {
		return System.currentTimeMillis();
	}
	// ........................................................................		
	/**
	 * Get the name of the image file of the graph
	 * @param g - the GraphOne to get the image file name for
	 * @param type - the type of the graph image file
	 * @return - fully qualified name
	 */
	public String getImageName(GraphOne g, int type) {
		
		return m_processor.getImageName(g, type, true);
	}
	// ........................................................................		
    /**
     * Get the relative filename of Image relative to HTML side of web server
     * @param g - image to get name for
     * @param type
     * @return
     */
	public String getImageNameForHTML(GraphOne g, int type) {
		
		return m_processor.getImageName_Relative(g, type);
	}
	// ........................................................................	
	/**
	 * Get the sized of graph image, null if such fails
	 * @param usr - user name
	 * @param graphID - ID
	 * @param type - image file type
	 * @return int [xsize , ysize] or null
	 */
	public int[] getImageSize(String usr, String graphID , int type) {
		
		String imageName = getImageName(usr, graphID, type, false);
		if (imageName == null) return null;
		
		File f = new File(imageName);
		
		BufferedImage bi = null;
		FileInputStream in = null;
		try {
			// Any read or decode error leaves the image null, and the method then returns null.
			in = new FileInputStream(f);
			JPEGImageDecoder d = JPEGCodec.createJPEGDecoder(in);		
			bi = d.decodeAsBufferedImage();
			in.close();	
		} catch (IOException ie) {}
		finally {
			if (in != null) {
				try { in.close(); } catch (IOException ie) {}
			}
		}

		if (bi == null) return null;

		int[] res= new int[2];
		res[0] = bi.getWidth();
		res[1] = bi.getHeight();
		
		return res;
	}
	// ........................................................................	
	private final long getDroppedCount() {
		return 0L;
	}
	// ........................................................................		
	/**
	 * Return threads count
	 * @return count of threads in the pool
	 */
	public final int getThreadCount() {
		return m_schedulers.size();
	}
	// ........................................................................
	/**
	 * Return how many threads are waiting
	 * @return - number of threads that are in wait mode
	 */
	public final int getWaitingCount() {
		int count = 0;
		// Vector methods lock on the vector itself, so holding its monitor keeps schedulers from
		// being added or removed during the iteration.
		synchronized (m_schedulers) {
			ListIterator li = m_schedulers.listIterator();
			while (li.hasNext()) {
				GraphScheduler gs = (GraphScheduler)li.next();
				if (gs.isWaiting()) count ++;
			}
		}
		return count;
	}
	// ........................................................................
	/**
	 * Calculate the average relative work time in percents
	 * @return - integer 
	 */
	public int averageRelativeWorkTime() {
		double relWork = 0.0;
		int cnt = 0;
		synchronized (m_schedulers) {
			ListIterator li = m_schedulers.listIterator();
			while (li.hasNext()) {
				GraphScheduler gs = (GraphScheduler)li.next();
				cnt ++;
				relWork += gs.getRelativeWorkTime();
			}
		}
		// Each scheduler's relative work time is scaled to percent and averaged. For example, 0.25
		// and 0.75 give 50. The cast truncates toward zero.
		relWork *= 100;
		relWork /= cnt;
		return (int)relWork;
	}
	// ........................................................................		
	/**
	 * Create new graph ID 
	 * The new graph id is the first number, from start on, with no
	 * existing configuration file
	 * @param usr - user name
	 * @param start - integer to start numbering with
	 * @return new GraphID for this graph
	 */
	public String getNewGraphID(String usr, int start) {
		File f = null;
		while (true) {
			// getFile creates missing directories, so probing an ID may create the user's
			// directory.
			f = getFile(usr, String.valueOf(start), EXT_CONF);
			if (f == null) return null;
			if (!f.exists()) break;
			start ++;
			// After Integer.MAX_VALUE the numbering wraps to 1. For example, starting at 5 with
			// 5.conf and 6.conf present gives "7".
			if (start == Integer.MAX_VALUE) start = 1;
		}
		return Integer.toString(start);
	}
	// ........................................................................
	/**
	 * Return GraphOne for Servicing the service
	 * tries to get one GraphOne which needs data from service
	 * @return maybe null (no needing graph
	 */
	public synchronized GraphOne getGraphForService() {
		
		synchronized (m_serviceList) {
		
			// An empty list returns at once without touching the iterator.
			if (m_serviceList.size() < 1) return null;
			// create the iterator if has no
			if (m_serviceIter == null) {
				m_serviceIter = m_serviceList.listIterator();
			}
			
			// One timestamp is taken for the whole scan, so every graph in this pass is tested
			// against the same moment.
			long ctime = System.currentTimeMillis();
			
			while (true) {
				// Each call continues from where the previous one stopped, so graphs are served in
				// turn. On reaching the end it returns null and starts a fresh iterator, so the
				// next call begins again at the head of the list.
				if (!m_serviceIter.hasNext()) {
					// end of cycle, restart the iteration at next usage
					m_serviceIter = m_serviceList.listIterator();
					return null;
				}
				
				GraphOne g = (GraphOne)m_serviceIter.next();
				// The graph is flagged with setLoadActive(true) before it is handed out to the
				// calling scheduler.
				if (g.needData(ctime)) {
					g.setLoadActive(true);
					return g;
				}
			}
		}
	}
	// ........................................................................	
	/**
	 * Return the GraphImageProcessor
	 * @return
	 */
	public GraphImageProcessor getImageProcessor() {
		return m_processor;
	}
	// ........................................................................	
	/**
	 * Return the main ( relative root) file name
	 * @return file where are stored the names, pathc...
	 */
	public String getGraphPath() {
		return m_graphPath;
	}
	// ........................................................................	
	/**
	 * Enable all the group of graphs automatically refresh to current
	 */
	public void refreshAll(boolean refresh) {
		m_rootFolder.refreshAll(refresh);
	}
	// ........................................................................
	/**
	 * Read the HTML file of the user
	 * @param usr - user name
	 * @param logName - name of the file to read
	 * @return the file content or null if failed
	 */
	private String getGraphHTML(String usr , String logName) {
		String fName = m_graphPath + File.separator + usr
		            + File.separator + logName;
		
		return getGraphHTML(fName);
		
	}
	// ........................................................................	
	private String getGraphHTML(String fullName) {
		
		int size = 0, readed = 0;
		byte[] data = null;
		RandomAccessFile raf = null;
		File f = null;
		
		try {
			f = new File(fullName);
			raf = new RandomAccessFile(f , "r");
			
			size = (int)raf.length();
			data = new byte[size];
			
			readed = raf.read(data);
			
			// The bytes are decoded with the platform default charset.
			return new String(data);

		} catch (IOException ioe) {
			System.err.println(ioe.getMessage());
			return null;
		} finally {
			if (raf != null) {
				try { raf.close(); } catch (IOException ioe) {}
			}
		}
	}
	// ........................................................................	
	/**
	 * Get the file name of HTML
	 * @param usr - name of the user
	 * @param htmlName - name of the HTML file
	 * @return the full file name
	 */
	private String getHTMLFileName(String usr , String htmlName) {
		return m_graphPath + File.separator + usr + 
		      File.separator + htmlName;
	}
	// ........................................................................	
	/**
	 * Get the HTML file name for certain graph
	 * @param g - GraphOne to get the file for (graph)
	 * @param html - extension if file for HTML without dot
	 * @return - complete string of some HTML file for graph
	 */
	private String getHTMLFileName(GraphOne g , String html) {
		GraphFolder p = g.getParent();
		if (p == null) return null;
		// The path is relative to the graph path. For ID 7 and "all.html" it ends in "7_all.html".
		StringBuffer sb = p.addPathRecursive(new StringBuffer(""));
		// add id to return TDG id "_" html in form : ID_all.html
		sb.append(File.separator);
		sb.append(g.getGraphID());
		sb.append(FILENAME_SEPARATOR);
		sb.append(html);
		return sb.toString();
	}
	// ........................................................................
	/**
	 * Set the max threads to mxthr, if the number of threads > mxthr ,  
	 * close threads, mxthr > 0
	 * @param mxthr - max threads in spool
	 * @return - the number of threads we have set, 0 if unchanged
	 */
	public int setMaxThreads(int mxthr) {
		// The requested count is clamped to 1..MAX_SCHEDULERS_COUNT, so 0 becomes 1 and 100
		// becomes 64. The clamped value is returned, and 0 means nothing changed.
		if (mxthr < 1) mxthr = 1;
		if (mxthr > MAX_SCHEDULERS_COUNT) mxthr = MAX_SCHEDULERS_COUNT;
		int count = getThreadCount();
		if (mxthr == count) return 0;
		
		if (mxthr < count) {
			// close threads
			removeThreads(mxthr);
		}
		else {
			// add threads
			addThreads(mxthr);
		}
		return mxthr;
	}
	// ........................................................................		
	/**
	 * Remove threads until their count is not larger than ntc
	 * @param ntc
	 */
	public synchronized void removeThreads(int ntc) {
		
		if (m_schedulers == null) return;
		
		// Schedulers are removed from the end, so the ones that remain keep positions 0..ntc-1.
		// These positions match the index each scheduler got at construction.
		while (m_schedulers.size() > ntc) {
			GraphScheduler g = (GraphScheduler)m_schedulers.remove(
					m_schedulers.size() - 1);
			// The scheduler is already out of the vector before close is called under its monitor.
			synchronized (g) {
				g.close();
			}
		}
	}
	// ........................................................................		
	/**
	 * Add threads up to ntc, if count > ntc, do nothing 
	 */
	private synchronized void addThreads(int ntc) {
		
		GraphScheduler g = null;
		while (m_schedulers.size() < ntc) {
			// The new scheduler's index is its position in the vector. Unlike the ones built in
			// initialize, it is started at once.
			g = new GraphScheduler(this , m_schedulers.size());
			m_schedulers.add(g);
			g.start();
		}
	}
	// ........................................................................	
	/**
	 * Set all threads statistics Before Sleep & After sleep => 0
	 * it is utilized to meassure relative time of work
	 * do it periodically to get approx. precision
	 */
	public synchronized void clearThreadsStatistics() {
		
		synchronized (m_schedulers) {
			// Same lock as in getWaitingCount, so the scheduler set cannot change during the
			// iteration.
			ListIterator li = m_schedulers.listIterator();
			while (li.hasNext()) {
				GraphScheduler gs = (GraphScheduler)li.next();
				gs.clearStatistics();
			}
		}
	}
	// ........................................................................	
    /**
     * Remove the images directory of the user
     * Utilized when application removes the user
     * @param username
     */
	public void removeUsersImageFolder(String username) {
	    // image location 
	    StringBuffer sb = new StringBuffer();
	    
	    // prefix with master image location
	    if (getImgMasterLocation() != null) {
	        sb.append(getImgMasterLocation());
	        sb.append(File.separator);
	    }
	    
	    sb.append(getImageLocation());
	    sb.append(File.separator);
	    sb.append(username);
	    
	    // the image user folder here
	    
	    File f = new File(sb.toString());
	    if (f.exists()) {
            // only this folder , without any others
            f.delete();
	    }
	}
	// ........................................................................		
	public void logCritical(String message) {
		AppLog.logln(message);
	}
	// ........................................................................	
	/**
	 * Return the number of graphs
	 * @return
	 */
	public int getCountGraphs() {
		return m_rootFolder.getCountGraphs(true);
	}
	// ........................................................................	
	/**
	 * Return true , if the next graph will be over license limit
	 * with this graph we are over the license graph limit
	 * @return - if true , graph over license count
	 */
	public boolean nextGraphOverLicense() {
		// Same rule as createGraph: 0 means unlimited, otherwise the next graph is refused once
		// the count reaches the limit.
		return (getCountGraphs() >= m_licenses) && (m_licenses != 0);
	}
	// ........................................................................	
	/**
	 * Get the limit of graphs (licenses)
	 * @return
	 */
	public int getLicenses() {
		return m_licenses;
	}
	// ........................................................................		
	/**
	 * sets the number of licenses
	 * @param lic - licenses to set the limit for
	 * @param ensure - if true, remove old graphs when over license count
	 */
	public synchronized void setLicenses(int lic, boolean ensure) {
		m_licenses = lic;
		if (ensure) {
			// Graphs beyond the new limit are removed at once.
			ensureMaxGraphs();
		}
	}
	// ........................................................................
	/**
	 * Ensures max licences graphs will be removed
	 */
	public synchronized void ensureMaxGraphs() {
		// collect all the graphs from root folder
		// to collecton, and run remove
		synchronized (this) {
			Vector gs = getGraphs();
			// Only the first m_licenses graphs in getGraphs order are kept. The rest are removed
			// from the end backwards, so the indexes still to be visited do not shift.
			for (int i = gs.size() - 1 ; i >= m_licenses ; i --) {
				removeGraph((GraphOne)gs.get(i));
			}
		}
	}
	// ........................................................................	
	/**
	 * Tries to create the files necessary for the graph to create when graph is
	 * created
	 * @param gf - folder witch the graph band
	 * @param gid - ID of created graph
	 * @return String description of error , or null if no error
	 */
	public String tryCreateGraphFile(GraphFolder gf, String gid) {

		File nf = null;
		
		// ensure the path & create if necessary
		if (!ensureDirExistence(m_graphPath)) {
			return "Cannot create Graph path:" + m_graphPath;
		}
		
		nf = FileName.getAbsoluteFile(m_graphPath + File.separator + gf.getPathRecursive());
		if (!ensureDirExistence(nf)) {
			return "Cannot create folder path:" + nf.getPath();
		}
		
		// switch to the directory of the folder
		
		boolean couldCreate = false;
		// The probe file follows the variable file pattern of getVarFile. It is created and
		// deleted again only to prove the folder is writable.
		nf = new File(nf.getPath(), gid + "_var999999999999.xxx");
		
		// A probe left over from before is deleted and counts as success, so the image check below
		// is then skipped.
		if (nf.exists()) {
			nf.delete();
			return null;
		}
		
		try {
			couldCreate = nf.createNewFile();
		} catch (IOException ie) {
			return "Cannot create Graph files: " + ie.getMessage();
		} catch (Throwable t) {
			return "Cannot create Graph files: " + t.getMessage();
		}
		
		if (!couldCreate) {
			return "Cannot create Graph files, unknown error.";
		}
		
		nf.delete();
		
		// now try to create a grapgh image file for graph
		// get the graph image file name
		
		String gp = m_processor.getImageName(this, gf.getUser(), gid, HOUR6 , true);
		nf = new File(gp);
		
		if (nf.exists()) {
			// delete
			nf.delete();
			return null;
		}
			
		couldCreate = false;
			
		try {
			couldCreate = nf.createNewFile();
		} catch (IOException ie) {
			return "Cannot create Graph Image files: " + ie.getMessage();
		} catch (Throwable t) {
			return "Cannot create Graph Image files: " + t.getMessage();
		}
			
		if (!couldCreate) {
			return "Cannot create Graph Image files, unknown error.";
		}
			
		nf.delete();
		return null;		
	}
	// ........................................................................		
	/**
	 * Replace oldg with newg
	 * Old graph is the graph thah is on service and we want it to substitute 
	 * with newg, so we will do this, but old has changed params, and we
	 * must find the differences between inside samples and reinsert them 
	 * @param oldg - old graph
	 * @param newg - new graph, he is not added to service
	 */
	public void replaceOldGraphWithNew(GraphOne oldg, GraphOne newg) {
		
		// lock on old graph
		
		synchronized (oldg.m_criticalMonitor) {
			
			// The order here matters and everything runs under the old graph's monitor. The new
			// graph compares its variables with the old ones first, while the old graph still has
			// its scanned variables. The old graph is then unlinked with removeGraphNoDeleteFiles,
			// because the new graph keeps using the same .conf and data files. Only after
			// adoptAllDetails does the new graph take over the old ID and creation time.
			newg.checkChangedVariables(oldg);

			// remove the scanned variables of the old graph
			oldg.removeAllScanedVars();
			
			// parent folder goes ... but .conf file && files not delete
			// coz newg using them
			oldg.getParent().removeGraphNoDeleteFiles(oldg);
			
			// inherite and adopt missed datas
			newg.adoptAllDetails(oldg);

			newg.setGraphID(oldg.getGraphID());
			newg.setCreationTime(oldg.getCreationTime());
			// set new parent for all variables
			newg.setNewParentToVariables();
			// clear changed flag
			newg.clearChangedVariables();	
		}
	}
	// ........................................................................		
	/**
	 * Return the interface to Main system (implemented by webserver)
	 * @return webserver interface to main
	 */
	public GraphMainInterface getMainInterface() {
		return m_mainInterface;	
	}
	// ........................................................................	
	/**
	 * Return Web interface implemented by JSP
	 * @return web interface based ong GraphWebInterface
	 */
	public GraphWebInterface getWebInterface() {
		return m_webInterface;
	}
	// ........................................................................
	/**
	 * Round the period to reasonable value
	 * @param p - period to round
	 * @return - rounded period in ms
	 */
	public static int roundPeriod(int p) {
		// Periods below 5000 ms are raised to 5000, so 1000 becomes 5000 and 7000 stays 7000.
		return (p < 5000) ? 5000 : p;
	}
	// ........................................................................		
	/**
	 * Check if given interface is implemented by given object
	 * @param inst
	 * @param interfaceName
	 * @return
	 */
	public static boolean implementsInterface(Object inst , String interfaceName) {
		Class inis = inst.getClass();
		Class is[] = inis.getInterfaces();
		
		for (int i = 0 ; i < is.length ; i ++) {
			String ln = is[i].getName();
			// This is a substring match on the fully qualified interface name. It only sees
			// interfaces declared directly by the runtime class, not those of superclasses or
			// inherited superinterfaces.
			if (ln.indexOf(interfaceName) >= 0) {return true;}
		}
		return false;
	}
	// ........................................................................	
	/**
	 * Return true if the given inst implements interface GraphVariableReadValue
	 * @param inst - instsnce to test
	 */
	public static boolean implementsReadValue(Object inst) {
		return implementsInterface(inst , "GraphVariableReadValue");
	}
	// ........................................................................	
	/**
	 * Return true if the given inst implements interface to Direct Graph
	 * @param inst - to test
	 */
	public static boolean implementsDirectInterface(Object inst) {
		return implementsInterface(inst , "GraphDirectInterface");
	}
	// ........................................................................
}
