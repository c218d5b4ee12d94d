/*
 * Builds DOM XML that describes graph folders and single graphs: names, image paths, scan period,
 * times, percentile filter, per-period current/min/max values, variable expressions, legends and
 * remote image URLs. It also serves graph JPEG files as an HTTP static hook. Each request runs in
 * order: hookQuery checks the path and stores a token-to-file-name entry, hookGetContentSize loads
 * that file's bytes under the same token, hookPrintContents writes them, and hookCleanup drops
 * both entries. Tokens come from a synchronized static counter, and both token tables are static,
 * so all instances share them.
 */
package com.seltevia.Graph.Xml;

import com.seltevia.General.DateTime;
import com.seltevia.Graph.GraphFolder;
import com.seltevia.Graph.GraphLog;
import com.seltevia.Graph.GraphMainInterface;
import com.seltevia.Graph.GraphManager;
import com.seltevia.Graph.GraphOne;
import com.seltevia.Graph.GraphVariable;
import com.seltevia.Graph.GraphWebInterface;
import com.seltevia.Http2.HttpCommand;
import com.seltevia.Http2.HttpHeaderPrintStream;
import com.seltevia.Http2.HttpParams;
import com.seltevia.Http2.HttpServer;
import com.seltevia.Http2.HttpSession;
import com.seltevia.Http2.StaticHookInterfaceEx;
import com.seltevia.xml.DOMTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Generates XML data about graph folders and graphs for local and remote web
 * access, and serves the graph images through the embedded web server.
 */

@SuppressWarnings("unchecked")
public class PageGenerator implements StaticHookInterfaceEx {
	private boolean m_reloadTree = false;

	GraphFolder m_folder = null;

	/**
	 * Holds the params of the most recent generateFolderNode or generateGraphNode call;
	 * forceRemoteImage reads it.
	 */
	protected HttpParams m_HttpParams = null;

	protected HttpServer m_HttpServer = null;

	/**
	 * nextCounter pre-increments, so the first token issued is 2. Issued tokens never start at 0,
	 * which hookQuery returns to mean the hook is not in charge.
	 */
	private static int m_counter = 1;

	/**
	 * Maps an Integer token to the full image file path, filled by hookQuery or prepareGraphData
	 * and emptied by hookCleanup.
	 */
	private static Hashtable m_tokensGraphs = new Hashtable();

	/**
	 * Maps an Integer token to the file bytes loaded by hookGetContentSize, for hookPrintContents
	 * to write.
	 */
	private static Hashtable m_tokensData = new Hashtable();

	/**
	 * Index i stands for image type i+1. The strings go out as the type query parameter of remote
	 * URLs, and prepareGraphData turns that parameter back into a number with getExtensionNumberX.
	 */
	private static String graphTypes[] = { "hour", "hour6", "day", "week",
			"month", "year" };

	public static String REMOTE_URL_CLASS = "BralaLio.handler.RemoteAccess.class";

	/**
	 * Used only to build URLs in addRemoteAccess; the hooks test the literal "RemoteImage.jpg"
	 * directly, so the two must stay equal.
	 */
	public static String REMOTE_IMAGE_URL = "RemoteImage.jpg";

	public PageGenerator(HttpServer server) {
		m_HttpServer = server;
	}

	/*
	 * Folder adding
	 */

