package com.seltevia.Graph;

import com.seltevia.Expression.ExprError;
import com.seltevia.Expression.Expression;
import com.seltevia.Expression.Type;
import com.seltevia.Expression.Value;
import com.seltevia.Expression.ValueBigInt;
import com.seltevia.Expression.ValueError;
import com.seltevia.Expression.VariableReader;
import com.seltevia.General.AppLog;
import com.seltevia.General.Config;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
 * Represents one graph line.
 */

public class GraphVariable implements VariableReader
{
	// Maximum number of values in an expression
	static public final int		MAX_VALUES_IN_EXPRESSION	= 128;

	/**
	 * Joins "value" and a variable name into a Config key, for example "value_x".
	 */
	static public final String 	VALUE_SEPARATOR				= "_";

	// New parameters
	static public final String 	PARAM_EXPRESSION		= "expression";
	/**
	 * The keys below get the line index appended, for example "expression0" or "color1".
	 */
	static public final String 	PARAM_VALUE				= "value";
	static public final String 	PARAM_COUNTER			= "counter";
	static public final String 	PARAM_COLOR				= "color";
	static public final String 	PARAM_HTMLCOLOR			= "color_html";
	static public final String 	PARAM_EXPRNAME			= "exprname";
	static public final String 	PARAM_VARIABLEID		= "varid";
	
	// Old paramters
	static public final String	OLDPARAM_HOST			= "host";
	static public final String	OLDPARAM_PORT			= "port";
	static public final String	OLDPARAM_NAME			= "name";
	static public final String	OLDPARAM_READCOM		= "read";
	static public final String	OLDPARAM_TIMEOUT		= "timeout";
	static public final String	OLDPARAM_RETRIES		= "retries";
	
	// Counter flags
	static public final boolean	NOT_COUNTER				= false;
	static public final boolean	IS_COUNTER				= true;
	
	// Read model parameters
	private boolean				m_readModel				= GraphManager.MODEL_INDIRECT;
	private GraphMainInterface	m_mainInterface			= null;
	
	// Variable expression
	private String				m_expression;
	private	Expression			m_expr;
	
	// The Graph this line belongs to.
	private GraphOne			m_parent				= null;

	// The collection of variables (name => value)
	private Hashtable			m_variables				= new Hashtable();

	// Index of this variable withing the graph
	private int					m_index;
	// Color used to represent this line on a graph (in Hex format)
	private int					m_color;
	// Color used to represent this line on a graph in html format(in plain format)
	private int					m_HtmlColor;

	// Is the variable of counter type.
	private boolean				m_counter;
	// Expression name//(for user)
	private String				m_exprName				= null;
	
	// Current value
	private BigInteger			m_value;
	
	// ALL GRAPH DETAILS HOLDED BY THIS LINE
	//  0 - m_detailSCAN, 1 - m_detailMIN, 
	//  2 - m_detailHOUR, 3 - m_detailDAY, 
	//  4 - m_detailWEEK, 5 - m_detailMONTH, 6 - m_detailYEAR
	private GraphDetail[]		m_graphDetails			= new GraphDetail[7];

	// A scan routine checks for counter refresh value if this value is true.
	private boolean				m_checkCounterRefresh	= true;
	
	/**
	 * Set by initParams. When true, each variable's own real time is used instead of the running
	 * average.
	 */
	private boolean				m_naturalScanTime		= false;
	private long				m_currScanTime			= 0;
	private long				m_currRealTime			= 0;
	private long				m_varID					= Long.MIN_VALUE;				
	
	// Changed as the variable definition is changed. 
	private boolean				m_changed				= false;
	
	/**
	 * Raised during one evaluation when any read entry reports a counter refresh. It is passed to
	 * the scan and minute details.
	 */
	private boolean				m_counterRefresh		= false;
	
	// true - if GraphDirectInterface supported by m_mainInterface
	private boolean				m_directAllowed			= false;
	
	/**
	 * Standard constructor
	 * 
	 * @param parent							Parent graph object
	 * @param idx								Index of the var
	 * @param mainInterface						Main interface used to read values
	 */
	
