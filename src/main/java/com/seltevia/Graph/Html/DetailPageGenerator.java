/*
 * Renders a graph's detail page by parsing an HTML template and printing it with macros replaced
 * by graph data. generateHtml locates the template, parses it with GraphParser and starts output
 * with a parameter array holding the session ID, script URL, folder and graph. The macro_ methods
 * read that array and either print values or emit named template definitions with a longer array.
 * In those longer arrays, index 4 holds a graph variable and index 5 an expression variable name.
 * Indices 6 to 8 hold either an index or type, or the expression-variable table data. The HTTP
 * parameters stored by generateHtml are shared state that the refresh macros read during output.
 */
package com.seltevia.Graph.Html;

import com.seltevia.General.DateTime;
import com.seltevia.Graph.GraphDetail;
import com.seltevia.Graph.GraphFolder;
import com.seltevia.Graph.GraphManager;
import com.seltevia.Graph.GraphOne;
import com.seltevia.Graph.GraphVariable;
import com.seltevia.Graph.GraphWebInterface;
import com.seltevia.Http2.HttpParams;
import com.seltevia.Http2.HttpServer;

import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <b>Feature:</b> Html Page Generator Class for Graph detail page 
 * 
 */

public class DetailPageGenerator extends FolderPageGenerator
{
    /**
     * File name suffix for per-graph detail templates; getTemplateFileName appends it to the graph
     * ID when no override name is given.
     */
    public static String TEMPLATE_FILENAME_DETAIL = "_det.html";
    public static String DEFAULT_TEMPLATE_DETAIL = "com/seltevia/Graph/Html/DetailDefault.html";

    public static String DEFAULT_TEMPLATE_DETAIL_SIMPLE = "com/seltevia/Graph/Html/DefaultDetailSimple.html";

    /**
     * Constructor
     */
    public DetailPageGenerator(HttpServer server)
    {
	super(server);
	// Replaces the inherited template names so the lookup uses the detail suffix and the detail
	// default resource.
	m_templateName = TEMPLATE_FILENAME_DETAIL;
	m_defaultTemplateName = DEFAULT_TEMPLATE_DETAIL;
    }
    // ============================================================================

    /**
     * Generate HTML code for display of detail part of graph
     * @param stream output stream
     * @param graph graph to detail
     * @param template template filename
     */
    public boolean generateHtml(HttpParams httpParams,  // parameters of HTTP from browser
				String sid,             // session ID
				String url,             // Url of cgi script
				PrintStream stream, 
				GraphOne graph, 
				String template,
				GraphMacroListener listener)
    {
	// The graph's parent folder is passed along with the graph so the template can be resolved for
	// both.
	File f = getTemplateFile(template,graph.getParent(),graph);  // parent=folder

	if (!f.exists()) return false;
	// Stored in the inherited field before parsing, so the listener is in place for the whole
	// output pass.
	m_unknownMacroListener = listener;

	if (f==null) return false;
        
	GraphParser gpp = new GraphParser(this);
	if (gpp.parse(f)==false) return false;

	// Must be set before outputTemplate, because the refresh macros read m_HttpParams while the
	// template is printed.
	m_HttpParams = httpParams;
	// Base layout for every macro below: index 0 is the session ID, 1 the script URL, 2 the parent
	// folder and 3 the graph. Nested definitions keep these four entries.
	gpp.outputTemplate(stream, new Object[]{sid, url, graph.getParent(), graph}, 0, null);
	return true;
    }
    // ============================================================================
    /**
     * Get template file name for HTML definition
     * @param ovrName override name if exsists
     */
    public String getTemplateFileName(String ovrName, GraphFolder gf, GraphOne og)
    {
	// The path is the manager's graph root, then the graph's directory, then either the graph ID
	// plus _det.html or the override name. For example, ID g7 with no override gives
	// root/dir/g7_det.html.
	GraphManager gm = gf.getManager();
	if (ovrName == null)
	    return gm.getGraphPath()+File.separator+gm.getGraphDir(og)+File.separator+og.getGraphID() +  // relative folder
		TEMPLATE_FILENAME_DETAIL;                              // graph filename
	else 
	    return gm.getGraphPath()+File.separator+gm.getGraphDir(og)+File.separator+ovrName;
    }
    // ============================================================================
    // Item defiitions