	/**
	 * Adds a node for each graph of the folder.
	 */
	public void generateFolderNode(Document doc, Node node,
			HttpParams httpParams, String sid, GraphFolder folder, int imgType)
			throws com.seltevia.General.AppException {
		// A null folder throws before any state is changed or any node is added.
		if (folder == null)
			throw new com.seltevia.General.AppException("Graph Folder undefined");

		m_HttpParams = httpParams;

		GraphManager.get();
		LinkedList graphs = folder.getGraphs();
		Iterator it = graphs.iterator();
		GraphOne graph;
		while (it.hasNext()) {
			graph = (GraphOne) it.next();

			// Graphs whose ID starts with COPYPREFFIX are left out of the folder listing.
			if (graph.getGraphID().startsWith(GraphManager.COPYPREFFIX))
				continue;

			// Passes the requested type as both bounds, so only that one image is refreshed before
			// its name is looked up.
			graph.refreshImages(false, imgType, imgType);

			String source = folder.getManager().getImageNameForHTML(graph,
					imgType);

			// A missing path aborts the whole listing, but nodes already added for earlier graphs
			// stay in the document.
			if (source == null)
				throw new com.seltevia.General.AppException(
						"Cannot found image path for graph:"
								+ graph.getGraphID() + " type:" + imgType);

			// Appends the session id as a query so the browser's image request carries it; for
			// example sid "abc" gives source?sid=abc, while a null or empty sid leaves the bare
			// path.
			if (sid != null && sid.length() > 0)
				source = source + "?sid=" + sid;

			Node gNode = doc.createElement("graph");
			String name = graph.getVisibleName();
			// A missing visible name is replaced by the graph ID and written back to the graph, so
			// this call changes the graph.
			if (name == null) {
				name = graph.getGraphID();
				graph.setVisibleName(name);
			}
			gNode.appendChild(DOMTools.createElement(doc, "name", name));

			gNode.appendChild(DOMTools.createElement(doc, "internalName", graph
					.getGraphID()));

			gNode.appendChild(DOMTools.createElement(doc, "source", source));

			node.appendChild(gNode);
		}
	}

	/*
	 * Graph adding
	 */
	/**
	 * Specific graph description.
	 */
	public void generateGraphNode(Document doc, Node node,
			HttpParams httpParams, String sid, GraphOne graph, boolean rwUser)
			throws com.seltevia.General.AppException {

		// A null graph throws before m_HttpParams is overwritten.
		if (graph == null)
			throw new com.seltevia.General.AppException("Graph undefined");

		m_HttpParams = httpParams;

		GraphManager gm = GraphManager.get();

		String name = graph.getVisibleName();
		if (name == null) {
			name = graph.getGraphID();
			graph.setVisibleName(name);
		}
		node.appendChild(DOMTools.createElement(doc, "name", name));

		node.appendChild(DOMTools.createElement(doc, "internalName", graph
				.getGraphID()));

		// graphDescription is emitted only when a description exists.
		String descr = graph.getParams().m_description;
		if (descr != null) {
			node.appendChild(DOMTools.createElement(doc, "graphDescription",
					descr));
		}

		// Period index 0 is in milliseconds; transformPeriod emits it as whole seconds.
		long period = graph.getPeriod(0);
		node.appendChild(DOMTools
				.createElement(doc, "scanPeriod", transformPeriod(period)));

		node.appendChild(DOMTools.createElement(doc, "rwUser", Boolean
				.toString(rwUser).toLowerCase()));

		long creationTime = graph.getCreationTime();
		// A zero creation time aborts, leaving the name nodes already added to the given node.
		if (creationTime == 0)
			throw new com.seltevia.General.AppException("Bad graph creation time");
		node.appendChild(DOMTools.createElement(doc, "creationTime",
				DateTime.getTimeStr(new Date(creationTime), 3)));
		long lastUpdateTime = graph.getLastUpdate();
		// Clamps the last update so the output never shows it before creation; a value of 0 or an
		// earlier time is replaced by the creation time.
		if (lastUpdateTime == 0 || lastUpdateTime < graph.getCreationTime())
			lastUpdateTime = graph.getCreationTime();
		node.appendChild(DOMTools.createElement(doc, "lastUpdateTime",
				DateTime.getTimeStr(new Date(lastUpdateTime), 3)));

		// percentil graph optimization check
		boolean isPercentil = true;
		// The filter is left out only for the full 0..100 range; any other pair, such as lower 5
		// and upper 95, produces a percentileFilter element.
		if (graph.getParams().m_upperPercentil == 100
				&& graph.getParams().m_lowerPercentil == 0)
			isPercentil = false;

		// percentil optimalization inserting
		if (isPercentil == true) {
			Node pfNode = doc.createElement("percentileFilter");
			pfNode.appendChild(DOMTools.createElement(doc, "upper", graph
					.getParams().m_upperPercentil));
			pfNode.appendChild(DOMTools.createElement(doc, "lower", graph
					.getParams().m_lowerPercentil));
			node.appendChild(pfNode);
		}

		// image details and min/max
		graph.refreshImages(false, 1, 6);

		// Details are built after refreshImages over types 1 to 6, so all six detail images and
		// their values come from the refresh.
		Element details = doc.createElement("details");
		addGraphDetailNodes(doc, details, graph, gm, sid);
		node.appendChild(details);

		Element description = doc.createElement("description");
		addOneGraphVarNode(doc, description, graph, gm);
		node.appendChild(description);

		// remote access
		GraphWebInterface gwi = GraphManager.get().getWebInterface();
		// Remote URLs are added only when a web interface exists and it allows the user parameter,
		// which defaults to "undefined"; the same user string is put into every URL.
		if (gwi != null
				&& gwi.remoteAccessAllowed(httpParams.get("user", "undefined")))
			addRemoteAccess(doc, httpParams, graph, node, gwi, httpParams.get(
					"user", "undefined"));

	}