	public GraphVariable(GraphOne parent, int idx, GraphMainInterface mainInterface)
	{
		m_parent = parent;
		m_index = idx;
		m_mainInterface = mainInterface;
		// Fixed at construction. It decides whether the direct model can load, copy or use natural
		// scan time.
		m_directAllowed = GraphManager.implementsDirectInterface(m_mainInterface);
		// Default name from the index, for example "Variable3" for index 3.
		m_exprName = "Variable"+Integer.toString(m_index);
	}//end GraphVariable
	//--------------------------------------------------------------------	

	public String getExpression()
	{
		return(m_expression);
	}//end getExpression
	//--------------------------------------------------------------------

	public String getStrIndex()
	{
		return(Integer.toString(m_index));
	}//end getStrIndex
	//--------------------------------------------------------------------

	public int getIndex()
	{
		return(m_index);
	}//end getIndex
	//--------------------------------------------------------------------
	public String getExpressionName()
	{
		return(m_exprName);
	}//end getExpressionName
	//--------------------------------------------------------------------
	public void setExpressionName(String name)
	{
		m_exprName = name;
	}//end setExpressionName
	//--------------------------------------------------------------------

	public Vector parseVariableNames()
	{
		if (m_expr!=null)
			return(m_expr.getNames());
		else
			return(null);
	}//end parseVariableNames
	//--------------------------------------------------------------------
	
	public Vector getScannedVariableNames()
	{
		// This is a copy of the names, so changes to the returned Vector do not touch the table.
		Enumeration enu = m_variables.keys();
		Vector res = new Vector();
		while (enu.hasMoreElements())
			res.add((String)enu.nextElement());
		return(res);
	}//end getScannedVariableNames
	//--------------------------------------------------------------------
	public void setScannedVariable(String id,GraphVariableReadValue var)
	{
		m_variables.put(id, var);
	}//end setScannedVariable
	
	//--------------------------------------------------------------------
	public void addScannedParams(String varName, String varParams)
	{
		m_variables.put(varName, varParams);
	}//end addScannedParams
	//--------------------------------------------------------------------
	public Hashtable getScannedVariables()
	{
		// This returns the live table, not a copy.
		return(m_variables);
	}//end getScannedVariables
	//--------------------------------------------------------------------

	public void setReadModel(boolean model)
	{
		m_readModel = model;
	}//end setReadModel
	//--------------------------------------------------------------------
	
	//------------------------------------------------------------------

	public void setParams(String expression, String paramString)
	{
		// Remember string expression
		m_expression = expression;

		// Color is the only parameter that will be specified as a string 
		// a colorString, all others still are not set
		m_color = Integer.parseInt(paramString, 16);
		
		try
		{
			m_expr = new Expression(expression, this);
		}//end try
		catch(ExprError err)
		{
			m_expr = null;
			System.err.println("Expression error err:"+err);
		}//end catch
	}//end setParams

	//----------------------------------------------------------

	public String getColorString()
	{
		return(Integer.toHexString(m_color));
	}//end getColorString
	//----------------------------------------------------------

	public int getColor()
	{
		return(m_color);
	}//end getColor
	//----------------------------------------------------------
	
	public void setColor(int color)
	{
		m_color = color;
	}//end setColor
	
	public void setHtmlColor(int color)
	{
		m_HtmlColor = color;
	}//end setHtmlColor
	
	//----------------------------------------------------------

	public GraphManager getGraphManager()
	{
		return(m_parent.getGraphManager());
	}//end getGraphManager
	//------------------------------------------------------------------

	public GraphOne getParent()
	{
		return(m_parent);
	}//end getParent
	//------------------------------------------------------------------

	public void setCounter(boolean counter)
	{
		m_counter = counter;
	}//end setCounter
	//------------------------------------------------------------------

	public boolean isCounter()
	{
		return(m_counter);
	}//end isCounter
	//------------------------------------------------------------------