    // --- Var items definitions ----

    /**
     * _GRvaribles
     * Output definitions for each graph variable. If graph has no variables definition wont be outputed 
     */
    public void macro_GRvariables(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	// Emits the GVAR definition once per variable, with the variable at index 4, null at index 5
	// and its position at index 6.
	GraphOne graph = (GraphOne)params[3];
	if (graph.size()<1) return;
	for (int i =0; i < graph.size(); i++)
	{
	    GraphVariable gv = graph.get(i);
	    gpp.outputDefinition(gpp.getDefinitionName("GVAR",-1,GraphParser.DEF_BEGIN),stream,new Object[]{params[0],params[1],params[2],params[3],gv,null,new Integer(i)});
	}
    }
    // ============================================================================
    /**
     * _GRcreation
     * Print time of the graph creation
     */
    public void macro_GRcreation(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphOne graph = (GraphOne)params[3];
	long time = graph.getCreationTime();
	// A creation time of 0 counts as unset and prints nothing; otherwise the time is formatted
	// with DateTime style 3.
	if(time == 0) return;
	stream.print(DateTime.getTimeStr(new Date(time),3));
    }
    // ============================================================================
    public void macro_GRdescription(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphOne graph = (GraphOne)params[3];
	if (graph.getParams().m_description==null || graph.getParams().m_description.length()<1) return;
	stream.print(graph.getParams().m_description);
    }
    // ============================================================================
    /**
     * _GRlastUpdate
     * Print time of the last graph update
     */
    public void macro_GRlastUpdate(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphOne graph = (GraphOne)params[3];
	long time = graph.getLastUpdate();
	if(time == 0) return;
	// Prints nothing when the update time is unset or earlier than creation, for example an update
	// at 500 with creation at 1000.
	if (time<graph.getCreationTime()) return;
	stream.print(DateTime.getTimeStr(new Date(time),3));
    }
    // ============================================================================
    /**
     * _GRimage:<graph imagetype>
     * 
     * Outputs the graph image as a link to the graph detail page;
     * the ALT string is the graph ID.
     * If the image file does not exist yet, a placeholder text is printed.
     */
    public void macro_GRimage(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	// In remote mode the session ID is left out of the link and the image URL comes from
	// RemoteImageURL instead of the manager.
	boolean forceRemoteLink = forceRemoteImage();

	GraphOne graph = (GraphOne)params[3];
	GraphManager gm = graph.getGraphManager();

	// The image type is parsed from the macro text; a negative result prints nothing.
	int imageType = getTypeNumber(macro,gm);
	if (imageType<0) return;


	// For a saved graph whose m_refreshType is false, refreshImages runs for this one type only
	// (start and end both imageType) before the file check below.
	if (graph.getParams().m_refreshType==false && graph.getSaved())
	{
	    graph.refreshImages(false,imageType,imageType); // refresh images of saved graph
	}

	// Link target: the script URL, then sid (local mode only), then user and graphID as query
	// parameters added by append.
	String URLBase = append((String)null, (String)params[1]);
	if (!forceRemoteLink) URLBase = append(URLBase, "sid", (String)params[0]);
	String urlMain = append(URLBase, "user",graph.getUser());
	urlMain = append(urlMain,"graphID",graph.getGraphID());

	// An absolute file name, used only for the existence test; the browser receives imgURL.
	String imgName = gm.getImageName(graph,imageType);  // filename - ab-solute
	String imgURL=null;
	if (forceRemoteLink) imgURL = RemoteImageURL(macro, stream, gpp, params, true, null);
	else {
	    imgURL = gm.getImageNameForHTML(graph,imageType);
	    imgURL = append(imgURL, "sid", (String)params[0]);
	}

	// A missing image file prints placeholder text instead of the link and img tag.
	if (new File(imgName).exists())
	    stream.println(tag("a",param("href",urlMain))+tag("img",param("src",imgURL)+param("alt",graph.getGraphID())+param("border",0))+tag("/a"));
	else stream.println("[will be generated later]");
    }

