package com.seltevia.Http2;

import com.seltevia.General.Convert;
import com.seltevia.General.HtmlCharRefConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

//*********************************************************************
// Name:			HttpParams.java
//
// Description:		The class defining the HTTP parameters class.
//                  These allows parameters to be stored on a per
//					HTTP request basis.
//*********************************************************************
public class HttpParams
{

//*********************************************************************
//  m_responseEndRequested;
//*********************************************************************
/**
 * m_responseEndRequested variable.  When this flag is true, the
 * response should be stopped.
 */
protected boolean m_responseEndRequested = false;

//*********************************************************************
//  responseEnd()
//*********************************************************************
/**
 * Requests that the response be ended.  This method simply sets
 * the m_responseEndRequested variable to true.
 */
public void
responseEnd()
{
	m_responseEndRequested = true;
}

//*********************************************************************
//  responseRedirectEx()
//*********************************************************************
/**
 * Use this method to redirect a response to another URL while
 * keeping all the current HTTP parameters that were passed in.
 * This is essentially a convenience method that is the same as
 * calling responseRedirect(String, true) after creating a new
 * URL which takes into account unique HTTP parameters for the
 * redirection.  Also note that the session identifier should
 * not be included in the location passed into this routine as
 * it will automatically be appended to the resulting HTTP
 * parameters if applicable.
 *
 * <p>Note that HTTP parameters which have values of null will
 * be interpreted as "".
 *
 * @param location The URL to redirect the response to without any
 * HTTP parameters or session identifier.
 *
 * @return Return true if the method was successfull or false
 * otherwise.
 */
public boolean
responseRedirectEx(String location)
{
	if (location == null)
		return false;
	StringBuffer params = new StringBuffer("");
	if (m_params != null)
	{
		Enumeration e = m_params.keys();
		while (e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			String value = m_params.getProperty(key);
			if (value == null)
				value = "";
			if (params.length() > 0)
				params.append("&");
			params.append(URLEncoder.encode(key.trim()))
				.append("=").append(URLEncoder.encode(value));
		}
	}
	if (params.toString().length() == 0)
		return responseRedirect(location, true);
	else
		if (location.indexOf("?") == -1)
			return responseRedirect(new StringBuffer()
				.append(location).append("?").append(params).toString(), true);
		else
			return responseRedirect(new StringBuffer()
				.append(location).append("&").append(params).toString(), true);
}

//*********************************************************************
//  responseRedirect()
//*********************************************************************
/**
 * Use this method to redirect a response to another URL.
 *
 * @param location The URL to redirect the response to.
 * @return Retrun true if the method was successfull or false
 * otherwise.
 */
public boolean
responseRedirect(String location, boolean bFormatWithSessionID)
{
	if (location == null)
		return false;
	String redirect = location;
	if (bFormatWithSessionID == true && session() != null)
		if (session().getSID() != null)
		{
			if (redirect.indexOf("?sid=") == -1 && redirect.indexOf("&sid=") == -1)
			{
				// Add the session identifier.
				if (redirect.indexOf("?") == -1)
					redirect = new StringBuffer().append(location.trim())
						.append("?").append(session().getAsid()).toString();
				else
					redirect = new StringBuffer().append(location.trim())
						.append("&").append(session().getAsid()).toString();
			}
		}

	return request().responseRedirect(redirect);
}

//*********************************************************************
//  responseRedirect()
//*********************************************************************
/**
 * Use this method to redirect a response to another URL.  The
 * session identifier will automatically be appended to the
 * resulting HTTP parameters if applicable.
 *
 * @param location The URL to redirect the response to without any
 *   HTTP parameters or session identifier.
 * 
 * @return Retrun true if the method was successfull or false
 * otherwise.
 */
public boolean
responseRedirect(String location)
{
	return responseRedirect(location, true);
}

//*********************************************************************
//  dump()
//*********************************************************************
/**
 * Dump (usually to system.out) the parameters currently stored here.
 */
public void
dump(PrintStream ps)
{
	if (ps == null)
		return;
	ps.print(new StringBuffer()
		.append("HttpParams for page: ").append(m_pageName).toString());
	if (m_anchor.length() > 0)
		ps.println((new StringBuffer().append('#').append(m_anchor)).toString());
	else
		ps.println();
	if (m_params != null)
	{
		Enumeration e = m_params.keys();
		while (e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			String value = m_params.getProperty(key);
			ps.println(new StringBuffer()
				.append("Parameter ")
				.append(key).append(" = ").append(value).toString());
		}
	}
	ps.println("====");
}

//*********************************************************************
//  cloneWithParams()
//*********************************************************************
/**
 * Use this routine if you want to create a new HttpParams object
 * using the current HttpParams information including all parameters.
 *
 * @param page The name of the page for the new HttpParams.
 * @return A new HttpParams object initialized from the current
 * HttpParams object.
 */
public HttpParams
cloneWithParams(String page)
{
	// Create new HttpParams object.
	HttpParams hp = new HttpParams(page, server(), session(), request(), ps());
	
	// Copy all parameters to new object.
	if (m_params != null)
	{
		Enumeration e = m_params.keys();
		while (e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			String value = m_params.getProperty(key);
			if (value != null)
				hp.set(key, value);
		}
	}
	else
		return hp;
	return hp;
}

//*********************************************************************
//  cloneFor()
//*********************************************************************
/**
 * Use this routine if you want to create a new HttpParams object for
 * another page while retaining the session identifier but without
 * retaining any other parameter information.
 *
 * @param page The name of the page for the new HttpParams.
 * @return A new HttpParams object initialized from the current
 * HttpParams object.
 */
public HttpParams
cloneFor(String page)
{
	// Create new HttpParams object.
	HttpParams hp = new HttpParams(page, server(), session(), request(), ps());
	
	// Copy session identifier to the real parameter list
	// to force its inclusion on the specified page.
	if (session() != null)
		hp.set("sid", session().getSID());

	return hp;
}

//*********************************************************************
//  processRequest()
//*********************************************************************
/**
 * Process an internal HTTP request.
 */
public void
processRequest(HttpParams hp)
	throws IOException
{
	// Pass this request into the local server to re-process.
	server().processRequest(hp);
}

//*********************************************************************
//  headRedirect()
//*********************************************************************
/**
 * Perform a head redirect from the specified HttpParams object.
 *
 * @param hpProps The HttpParams object.
 */
public void
headRedirect(HttpParams hpProps, String displayHref)
{
	if (hpProps == null)
		return;
	StringBuffer dest = new StringBuffer(hpProps.getPageName());
	boolean bFirst = true;
	Enumeration e = hpProps.keys();
	while (e.hasMoreElements())
	{
		String key = (String)e.nextElement();
		if (key == null || key.trim().length() <= 0)
			continue;
		if (bFirst)
		{
			dest.append("?");
			bFirst = false;
		}
		else
			dest.append("&");
		dest.append(new StringBuffer()
			.append(URLEncoder.encode(key.trim())).append("=")
			.append(URLEncoder.encode(hpProps.get(key, ""))).toString());
	}
	if (hpProps.m_anchor.length() > 0)
		dest.append(new StringBuffer()
			.append("#").append(Convert.string2HttpParam(hpProps.m_anchor)).toString());
	// The page name is not encoded above, so the whole URL is made safe for the attributes.
	String href = HtmlCharRefConverter.htmlSafe(dest.toString());
	String head = new StringBuffer()
		.append("<html><head><meta http-equiv=\"Refresh\" content=\"0; URL=")
		.append(href).append("\"></head><body>").toString();
	ps().print(head);
	if (displayHref != null && displayHref.trim().length() > 0)
		ps().println(new StringBuffer().append("<a href=\"").append(href)
			.append("\">").append(displayHref).append("</a></body></html>").toString());
	else
		ps().println("</body></html>");
}

//*********************************************************************
//  headRedirect()
//*********************************************************************
/**
 * Perform a head redirect from the specified HttpParams object.
 *
 * @param hpProps The HttpParams object.
 */
public void
headRedirect(HttpParams hpProps)
{
	headRedirect(hpProps, null);
}

//*********************************************************************
//  headRedirect()
//*********************************************************************
/**
 * Perform a head redirect based on this HttpParams object.
 */
public void
headRedirect()
{
	headRedirect(this);
}

//*********************************************************************
//  headRedirect()
//*********************************************************************
/**
 * Perform a head redirect based on this HttpParams object.
 */
public void
headRedirect(String displayHref)
{
	headRedirect(this, displayHref);
}

//*********************************************************************
//  hasIgnoreCase()
//*********************************************************************
/**
 * Returns true if the specified key is present with the specified
 * value.  This method differs from has(...) as this method ignores
 * the case of the value in the comparison.
 *
 * @param key The key to look for.
 * @param oldValue The value against which to compare.
 *
 * @return True if the key is present and its case-insensitive
 * value matches the specified value, false otherwise.
 */
public boolean
hasIgnoreCase(String key, String oldValue)
{
	String value = get(key);
	if (value == null)
		return false;
	else
		return value.equalsIgnoreCase(oldValue);
}

//*********************************************************************
//  has()
//*********************************************************************
/**
 * Returns true if the specified key is present with the specified
 * value.
 *
 * @param key The key to look for.
 * @param oldValue The value against which to compare.
 *
 * @return True if the key is present and its value matches the
 * specified value, false otherwise.
 */
public boolean
has(String key, String oldValue)
{
	String value = get(key);
	if (value == null)
		return false;
	else
		return value.equals(oldValue);
}

//*********************************************************************
//  has()
//*********************************************************************
/**
 * Call this method is you simply want to know if a certain parameter
 * key exists.
 *
 * @param key The key to look for.
 * @return True if the key exists, false otherwise.
 */
public boolean
has(String key)
{
	if (key == null)
		return false;
	if (m_params == null)
		return false;
	else
		return m_params.containsKey(key.trim().toLowerCase());
}

//*********************************************************************
//  m_ps;
//*********************************************************************
/**
 * m_ps variable.
 */
private PrintStream m_ps = null;

//*********************************************************************
//  ps()
//*********************************************************************
/**
 * Return reference to PrintStream for use in the current request.
 */
public PrintStream
ps()
{
	return m_ps;
}

//*********************************************************************
//  hps()
//*********************************************************************
/**
 * Return reference to the HttpHeaderPrintStream for use in the
 * current request.
 */
public HttpHeaderPrintStream
hps()
{
	return (HttpHeaderPrintStream)ps();
}

//*********************************************************************
//  m_is;
//*********************************************************************
/**
 * m_is variable.
 */
private InputStream m_is = null;

//*********************************************************************
//  is()
//*********************************************************************
/**
 * Return reference to InputStream for use in the current request.
 */
public InputStream
is()
{
	return m_is;
}

//*********************************************************************
//  setIs()
//*********************************************************************
/**
 * Set the input stream for use in the current request (only needed
 * in special circumstances).
 */
public void
setIs(InputStream is)
{
	m_is = is;
}

//*********************************************************************
//  m_server;
//*********************************************************************
/**
 * m_server variable.
 */
private HttpServer m_server = null;

//*********************************************************************
//  server()
//*********************************************************************
/**
 * Return reference to HttpServer for use in the current request.
 */
public HttpServer
server()
{
	return m_server;
}

//*********************************************************************
//  m_session;
//*********************************************************************
/**
 * m_session variable.
 */
private HttpSession m_session = null;

//*********************************************************************
//  session()
//*********************************************************************
/**
 * Return reference to HttpSession for use in the current request.
 */
public HttpSession
session()
{
	return m_session;
}

//*********************************************************************
//  m_request;
//*********************************************************************
/**
 * m_request variable.
 */
private HttpRequest m_request = null;

//*********************************************************************
//  request()
//*********************************************************************
/**
 * Return reference to HttpRequest for use in the current request.
 */
public HttpRequest
request()
{
	return m_request;
}

//*********************************************************************
//  getRequest()
//*********************************************************************
/**
 * Return reference to HttpRequest for use in the current request.
 */
public HttpRequest
getRequest()
{
	return request();
}

//*********************************************************************
//  createSession()
//*********************************************************************
/**
 * If no session object exists, one is created by the server and it
 * is assigned to the current HttpSession object.
 */
public void
createSession()
{
	if (m_session != null)
		return;
	m_session = m_server.createSession();
	// Assign the client IP address to the session.
	m_session.setInetAddress(getInetAddress());
}

//*********************************************************************
//  m_params;
//*********************************************************************
/**
 * m_params variable.
 */
private Properties m_params = null;

//*********************************************************************
//  size()
//*********************************************************************
/**
 * Returns the number of parameters.
 */
public int
size()
{
	if (m_params == null)
		return 0;
	else
		return m_params.size();
}

//*********************************************************************
//  put()
//*********************************************************************
/**
 * Store a parameter with the specified key and value.
 */
public void
put(String key, String value)
{
	if (key == null || value == null)
		return;
	if (m_params == null)
		m_params = new Properties();
	m_params.put(key.trim().toLowerCase(), value);
}

//*********************************************************************
//  set()
//*********************************************************************
/**
 * Store a parameter with the specified key and value.
 */
public void
set(String key, String value)
{
	put(key, value);
}

//*********************************************************************
//  set()
//*********************************************************************
/**
 * Store a parameter with the specified key and value.
 */
public void
set(String key, int value)
{
	put(key, new StringBuffer().append("").append(value).toString());
}

//*********************************************************************
//  set()
//*********************************************************************
/**
 * Store a parameter with the specified key and value.
 */
public void
set(String key, long value)
{
	put(key, new StringBuffer().append("").append(value).toString());
}

//*********************************************************************
//  get()
//*********************************************************************
/**
 * Returns the value for the key "key" or null or none.
 */
public String
get(String key)
{
	if (key == null)
	{
		return null;
	}
	if (m_params == null)
		return null;
	else
		return m_params.getProperty(key.trim().toLowerCase());
}

//*********************************************************************
//  get()
//*********************************************************************
/**
 * Returns the key "key" or the specified default value.
 */
public String
get(String key, String defaultValue)
{
	String value = get(key);
	return (value == null ? defaultValue : value);
}

//*********************************************************************
//  getInt()
//*********************************************************************
/**
 * Returns the HTTP parameter specified as an int.  If an error
 * occurs, -1 is returned.
 *
 * @param name The name of the HTTP parameter.
 * @return An int.
 */
public int
getInt(String name)
{
	try
	{
		return Integer.parseInt(get(name));
	}
	catch (Exception e)
	{
		return -1;
	}
}

//*********************************************************************
//  getInt()
//*********************************************************************
/**
 * Returns the HTTP parameter specified as an int.  If an error
 * occurs, then the specified default value is returned.
 *
 * @param name The name of the HTTP parameter.
 * @return An int.
 */
public int
getInt(String name, int defaultValue)
{
	try
	{
		return Integer.parseInt(get(name));
	}
	catch (Exception e)
	{
		return defaultValue;
	}
}

//*********************************************************************
//  getLong()
//*********************************************************************
/**
 * Returns the HTTP parameter specified as an long.  If an error
 * occurs, -1 is returned.
 *
 * @param name The name of the HTTP parameter.
 * @return An long.
 */
public long
getLong(String name)
{
	try
	{
		return Long.parseLong(get(name));
	}
	catch (Exception e)
	{
		return -1;
	}
}

//*********************************************************************
//  getLong()
//*********************************************************************
/**
 * Returns the HTTP parameter specified as a long.  If an error
 * occurs, then the specified default value is returned.
 *
 * @param name The name of the HTTP parameter.
 * @return A long.
 */
public long
getLong(String name, long defaultValue)
{
	try
	{
		return Long.parseLong(get(name));
	}
	catch (Exception e)
	{
		return defaultValue;
	}
}

//*********************************************************************
//  remove()
//*********************************************************************
/**
 * Removes a HTTP parameter and returns true if it existed previously
 * or false otherwise.
 */
public boolean
remove(String key)
{
	if (key == null)
	{
		return false;
	}
	if (m_params == null)
		return false;
	else
		return m_params.remove(key.trim().toLowerCase()) != null;
}

//*********************************************************************
//  getParams()
//*********************************************************************
/**
 * Returns the internal properties object into which the parameters
 * are stored.
 */
public Properties
getParams()
{
	if (m_params == null)
		return new Properties();
	else
		return m_params;
}

//*********************************************************************
//  keys()
//*********************************************************************
/**
 * Return enumeration of key sets in the parameter list.
 */
public Enumeration
keys()
{
	// Initialize local properties if needed.
	if (m_params == null)
		m_params = new Properties();
	return m_params.keys();
}

//*********************************************************************
//  elements()
//*********************************************************************
/**
 * Return enumeration of objects in the parameter list.
 */
public Enumeration
elements()
{
	// Initialize local properties if needed.
	if (m_params == null)
		m_params = new Properties();
	return m_params.elements();
}

//*********************************************************************
//  m_objects;
//*********************************************************************
/**
 * m_objects variable.
 */
private Hashtable m_objects = null;

//*********************************************************************
//  getObject()
//*********************************************************************
/**
 * Get the current Object defined with the key name "key".  If
 * no such object exists, null is returned.
 */
public Object
getObject(String key)
{
	if (m_objects == null)
		return null;
	else
	{
		synchronized (m_objects)
		{
			return m_objects.get(key);
		}
	}
}

//*********************************************************************
//  putObject()
//*********************************************************************
/**
 * Set the object named "key" to "value" if it does not
 * already exist.  Return false if the name already exists.
 */
public boolean
putObject(String key, Object value)
{
	if (m_objects == null)
		m_objects = new Hashtable();
	synchronized (m_objects)
	{
		if (m_objects.containsKey(key))
			return false;
		else
			m_objects.put(key, value);
	}
	return true;
}

//*********************************************************************
//  m_pageName;
//*********************************************************************
/**
 * m_pageName variable.
 */
private String m_pageName = "";

//*********************************************************************
//  getPageName()
//*********************************************************************
/**
 * Return the name of the page as it was used in the HTTP command.
 */
public String
getPageName()
{
	return m_pageName;
}

//*********************************************************************
//  m_anchor;
//*********************************************************************
/**
 * m_anchor variable.
 */
private String m_anchor = "";

//*********************************************************************
//  getAnchor()
//*********************************************************************
/**
 * Return the anchor of the page as it was used in the HTTP command.
 */
public String
getAnchor()
{
	return m_anchor;
}

//*********************************************************************
//  HttpParams()
//*********************************************************************
/**
 * The constructor that should be used for this class.
 */
protected
HttpParams(
	String			cmdStr,
	HttpServer		server,
	HttpSession		sh,
	HttpRequest		hr,
	PrintStream		ps)
{
	this(new HttpCommand(cmdStr, server), server, sh, hr, ps);
}

//*********************************************************************
//  HttpParams()
//*********************************************************************
/**
 * The constructor that should be used for this class.
 */
protected
HttpParams(
	HttpCommand		cmd,
	HttpServer		server,
	HttpSession		sh,
	HttpRequest		hr,
	PrintStream		ps)
{
	m_responseEndRequested = false;
	m_server = server;
	m_session = sh;
	m_request = hr;
	m_ps = ps;

	m_pageName = cmd.m_path;
	m_anchor = cmd.m_anchor;

	// Assign these parameters into the local list of params.
	m_params = cmd.m_params;
}

//*********************************************************************
//  getInetAddress()
//*********************************************************************
/**
 * Returns the m_address instance variable.  This method will
 * return null if no IP address was specified.
 *
 * @return The m_address instance variable.
 */
public InetAddress
getInetAddress()
{
	return m_address;
}

//*********************************************************************
//  setInetAddress()
//*********************************************************************
/**
 * Sets the m_address instance variable to the specified value.
 *
 * @param address The new value for this variable.
 */
public void
setInetAddress(InetAddress address)
{
	m_address = address;
	if (m_session != null)
		m_session.setInetAddress(m_address);
}

//*********************************************************************
//  m_address;
//*********************************************************************
/**
 * m_address variable.
 */
private InetAddress m_address = null;

//*********************************************************************
//  getIdent()
//*********************************************************************
/**
 * Returns the machine name (if applicable) and IP address of the
 * connection opened to this server.
 *
 * @return The identification of this client connection.
 */
public String
getIdent()
{
	InetAddress ia = getInetAddress();
	return (ia == null ? "" : ia.toString());
}

}