	public void loadData(long startDataTime)
	{
		// Reset the current times; they are set while the expression is read
		m_currRealTime = 0;
		m_currScanTime = 0;
		
		//Here we read the value from material objects and set current time calculations
		m_value = getDataFromExpression();
		
		// Every slot of m_graphDetails must be filled before this runs. Each stage passes data on
		// only when it has produced some: scan data feeds index 1, its batch feeds the minute
		// detail, and the minute result feeds details 3 to 6.
		if (!m_graphDetails[0].putDataSCAN(m_value, m_currScanTime, m_currRealTime, m_counterRefresh))
			return;
				
		ArrayList scanData = m_graphDetails[1].putData(m_value, m_currScanTime, m_currRealTime, m_counterRefresh);
		if (scanData==null)
			return;

		// True here and false below. The minute detail compresses raw scan batches, while the
		// later details compress minute data.
		ArrayList minutesData = m_graphDetails[2].putDataCompress(scanData, m_currScanTime, true);
		if (minutesData==null)
			return;

		//Put minute data, which is the compressed scan data into all the remaining details
		for(int idx = 3; idx < m_graphDetails.length; idx++)
			m_graphDetails[idx].putDataCompress(minutesData, m_currScanTime, false);
	}//end loadData
	//--------------------------------------------------------------------

	private BigInteger getDataFromExpression()
	{
		// Compute the current value of the expression
		m_counterRefresh = false;
		ValueBigInt v = null;
		if (m_expr != null)
		{
			try
			{
				//Compute current value of the expression
				Value value = m_expr.readValue();
				if (!value.isError())
					v = (ValueBigInt)value;
			}//end try
			catch (ExprError err)
			{
				//Invalidate this expression so no more try-and-fail
				m_expr = null;
				AppLog.logln("Expression error "+err+" user:" +m_parent.getUser() +"graphID:" +m_parent.getGraphID());
			}//end catch
		}//end if
		if (v != null)
			return v.getValue();
		else
			return null;
	}//end getDataFromExpression
	//--------------------------------------------------------------------

	public void addGraphDetail(GraphDetail detail, int idx)
	{
		if ((idx<0 || idx>=m_graphDetails.length))
			return;
		m_graphDetails[idx] = detail;
	}//end addGraphDetail
	//--------------------------------------------------------------------

	public GraphLog getLog(int idx)
	{
		if (idx<0 || idx>=m_graphDetails.length)
			return(null);
		else
			return(m_graphDetails[idx].getLog());
	}//end getLog
	//--------------------------------------------------------------------

	public Value readVariable(String name)
	{
		GraphLogEntry en = null;

		if (m_readModel == GraphManager.MODEL_DIRECT)
		{
			GraphVariableReadValue rv = (GraphVariableReadValue)m_variables.get(name);
			if (rv==null)
			{
				// A missing variable clears both times. A later variable in the same expression
				// then starts the averaging again.
				m_currRealTime = 0;
				m_currScanTime = 0;
				return(new ValueError(""));
			}//end if
			en = rv.getValueForGraph();
			if (en==null)
			{
				m_currRealTime = 0;
				m_currScanTime = 0;
				return(new ValueError(""));
			}//end if
			if (en.m_time==0) //Ok, thios is redundant - readValue should return completed value
				en.m_time = en.m_realTime = System.currentTimeMillis();
			m_currScanTime = en.m_time;
			if (m_naturalScanTime)
				m_currRealTime = en.m_realTime;
			else
			{
				// m_currRealTime is reset to 0 per evaluation, so the first variable sets it and
				// each later one halves the gap. For reads at 1000, 2000 and 3000 the result is
				// 1500, then 2250, so later reads weigh more.
				if (m_currRealTime==0)
					m_currRealTime = en.m_realTime;
				else
					m_currRealTime = (m_currRealTime+en.m_realTime)/2;
			}//end else
		}//end if
		else
		{
			// In the indirect model the table holds parameter strings, not read objects.
			String params = (String)m_variables.get(name);
			en = m_mainInterface.getValueForGraph(name,params);
			if (en==null)
			{
				m_currRealTime = 0;
				m_currScanTime = 0;
				return(new ValueError(""));
			}//end if
			if (en.m_time==0) //Ok, thios is redundant - readValue should return completed value
				en.m_time = en.m_realTime = System.currentTimeMillis();
			m_currScanTime = en.m_time;
			m_currRealTime = en.m_realTime;
		}//end else

		BigInteger value = en.getValue();
		
		// The flag is only ever raised here. getDataFromExpression lowers it before each
		// evaluation, so one refreshed variable marks the whole value.
		if (en.m_counterRefresh)
			m_counterRefresh = true;
		
		if (value != null)
			return(new ValueBigInt(value));
		else
			return(new ValueError(""));
	}//end readVariable
	//--------------------------------------------------------------------