    // ============================================================================
    public void macro_GRdetailInfo(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphOne graph = (GraphOne)params[3];

	// The image type goes into index 6 of each GRdetValuesInfo call. The GVARvalue macros pass
	// that index to getGraphDetail, so they report the detail for this type.
	int imageType = getTypeNumber(macro,graph.getGraphManager());
	if (imageType<0) return;

	if (graph.size()<1) return;
	for (int i =0; i < graph.size(); i++)
	{
	    GraphVariable gv = graph.get(i);
	    Object[] newParams = new Object[]{params[0],params[1],params[2],params[3],gv,null,new Integer(imageType)};

	    gpp.outputDefinition(gpp.getDefinitionName("GRdetValuesInfo",-1,GraphParser.DEF_BEGIN),stream,newParams);
	}
    }

    // ============================================================================

    /**
     * _GVARexpression
     */
    public void macro_GVARexpression(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphVariable gv = (GraphVariable)params[4];
	stream.print(gv.getExpression());
    }
    // ============================================================================
    /**
     * _GVARexpressionX:var X
     */
    public void macro_GVARexpressionX(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	// A negative variable number is reported inline as a macro error; a variable that does not
	// exist prints an empty marker.
	int varNumber = getMacroParam(macro, "var:",0,1,-1);
	if (varNumber<0) { stream.print("error in macro:"+macro); return; }
	GraphOne graph = (GraphOne)params[3];
	GraphVariable gv = graph.getVariable( varNumber );
	if (gv==null) { stream.print("[- empty -]"); return; }
	stream.print(gv.getExpression());
    }
    // ============================================================================
    /**
     * _GVARcounter
     */
    public void macro_GVARcounter(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphVariable gv = (GraphVariable)params[4];
	if (gv.isCounter()) stream.print("Yes"); else stream.print("No");
    }
    // ============================================================================
    /**
     * _GVARcounterX:var X
     */
    public void macro_GVARcounterX(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	int varNumber = getMacroParam(macro, "var:",0,1,-1);
	if (varNumber<0) { stream.print("error in macro:"+macro); return; }
	GraphOne graph = (GraphOne)params[3];
	GraphVariable gv = graph.getVariable(varNumber);
	// Unlike the expression variant, a missing variable prints nothing here.
	if (gv==null) return;
	if (gv.isCounter()) stream.print("Yes"); else stream.print("No");
    }
    // ============================================================================
    /**
     * _GVARvalueMin
     * Min value of Graph detail interval
     * Id of detail interval is in parameter[6]
     */
    public void macro_GVARvalueMin(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphVariable gv = (GraphVariable)params[4];

	// Index 6 selects the detail; it holds the image type when reached through macro_GRdetailInfo.
	// No detail prints nothing, and a null log value prints &nbsp.
	GraphDetail graphDetail = gv.getGraphDetail((Integer)params[6]);
	if (graphDetail==null) return;

	BigInteger bnVal = graphDetail.getLog().getMinValue(gv.isCounter()); 
	if (bnVal!=null) stream.print(bnVal.toString()); else stream.print("&nbsp");

    }
    // ============================================================================
    /**
     * _GRrefreshperiod
     * auto refresh periode on browser
     * value from HTTP parameters
     */
    public void macro_GRrefreshperiod(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	// m_HttpParams stays null until generateHtml stores it, and then nothing is printed.
	if (m_HttpParams==null) return;
	if ( m_HttpParams.has("autorefresh")) stream.print(getRefreshPeriod());
    }

