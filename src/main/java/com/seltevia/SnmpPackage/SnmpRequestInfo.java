package com.seltevia.SnmpPackage;

import com.seltevia.General.DateTime;

import java.util.Enumeration;
import java.util.Vector;

/********************************************************************************
*	The SnmpRequestInfo class.  Holds the variables, indexes and result state
*   of one request packet, so it can be sent, split or resent.
********************************************************************************/

/* package/internal */
class SnmpRequestInfo implements Cloneable
{
	/**
	 * m_variables and m_indexes are parallel lists: element i of one belongs with element i of the
	 * other, so every add and remove must touch both.
	 */
	private Vector m_variables = null;
	public Vector getVariables()
	{
		return m_variables;
	}
	private Vector m_indexes = null;
	public Vector getIndexes()
	{
		return m_indexes;
	}

	/**
	 * -1 means no result yet. setSubmitted puts it back to -1 on every call.
	 */
	private int m_errorCode = -1;
	public int getErrorCode()
	{
		return m_errorCode;
	}
	public void setErrorCode(int code)
	{
		m_errorCode = code;
	}

	private int m_errorIndex;
	public int getErrorIndex()
	{
		return m_errorIndex;
	}
	public void setErrorIndex(int index)
	{
		m_errorIndex = index;
	}

	// The error string
	private String m_errorString;
	public void setErrorString(String s)
	{
		m_errorString = s;
	}
	/**
	 * An explicit string wins. Code 0 gives "", and codes 98 and above get no index. For example,
	 * code 2 with index 3 gives the code's text followed by " at 3".
	 */
	public String getErrorString()
	{
		if(m_errorString != null)
		{
			return m_errorString;
		}
		if(getErrorCode() == SnmpException.NO_ERROR)
		{
			return "";
		}
		// Set the error string to a general error if code is higher
		if(getErrorCode() >= 98)
		{
			return SnmpException.errorCode2String(getErrorCode());
		}
		// General error with an index
		return SnmpException.errorCode2String(getErrorCode()) + " at " + getErrorIndex();
	}

	// The last received varbind list
	private Vector m_vbs;
	public Vector getVarBinds()
	{
		return m_vbs;
	}
	public void setVarBinds(Vector vbs)
	{
		m_vbs = vbs;
	}

	// Number of retries left for this packet
	private int m_retries;
	public int getRetries()
	{
		return m_retries;
	}
	public void setRetries(int retries)
	{
		m_retries = retries;
	}

	// The timeout
	private long m_timeout = 3000L;
	public void setTimeout(long timeout)
	{
		m_timeout = timeout;
	}
	public long getTimeout()
	{
		return m_timeout;
	}
	public boolean timeoutExpired()
	{
		if(m_sentAt + m_timeout < DateTime.getTimeLong())
		{
			return true;
		}
		return false;
	}

    // Variable suffix
    private String m_suffix;
    public String getSuffix()
    {
        return m_suffix;
    }
    /**
     * Trims and forces a leading dot, so " 1.2 " becomes ".1.2". A null or blank value clears the
     * suffix.
     */
    public void setSuffix(String s)
    {
        if( s == null || s.trim().length() == 0 )
        {
            m_suffix = null;
            return;
        }
        if(s.trim().startsWith("."))
        {
            m_suffix = s.trim();
        }
        else
        {
            m_suffix = ".".concat(s.trim());
        }
    }
    /**
     * Builds a new list rather than editing in place. Calling this twice appends the suffix twice.
     */
    public void addSuffix()
    {
        if(m_suffix == null || m_variables == null)
        {
            return;
        }

        Vector vars = new Vector(m_variables.size());
        Enumeration we = m_variables.elements();
        while(we.hasMoreElements())
        {
            String v = (String)we.nextElement();
            v = v + m_suffix;
            vars.addElement(v);
        }
        m_variables = vars;
    }

	private boolean m_submitted;
	/**
	 * Result state is cleared whether b is true or false. Only true stamps the send time used by
	 * timeoutExpired.
	 */
	public void setSubmitted(boolean b)
	{
		m_submitted = b;
		if(m_submitted)
		{
			m_sentAt = DateTime.getTimeLong();
		}
		setErrorCode(-1);
		setErrorIndex(0);
		setErrorString(null);
		setVarBinds(null);
		m_finished = false;
	}
	public boolean wasSubmitted()
	{
		return m_submitted;
	}
	private long m_sentAt;

	private boolean m_finished;
	public boolean isFinished()
	{
		return m_finished;
	}
	public void setFinished()
	{
		m_finished = true;
	}

	/**
	 *	Split this packet into two packets, with related variables and indexes
     *  This will NOT remove request info from list
	**/
	public boolean splitPacket(Vector packets, int retries)
	{
		// Split main request into two smaller ones
		if(m_variables.size()  <= 1)
		{
			return false;
		}

		// The new packet takes over the variables from the split point on.
		SnmpRequestInfo si = new SnmpRequestInfo();
		si.setSuffix(getSuffix());
		si.setTimeout(getTimeout());
		si.setRetries(retries);

		// Split at the error index, or in the middle if it is out of range;
		// the first variable always stays in this packet.
		int start = getErrorIndex()-1;
		if( start < 0 || start >= m_variables.size() )
		{
			start = m_variables.size()/2;
		}
		if( start == 0 )
		{
			start = 1;
		}
		// No increment: removeVariableAt shifts the later elements down, so i already points at
		// the next one.
		for( int i=start; i < m_variables.size();  )
		{
			si.addVariable( (String)m_variables.elementAt(i),
				(Integer)m_indexes.elementAt(i));
			removeVariableAt(i);
		}
		packets.addElement(si);
		return true;
	}

	public boolean removeVariableAtErrorIndex()
	{
		// Converts the 1-based errorIndex. On an out-of-range value, code 98 suppresses the " at
		// index" suffix in getErrorString.
		int index = getErrorIndex()-1;
		if(index < 0 || index >= m_variables.size())
		{
			setErrorCode( 98 );
			setErrorString( "errorIndex("+index+") points outside valid variables (0.."+
			(m_variables.size()-1)+")" );
			return false;
		}
		return removeVariableAt(index);
	}
	public void addVariable(String var)
	{
		// The default index is the variable's position in the list at the time it is added.
		addVariable(var, m_variables.size());
	}
	public void addVariable(String var, int index)
	{
		addVariable(var, new Integer(index));
	}
	public void addVariable(String var, Integer i)
	{
		m_variables.addElement(var);
		m_indexes.addElement(i);
	}
	public boolean removeVariableAt(int i)
	{
		if(i < 0 || i >= m_variables.size())
		{
			return false;
		}
		m_variables.removeElementAt(i);
		m_indexes.removeElementAt(i);
		return true;
	}

	// Constructor
	public SnmpRequestInfo()
	{
		m_variables = new Vector();
		m_indexes = new Vector();
	}

	// Clone constructor
	private SnmpRequestInfo(Vector vars, Vector indexes)
	{
		m_variables = vars;
		m_indexes = indexes;
	}

	/**
	 * Only the two vectors are copied. Error state, suffix, timeout, retries and submit flags
	 * start at their defaults.
	 */
	protected Object clone()
	{
		// Clone is shallow, with Integers and Strings only
		return new SnmpRequestInfo( (Vector)m_variables.clone(),
			(Vector)m_indexes.clone() );
	}
}