	public Type readType(String name)
	{
		return(Type.Integer);
	}//end readType
	//--------------------------------------------------------------------
	
	public boolean load(Config cfg, GraphOne parent, int index, boolean readModel)
	{
		String strIndex = Integer.toString(index);
		
		String nm = cfg.get(PARAM_EXPRNAME+strIndex, null);
		if (nm!=null)
			setExpressionName(nm);
		
		String expression = cfg.get(PARAM_EXPRESSION+strIndex, null);
		if (expression==null)
			return(false);
		// A missing id loads as -1, while a new object starts at Long.MIN_VALUE.
		m_varID = cfg.getLong(PARAM_VARIABLEID+strIndex, -1);
		// This runs before m_readModel takes readModel in the loop. The placeholders it adds
		// follow the earlier model, and the loop then replaces them.
		if (!setExpression(expression))
			return(false);
		// The value keys below are not indexed by variable. Every variable in the same Config sees
		// the same "value_<name>" entry.
		setCounter(cfg.getInt(PARAM_COUNTER+strIndex)==1);
		
		// The first line defaults to 0xE000, all others to 0xE0.
		int defColor = 0xE000;
		if (index>0)
			defColor = 0xE0;
		
		int var = cfg.getInt(PARAM_COLOR+strIndex, defColor);
		setColor(var);
		var = cfg.getInt(PARAM_HTMLCOLOR+strIndex, defColor);
		setHtmlColor(var);
		
		Vector names = m_expr.getNames();
		for (int idx=0; idx<names.size(); idx++)
		{
			String name = (String)names.get(idx);
			String value = cfg.get(PARAM_VALUE+VALUE_SEPARATOR+name, "DEFINITION_NOT_FOUND");
			
			// The model is only taken from readModel inside this loop. An expression with no names
			// keeps the earlier model.
			m_readModel=readModel;
			if (m_readModel == GraphManager.MODEL_DIRECT)
			{
				// The direct model needs GraphDirectInterface on the main interface
				if (!m_directAllowed)
				{
					AppLog.logln("GraphVariable.load() - Cannot load variable, object does not implements GraphDirectInterface interface");
					return(false);
				}//end if
				// A null result fails the whole load. Variables already set up for earlier names
				// stay in the table.
				GraphVariableReadValue rv = ((GraphDirectInterface)m_mainInterface).createVariableForGraph(name, value, parent.getParams().m_period, true);
				
				if (rv==null)
					return(false);
				setScannedVariable(name, rv);
			}//end if
			else
				m_variables.put(name, value);
		}//end for
		
		return(true);
	}//end load
	//--------------------------------------------------------------------
	