    /**
     * _GRrefreshenabled
     * "checked" if refresh autmatically
     * value from HTTP parameters
     */
    public void macro_GRrefreshenabled(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	if (m_HttpParams==null) return;
	// Prints the checkbox attribute only when the request carried autorefresh.
	if (m_HttpParams.has("autorefresh")) stream.print(" checked");
    }
    /**
     * _GRmetaAutorefresh: remote:(string);normal:(string)
     * outputs a meta refresh tag when autorefresh is requested;
     * current parameters are used to create the refresh URL
     */
    public void macro_GRmetaAutorefresh(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	if (m_HttpParams==null) return;
	String urlbase=null;
	boolean forceRemoteLink = forceRemoteImage();
	// Depending on the mode, the remote: or normal: argument supplies the target URL. If that
	// argument is absent, no tag is output.
	if   (forceRemoteLink) urlbase = getMacroParam1(macro,"remote:",null);
	else urlbase = getMacroParam1(macro,"normal:",null);
	if (urlbase==null) return;

	GraphOne graph = (GraphOne)params[3];
	if (graph==null) return;
	// The tag is emitted only when autorefresh was requested; otherwise nothing is printed.
	if (m_HttpParams.has("autorefresh"))
	{
	    stream.print("<");
	    stream.print(param("meta http-equiv","Refresh"));
	    StringBuffer sb = new StringBuffer();
	    // The content reads period; URL=base?, then sid (local only), user, graphid, the bare
	    // flags refreshgraph and autorefresh, and refreshperiod, all joined by &. For example, it
	    // starts 30; URL=page?sid=S& for a local request.
	    sb.append(getRefreshPeriod());
	    sb.append("; URL="); 
	    sb.append(urlbase);
	    // Remote URLs begin the query directly, while local ones carry the session ID first.
	    if (forceRemoteLink) sb.append('?');
	    else{ 
		sb.append("?sid="); 
		sb.append((String)params[0]);
		sb.append('&');
	    }
	    sb.append(paramX("user",graph.getUser()));
	    sb.append('&');
	    sb.append(paramX("graphid",graph.getGraphID()));
	    sb.append('&');
	    sb.append("refreshgraph");
	    sb.append('&');
	    sb.append("autorefresh");
	    sb.append('&');
	    sb.append(paramX("refreshperiod",getRefreshPeriod()));
	    stream.print(param("content",sb.toString()));
	    stream.print(">");
	}	
	else return;
    }
    // ============================================================================
    /**
     * _GVARvalueMax
     */
    public void macro_GVARvalueMax(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphVariable gv = (GraphVariable)params[4];

	GraphDetail graphDetail = gv.getGraphDetail((Integer)params[6]);
	if (graphDetail==null) return;

	BigInteger bnVal= graphDetail.getLog().getMaxValue(gv.isCounter());
	if (bnVal!=null) stream.print(bnVal.toString()); else stream.print("&nbsp");
    }
    // ============================================================================
    /**
     * _GVARvalueCurr
     */
    public void macro_GVARvalueCurr(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphVariable gv = (GraphVariable)params[4];
	GraphDetail graphDetail = gv.getGraphDetail((Integer)params[6]);
	if (graphDetail==null) return;

	BigInteger bnVal = graphDetail.getLog().getCurrValue(gv.isCounter());
	if (bnVal!=null) stream.print(bnVal.toString()); else stream.print("&nbsp");

    }
    // ============================================================================
    /**
     * _GVARvalueCurrVisible
     */
    public void macro_GVARvalueCurrVisible(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphVariable gv = (GraphVariable)params[4];
	GraphDetail graphDetail = gv.getGraphDetail((Integer)params[6]);
	if (graphDetail==null) return;

	// Visible values are longs in which Long.MIN_VALUE means no value, and that case prints &nbsp.
	long lVal = graphDetail.getLog().getVisibleCurr();
	if (lVal!=Long.MIN_VALUE) stream.print(Long.toString(lVal)); else stream.print("&nbsp");

    }
    // ============================================================================
    /**
     * _GVARvalueMinVisible
     */
    public void macro_GVARvalueMinVisible(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphVariable gv = (GraphVariable)params[4];
	GraphDetail graphDetail =  gv.getGraphDetail((Integer)params[6]);
	if (graphDetail==null) return;
	long lVal = graphDetail.getLog().getVisibleMin();
	if (lVal!=Long.MIN_VALUE) stream.print(Long.toString(lVal)); else stream.print("&nbsp");
    }
    // ============================================================================
    /**
     * _GVARvalueMaxVisible
     */
    public void macro_GVARvalueMaxVisible(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphVariable gv = (GraphVariable)params[4];
	GraphDetail graphDetail =  gv.getGraphDetail((Integer)params[6]);
	if (graphDetail==null) return;

	long lVal = graphDetail.getLog().getVisibleMax();
	if (lVal!=Long.MIN_VALUE) stream.print(Long.toString(lVal)); else stream.print("&nbsp");

    }
    // ============================================================================
    /**
     * _GVARcolor
     */
    public void macro_GVARcolor(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphVariable gv = (GraphVariable)params[4];
	String rgbColor = Integer.toHexString(gv.getColor());
	// Hex digits are left-padded to six. For example, 0xFF gives ff, which is padded with 0000 to
	// #0000ff; six or more digits are kept as they are.
	if (rgbColor.length()<6) rgbColor= "#"+ "0000000".substring(0,6-rgbColor.length()) + rgbColor;
	else rgbColor = "#" + rgbColor;
	stream.print( rgbColor);
    }
    // ============================================================================
    /**
     * _GVARcolorX:var X
     */
    public void macro_GVARcolorX(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	int varNumber = getMacroParam(macro, "var:",0,1,-1);
	if (varNumber<0) { stream.print("error in macro:"+macro); return; }
	GraphOne graph = (GraphOne)params[3];
	GraphVariable gv = graph.getVariable(varNumber);
	// A missing variable yields black, #000000.
	if (gv==null) { stream.print("#000000"); return; }
	String rgbColor = Integer.toHexString(gv.getColor());
	if (rgbColor.length()<6) rgbColor= "#"+ "0000000".substring(0,6-rgbColor.length()) + rgbColor;
	else rgbColor = "#" + rgbColor;
	stream.print( rgbColor);
    }

