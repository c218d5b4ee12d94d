/*
 * Renders a folder's HTML page from a template and serves graph images through HTTP hook calls.
 * generateHtml chooses a template file, either the folder's own or a default that is copied into
 * place when the local one is missing. It has GraphParser parse the file with this object as macro
 * listener and then output it. Each macro in the template comes back through outputMacro, which
 * calls by reflection the public method named by GraphParser.MACRO_METHODPREFIX plus the macro
 * name, and falls back to a second listener. Request parameters and the detail and reload settings
 * live in fields that every macro of one render reads. The hook methods share two static tables
 * keyed by an id, and upgradeTemplates walks the folder tree replacing template files whose length
 * and CRC32 match an autoUpdateTable entry.
 */
package com.seltevia.Graph.Html;

import com.seltevia.General.Convert;
import com.seltevia.General.HtmlCharRefConverter;
import com.seltevia.Graph.GraphFolder;
import com.seltevia.Graph.GraphManager;
import com.seltevia.Graph.GraphOne;
import com.seltevia.Graph.GraphWebInterface;
import com.seltevia.Http2.HttpCommand;
import com.seltevia.Http2.HttpHeaderPrintStream;
import com.seltevia.Http2.HttpParams;
import com.seltevia.Http2.HttpServer;
import com.seltevia.Http2.HttpSession;
import com.seltevia.Http2.StaticHookInterfaceEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.zip.CRC32;

/**
 * Serves as GraphParser's macro handler and as a static hook for the HTTP server; instance fields
 * hold the state of the current render, while the hook id counter and token tables are static and
 * shared by all instances.
 */
public class FolderPageGenerator implements GraphMacroListener, StaticHookInterfaceEx {
    /**
     * Template file name used in a folder's own directory when getTemplateFileName receives a null
     * name.
     */
    public static String TEMPLATE_FILENAME_FOLDER = "folder.html";
    /**
     * Default template name; getDefaultTemplate resolves it as a file path under the server's
     * template location or the working directory, not as a classpath resource.
     */
    public static String DEFAULT_TEMPLATE_FOLDER = "com/seltevia/Graph/Html/DefaultFolderStandard.html";
    /**
     * Alternative default that callers can pass to setDefaultTemplate; no code in this class
     * selects it.
     */
    public static String DEFAULT_TEMPLATE_FOLDER_SIMPLE = "com/seltevia/Graph/Html/DefaultFolderSimple.html";

    /**
     * Printed as true or false by macro_TREEreload; set through setReloadTree before output.
     */
    private boolean m_reloadTree = false;

    /**
     * Receives the macros for which this class has no matching method; it is replaced on every
     * generateHtml call, possibly with null.
     */
    protected GraphMacroListener m_unknownMacroListener = null;
    protected String m_templateName = null;
    protected String m_defaultTemplateName = null;

    /**
     * When true, macro_PGgraph links each graph to a detail file that it also writes, instead of
     * to a query URL; m_DetailsPath names that file's directory, and a null or empty value means
     * the working directory.
     */
    private boolean m_createDetailAndLink = false;
    private String m_DetailsPath = null;

    GraphFolder m_parent = null;
    /**
     * Request parameters of the current render, read by the macro methods and by forceRemoteImage;
     * null until generateHtml has parsed a template.
     */
    protected HttpParams m_HttpParams = null;

    protected HttpServer m_HttpServer = null;

    /**
     * Last issued hook id; nextCounter pre-increments it, so the first id handed out is 2 and
     * hookQuery can use 0 to mean not handled.
     */
    private static int m_counter = 1;
    /**
     * Maps a hook id (Integer) to the path of the image file to send; filled by hookQuery or
     * prepareGraphData and cleared by hookCleanup.
     */
    private static Hashtable m_tokensGraphs = new Hashtable();
    /**
     * Maps a hook id to the file bytes that hookGetContentSize reads for hookPrintContents.
     */
    private static Hashtable m_tokensData = new Hashtable();

    // remote access support
    public static String REMOTE_URL_CLASS = "BralaLio.handler.RemoteAccess.class";
    /**
     * Path name used in remote image URLs; hookQuery and the content hooks test for the literal
     * RemoteImage.jpg, so changing only this value would stop those URLs from being served.
     */
    public static String REMOTE_IMAGE_URL = "RemoteImage.jpg";

    /**
     * Constructor
     */
    public FolderPageGenerator(HttpServer httpServer) {
	// Starts with the standard default template; setDefaultTemplate can replace it before
	// templates are resolved.
	m_templateName = TEMPLATE_FILENAME_FOLDER;
	m_defaultTemplateName = DEFAULT_TEMPLATE_FOLDER;
	m_HttpServer = httpServer;
    }

    /**
     * generateHtml
     * 
     * @param httpParams HttpParams
     * @param sid String
     * @param page String
     * @param out PrintStream
     * @param folder GraphFolder
     * @param fileName String
     * @param unknownMacroListener GraphMacroListener
     * @return boolean
     */
    public boolean generateHtml(HttpParams httpParams, String sid, String page,
	    PrintStream out, GraphFolder folder, String fileName,
	    GraphMacroListener unknownMacroListener) {
	// A null file means neither a local nor a default template was found, so nothing is written to
	// out.
	File file = getTemplateFile(fileName, folder, null);
	if (file == null)
	    return false;

	// Kept on the instance because outputMacro reads it for every macro it cannot resolve during
	// this render.
	m_unknownMacroListener = unknownMacroListener;
	GraphParser parser = new GraphParser(this);
	if (!parser.parse(file))
	    return false;

	// Set only after a successful parse; a failed parse leaves the params of the previous render
	// in place.
	m_HttpParams = httpParams;
	// Macro methods read args by position: 0 sid, 1 page, 2 folder, 3 graph; the graph slot is
	// null at page level, and macro_PGgraphs fills it for each graph.
	Object[] args = new Object[4];
	args[0] = sid;
	args[1] = page;
	args[2] = folder;
	args[3] = null;
	parser.outputTemplate(out, args, 0, null);
	return true;
    }

    /**
     * setGraphDetail
     * 
     * @param graphDetail boolean
     * @param path String
     */
    public void setGraphDetail(boolean graphDetail, String path) {
	// Takes effect for macro_PGgraph in later renders; the path is joined with File.separator, so
	// a trailing separator yields a doubled one.
	m_createDetailAndLink = graphDetail;
	m_DetailsPath = path;
    }