	// Loads the old style parameters; returns true if could load
	public boolean load20Style(Config cfg, GraphOne parent, boolean readModel)
	{
		// GET THE GRAPH PARAMS 
		String host = cfg.get(OLDPARAM_HOST, "");
		if(host.length() < 1)
			return(false);
		String port = cfg.get(OLDPARAM_PORT, "161");
		String oid = cfg.get(OLDPARAM_NAME, "");
		if(oid.length() < 1)
			return(false);
		String timeout = cfg.get(OLDPARAM_TIMEOUT, "3");
		String retries = cfg.get(OLDPARAM_RETRIES, "0");
		String readCom = cfg.get(OLDPARAM_READCOM, "public");

		// Connection format is: 
		//		"[" Host "]:" Port ":" Oid ":" DataPerm ":" ReadCom ":" Timeout ":" MaxRetries
		
		StringBuffer params = new StringBuffer();
		params.append('[');
		params.append(host);
		params.append("]:");
		params.append(port);
		params.append(':');
		params.append(oid);
		params.append(':');
		params.append("undefined");
		params.append(':');
		params.append(readCom);
		params.append(':');
		params.append(timeout);
		params.append(':');
		params.append(retries);
		
		// The model is set before setExpression, so the placeholders created there are
		// GraphEmptyScanVar objects, which the read object below replaces.
		m_readModel=GraphManager.MODEL_DIRECT;
		
		setCounter(cfg.getInt(PARAM_COUNTER)==1);
		
		String name = oid;
		// Process a counter
		if(isCounter())
			name = oid+" * 5";
		
		if (!setExpression(name))
			return(false);
		
		setColor(0xE000);
		
		setExpressionName(oid);
		
		// Create a GraphVariable with params
		if (!m_directAllowed)
		{
			AppLog.logln("GraphVariable.load20Style() - Cannot load variable, object does not implements GraphDirectInterface interface");
			return(false);
		}//end if
		
		// The old style uses a fixed period of 10000 instead of the parent's period.
		GraphVariableReadValue rv = ((GraphDirectInterface)m_mainInterface).createVariableForGraph(oid, params.toString(), 10000, true);
		if(rv==null)
			return(false);
		
		setScannedVariable(oid, rv);
		return(true);
	}//end load20Style
	//--------------------------------------------------------------------
	
	/**
	 * This returns a prefix used to compile a image name for an old style graph, including network address name.
	 * @param cfg	- Standard properties file for a object instance
	 * @param compatible - true to include the port in the prefix
	 * @return String used to compile an image name, empty String ("") if any params were not loaded.
	 */
	
	public String get20ImageFileNamePrefix(Config cfg, boolean compatible)
	{
		String host = cfg.get(OLDPARAM_HOST, "");
		if(host.length() < 1)
			return("");
		String port = cfg.get(OLDPARAM_PORT, "161");
		String oid = cfg.get(OLDPARAM_NAME, "");
		if(oid.length() < 1)
			return("");
		
		// With compatible set, host h, port 161 and oid o give "h_-p161_o". Without it they give
		// "h_o".
		if(compatible)
			return(host+"_"+"-p"+port+GraphVariable.VALUE_SEPARATOR+oid);
		else
			return(host+"_"+oid);
	}//end get20ImageFileNamePrefix
	//--------------------------------------------------------------------	

	public void save(Config cfg, int index)
	{
		String strIndex = Integer.toString(index);
		cfg.put(PARAM_EXPRESSION+strIndex, m_expression);
		cfg.put(PARAM_COUNTER+strIndex, m_counter ? 1 : 0);
		cfg.put(PARAM_COLOR+strIndex, m_color);
		cfg.put(PARAM_HTMLCOLOR+strIndex, m_HtmlColor);
		cfg.put(PARAM_EXPRNAME+strIndex, m_exprName);
		cfg.put(PARAM_VARIABLEID+strIndex, Long.toString(m_varID));
		Enumeration enu = m_variables.keys();
		while (enu.hasMoreElements())
		{
			String name = (String)enu.nextElement();
			// Null entries are skipped, and GraphEmptyScanVar placeholders write nothing because
			// their params are null.
			Object val = m_variables.get(name);
			if (val==null)
				continue;
			String nm = PARAM_VALUE+VALUE_SEPARATOR+name;
			if (m_readModel == GraphManager.MODEL_DIRECT)
			{
				GraphVariableReadValue var = (GraphVariableReadValue)val;
				if (var.getValueParamsForGraph()!=null)
					cfg.put(nm, var.getValueParamsForGraph());
			}//end if
			else
			{
				// In the indirect model only non-empty strings are written, so "" placeholders are
				// not saved.
				String v = (val instanceof String)?(String)val:null;
				if (v!=null && v.length()>0)
					cfg.put(nm, v);
			}//end else
		}//end while
	}//end save
	//--------------------------------------------------------------------