    // ----- Expression variables definitions ----
    // defines strings in expression
    /**
     * _EXPRVARvariables
     */
    public void macro_EXPRVARvariables(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphVariable gv = (GraphVariable)params[4];
	// Emits one EXPRVAR definition per name parsed from this variable's expression, with the name
	// at index 5.
	Vector variableNames = gv.parseVariableNames();
	for (int i=0; i < variableNames.size(); i++)
	{ 
	    String variableName = (String)variableNames.get(i);
	    gpp.outputDefinition(gpp.getDefinitionName("EXPRVAR",-1, GraphParser.DEF_BEGIN), stream, new Object[]{params[0],params[1],params[2],params[3],gv,variableName,null});
	}
    }
    // ============================================================================
    /**
     * This macro outputs table of variables used in expressions vars
     */
    public void macro_EXPRVARvariablesTable(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphOne graph = (GraphOne)params[3];
	int varCount = graph.size();
	GraphVariable[] vars = new GraphVariable[varCount];
	Vector varnames[] = new Vector[varCount];
	// Builds one name list per variable, then removes names already seen, then prints one EXPRVAR
	// row per index across all lists.
	for (int i=0; i < varCount; i++) { vars[i] = graph.getVariable(i); varnames[i] = vars[i].parseVariableNames(); }
	// Duplicates are removed across all variables, so each name appears only in the first column
	// that uses it.
	removeRedundandNames(varnames);
	int i=0; boolean noVariables=false;
	String macName = gpp.getDefinitionName("EXPRVAR", -1, GraphParser.DEF_BEGIN);
	// one row per index until no variable has a name at that index
	while(i<1024 && !noVariables)
	{
	    // The table arrays go to indices 6 and 7 and the row number to index 8. Row 0 is always
	    // output, even when every list is empty. Rows stop after the longest list or at 1024. For
	    // example, list sizes 3 and 1 give rows 0, 1 and 2: after row 2, i becomes 3 and no list
	    // is longer.
	    gpp.outputDefinition(macName, stream, new Object[]{params[0],params[1],params[2],params[3],null,null, vars,varnames, new Integer(i)});

	    noVariables = true;
	    i++;
	    for (int j=0; j < varCount; j++) { if (i < varnames[j].size()) noVariables=false; }
	}
    }
    // ============================================================================
    /**
     * _EXPRVARvarname
     * - variable
     */
    public void macro_EXPRVARvarname(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	// This is the name that macro_EXPRVARvariables placed at index 5.
	stream.print(params[5]);
    }
    // ============================================================================
    /**
     * EXPRVARvarnameX:#:#
     */
    public void macro_EXPRVARvarnameX(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	// Reads the arrays and row number placed by macro_EXPRVARvariablesTable, so it works only
	// inside that table's EXPRVAR definition.
	GraphVariable vars[] = (GraphVariable[])params[6];
	Vector varnames[] = (Vector[])params[7];
	int rowNumber = ((Integer)params[8]).intValue();

	int varNumber = getMacroParam(macro,"var:",0,1,-1);
	// An out-of-range column, or a row beyond that column's list, prints nothing, which leaves an
	// empty cell for shorter lists.
	if (varNumber<0 || varNumber>=varnames.length) return;
	if (rowNumber>=varnames[varNumber].size()) return;
	stream.print((String)varnames[varNumber].get(rowNumber));
    }