	/*
	 * Details nodes adding
	 */
	private void addGraphDetailNodes(Document doc, Node node,
			GraphOne graph, GraphManager gm, String sid)
			throws com.seltevia.General.AppException {

		// details names
		String[] elems = { "detHour", "detHour6", "detDay", "detWeek",
				"detMonth", "detYear" };

		// detail specification tour
		Element detNode;
		String source;
		// elems[i] matches image type i+1, so detHour is type 1 and detYear is type 6; each gets a
		// type, a source with an optional sid, and a values block.
		for (int i = 0; i < elems.length; i++) {
			detNode = doc.createElement(elems[i]);

			// generate partial names
			source = gm.getImageNameForHTML(graph, i + 1);
			// The error message names the detail element, not the numeric type.
			if (source == null)
				throw new com.seltevia.General.AppException(
						"Cannot found image path for graph:"
								+ graph.getGraphID() + " type:" + elems[i]);
			if (sid != null && sid.length() > 0)
				source = source + "?sid=" + sid;
			detNode.appendChild(DOMTools.createElement(doc, "type", elems[i]));
			detNode.appendChild(DOMTools.createElement(doc, "source", source));

			// generate min max names for details
			Element value = doc.createElement("values");
			addGraphMinMaxValues(doc, value, graph, i + 1);
			detNode.appendChild(value);

			node.appendChild(detNode);
		}
	}

	/*
	 * Variables specific with scanned variables list (expressions with all
	 * variables scan definitions)
	 */
	private void addOneGraphVarNode(Document doc, Node node, GraphOne graph,
			GraphManager gm) throws com.seltevia.General.AppException {
		GraphVariable gv;
		Element v;
		// At most two variables (indexes 0 and 1) are described; the loop stops at the first null,
		// so a missing variable 0 means no variable elements at all.
		for (int i = 0; i < 2; i++) {
			gv = graph.getVariable(i);
			if (gv == null)
				break;
			v = doc.createElement("variable");
			// expression name
			v
					.appendChild(DOMTools.createElement(doc, "name", gv
							.getExpressionName()));
			// expression definition
			v.appendChild(DOMTools.createElement(doc, "expression", gv
					.getExpression()));
			// isCounter parameter
			v.appendChild(DOMTools.createElement(doc, "counter", Boolean
					.toString(gv.isCounter()).toLowerCase()));
			// expression type
			v.appendChild(DOMTools.createElement(doc, "type",
					getVarType(graph, i)));
			// color specification
			String c = createStringColor(gv.getColor());
			v.appendChild(DOMTools.createElement(doc, "color", c));

			// legend
			Element legend = doc.createElement("legend");
			gv.getScannedVariables();
			addLegend(doc, legend, gv, graph, gm);
			v.appendChild(legend);

			node.appendChild(v);
		}

	}