	public boolean setExpression(String expression)
	{
		boolean state = true;
		// The text is stored even when parsing fails, while m_expr becomes null.
		m_expression = expression;
		try
		{
			m_expr = new Expression(expression, this);
			Vector names = m_expr.getNames();
			for (int idx=0; idx<names.size(); idx++)
			{
				String name = (String)names.get(idx);
				if (m_readModel == GraphManager.MODEL_DIRECT)
					m_variables.put(name, new GraphEmptyScanVar());
				else
					m_variables.put(name, "");
			}//end for
		}//end try
		catch (ExprError err)
		{
			m_expr = null;
			AppLog.logln("Expression error:"+err);
			state = false;
		}//end catch
		return(state);
	}//end setExpression
	//--------------------------------------------------------------------

	public void setExpressionNoCheck(String expression)
	{
		m_expression = expression;
	}//end setExpressionNoCheck

	//--------------------------------------------------------------------
	
	public String replaceExpression(String expression, boolean failOnUnscanned)
	{
		// The new expression is parsed into a local and only committed after all names pass, so a
		// failure keeps the old text.
		Expression newExpr = null;

		try
		{
			newExpr = new Expression(expression, this);
			Vector names = newExpr.getNames();
			for (int idx=0; idx<names.size(); idx++)
			{
				String name = (String)names.get(idx);
				if (m_readModel == GraphManager.MODEL_DIRECT)
				{
					// Existing entries are kept. Only unknown names fail or get a placeholder.
					if (!m_variables.containsKey(name))
					{
						if (failOnUnscanned)
						{
							// On failure the old text stays in m_expression but m_expr is cleared,
							// so the line reads nothing until a later successful call.
							m_expr = null;
							AppLog.logln("Expression error: Cannot found expression alias:"+name);
							return("Expression error: Cannot found expression alias:"+name);
						}//end if
						else
							m_variables.put(name, new GraphEmptyScanVar());
					}//end if
				}//end if
				else
				{
					if (!m_variables.containsKey(name))
						m_variables.put(name, "");
				}// end else
			}//end for
		}//end try
		
		catch (ExprError err)
		{
			m_expr = null;
			AppLog.logln("Expression error:"+err);
			return("Expression error:"+err);
		}//end catch

		m_expression = expression;
		m_expr = newExpr;
		// null means success; otherwise the error text is returned.
		return(null);
	}//end replaceExpression
	//--------------------------------------------------------------------

	public String getExprVarParam(String name)
	{ 
		// This uses the parent's read model, not this object's m_readModel.
		if(m_parent.getReadModel()==GraphManager.MODEL_INDIRECT)
		{
			return((String)m_variables.get(name));
		}//end if
		else 
		{
			// In the direct model a placeholder or other non-read object gives null.
			if (GraphManager.implementsReadValue(m_variables.get(name)))
				return(((GraphVariableReadValue)m_variables.get(name)).getValueParamsForGraph());
			else
				return null;
		}//end else 
	}//end getExprVarParam
	//--------------------------------------------------------------------
	
	public String getExprVarParam(int index)
	{ 
		Enumeration enu = m_variables.keys(); 
		if (enu.hasMoreElements()) 
			return(getExprVarParam((String)enu.nextElement())); 
		return(null); 
	}//end getExprVarParam
	//--------------------------------------------------------------------

	public GraphDetail getGraphDetail(int idx)
	{
		if (idx<0 || idx>=m_graphDetails.length)
			return(null);
		return(m_graphDetails[idx]);
	}//end getGraphDetail
	//--------------------------------------------------------------------

	public boolean checkCounterRefresh()
	{ 
		return(m_checkCounterRefresh); 
	}//end checkCounterRefresh
	//--------------------------------------------------------------------
	