    // ============================================================================
    /**
     * macro_EXPRVARvarparams
     * print parameters of expression variable, as are in expreesion parser
     */
    public void macro_EXPRVARvarparams(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphVariable gv = (GraphVariable)params[4];
	String varname = (String)params[5];
	String param = gv.getExprVarParam( varname );
	if (param!=null) param=param.trim();
	// The parameter text is trimmed, and a null or blank result prints [-empty-].
	if (param!=null && param.length()>0) stream.print(param); else stream.print("[-empty-]"); 
    }
    // ============================================================================
    /**
     * EXPRVARvarparamsX:#:#
     */
    public void macro_EXPRVARvarparamsX(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphVariable vars[] = (GraphVariable[])params[6];
	Vector varnames[] = (Vector[])params[7];
	int rowNumber = ((Integer)params[8]).intValue();

	int varNumber = getMacroParam(macro,"var:",0,1,-1);
	if (varNumber<0 || varNumber>=varnames.length) return;
	if (rowNumber>=varnames[varNumber].size()) return;
	String varName = (String)varnames[varNumber].get(rowNumber);

	// Same lookup as macro_EXPRVARvarparams, except that the variable is the table column chosen
	// by var:.
	String param = vars[varNumber].getExprVarParam( varName );
	if (param!=null) param=param.trim();
	if (param!=null && param.length()>0) stream.print(param); else stream.print("[-empty-]"); 
    }

    public void macro_GRscanDelay(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphOne graph = (GraphOne)params[3];
	graph.getGraphManager();
	for (int i =0; i < graph.size(); i++)
	{

	    GraphVariable gv = graph.get(i);
	    // Delay statistics come from each variable's log 0 as min, max and average at indices 0 to
	    // 2. Variables without them are skipped.
	    long scanDelay[] = gv.getLog(0).getDelay();
	    if (scanDelay==null) continue;
	    stream.print("Variable"); stream.print( Integer.toString(i)); stream.print(":&nbsp;");
	    stream.print("min: "); stream.print(Long.toString(scanDelay[0]));stream.print("&nbsp;"); 
	    stream.print("max: "); stream.print(Long.toString(scanDelay[1]));stream.print("&nbsp;");
	    stream.print("average: "); stream.print(Long.toString(scanDelay[2])); stream.print("<BR>");
	}

    }
    // ============================================================================
    /**
     * _GRexprname
     */
    public void macro_GRexprname(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphOne graph = (GraphOne)params[3];
	int gvid = getMacroParam(macro,"var:", 0, 1, -1);
	// The var: index is checked against the graph size before the lookup.
	if (gvid<0 || gvid>=graph.size()) return;
	GraphVariable gv = graph.getVariable(gvid);
	if (gv==null) return;
	stream.print(gv.getExpressionName());
    }
    // ============================================================================
    /**
     * _GVARexprName
     */
    public void macro_GVARexprName(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphVariable gv = (GraphVariable)params[4];
	stream.print(gv.getExpressionName());
    }
    // ============================================================================
    /**
     * _GRRemoteAccess
     * outputs the GRRemoteAccess definition if remote access is allowed for the folder user
     */
    public void macro_GRRemoteAccess(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	if (m_HttpServer==null) return;
	GraphFolder gf = (GraphFolder)params[2];
	String localUser = gf.getUser();
	GraphWebInterface grf = com.seltevia.Graph.GraphManager.get().getWebInterface();
	// Output requires a server, a web interface and remote access allowed for the folder's user
	// from index 2. The definition then receives the four base parameters.
	if (grf==null || grf.remoteAccessAllowed(localUser)==false) return;
	gpp.outputDefinition(gpp.getDefinitionName("GRRemoteAccess",-1, GraphParser.DEF_BEGIN), stream, new Object[]{params[0],params[1],params[2],params[3]});
    }
    // ============================================================================
    /**
     *_GRRemoteImageHeader
     */
    public void macro_GRRemoteImageHeader(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	stream.print ( "If You want to include graph images into Your WEB page, enter following URLs:" );
    }
    // ============================================================================
    /**
     * _GRRemoteImageText: type:<all,minute,hour..>
     * what remote image
     */
    public void macro_GRRemoteImageText(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	String graphType = getMacroParam1(macro,"type:",null);
	// Without a type: argument nothing is printed.
	if (graphType==null) return;
	stream.print ( "The "+graphType+" graph:");
    }
    // ============================================================================
    /**
     * _GRRemoteImageURL:type:<all,min,m...>
     * print URL
     */
    public void macro_GRRemoteImageURL(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	stream.print(RemoteImageURL(macro, stream, gpp, params, false, null));
    }