	/*
	 * general fast min max values
	 */
	private void addGraphMinMaxValues(Document doc, Node node,
			GraphOne graph, int period) {
		GraphVariable gv;

		// Uses the same two-variable limit as addOneGraphVarNode. Each value carries name, type,
		// color and the log's current, minimal and maximal figures for the given period.
		for (int i = 0; i < 2; i++) {
			gv = graph.getVariable(i);
			if (gv == null)
				break;
			Element v = doc.createElement("value");
			v
					.appendChild(DOMTools.createElement(doc, "varName", gv
							.getExpressionName()));
			v
					.appendChild(DOMTools.createElement(doc, "type",
							getVarType(graph, i)));
			String c = createStringColor(gv.getColor());
			v.appendChild(DOMTools.createElement(doc, "color", c));

			gv.isCounter();
			GraphLog gl = gv.getLog(period);
			if (gl != null) {
				v.appendChild(DOMTools.createElement(doc, "current", this
						.toSafeString(gl.getVisibleCurr())));
				v.appendChild(DOMTools.createElement(doc, "minimal", this
						.toSafeString(gl.getVisibleMin())));
				v.appendChild(DOMTools.createElement(doc, "maximal", this
						.toSafeString(gl.getVisibleMax())));
			} else {
				// With no log, the three figures are empty strings, so every value element keeps
				// the same children.
				v.appendChild(DOMTools.createElement(doc, "current", ""));
				v.appendChild(DOMTools.createElement(doc, "minimal", ""));
				v.appendChild(DOMTools.createElement(doc, "maximal", ""));
			}
			node.appendChild(v);
		}
	} // func

	/**
	 * Null gives an empty string. Otherwise the value is scaled by the image processor's divider
	 * into a label, and any label longer than 8 characters is cut to 7 plus "..": "123456789"
	 * becomes "1234567..".
	 */
	private String toSafeString(BigInteger bi) {
		String s = "";
		if (bi != null) {
			GraphManager gm = GraphManager.get();
			long divider = gm.getImageProcessor().getDivider(bi);
			double dbl = bi.doubleValue();
			s = gm.getImageProcessor().getLabelValue(dbl, divider, 1);
			if (s.length() > 8)
				s = s.substring(0, 7) + "..";
		}
		return s;

	}

	private String toSafeString(long bval) {
		String s = "";
		// Long.MIN_VALUE serves as the "no value" marker and yields an empty string; other values
		// are labelled and cut the same way as the BigInteger overload.
		if (bval != Long.MIN_VALUE) {
			GraphManager gm = GraphManager.get();
			long divider = gm.getImageProcessor()
					.getDivider(BigInteger.valueOf(bval));
			s = gm.getImageProcessor().getLabelValue(bval, divider, 1);

		}

		if (s.length() > 8)
			s = s.substring(0, 7) + "..";
		return s;

	}

	/**
	 * Adds one legend entry per scanned variable, sorted by variable name.
	 */
	private void addLegend(Document doc, Node node, GraphVariable expr,
			GraphOne graph, GraphManager gm) {
		Hashtable variables = expr.getScannedVariables();
		Enumeration en = variables.keys();
		// The keys are copied into an array sized to the table and then sorted, so legend entries
		// come out in name order; the i < sa.length guard keeps the copy within the array.
		String sa[] = new String[variables.size()];
		int i = 0;
		while (en.hasMoreElements() && i < sa.length) {
			sa[i++] = (String) en.nextElement();
		}
		Arrays.sort(sa);
		for (i = 0; i < sa.length; i++) {
			Node lNode = doc.createElement("oneLegend");

			lNode.appendChild(DOMTools.createElement(doc, "varName", sa[i]));

			String varData = expr.getExprVarParam(sa[i]);
			if (varData != null) {
				PropertyExpander pe;
				boolean foundImplementation = false;
				// In MODEL_DIRECT the scanned variable object itself may expand its params;
				// otherwise the main interface is asked. In both cases the PropertyExpander
				// interface is checked by name before the cast.
				if (graph.getReadModel() == gm.MODEL_DIRECT) {
					Object varObj = expr.getScannedVariables().get(sa[i]);
					if (gm.implementsInterface(varObj,
							"com.seltevia.Graph.Xml.PropertyExpander")) {
						Element params = doc.createElement("params");
						pe = (PropertyExpander) varObj;
						// The params element stays even when addXMLParams returns false; in that
						// case the raw-text params element is appended after it.
						foundImplementation = pe.addXMLParams(doc, params,
								varData);
						lNode.appendChild(params);
					}

				} else { // not MODEL_DIRECT
					// does main interface implement property expander
					GraphMainInterface gmi = gm.getMainInterface();
					if (gm.implementsInterface(gmi,
							"com.seltevia.Graph.Xml.PropertyExpander")) {
						Element params = doc.createElement("params");
						foundImplementation = ((PropertyExpander) gmi)
								.addXMLParams(doc, params, varData);
						lNode.appendChild(params);
					}
				}

				// prepare default node
				if (!foundImplementation) {
					lNode.appendChild(DOMTools.createElement(doc, "params",
							varData));
				}
			} else {
				// Variables without a parameter string still get a legend entry, with params
				// "undefined".
				lNode.appendChild(DOMTools.createElement(doc, "params",
						"undefined"));
			}
			node.appendChild(lNode);
		}

	}