    /**
     * setDefaultTemplate
     * 
     * @param templateName String
     */
    public void setDefaultTemplate(String templateName) {
	// Changes the name that getDefaultTemplate searches for; upgradeOneFolderTemplate also calls
	// this, and the value then stays changed for later renders.
	m_defaultTemplateName = templateName;
    }

    /**
     * setReloadTree
     * 
     * @param reloadTree boolean
     */
    public void setReloadTree(boolean reloadTree) {
	m_reloadTree = reloadTree;
    }

    /**
     * getTemplateFileName
     * 
     * @param filename String
     * @param folder GraphFolder
     * @param unused GraphOne
     * @return String
     */
    protected String getTemplateFileName(String filename, GraphFolder folder, GraphOne unused) {
	// The template sits in the folder's directory under the manager's graph path; for example,
	// graph path /g and getPathRecursive a/b with a null name give /g/a/b/folder.html with a Unix
	// separator. The GraphOne argument is ignored.
	if (filename == null)
	    return (folder.getManager().getGraphPath() + File.separator + folder.getPathRecursive()
		    + File.separator + TEMPLATE_FILENAME_FOLDER);
	return (folder.getManager().getGraphPath() + File.separator + folder.getPathRecursive()
		+ File.separator + filename);
    }

    /**
     * getTemplateFile
     * 
     * @param filename String
     * @param folder GraphFolder
     * @param one GraphOne
     * @return File
     */
    protected File getTemplateFile(String filename, GraphFolder folder, GraphOne one) {
	// cond decides whether a local template is used: the graph's m_localTemplate flag takes
	// precedence over the folder's setting, and with both null the default is used.
	boolean cond = false;
	File file = null;
	if (one != null)
	    cond = one.getParams().m_localTemplate;
	else if (folder != null)
	    cond = folder.useLocalTemplate();

	if (cond) {
	    String fullname = getTemplateFileName(filename, folder, one);
	    file = new File(fullname);

	    // A missing local template is created by copying the default onto this path, so the next
	    // render finds it locally; if no default can be opened, the returned File still names the
	    // missing path.
	    if (!file.exists())
		file = getDefaultTemplate(file, true);
	} else
	    // try to use default template
	    file = getDefaultTemplate(file, false);
	// Without local templates the result is the default file itself, or null when it exists in
	// neither search location.
	return file;
    }

    /**
     * checkForUpdate
     * 
     * @param file File
     * @return File
     */
    protected File checkForUpdate(File file) {
	// Replaces the file with the default template only when both its length and its CRC32 match an
	// autoUpdateTable entry; any file with other content is left as it is.
	RandomAccessFile rFile = null;

	try {
	    rFile = new RandomAccessFile(file, "r");
	    long length = rFile.length();
	    // For example, with an entry mapping 1200 to CRC c, a 1300-byte file returns here
	    // unchanged.
	    if (checkLength(length)) // if length not found, keep the file
		return file;
	    byte[] arr = new byte[(int) length];
	    // An empty or unreadable file is kept as it is.
	    if (rFile.read(arr) <= 0)
		return file;

	    // checksum
	    CRC32 crc32 = new CRC32();
	    crc32.reset();
	    crc32.update(arr);

	    // Continuing the example, a 1200-byte file whose CRC32 is c makes checkCRC return false
	    // and is overwritten; any other CRC keeps the file.
	    if (checkCRC(length, crc32.getValue()))
		return file;

	    // copy the default template over this file.
	    file = getDefaultTemplate(file, true);

	} catch (IOException e) {
	} finally {
	    try {
		if (rFile != null)
		    rFile.close();
	    } catch (IOException e) {
	    }
	}
	// On an IOException the original file is returned without any change.
	return file;
    }

    /**
     * checkLength
     * 
     * @param length long
     * @return boolean
     */
    protected boolean checkLength(long length) {
	// Inverted sense: true means the length is not a key of the table, and the caller keeps the
	// file.
	if (autoUpdateTable.containsKey(new Long(length))) {
	    return false;
	}
	return true;
    }

    /**
     * checkCRC
     * 
     * @param length long
     * @param crc long
     * @return boolean
     */
    protected boolean checkCRC(long length, long crc) {
	// Returns true (keep) when the length has no entry or the CRC differs, and false only on an
	// exact CRC match.
	Long l = (Long) autoUpdateTable.get(new Long(length));
	if (l == null)
	    return true;
	if (crc == l.longValue()) {
	    return false;
	}
	return true;
    }

    /**
     * getDefaultTemplate
     * 
     * @param file File
     * @param forceCopy boolean
     * @return File
     */
    protected File getDefaultTemplate(File file, boolean forceCopy) {
	// With forceCopy the default is copied over the given path and that same File is returned;
	// without it the given file is ignored and the default's own location is returned.
	if (forceCopy) {
    	InputStream fin = null;
	    FileOutputStream fout = null;

	    try {
		// The server's template location is tried before the working directory.
		fin = openFromTemplateFolder(m_defaultTemplateName);
		if (fin == null) {
		    fin = openFromApplicationsRoot(m_defaultTemplateName);
		}
		// With no source found, the target is neither deleted nor created.
		if (fin == null)
		    return file;

		// The target is deleted only after a source stream is open, so a missing default never
		// removes an existing file.
		if (file.exists())
		    file.delete();
		fout = new FileOutputStream(file);
		copyStream(fin, fout);

	    } catch (IOException e) {
		// A failed copy is reported on stderr, and the possibly partial target is still returned.
		System.err.println(e.getMessage());
	    } finally {
		try {
		    if (fin != null)
			fin.close();
		} catch (IOException e) {
		}
		try {
		    if (fout != null)
			fout.close();
		} catch (IOException e) {
		}
	    }

	} else {
	    file = null;

	    // Lookup order is the server template location, then user.dir; the result is null when
	    // neither holds the file.
	    if (m_HttpServer != null) {
		String fullname = m_HttpServer.getTemplateLocation() + File.separator
			+ m_defaultTemplateName;
		file = new File(fullname);
		if (file.exists()) {
		    return file;
		}
	    }

	    String udir = System.getProperty("user.dir");
	    String fullname = udir + File.separator + m_defaultTemplateName;
	    file = new File(fullname);
	    if (file.exists()) {
		return file;
	    }

	    return null;
	}

	return file;
    }

    /**
     * Returns null instead of throwing when there is no server or the file cannot be opened.
     */
    private InputStream openFromTemplateFolder(String filename) {
	if (m_HttpServer == null)
	    return null;
	String fullname = m_HttpServer.getTemplateLocation() + File.separator + filename;
	InputStream fin = null;
	try {
	    fin = new FileInputStream(fullname);
	} catch (IOException e) {
	    return null;
	}

	return fin;
    }