    // ============================================================================
    /**
     * _FilterRange: type:<lower,upper>
     */
    public void macro_FilterRange(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	String range = getMacroParam1(macro,"type:",null);
	if (range==null) return;
	GraphOne graph = (GraphOne)params[3];
	// type: must be upper or lower, in any case; any other value prints an error message into the
	// page.
	if (range.equalsIgnoreCase("upper"))       stream.print(graph.getParams().m_upperPercentil);
	else if (range.equalsIgnoreCase("lower"))  stream.print(graph.getParams().m_lowerPercentil);
	else                                       stream.print("unknown percentil range type, use lower or upper");
    }
    // ============================================================================
    /**
     * macro_GRFilterInfo
     * this macro outputs info whetther data are filtered
     * nothing is output when upper is 100 and lower is 0
     */
    public void macro_GRFilterInfo(String macro, PrintStream stream, GraphParser gpp, Object[] params)
    {
	GraphOne graph = (GraphOne)params[3];
	// Filtering counts as off when upper is at least 100 and lower is at most 0. Otherwise
	// GRFilterInfo is emitted, for example with upper 95 and lower 0.
	if (graph.getParams().m_upperPercentil>=100 && graph.getParams().m_lowerPercentil<=0) return;
	gpp.outputDefinition(gpp.getDefinitionName("GRFilterInfo",-1, GraphParser.DEF_BEGIN), stream, new Object[]{params[0],params[1],params[2],params[3]});
    }

    // ============================================================================
    // private methods

    private String getRefreshPeriod()
    {
	// Falls back to 10 when the parameter is missing, blank or contains any non-digit after
	// trimming. For example, " 30 " gives 30, while "5s" or "-5" give 10. Callers check
	// m_HttpParams for null first.
	String period = m_HttpParams.get("refreshperiod","10");
	if (period==null) return "10";
	period = period.trim();
	if (period.length()<1) return "10";
	for (int i=0; i<period.length(); i++)
	{
	    char c = period.charAt(i);
	    if (c<'0' || c>'9') return "10";
	}
	return period;
    }

    private void removeRedundandNames(Vector names[])
    {
	// One table is shared across all lists, so a name is kept only at its first occurrence
	// anywhere; [a,b] and [b,c] become [a,b] and [c]. Each list is replaced in place by a new
	// Vector.
	Hashtable tab = new Hashtable();
	for (int j=0; j<names.length;j++)
	{
	    Vector vec = names[j];
	    Vector vecNew = new Vector();
	    for (int i=0; i<vec.size();i++)
	    {
		String nam = (String)vec.get(i);
		if (tab.containsKey(nam)==true) continue;
		vecNew.add(nam);
		tab.put(nam,nam);
	    }
	    names[j]=vecNew;
	}
    }

}