	/*
	 * Static hook implementation which serve for image sending (image for whole
	 * graph and all its details).
	 */

	/**
	 * This method has to find all remote images, and returns token for their
	 * sending. '0' means, that hook is not in charge for this typ of image.
	 */
	@Override
	public int hookQuery(HttpServer server, HttpCommand httpCommand,
			HttpSession httpSession, HttpHeaderPrintStream out) {
		// A remote image path gets a token from prepareGraphData whatever its content type; every
		// other path must be image/jpeg with one of the six local suffixes.
		String url = httpCommand.m_path;

		// remote image access
		if (url.indexOf("RemoteImage.jpg") >= 0)
			return prepareGraphData(nextCounter(), httpCommand, httpSession, out);

		if (!httpCommand.m_contentType.equals("image/jpeg"))
			return 0;

		// checking for standard image aquiring
		// from local access
		int i = -1;
		url = httpCommand.m_path;
		// The suffixes _gh, _gh6, _gd, _gw, _gm and _gy match the six image types. Each test uses
		// lastIndexOf > 0, so at least one character must come before the suffix.
		if ((url.lastIndexOf("_gh.jpg") > 0)
				|| (url.lastIndexOf("_gh6.jpg") > 0)
				|| (url.lastIndexOf("_gd.jpg") > 0)
				|| (url.lastIndexOf("_gw.jpg") > 0)
				|| (url.lastIndexOf("_gm.jpg") > 0)
				|| (url.lastIndexOf("_gy.jpg") > 0)) {
			// The file path is the image master location, a separator and the request path; base
			// is the folder alone, used for the containment check.
			StringBuffer sb = new StringBuffer().append(GraphManager.get()
					.getImgMasterLocation());
			sb.append(File.separator);
			File base = new File(sb.toString());
			sb.append(url);

			// check if file really exist
			File f = new File(sb.toString());
			try {
				// Canonical paths turn ".." segments into real locations, so a request that leaves
				// the image folder is refused, and so is one whose canonical path cannot be read.
				if (!isInsideFolder(base, f))
					return 0; // file has to stay in the image folder
			} catch (IOException ioe) {
				return 0;
			}
			if (!f.exists())
				return 0; // file has to exist

			// Only the path is stored now; the bytes are read later in hookGetContentSize under
			// this token.
			int counter = nextCounter();
			m_tokensGraphs.put(new Integer(counter), sb.toString());
			return counter;
		} else {
			return 0;
		}
	}