    /**
     * Resolves the name against the user.dir system property, which is normally the process's
     * working directory.
     */
    private InputStream openFromApplicationsRoot(String filename) {
	String udir = System.getProperty("user.dir");
	String fullname = udir + File.separator + filename;
	InputStream fin = null;
	try {
	    fin = new FileInputStream(fullname);
	} catch (IOException e) {
	    return null;
	}

	return fin;
    }

    private void copyStream(InputStream fin, OutputStream fout) throws IOException {
	byte[] buf = new byte[1024];
	int bytesRead = 0;
	// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
	while ((bytesRead = fin.read(buf)) > 0) {
	    fout.write(buf, 0, bytesRead);
	}
    }

    /**
     * outputMacro
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void outputMacro(String macro, PrintStream out, GraphParser parser, Object[] args) {
	Method method = null;
	// Only the text before the first colon names the method; the full string is still passed, so
	// 'PGgraphs:columns:3' calls the PGgraphs method, which parses columns:3 itself.
	int ix = macro.indexOf(':');
	String methodName = null;
	if (ix < 0)
	    methodName = GraphParser.MACRO_METHODPREFIX + macro;
	else
	    methodName = GraphParser.MACRO_METHODPREFIX + macro.substring(0, ix);

	Class cls = getClass();
	Class streamCls = out.getClass();

	// out object may be a subclass of PrintStream
	while (streamCls.getName().indexOf("java.io.PrintStream") < 0) {
	    // getMethod matches declared parameter types exactly, so the runtime class of a
	    // PrintStream subclass must be walked back to PrintStream before the lookup.
	    streamCls = streamCls.getSuperclass();
	    if (streamCls == null) {
		System.err.println("bad class of PrintStream");
	    }
	}

	// get the class for each argument
	Class[] plst = new Class[4];

	// The lookup signature is String, PrintStream, the parser's runtime class and Object[], which
	// the public macro methods below match.
	plst[0] = macro.getClass();
	plst[1] = streamCls;
	plst[2] = parser.getClass();
	plst[3] = args.getClass();

	Object[] oarg = new Object[4];
	oarg[0] = macro;
	oarg[1] = out;
	oarg[2] = parser;
	oarg[3] = args;
	try {
	    // getMethod finds only public methods, so a macro method has to be public to be reachable
	    // from a template.
	    method = cls.getMethod(methodName, plst);
	    method.invoke(this, oarg);
	} catch (NoSuchMethodException e) {
	    // Unresolved macros go to the fallback listener under the same name and signature; its
	    // failures are swallowed, and the NoSuchMethodException message is printed even when the
	    // listener handled the macro.
	    if (m_unknownMacroListener != null) {
		Class mCls = m_unknownMacroListener.getClass();
		try {
		    method = mCls.getMethod(methodName, plst);
		    method.invoke(m_unknownMacroListener, oarg);
		} catch (Exception e1) {
		}
	    }
	    System.err.println(e.getMessage());
	} catch (SecurityException e) {
	    System.err.println(e.getMessage());
	} catch (Exception e) {
	    // Exceptions thrown inside a macro method arrive wrapped in InvocationTargetException, so
	    // the cause is printed when there is one.
	    System.err.println(e.getCause()!=null ? e.getCause().toString() : e.toString());
	}
    }

    public void macro_PGgraphs(String macro, PrintStream out, GraphParser parser, Object[] args) {
	// Lays out the folder's graphs as a table: each pass writes one row of descriptions from the
	// PGDescription definition, then one row of images from the PGgraph definition, for the same
	// ncols graphs.
	GraphFolder folder = (GraphFolder) args[2];
	LinkedList list = folder.getGraphs();

	if (list.size() < 1)
	    return;

	// columns: must be 1 to 32, otherwise 2 is used; it is read to the end of the macro, so it has
	// to be the last text in it.
	int ncols = getMacroParam(macro, "columns:", 1, 32, 2);
	int innum = 0;
	boolean done = false;

	// With 5 graphs and 2 columns, pass 0 covers graphs 0–1, pass 1 covers 2–3, and pass 2 writes
	// graph 4 and sets done; with exactly 4 graphs, a third pass writes two empty rows before
	// stopping. The loop is capped at 2048 passes.
	for (int i = 0; i < 2048; i++) {
	    out.println("<tr>");
	    for (int j = 0; j < ncols; j++) {
		innum = i * ncols + j;

		if (innum >= list.size())
		    break;

		GraphOne one = (GraphOne) list.get(innum);
		// Graphs whose ID starts with COPYPREFFIX produce no cell but keep their grid index, so
		// their row has one cell fewer.
		if (one.getGraphID().startsWith(GraphManager.COPYPREFFIX))
		    continue;

		// The four-element array places the current graph in slot 3, where macro_PGgraph and
		// macro_PGdescription read it.
		parser.outputDefinition(parser.getDefinitionName("PGDescription", -1,
			GraphParser.DEF_BEGIN), out, new Object[] { args[0], // sid
			args[1], // page
			args[2], // folder
			one });
	    }
	    out.println("</tr>");

	    out.println("<tr>");
	    for (int j = 0; j < ncols; j++) {
		innum = i * ncols + j;

		// done is set only in the image row, so the description row of the same pass is always
		// written first.
		if (innum >= list.size()) {
		    done = true;
		    break;
		}

		GraphOne one = (GraphOne) list.get(innum);

		if (one.getGraphID().startsWith(GraphManager.COPYPREFFIX))
		    continue;

		parser.outputDefinition(parser.getDefinitionName("PGgraph", -1, GraphParser.DEF_BEGIN),
			out, new Object[] { args[0], // sid
			    args[1], // page
			    args[2], // folder
			    one });
	    }
	    out.println("</tr>");
	    if (done)
		return;
	}
    }

    public void macro_PGgraph(String macro, PrintStream out, GraphParser parser, Object[] args) {
	String sid = (String) args[0];
	String page = (String) args[1];
	GraphOne one = (GraphOne) args[3];
	// The folder comes from the graph itself, not from args[2].
	GraphFolder folder = one.getParent();
	String link = null;
	String detailFileName = null;

	// A saved graph whose refresh type flag is false needs its images refreshed here.
	if (!one.getParams().m_refreshType)
	{
	    if (one.getSaved()) {
		one.refreshImages(false, 2, 2);
	    }
	}

	if (m_createDetailAndLink) {
	    // For example, user u1, graph g1 and no details path give det_u1_g1.html, relative to the
	    // working directory.
	    if (m_DetailsPath == null || m_DetailsPath.length() <= 0)
		detailFileName = "det_" + one.getUser() + "_" + one.getGraphID() + ".html";
	    else
		detailFileName = m_DetailsPath + File.separator + "det_" + one.getUser() + "_"
			+ one.getGraphID() + ".html";
	    link = detailFileName;
	} else
	    link = append(append(append(append(link, page), "sid", sid), "user", one.getUser()),
		    "graphID", one.getGraphID());
	// In the non-detail case the link was built starting from null: page f.html, sid abc, user u1
	// and graph g1 give f.html?sid=abc&user=u1&graphID=g1, with values passed through
	// Convert.string2HttpParam; a null page makes it start with ?sid=abc.
	String link2 = null;

	// In remote mode the image points at a RemoteImage.jpg URL, which hookQuery later serves
	// through prepareGraphData; otherwise the sid is appended to the manager's image name.
	if (forceRemoteImage()) {
	    link2 = RemoteImageURL(macro, out, parser, args, true, "HOUR6");
	} else {
	    link2 = append(folder.getManager().getImageNameForHTML(one, 2), "sid",
		    sid);
	}

	// param adds a trailing space to each attribute, giving output such as <a href="f.html?..."
	// ><img src="..." alt="g1" border="0" ></a>.
	out.println(tag("a", param("href", link))
		+ tag("img", param("src", link2) + param("alt", one.getGraphID())
			+ param("border", 0)) + tag("/a"));
	out.println(tag("p"));
	out.println(tag("p"));

	// The detail page is written again on every render, with null sid, page, template name and
	// listener; write errors are ignored.
	if (m_createDetailAndLink) {
	    DetailPageGenerator generator;
	    try {
		FileOutputStream fout = new FileOutputStream(detailFileName);
		PrintStream pout = new PrintStream(fout);
		generator = new DetailPageGenerator(m_HttpServer);
		generator.generateHtml(m_HttpParams, null, // sid,
			null, // page,
			pout, one, null, // templateFileName,
			null); // unknownMacroListener);

		pout.close();
	    } catch (IOException ex) {
	    }
	}
    }

    /**
     * macro_PGdescription
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_PGdescription(String macro, PrintStream out, GraphParser parser, Object[] args) {
	// Needs a graph in args[3], so it only produces output inside a per-graph definition such as
	// those output by macro_PGgraphs.
	GraphOne one = (GraphOne) args[3];
	out.print(one.getParams().m_description);
    }

    /**
     * macro_GRuser
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_GRuser(String macro, PrintStream out, GraphParser parser, Object[] args) {
	// Requires a folder in args[2]; unlike macro_GRfolder, there is no null check here.
	out.print(((GraphFolder) args[2]).getUser());
    }

    /**
     * macro_GRfolder
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_GRfolder(String macro, PrintStream out, GraphParser parser, Object[] args) {
	// Prints nothing outside a folder context.
	GraphFolder folder = (GraphFolder) args[2];
	if (folder == null)
	    return;
	out.print(folder.getPathRecursive());
    }

    /**
     * macro_GRid
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_GRid(String macro, PrintStream out, GraphParser parser, Object[] args) {
	// Prints nothing when no graph is in context, for example at page level.
	GraphOne one = (GraphOne) args[3];
	if (one == null)
	    return;
	out.print(one.getGraphID());
    }

    /**
     * macro_GRbutton
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_GRbutton(String macro, PrintStream out, GraphParser parser, Object[] args) {
	// Hidden when a readonlyuser parameter is present at all, whatever its value, or in remote
	// mode.
	if (m_HttpParams != null && m_HttpParams.has("readonlyuser"))
	    return;

	if (forceRemoteImage())
	    return;

	// Both name: and value: are required; quoting allows spaces, for example name:save value:'Save
	// All'.
	String name = getMacroParam1(macro, "name:", null);
	if (name == null)
	    return;
	String value = getMacroParam1(macro, "value:", null);
	if (value == null)
	    return;
	out.print(button(name, value, null));
    }

    /**
     * macro_GRNewGraphButton
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_GRNewGraphButton(String macro, PrintStream out, GraphParser parser,
	    Object[] args) {
	if (m_HttpParams != null && m_HttpParams.has("readonlyuser"))
	    return;

	if (forceRemoteImage())
	    return;

	// The button's onClick calls clickNewGraph(), so the page's script has to provide that
	// function.
	out.print(button("newgraph", "Add New Graph", "clickNewGraph()"));
    }

    /**
     * macro_GRNewFolderButton
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_GRNewFolderButton(String macro, PrintStream out, GraphParser parser,
	    Object[] args) {
	if (m_HttpParams != null && m_HttpParams.has("readonlyuser"))
	    return;

	if (forceRemoteImage())
	    return;

	out.print(button("addfolder", "Add New Folder", "clickNewFolder()"));
    }

    /**
     * macro_CommentForReadOnlyBegin
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_CommentForReadOnlyBegin(String macro, PrintStream out, GraphParser parser,
	    Object[] args) {
	// Begin and End test the same condition, so within one render they emit either both halves of
	// an HTML comment or neither.
	if (m_HttpParams != null
		&& (m_HttpParams.has("readonlyuser") || forceRemoteImage()))
	    out.print("<!-- ");
    }

    /**
     * macro_CommentForReadOnlyEnd
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_CommentForReadOnlyEnd(String macro, PrintStream out, GraphParser parser,
	    Object[] args) {
	// Has to follow a matching CommentForReadOnlyBegin in the template.
	if (m_HttpParams != null
		&& (m_HttpParams.has("readonlyuser") || forceRemoteImage()))
	    out.print(" -->");
    }

    /**
     * macro_GRAction
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_GRAction(String macro, PrintStream out, GraphParser parser, Object[] args) {
	String str = null;

	// Picks the remote: text in remote mode and the normal: text otherwise; a missing one prints
	// nothing because the default is an empty string.
	if (forceRemoteImage()) {
	    str = getMacroParam1(macro, "remote:", "");
	} else
	    str = getMacroParam1(macro, "normal:", "");
	out.print(str);
    }

    /**
     * macro_GRperiod
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_GRperiod(String macro, PrintStream out, GraphParser parser, Object[] args) {
	GraphOne one = (GraphOne) args[3];
	// Integer division by 1000 truncates; for example, a period of 21600500 prints 21600.
	out.print(one.getPeriod(0) / 1000L);
    }

    public void macro_PGRemoteAccess(String macro, PrintStream out, GraphParser parser,
	    Object[] args) {
	// Outputs the PGRemoteAccess definition only when the web interface allows remote access for
	// the folder's user.
	if (m_HttpServer == null)
	    return;
	GraphFolder folder = (GraphFolder) args[2];
	String user = folder.getUser();

	GraphWebInterface web = GraphManager.get().getWebInterface();
	if (web != null && web.remoteAccessAllowed(user)) {
	    parser.outputDefinition(parser.getDefinitionName("PGRemoteAccess", -1,
		    GraphParser.DEF_BEGIN), out, new Object[] { args[0], // sid
		    args[1], // page
		    args[2], // folder
		    args[3] }); // graph
	}
    }

    public void macro_PGRemoteAccessText(String macro, PrintStream out, GraphParser parser,
	    Object[] args) {
	out.print("If You want to see this page outside the Active SNMP, enter URL:");
    }

    public void macro_PGRemoteAccessURL(String macro, PrintStream out, GraphParser parser,
	    Object[] args) {
	if (m_HttpServer == null)
	    return;
	GraphFolder folder = (GraphFolder) args[2];
	String user = folder.getUser();

	GraphWebInterface web = GraphManager.get().getWebInterface();
	if (web != null) {
	    // Builds the server URL, REMOTE_URL_CLASS and the user and folder query; unlike append,
	    // the user and folder path are inserted without Convert.string2HttpParam.
	    String addr = web.getServerURL();
	    out.print(addr + "/" + REMOTE_URL_CLASS + "?user=" + user + "&folder="
		    + folder.getPathRecursive());
	}
    }

    public void macro_GRRemoteAccessURL(String macro, PrintStream out, GraphParser parser,
	    Object[] args) {
	if (m_HttpServer == null)
	    return;
	// Produces the same URL as macro_PGRemoteAccessURL plus graphid, and prints nothing unless
	// both a folder and a graph are in context.
	GraphFolder folder = (GraphFolder) args[2];
	if (folder == null)
	    return;

	String user = folder.getUser();
	GraphOne one = (GraphOne) args[3];
	if (one == null)
	    return;

	GraphWebInterface web = GraphManager.get().getWebInterface();
	if (web != null) {
	    String addr = web.getServerURL();
	    out.print(addr + "/" + REMOTE_URL_CLASS + "?user=" + user + "&folder="
		    + folder.getPathRecursive() + "&graphid=" + one.getGraphID());
	}
    }

    /**
     * macro_hsid
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_hsid(String macro, PrintStream out, GraphParser parser, Object[] args) {
	// Emits the sid as a hidden form field, so submitting the form carries the session id.
	out.print("<input type=\"hidden\" name=\"sid\" value=\"");
	out.print((String) args[0]);
	out.print("\">");
    }

    /**
     * macro_sid
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_sid(String macro, PrintStream out, GraphParser parser, Object[] args) {
	out.print((String) args[0]);
    }

    /**
     * macro_TREEreload
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_TREEreload(String macro, PrintStream out, GraphParser parser, Object[] args) {
	if (m_reloadTree)
	    out.print("true");
	else
	    out.print("false");
    }

    /**
     * macro_PGprintError
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_PGprintError(String macro, PrintStream out, GraphParser parser, Object[] args) {
	if (m_HttpParams == null)
	    return;
	// Outputs the PGerror definition only when an error parameter is present; its args array has
	// three elements, so macros in it have no graph slot.
	if (m_HttpParams.has("error")) {
	    parser.outputDefinition(parser.getDefinitionName("PGerror", -1, GraphParser.DEF_BEGIN),
		    out, new Object[] { args[0], args[1], args[2] });
	}
    }

    /**
     * macro_PGerror
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_PGerror(String macro, PrintStream out, GraphParser parser, Object[] args) {
	if (m_HttpParams == null)
	    return;
	// Passed through HtmlCharRefConverter.htmlSafe before output, like the other request-parameter
	// macros below.
	out.print(HtmlCharRefConverter.htmlSafe(m_HttpParams.get("error", "Unknown error")));
    }

    /**
     * macro_PGnewFolderName
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_PGnewFolderName(String macro, PrintStream out, GraphParser parser, Object[] args) {
	if (m_HttpParams == null)
	    return;
	out.print(HtmlCharRefConverter.htmlSafe(m_HttpParams.get("foldername", "")));
    }

    /**
     * macro_PGnewGraphId
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_PGnewGraphId(String macro, PrintStream out, GraphParser parser, Object[] args) {
	if (m_HttpParams == null)
	    return;
	out.print(HtmlCharRefConverter.htmlSafe(m_HttpParams.get("newgraphid", "")));
    }

    /**
     * macro_PGdeleteFolderButton
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_PGdeleteFolderButton(String macro, PrintStream out, GraphParser parser,
	    Object[] args) {
	// Needs a folder, request params, a candeletefolder parameter and non-remote mode; if any of
	// these is missing, nothing is printed.
	if ((GraphFolder) args[2] == null)
	    return;
	if (m_HttpParams == null)
	    return;
	if (!m_HttpParams.has("candeletefolder"))
	    return;

	if (forceRemoteImage())
	    return;

	// Produces <input type="submit"  name="deletefolder"  value="Delete This Folder" >, with
	// double spaces coming from param's trailing space plus the explicit ones.
	StringBuffer sbuf = new StringBuffer();
	sbuf.append("<input ");
	sbuf.append(param("type", "submit"));
	sbuf.append(' ');
	sbuf.append(param("name", "deletefolder"));
	sbuf.append(' ');
	sbuf.append(param("value", "Delete This Folder"));
	sbuf.append('>');

	out.print(sbuf.toString());
    }

    /**
     * macro_HttpParam
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_HttpParam(String macro, PrintStream out, GraphParser parser, Object[] args) {
	if (m_HttpParams == null)
	    return;

	// Echoes whichever request parameter name: names, for example name:foldername.
	String p = getMacroParam1(macro, "name:", null);
	if (p == null)
	    return;

	out.print(HtmlCharRefConverter.htmlSafe(m_HttpParams.get(p, "")));
    }

    /**
     * macro_TextIFRemote
     * 
     * @param macro String
     * @param out PrintStream
     * @param parser GraphParser
     * @param args Object[]
     */
    public void macro_TextIFRemote(String macro, PrintStream out, GraphParser parser, Object[] args) {
	// Prints the text: value only in remote mode, the opposite of what the CommentForReadOnly pair
	// hides.
	if (!forceRemoteImage())
	    return;

	String str = getMacroParam1(macro, "text:", null);

	if (str == null)
	    return;

	out.print(str);
    }