	public void removeAllLogs()
	{
		for(int idx = 0; idx < m_graphDetails.length; idx++)
		{
			GraphDetail detail = m_graphDetails[idx];
			// Details never added are skipped. Only the log files are deleted, and the in-memory
			// logs are left as they are.
			if(detail != null)
			{
				GraphLog glog = detail.getLog();
				File logFile = new File(glog.getLogFileName());
				logFile.delete();
			}//end if
		}//end for
	}//end removeAllLogs
	//--------------------------------------------------------------------

	public void initParams()
	{
		m_naturalScanTime = false;
		// Natural scan time stays false for an empty table or when GraphDirectInterface is not
		// available.
		if (m_variables.size()<1)
			return;
		Vector varList = new Vector(m_variables.size());
		Enumeration enu = m_variables.elements();
		while (enu.hasMoreElements())
			varList.add(enu.nextElement());
		if (m_directAllowed)
			m_naturalScanTime = ((GraphDirectInterface)m_mainInterface).canUseNaturalScanTime(varList);
	}//end initParams
	
	//--------------------------------------------------------------------
	public GraphVariable createCopy()
	{
		GraphVariable copy = new GraphVariable(m_parent, m_index, m_mainInterface);
		copy.setColor(m_color);
		copy.setHtmlColor(m_HtmlColor);
		copy.setCounter(m_counter);
		copy.setReadModel(m_readModel);
		copy.setExpressionName(m_exprName);
		copy.setVariableID(getVariableID());
		Enumeration enu = m_variables.keys();
		while (enu.hasMoreElements())
		{
			String name = (String)enu.nextElement();
			// Entries are copied before the expression is replaced. replaceExpression runs with
			// failOnUnscanned set, so every name must already be present in the copy.
			if (m_readModel == GraphManager.MODEL_DIRECT)
			{
				Object o = m_variables.get(name);
				GraphVariableReadValue rv = null;
				
				if (GraphManager.implementsReadValue(o))
				{
					rv = (GraphVariableReadValue)o;		
					
					// The direct model needs GraphDirectInterface on the main interface
					if (!m_directAllowed)
					{
						AppLog.logln("GraphVariable.createCopy() - Cannot create copy of the variable, object does not implements GraphDirectInterface interface");
						return(null);
					}//end if

					// Each copy gets its own read object built from the source's params, not a
					// shared reference.
					GraphVariableReadValue nrv = ((GraphDirectInterface)m_mainInterface).createVariableForGraph(name, rv.getValueParamsForGraph(), (int)m_parent.getPeriod(0), false);
					if (nrv==null)
						return(null);
					
					copy.setScannedVariable(name, nrv);
					
				}//end if
				else
					copy.setScannedVariable(name, new GraphEmptyScanVar());
			}//end if
			else
				copy.addScannedParams(name, (String)m_variables.get(name));
		}//end while
		String err = copy.replaceExpression(m_expression, true);
		if (err!=null)
			return(null);
		
		return(copy);
	}//end createCopy
	//--------------------------------------------------------------------
	public synchronized void reset()
	{
		m_value = null;
		long nt = System.currentTimeMillis();
		for (int i = 0; i < m_graphDetails.length; i++)
		{
			// Each detail is cleared and restarted at the same timestamp, so all seven logs begin
			// together.
			m_graphDetails[i].getLog().clear();
			m_graphDetails[i].getLog().initialize(nt);
			try
			{
				m_graphDetails[i].getLog().flush();
			}//end try
			catch(IOException e)
			{
				AppLog.logln("GraphVariable.reset() - Cannot write log: "+e);
			}//end catch
		}//end for
	}//end reset
	//--------------------------------------------------------------------
	public synchronized void clearAllLogs()
	{
		m_value = null;
		for (int i = 0; i < m_graphDetails.length; i++)
		{
			m_graphDetails[i].getLog().clear();
		}//end for
	}//end clearAllLogs
	//--------------------------------------------------------------------
	public synchronized void flushAllLogs()
	{
		for (int i = 0; i < m_graphDetails.length; i++)
		{
			try
			{
				m_graphDetails[i].getLog().flush();
			}//end try
			catch(IOException e)
			{
				AppLog.logln("GraphVariable.flushAllLogs() - Cannot write log: "+e);
			}//end catch
		}//end for
	}//end flushAllLogs
	//--------------------------------------------------------------------