	/**
	 * Synchronized, so concurrent requests across all instances get distinct tokens.
	 */
	private static synchronized int nextCounter() {
		return ++m_counter;
	}

	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String base = folder.getCanonicalPath();
		// The trailing separator stops sibling folders from passing: base /data/img becomes
		// /data/img/, so /data/img2/x.jpg fails the startsWith test.
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * The token is taken before any check, so a refused request still uses up a counter value. The
	 * request must pass four checks: manager present, web interface present, user allowed, and a
	 * graph found for that user and graphid.
	 */
	private int prepareGraphData(int counter, HttpCommand httpCommand,
			HttpSession httpSession, HttpHeaderPrintStream out) {
		if (GraphManager.get() == null)
			return 0;

		// check valid user
		String user = httpCommand.m_params.getProperty("user", "");

		GraphWebInterface gwi = GraphManager.get().getWebInterface();
		if (gwi == null)
			return 0;
		if (!gwi.remoteAccessAllowed(user))
			return 0;

		String graphId = httpCommand.m_params
				.getProperty("graphid", "undef");
		// A missing type parameter defaults to "HOUR" before getExtensionNumberX turns it into a
		// number.
		int imgType = GraphManager.get().getExtensionNumberX(
				httpCommand.m_params.getProperty("type", "HOUR"));

		GraphOne graph = GraphManager.get().getGraph(user, graphId);

		if (graph == null)
			return 0;

		// Holds the graph's m_criticalMonitor so the refresh and the image name lookup run without
		// interleaving with other code that locks this monitor.
		synchronized (graph.m_criticalMonitor) {
			// refresh images
			graph.refreshImages(false, imgType, imgType);

			String fullName = graph.generateImageName(imgType, true);

			m_tokensGraphs.put(new Integer(counter), fullName);
		}
		return counter;
	}

	/**
	 * HTTP server will call this method to know how to construct response code.
	 * 200 is OK, etc.
	 */
	@Override
	public int hookGetResponseCode(int token, HttpServer server,
			HttpCommand httpCommand, HttpSession httpSession,
			HttpHeaderPrintStream out) {
		// Returns 200 for every token, even when the content step later finds no data.
		return 200;
	}

	/**
	 * HTTP server use this method to generate response. If null, automatic
	 * message is inserted.
	 */
	@Override
	public String hookGetResponseMessage(int token, HttpServer server,
			HttpCommand httpCommand, HttpSession httpSession) {
		return null;
	}

	/**
	 * This method load images (all graph's tokens) into memory and store them
	 * into hashtable.
	 */
	@Override
	public long hookGetContentSize(int token, HttpServer server,
			HttpCommand httpCommand, HttpSession httpSession) {

		String url = httpCommand.m_path;
		// check remote access
		boolean rac = (url.indexOf("RemoteImage.jpg") >= 0);
		// Repeats the path tests of hookQuery, apart from the content type, before the token is
		// used.
		if (!rac)
			if (!((url.lastIndexOf("_gh.jpg") > 0)
					|| (url.lastIndexOf("_gh6.jpg") > 0)
					|| (url.lastIndexOf("_gd.jpg") > 0)
					|| (url.lastIndexOf("_gw.jpg") > 0)
					|| (url.lastIndexOf("_gm.jpg") > 0) || (url
							.lastIndexOf("_gy.jpg") > 0)))
				return 0;

		String name = (String) m_tokensGraphs.get(new Integer(token));
		// A token with no stored file name gives size 0.
		if (name == null)
			return 0;

		RandomAccessFile rf = null;
		long length = 0;
		try {
			rf = new RandomAccessFile(name, "r");
			length = rf.length();
			// The whole file is read into memory and stored under the token, so hookPrintContents
			// writes it without reopening the file. Any failure, even a non-IO Throwable, returns
			// 0 and stores nothing.
			byte[] data = new byte[(int) length];
			rf.read(data);
			m_tokensData.put(new Integer(token), data);
		} catch (FileNotFoundException fnfe) {
			length = 0;
		} catch (IOException ioe) {
			length = 0;
		} catch (Throwable t) {
			length = 0;
		} finally {
			// The file is closed on every path; errors from close are ignored.
			try {
				if (rf != null)
					rf.close();
			} catch (IOException ioe) {
			}
		}
		return length;
	}