    //////////////////////////////////// support functions /////////////////////////////////

    /**
     * append
     * 
     * @param link String
     * @param name String
     * @return String
     */
    public final String append(String link, String name) {
	// Adds a bare token, with ? before the first one and & after that: a.html plus x gives
	// a.html?x, then plus y gives a.html?x&y; a null link returns name alone.
	if (name == null)
	    return link; // nothing to pass or impossible to do it
	int qix = -1;

	if (link != null)
	    qix = link.indexOf('?');

	if (link != null)
	    return link + ((qix == -1) ? "?" : "&") + name;
	else
	    return name;
    }
    

    /**
     * append
     * 
     * @param link String
     * @param name String
     * @param value String
     * @return String
     */
    public final String append(String link, String name, String value) {
	// A null value drops the pair entirely, so optional parameters can be chained without checks.
	if (value == null)
	    return link; // nothing to pass or impossible to do it

	int qix = -1;

	if (link != null)
	    qix = link.indexOf('?');

	// With a null link the result always starts with ?, since qix stays -1; for example, (null,
	// sid, abc) gives ?sid=abc.
	if (link != null)
	    return link + ((qix == -1) ? "?" : "&") + name + "="
		    + Convert.string2HttpParam(value);
	else
	    return ((qix == -1) ? "?" : "&") + name + "="
		    + Convert.string2HttpParam(value);

    }