	public void setParent(GraphOne newGraph)
	{
		m_parent = newGraph;
	}//end setParent
	//--------------------------------------------------------------------

	public void setIndex(int v)
	{
		m_index = v;
	}//end setIndex
	//--------------------------------------------------------------------

	public long getVariableID()
	{ 
		return(m_varID); 
	}//end getVariableID
	//--------------------------------------------------------------------

	public void setVariableID(long newID)
	{ 
		m_varID = newID; 
	}//end setVariableID
	//--------------------------------------------------------------------
	
	/**
	* Check if all values of this object are equal to values of obj object.
	* 
	* @param GraphVariable obj - second object
	* @return true - if all values are equal, false - if even one has been changed
	*/
	public boolean isEqualWith_ByValues(GraphVariable obj)
	{
		if (!equalStringExt(m_expression,obj.getExpression()))
			return false;
		// The read models of the two parents are compared, but the loop below branches on this
		// object's own model.
		if (m_parent.getReadModel() != obj.getParent().getReadModel())
			return false;
		// Equal sizes plus a lookup of every key mean both tables hold the same names.
		if (m_variables.size() != obj.getScannedVariables().size())
			return false;
		Enumeration enu = m_variables.keys();
		while (enu.hasMoreElements())
		{
			String name = (String)enu.nextElement();
			if (m_readModel == GraphManager.MODEL_DIRECT)
			{
				GraphVariableReadValue rv1 = null;
				Object o = m_variables.get(name);
				if (o==null)
					return false;
					rv1 = (GraphVariableReadValue)o;		

				GraphVariableReadValue rv2 = null;
				o = obj.getScannedVariables().get(name);
				if (o==null)
					return false;
					rv2 = (GraphVariableReadValue)o;	
				// A significant change in any single read object makes the two lines unequal.
				if (rv1.significantChange(rv2))
					return false;
			}//end if
			else
			if (!equalStringExt(getExprVarParam(name),obj.getExprVarParam(name)))
				return false;
		}//end while
		return true;
		
	}//end isEqualWith_ByValues
	
	/**
	* 
	* Comparing two object of string type.
	* 
	* @param s1 - first string
	* @param s2 - second string
	* @return true - if both strings are equal, false - otherwise
	*/
		
	private static final boolean equalStringExt(String s1, String s2)
	{
		if(s1 == null && s2 == null)
		{
			// Both are null strings
			return(true);
		}//end if
		if(s1 == null && s2 != null)
		{
			// first is null
			return(false);
		}//end if
		if(s1 != null && s2==null)
		{
			// second is null
			return(false);
		}//end if
		// Surrounding spaces are ignored, so " a " equals "a". A null string still differs from
		// "".
		s1 = s1.trim();
		s2 = s2.trim();
		if(s1.length() != s2.length())
		{
			// different length
			return(false);
		}//end if
		if(s1.length() < 1 && s2.length() < 1)
		{
			// both are empty strings
			return(true);
		}//end if
		// return result of comparing both strings
		return s1.equals(s2);
	}//end equalStringExt 
	
	public boolean getChanged()
	{
		return m_changed;
	}//end getChanged

	public void setChanged(boolean v)
	{
		m_changed=v;
	}//end setChanged
	
	//--------------------------------------------------------------------

	public class GraphEmptyScanVar implements GraphVariableReadValue
	{
		public GraphLogEntry getValueForGraph(){return null;}

		public String getValueNameForGraph(){return null;}

		public String getValueParamsForGraph(){return null;}

		public boolean significantChange(GraphVariableReadValue o){return false;}
	}//end GraphEmptyScanVar
	//--------------------------------------------------------------------

}//end GraphVariable
//--------------------------------------------------------------------