	/** This method return bytes from prepared token. */
	@Override
	public void hookPrintContents(int token, HttpServer server,
			HttpCommand httpCommand, HttpSession httpSession,
			HttpHeaderPrintStream out) {

		String url = httpCommand.m_path;
		// check remote access
		boolean rac = (url.indexOf("RemoteImage.jpg") >= 0);
		if (!rac)
			if (!((url.lastIndexOf("_gh.jpg") > 0)
					|| (url.lastIndexOf("_gh6.jpg") > 0)
					|| (url.lastIndexOf("_gd.jpg") > 0)
					|| (url.lastIndexOf("_gw.jpg") > 0)
					|| (url.lastIndexOf("_gm.jpg") > 0) || (url
							.lastIndexOf("_gy.jpg") > 0)))
				return;

		byte[] data = (byte[]) m_tokensData.get(new Integer(token));
		// No bytes for the token, for example after a failed size step, means nothing is written.
		if (data == null)
			return;
		out.write(data, 0, data.length);
	}

	/**
	 * This method is called as last one and therefore remove all temporary
	 * objects from hashtables.
	 */
	@Override
	public void hookCleanup(int token, HttpServer server,
			HttpCommand httpCommand, HttpSession httpSession) {
		// Removing both entries keeps the static tables from growing, so this must run after
		// hookPrintContents.
		m_tokensGraphs.remove(new Integer(token));
		m_tokensData.remove(new Integer(token));
	}

	protected boolean forceRemoteImage() {
		// True only when the "remoteaccess" parameter equals "remoteaccess", ignoring case. The
		// default "no" and a null m_HttpParams both give false.
		if (m_HttpParams == null)
			return false;
		return m_HttpParams.get("remoteaccess", "no").equalsIgnoreCase(
				"remoteaccess");
	}

	/**
	 * Return period in sec in readable format.
	 */
	private String transformPeriod(long period) {
		// Integer division drops the fractional seconds, and the result is grouped by the default
		// locale; 3600000 ms gives "3,600" in an English locale.
		long currTime = period / 1000;
		String currTimeS = NumberFormat.getNumberInstance().format(
				currTime);
		return currTimeS;
	}

	private String getVarType(GraphOne graph, int i) {
		String s = "undefined";
		// A negative size gives "undefined" and a size of 1 gives "line". Any other size makes
		// index 0 "fill" and later indexes "line", so a two-variable graph draws variable 0 filled
		// and variable 1 as a line.
		int size = graph.size();
		if (size < 0)
			return s;
		if (size == 1)
			s = "line";
		else {
			if (i == 0)
				s = "fill";
			else
				s = "line";
		}
		return s;
	}

	/*
	 * Formats the color as '#' followed by a hex string padded to at least 6
	 * positions.
	 */
	private String createStringColor(int col) {
		// Pads short hex values on the left: 0xFF becomes "ff", then "0000ff", then "#0000ff".
		// Negative ints already have 8 digits, so 0xFF00FF00 gives "#ff00ff00".
		String s = Integer.toHexString(col);
		while (s.length() < 6) {
			s = '0' + s;
		}
		s = '#' + s;
		return s;
	}

	private void addRemoteAccess(Document doc, HttpParams httpParams,
			GraphOne graph, Node node, GraphWebInterface gwi, String user) {
		Element remoteImages = doc.createElement("remoteImages");
		for (int i = 0; i < graphTypes.length; i++) {

			// Builds, for example, serverURL/RemoteImage.jpg?user=u&graphid=g&type=day, which
			// hookQuery sends to prepareGraphData.
			String url = gwi.getServerURL() + "/" + REMOTE_IMAGE_URL
					+ "?user=" + user + "&graphid=" + graph.getGraphID()
					+ "&type=" + graphTypes[i];

			Element remoteImageElem = doc.createElement("remoteImage");
			// Index 1 (type 2, hour6) is labelled "6-HOUR"; the other labels are the upper-cased
			// type names, such as "DAY".
			if (i + 1 == 2)
				remoteImageElem.appendChild(DOMTools.createElement(doc, "type",
						"6-HOUR"));
			else
				remoteImageElem.appendChild(DOMTools.createElement(doc, "type",
						graphTypes[i].toUpperCase()));

			remoteImageElem.appendChild(DOMTools.createElement(doc, "url", url));

			remoteImages.appendChild(remoteImageElem);
		}

		node.appendChild(remoteImages);
	}
}