    /**
     * param
     * 
     * @param name String
     * @return String
     */
    public final String param(String name) // XHTML
    {
	return name + " ";
    }

    /**
     * param
     * 
     * @param name String
     * @param value int
     * @return String
     */
    public final String param(String name, int value) {
	return param(name, Integer.toString(value));
    }

    /**
     * param
     * 
     * @param name String
     * @param value String
     * @return String
     */
    public final String param(String name, String value) {
	// Each attribute ends with a space, so results can be concatenated directly, as tag and button
	// do.
	return name + "=\"" + value + "\" ";
    }

    /**
     * paramX
     * 
     * @param name String
     * @param value String
     * @return String
     */
    public final String paramX(String name, String value) // XHTML
    {
	// Unquoted name=value form, without a trailing space.
	return name + "=" + value;
    }

    /**
     * tag
     * 
     * @param tagName String
     * @return String
     */
    public final String tag(String tagName) {
	return "<" + tagName + ">";
    }

    /**
     * tag
     * 
     * @param tagName String
     * @param params String
     * @return String
     */
    public final String tag(String tagName, String params) {
	return "<" + tagName + " " + params + ">";
    }

    /**
     * getMacroParam
     * 
     * @param macro String
     * @param paramName String
     * @param defaultValue String
     * @return String
     */
    protected String getMacroParam(String macro, String paramName, String defaultValue) {
	// Returns everything after the first occurrence of paramName to the end of the macro, e.g. 'X
	// foo:a b' with foo: gives 'a b'; when the name is absent or nothing follows it, the default
	// is returned. The match can fall inside a longer parameter name.
	int ix = macro.indexOf(paramName);
	if (ix >= 0)
	    ix += paramName.length();
	else
	    return defaultValue;

	if (ix < 0 || ix >= macro.length())
	    return defaultValue;

	String res = macro.substring(ix, macro.length());
	return res;
    }

