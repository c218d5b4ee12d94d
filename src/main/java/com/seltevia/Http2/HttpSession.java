package com.seltevia.Http2;

import com.seltevia.General.Config;
import com.seltevia.General.Watchdog;
import com.seltevia.General.WatchdogCallback;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Properties;

//*********************************************************************
// Name:			HttpSession.java
//
// Description:		The class defining the HTTP session state storage
//					class.
//*********************************************************************
public class HttpSession
	implements WatchdogCallback
{
	// Whether the client of this session is logged in.
	private boolean m_loggedIn = false;

	// If non-null, the IP address of the client.
	private InetAddress m_address = null;

	// If non-null, the name of the host from where the client
	// connected.
	private String m_hostName = null;

	// The session state.
	private Properties m_state = new Properties();

	// If non-null, the name of the file storing the session
	// state.
	private String m_configFile = null;

//*********************************************************************
//  setServer()
//*********************************************************************
/**
 * Updates the server to which this session object belongs.
 *
 * @param server The server to which this session object belongs.
 */
protected void
setServer(HttpServer server)
{
	m_server = server;
	restartWatchdog();
}

//*********************************************************************
//  server()
//*********************************************************************
/**
 * Returns the server to which this session object belongs.
 *
 * @return The server to which this session object belongs.
 */
public HttpServer
server()
{
	return m_server;
}

//*********************************************************************
//  close()
//*********************************************************************
/**
 * Closes the session by saving its state.
 */
public void
close()
{
	saveState();
}

//*********************************************************************
//  finalize()
//*********************************************************************
/**
 * Closes the session and then invokes super.finalize().
 */
protected void
finalize()
	throws Throwable
{
	close();
	super.finalize();
}

//*********************************************************************
//  setConfigFile()
//*********************************************************************
/**
 * This method sets the name of the INI file into which the session
 * state information is stored.  If non-null and an appropriate INI
 * file exists, its state is loaded.
 */
public synchronized void
setConfigFile(String fileName)
{
	// If there is an existing config file, save its contents.
	if (m_configFile != null)
		saveState();
	m_configFile = fileName;
	// Load the state info into this object.
	loadState();
}

//*********************************************************************
//  setLoggedIn()
//*********************************************************************
/**
 * Set or clear the logged in state for this object.
 *
 * @param value The logged in state to set for this object.
 */
public void
setLoggedIn(boolean value)
{
	m_loggedIn = value;
}

//*********************************************************************
//  isLoggedIn()
//*********************************************************************
/**
 * Returns the current logged in state of this object.
 *
 * @return The current logged in state of this object.
 */
public boolean
isLoggedIn()
{
	return m_loggedIn;
}

//*********************************************************************
//  get()
//*********************************************************************
/**
 * Returns the value for the the parameter specified by the key "key"
 * if it exists or null if it does not.
 *
 * @param key The key of the desired parameter.
 * @return	The value of the desired parameter if it exists or null
 * otherwise.
 */
public String
get(String key)
{
	if (key == null)
	{
		return null;
	}

	// Lock the state info so it is only used by one thread at a time.
	synchronized (m_state)
	{
		return m_state.getProperty(key.trim().toLowerCase());
	}
}

//*********************************************************************
//  get()
//*********************************************************************
/**
 * Returns the value for the key "key" or the specified default value.
 *
 * @param key The key of the desired parameter.
 * @param defaultValue The default value to return if the desired
 * parameter does not exist.
 * @return The value of the desired parameter if it exists or the
 * specified default value otherwise.		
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
 * Returns the session state parameter specified as an int.  If an error
 * occurs or the parameter is not found, -1 is returned.
 *
 * @param key The name of the session state parameter.
 * @return An int.
 */
public int
getInt(String key)
{
	try
	{
		return Integer.parseInt(get(key));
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
 * Returns the session state parameter specified as an int.  If an error
 * occurs or the parameter is not found, the specified default value is
 * returned.
 *
 * @param key The name of the session state parameter.
 * @return An int.
 */
public int
getInt(String key, int defaultValue)
{
	try
	{
		return Integer.parseInt(get(key));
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
 * Removes a session state parameter.
 */
public void
remove(String key)
{
	if (key == null)
	{
		return;
	}
	synchronized (m_state)
	{
		m_state.remove(key.trim().toLowerCase());
	}
}

//*********************************************************************
//  put()
//*********************************************************************
/**
 * Sets the value of parameter "key" to "value".
 *
 * @param key The key of the desired parameter.
 * @param value The value of the desired parameter or null to delete it.
 */
public void
put(String key, String value)
{
	if (key == null)
	{
		return;
	}
	// Lock the state info so it is only changed by one thread at a time.
	synchronized (m_state)
	{
		if (value == null)
			m_state.remove(key.trim().toLowerCase());
		else
			m_state.put(key.trim().toLowerCase(), value);
	}
}

//*********************************************************************
//  set()
//*********************************************************************
/**
 * Sets the value of parameter "key" to "value".
 *
 * @param key The key of the desired parameter.
 * @param value The value of the desired parameter or null to delete it.
 */
public void
set(String key, String value)
{
	put(key, value);
}

//*********************************************************************
//  has()
//*********************************************************************
/**
 * This method will return true if the desired parameter exists in
 * the session state information or false otherwise.
 *
 * @param key The key of the desired parameter.
 * @return True if the desired parameter exists in the session object
 * or false otherwise.
 */
public boolean
has(String key)
{
	if (key == null)
	{
		return false;
	}

	synchronized (m_state)
	{
		return m_state.containsKey(key.trim().toLowerCase());
	}
}

//*********************************************************************
//  saveState()
//*********************************************************************
/**
 * Saves the session state information to the config file, if any.
 */
public boolean
saveState()
{
	if (m_configFile != null && m_state != null)
		synchronized (m_state)
		{
			if (Config.saveProperties(m_state, m_configFile,
				new StringBuffer().append(m_server.getAppName()).append(" ")
				.append(m_server.getAppVersion()).toString()) == false)
			{
				m_server.write(m_server.s().getString("log.error.session.cannot.write",
					m_configFile, ""));
				return false;
			}
		}
	return true;
}

//*********************************************************************
//  loadState()
//*********************************************************************
/**
 * Load this object's state from the config file.
 * @see #setConfigFile(String)
 */
public boolean
loadState()
{
	// Read in the session state info.
	if (m_configFile != null)
	{
		Properties loaded = Config.loadProperties(m_configFile);
		synchronized (m_state)
		{
			m_state.clear();
			if (loaded == null)
				return false;
			m_state.putAll(loaded);
		}
	}
	return true;
}

//*********************************************************************
//  setInetAddress()
//*********************************************************************
/**
 * Set the IP address of the client for this session info.
 * <i>Please note:</i> Only recognized objects may invoke this
 * method (called internally).
 */
protected void
setInetAddress(InetAddress address)
{
	m_address = address;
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
//  getIdent()
//*********************************************************************
/**
 * Returns the machine name and IP address of the
 * connection opened to this session.
 *
 * @return The identification of this client session connection.
 */
public String
getIdent()
{
	if (m_hostName != null)
	{
		return m_hostName;
	}
	InetAddress ia = getInetAddress();
	return (ia == null ? "" : ia.toString());
}

//*********************************************************************
//  m_sessionID;
//*********************************************************************
/**
 * m_sessionID variable.
 */
private String m_sessionID = null;

//*********************************************************************
//  getSID()
//*********************************************************************
/**
 * Return the session identifier.
 */
public String
getSID()
{
	return m_sessionID;
}

//*********************************************************************
//  setSID()
//*********************************************************************
/**
 * Sets the session identifier.
 */
protected void
setSID(String sid)
{
	m_sessionID = sid;
}

//*********************************************************************
//  m_requestNo;
//*********************************************************************
/**
 * This variable is used to handle the closing of this session based on
 * a timer.
 */
private volatile int m_requestNo = 0;

//*********************************************************************
//  m_server;
//*********************************************************************
/**
 * m_server variable.
 */
private HttpServer m_server = null;

//*********************************************************************
//  restartWatchdog()
//*********************************************************************
/**
 * This method is invoked every time the server invokes this session
 * identifier in order to avoid it timing out.
 */
protected void
restartWatchdog()
{
	m_requestNo++;
	Watchdog.schedule(this, m_server.getSessionTimeout(), m_requestNo);
}

//*********************************************************************
//  watchdogCalling()
//*********************************************************************
/**
 * This is the implementation of the WatchdogCallback method for this
 * session.  If the specified sequence number is equal to the most
 * recent sequence number, the session is closed.  In other words, if
 * this method is invoked with the seqNo variable equal to m_requestNo,
 * then the session timed out.
 *
 * @param seqNo Watchdog sequence number.
 */
public void
watchdogCalling(int seqNo)
{
	// If no one else touched this object, then it is time to
	// expire this session.
	if (seqNo == m_requestNo)
		m_server.closeSession(getSID());
}

//*********************************************************************
//  getAsid()
//*********************************************************************
/**
 * Return the session identifier as a string which can be inserted
 * into a URL.
 */
public String
getAsid()
{
	return new StringBuffer().append("sid=").append(getSID()).toString();
}

//*********************************************************************
//  getHsid()
//*********************************************************************
/**
 * Return the session identifier as a string which can be inserted
 * into an html page.
 */
public String
getHsid()
{
	return new StringBuffer()
		.append("<input type=\"hidden\" name=\"sid\" value=\"")
		.append(getSID()).append("\">").toString();
}

//*********************************************************************
//  HttpSession()
//*********************************************************************
/**
 * Default constructor.
 */
public
HttpSession()
{
}

//*********************************************************************
//  HttpSession()
//*********************************************************************
/**
 * Constructs a session whose state is stored in the specified
 * config file.
 */
public
HttpSession(String configFile)
{
	setConfigFile(configFile);
}

//*********************************************************************
//  m_objects;
//*********************************************************************
/**
 * m_objects variable.
 */
private Hashtable m_objects = new Hashtable();

//*********************************************************************
//  getObject()
//*********************************************************************
/**
 * Get the current Object defined with the key name "key".  If
 * none exists, null is returned.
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
	synchronized (m_objects)
	{
		if (m_objects.containsKey(key))
			return false;
		else
			m_objects.put(key, value);
	}
	return true;
}

}