    /**
     * getMacroParam1
     * 
     * @param macro String
     * @param paramName String
     * @param defaultValue String
     * @return String
     */
    protected String getMacroParam1(String macro, String paramName, String defaultValue) {
	// Like getMacroParam, but returns one word: after paramName, either a '...' quoted string or
	// the next run of non-space characters.
	int ix = macro.indexOf(paramName);
	if (ix >= 0)
	    ix += paramName.length();
	else
	    return defaultValue;
	if (ix < 0 || ix >= macro.length())
	    return defaultValue;

	// Quoted case: 'Save All' gives Save All, an unclosed quote runs to the end, and '' gives an
	// empty string.
	if (macro.charAt(ix) == '\'') {
	    ix++;
	    int jx = macro.indexOf('\'', ix);
	    if (jx < 0) // result to the end of the string;
	    {
		String res = macro.substring(ix, macro.length());
		return res;
	    } else {
		if (jx - ix < 1)
		    return ""; // no string;
		else {
		    String res = macro.substring(ix, jx);
		    return res;
		}
	    }
	} else {
	    // Unquoted case: leading spaces are skipped, so 'name:  ok next' gives ok; if only spaces
	    // are left, the default is returned.
	    for (;;) {
		if (macro.charAt(ix) != ' ') {
		    int jx = macro.indexOf(' ', ix);
		    if (jx < 0) // result to the end of the string;
		    {
			String res = macro.substring(ix, macro.length());
			return res;
		    } else {
			String res = macro.substring(ix, jx);
			return res;
		    }
		}
		ix++;
		if (ix >= macro.length())
		    return defaultValue;
	    }
	}
    }

    /**
     * button
     * 
     * @param button String
     * @param value String
     * @param action String
     * @return String
     */
    protected String button(String button, String value, String action) {
	// Builds a submit input; action becomes an onClick attribute when it is given.
	if (action == null) {
	    return tag("input", param("type", "submit") + param(
		    "name", button)
		    + param("value", value));
	} else {
	    return tag("input", param("type", "submit") + param(
		    "name", button)
		    + param("value", value)
		    + param("onClick", action));
	}
    }

    /**
     * getMacroParam
     * 
     * @param macro String
     * @param paramName String
     * @param lowBound int
     * @param upBound int
     * @param defaultValue int
     * @return int
     */
    protected int getMacroParam(String macro, String paramName, int lowBound, int upBound,
	    int defaultValue) {
	// If paramName is absent, ix stays -1 and the default is returned; the rest of the macro has
	// to be a plain integer, because Integer.parseInt throws otherwise and outputMacro's catch
	// prints it. With bounds 1..32 and default 2, columns:3 gives 3 and columns:40 gives 2.
	int ix = macro.indexOf(paramName);
	if (ix >= 0)
	    ix += paramName.length();

	if (ix < 0 || ix >= macro.length())
	    return defaultValue;

	String res = macro.substring(ix, macro.length());
	int r = Integer.parseInt(res);
	if (r < lowBound || r > upBound)
	    r = defaultValue;

	return r;
    }

    /**
     * hookQuery
     */
    public int hookQuery(HttpServer server, HttpCommand cmdObj, HttpSession session,
	    HttpHeaderPrintStream responseStream) {
	// Any path containing RemoteImage.jpg goes to prepareGraphData whatever the content type, and
	// the result is either the new id or 0.
	if (cmdObj.m_path.indexOf("RemoteImage.jpg") >= 0)
	    return prepareGraphData(nextCounter(), cmdObj, session, responseStream);

	// Other requests are taken only when their content type is image/jpeg.
	if (!cmdObj.m_contentType.equals("image/jpeg"))
	    return 0;

	String url = cmdObj.m_path;

	int ix = -1;

	// lastIndexOf > 0 requires the suffix somewhere after the first character, not necessarily at
	// the end; for example, u1/g1_gh.jpg qualifies.
	if (url.lastIndexOf("_gh.jpg") > 0 || url.lastIndexOf("_gh6.jpg") > 0
		|| url.lastIndexOf("_gd.jpg") > 0 || url.lastIndexOf("_gw.jpg") > 0
		|| url.lastIndexOf("_gm.jpg") > 0 || url.lastIndexOf("_gy.jpg") > 0) {
	    // The path is resolved under the image master location, and isInsideFolder rejects paths
	    // such as ../x_gh.jpg that resolve outside it; only an existing file gets an id.
	    String base = GraphManager.get().getImgMasterLocation() + File.separator;
	    String iname = base + url;
	    File f = new File(iname);
	    if (isInsideFolder(base, f) && f.exists()) {
		int id = nextCounter();
		m_tokensGraphs.put(new Integer(id), iname);
		return id;
	    }
	}

	return 0;
    }

    /**
     * Static and synchronized, so concurrent requests on any instance get distinct ids; after
     * Integer.MAX_VALUE it wraps to negative numbers.
     */
    private static synchronized int nextCounter() {
	return ++m_counter;
    }

    private static boolean isInsideFolder(String base, File f) {
	try {
	    // Canonical paths resolve .. and symbolic links; the added trailing separator keeps base
	    // /img from accepting /img2/a.jpg.
	    String basePath = new File(base).getCanonicalPath();
	    if (!basePath.endsWith(File.separator))
		basePath = basePath + File.separator;
	    return f.getCanonicalPath().startsWith(basePath);
	} catch (IOException e) {
	    return false;
	}
    }

    /**
     * getGraphID
     * 
     * @param filename String
     * @param ext String
     * @return String
     */
    private String getGraphID(String filename, String ext) {
	int ix = -1;
	// Returns null for a null or empty name or extension, or when the last occurrence of the
	// extension is not after the last separator; otherwise it returns the substring from that
	// separator up to the extension.
	if (ext == null || (ext.length() < 1))
	    return null;
	if (filename == null || (filename.length() < 1))
	    return null;
	ix = filename.lastIndexOf(File.separator);
	if (ix < 0)
	    ix = 0;
	int jx = filename.lastIndexOf(ext);
	if (jx < 0 || jx <= ix)
	    return null;
	return filename.substring(ix, jx);
    }

    private int prepareGraphData(int id, HttpCommand cmdObj, HttpSession session,
	    HttpHeaderPrintStream responseStream) {
	// Returns 0 without a manager, a web interface, remote access permission for the user, or a
	// matching graph; graphid defaults to undef and type to HOUR.
	if (GraphManager.get() == null)
	    return 0;
	String user = cmdObj.m_params.getProperty("user", "");
	GraphWebInterface web = GraphManager.get().getWebInterface();
	if (web == null)
	    return 0;
	if (!web.remoteAccessAllowed(user))
	    return 0;
	String gid = cmdObj.m_params.getProperty("graphid", "undef");
	int type = GraphManager.getExtensionNumberX(cmdObj.m_params.getProperty("type", "HOUR"));
	GraphOne one = GraphManager.get().getGraph(user, gid);
	if (one == null)
	    return 0;

	// Holding the graph's m_criticalMonitor keeps the refresh and the image name lookup together
	// with respect to other code that locks the same monitor.
	synchronized (one.m_criticalMonitor) {
	    one.refreshImages(false, type, type);
	    String iname = one.generateImageName(type, true);
	    m_tokensGraphs.put(new Integer(id), iname);
	}
	return id;
    }

    /**
     * hookGetResponseCode
     */
    public int hookGetResponseCode(int id, HttpServer server, HttpCommand cmdObj,
	    HttpSession session, HttpHeaderPrintStream responseStream) {
	// Every claimed request is answered with status 200, even when the image file is missing and
	// the size reported is 0.
	return 200;
    }

    /**
     * hookGetResponseMessage
     */
    public String hookGetResponseMessage(int id, HttpServer server, HttpCommand cmdObj,
	    HttpSession session) {
	return null;
    }

    /**
     * hookGetContentSize
     * 
     * Reads the image file registered for this id and keeps its bytes for
     * hookPrintContents.
     */
    public long hookGetContentSize(int id, HttpServer server, HttpCommand cmdObj,
	    HttpSession session) {
	String url = cmdObj.m_path;

	// Same path test as in hookQuery; any other path reports size 0.
	if (url.indexOf("RemoteImage.jpg") < 0 && url.lastIndexOf("_gh.jpg") <= 0
		&& url.lastIndexOf("_gh6.jpg") <= 0 && url.lastIndexOf("_gd.jpg") <= 0
		&& url.lastIndexOf("_gw.jpg") <= 0 && url.lastIndexOf("_gm.jpg") <= 0
		&& url.lastIndexOf("_gy.jpg") <= 0)
	    return 0;

	// The id has to have been registered earlier by hookQuery or prepareGraphData.
	String fname = (String) m_tokensGraphs.get(new Integer(id));

	if (fname == null)
	    return 0;

	long size = 0;
	RandomAccessFile fin = null;
	try {
	    // The whole file is read into memory and stored under the id, so hookPrintContents writes
	    // the bytes that were measured; a FileNotFoundException leaves the size at 0.
	    fin = new RandomAccessFile(fname, "r");
	    size = fin.length();
	    byte[] buf = new byte[(int) size];
	    fin.read(buf);
	    m_tokensData.put(new Integer(id), buf);
	} catch (FileNotFoundException e) {
	} catch (IOException e) {
	    size = 0;
	} finally {
	    try {
		if (fin != null)
		    fin.close();
	    } catch (IOException e) {
	    }
	}
	return size;
    }

    /**
     * hookPrintContents
     */
    public void hookPrintContents(int id, HttpServer server, HttpCommand cmdObj,
	    HttpSession session, HttpHeaderPrintStream responseStream) {
	String url = cmdObj.m_path;

	if (url.indexOf("RemoteImage.jpg") < 0 && url.lastIndexOf("_gh.jpg") <= 0
		&& url.lastIndexOf("_gh6.jpg") <= 0 && url.lastIndexOf("_gd.jpg") <= 0
		&& url.lastIndexOf("_gw.jpg") <= 0 && url.lastIndexOf("_gm.jpg") <= 0
		&& url.lastIndexOf("_gy.jpg") <= 0)
	    return;

	// Writes nothing unless hookGetContentSize has already stored data for this id.
	byte[] buf = (byte[]) m_tokensData.get(new Integer(id));
	if (buf == null)
	    return;

	responseStream.write(buf, 0, buf.length);
	return;
    }

    /**
     * hookCleanup
     */
    public void hookCleanup(int id, HttpServer server, HttpCommand cmdObj, HttpSession session) {
	// Removes both entries; without this call, the static tables keep every image path and byte
	// array.
	m_tokensGraphs.remove(new Integer(id));
	m_tokensData.remove(new Integer(id));
    }

    public void upgradeTemplates(String folderTemplate, String graphTemplate) {
	// Starts the recursive walk at the manager's root folder; nothing happens without a manager or
	// a root.
	GraphManager gm = GraphManager.get();
	if (gm == null)
	    return;

	GraphFolder rootFolder = gm.getRootFolder();

	if (rootFolder != null)
	    upgradeTemplates(rootFolder, folderTemplate, graphTemplate, gm);
    }

    public void upgradeTemplates(GraphFolder folder, String folderTemplate,
	    String graphTemplate, GraphManager gm) {
	// Checks the detail template of each graph in this folder, then each child folder's own
	// template before descending into it; the folder passed in gets no folder-template check here.
	LinkedList<GraphOne> graphList = folder.getGraphs();
	if (!graphList.isEmpty()) {
	    ListIterator<GraphOne> graphIter = graphList.listIterator();
	    while (graphIter.hasNext()) {
		GraphOne one = graphIter.next();
		upgradeOneGraphTemplate(folder, one, graphTemplate, gm);
	    }
	}
	LinkedList<GraphFolder> childList = folder.getChildFolders();
	if (!childList.isEmpty()) {
	    ListIterator<GraphFolder> childIter = childList.listIterator();
	    while (childIter.hasNext()) {
		GraphFolder childFolder = childIter.next();
		upgradeOneFolderTemplate(childFolder, folderTemplate, gm);
		// go deeper.
		upgradeTemplates(childFolder, folderTemplate, graphTemplate, gm);
	    }
	}
    }

    public void upgradeOneGraphTemplate(GraphFolder folder, GraphOne one,
	    String graphTemplate, GraphManager gm) {
	// A fresh DetailPageGenerator takes graphTemplate as its default without changing this
	// instance's default.
	DetailPageGenerator p = new DetailPageGenerator(m_HttpServer);

	p.setDefaultTemplate(graphTemplate);
	String fname = p.getTemplateFileName(null,
		folder, one);
	File templateFile = new File(fname);
	// Only existing template files are checked; missing ones stay missing.
	if (!templateFile.exists())
	    return;
	templateFile = p.checkForUpdate(templateFile);
    }

    public void upgradeOneFolderTemplate(GraphFolder folder, String folderTemplate,
	    GraphManager gm) {
	// Sets the default on this instance, so later renders by it use folderTemplate.
	setDefaultTemplate(folderTemplate);
	String fname = getTemplateFileName(null, folder, null);
	File templateFile = new File(fname);
	if (!templateFile.exists())
	    return;
	templateFile = checkForUpdate(templateFile);
    }

    ///////////////////////////////// remote image access support

    public static Hashtable autoUpdateTable = new Hashtable();

    /**
     * Remote mode is on only when the remoteaccess parameter equals remoteaccess, ignoring case; a
     * missing parameter reads as no.
     */
    protected boolean forceRemoteImage() {
	if (m_HttpParams == null)
	    return false;
	String str = m_HttpParams.get("remoteaccess", "no");
	if (str.equalsIgnoreCase("remoteaccess"))
	    return true;
	else
	    return false;
    }

    protected String RemoteImageURL(String macro, PrintStream out, GraphParser parser,
	    Object[] args, boolean typeAfterColon, String type) {
	if (m_HttpServer == null)
	    return "";
	GraphFolder folder = (GraphFolder) args[2];
	if (folder == null)
	    return "";
	String user = folder.getUser();
	GraphOne one = (GraphOne) args[3];
	if (one == null)
	    return "";

	GraphManager gm = GraphManager.get();

	// The type comes from the type argument if given, else from the text after the macro's first
	// colon when typeAfterColon is set, else from a type: parameter; macro_PGgraph passes HOUR6.
	String type1 = null;
	if (type != null)
	    type1 = type;
	else if (typeAfterColon)
	    type1 = this.getTypeString(macro, gm);
	else
	    type1 = getMacroParam1(macro, "type:", null);
	if (type1 == null)
	    return "";

	GraphWebInterface web = gm.getWebInterface();
	if (web != null) {
	    // For server URL S, user u1, graph g1 and type HOUR6, the result is
	    // S/RemoteImage.jpg?user=u1&graphid=g1&type=HOUR6, the path that hookQuery recognizes.
	    String addr = web.getServerURL();
	    return addr + "/" + REMOTE_IMAGE_URL + "?user=" + user + "&graphid="
		    + one.getGraphID() + "&type=" + type1;
	}
	return "";
    }

    protected String getTypeString(String macro, GraphManager gm) {
	// Returns all text after the first colon, so GRimg:DAY gives DAY and GRimg: gives an empty
	// string; the result is null when there is no colon.
	int ix = macro.indexOf(':');
	if (ix < 0 || ix >= macro.length())
	    return null;
	return macro.substring(ix + 1, macro.length());
    }

    protected int getTypeNumber(String macro, GraphManager gm) {
	// Returns -1 when the macro has no colon, otherwise the manager's number for the type name.
	String type = getTypeString(macro, gm);
	if (type == null)
	    return -1;
	return GraphManager.getExtensionNumber(type);
    }

}
