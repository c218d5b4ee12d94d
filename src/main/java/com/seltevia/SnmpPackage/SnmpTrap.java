/*
 * Holds the contents of an SNMP trap: destination, community, trap name, timestamp, MIB
 * collection, agent address, a version flag and parallel vectors of variable names and values.
 * Every constructor funnels into initialize. The String form wraps its arguments in vectors. The
 * Vector form fills in variable names from the MIB trap definition when none are given and checks
 * that the counts match. Initialization ends by setting the agent address to the local host and
 * clearing the v2 flag, so setAgentAddress and setV2 must be called after construction to change
 * them.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibAccess.MibTrap;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

public class SnmpTrap
{
    protected String m_destination;
    protected String m_community;
    protected InetAddress m_agentAddress;
    protected long m_timeStamp;
    protected String m_trapName;
    protected Vector m_variables;
    protected Vector m_values;
    protected MibFileCollection m_mibs;
    protected boolean m_v2 = false;
    
    public void setV2( boolean v2 )
    {
       m_v2 = v2;      
    }

	/**
	 * A null address falls back to the local host, and a failure to resolve it becomes an
	 * AppException.
	 */
	public void setAgentAddress(InetAddress agentAddress) throws AppException
	{
		if( agentAddress != null )
		{
			m_agentAddress = agentAddress;
			return;
		}

        try
        {
            m_agentAddress = InetAddress.getLocalHost();
        }
        catch(UnknownHostException e)
        {
            throw new AppException("SnmpTrap.setAgentAddress: "+
                "Cannot retrieve localhost's IP address");
        }		
	}

	private void
	initialize(
	    String destination, String community, String trapName,
		String variable, String value, long timeStamp, MibFileCollection mibs ) throws AppException
	{
		// Both null gives an empty trap; a lone value is matched to the MIB's variables, so the
		// trap must define exactly one; otherwise one variable/value pair is used as given.
		if( variable == null && value == null )
		{
			initialize( destination, community, trapName,
			            (Vector)null, new Vector(), timeStamp, mibs );
		}
		else if( variable == null )
		{
			Vector v = new Vector();
			v.addElement(value);
			initialize( destination, community, trapName,
			            (Vector)null, v, timeStamp, mibs );
		}
		else
		{
			Vector vars = new Vector();
			vars.addElement(variable);
			Vector vals = new Vector();
			vals.addElement(value);
			initialize( destination, community, trapName,
			            vars, vals, timeStamp, mibs );
		}
	}

	private void
	initialize(
	    String destination, String community, String trapName,
		Vector variables, Vector values, long timeStamp, MibFileCollection mibs )
		throws AppException
	{
		m_destination = destination;
		m_community = community;
		m_trapName = trapName;
		m_timeStamp = timeStamp;
		m_mibs = mibs;

		// Counts are checked only when variables are absent; with an empty values vector the MIB
		// is not consulted and both vectors stay empty.
		if( variables == null )
		{
			variables = new Vector();
			if( values.size() > 0 )
			{
				MibTrap trap = mibs.getTrap(m_trapName);
				if(trap == null)
				{
					throw new AppException("SnmpEngine.SnmpTrap: cannot find definition for trap "+
					    trapName);
				}
				Enumeration we = trap.getVariables();
				while( we.hasMoreElements() )
				{
					variables.addElement( we.nextElement() );
				}
			}

			if( variables.size() != values.size() )
			{
				throw new AppException("SnmpTrap.initialize: count of values provided does not match the number of variables in the MIB.");
			}
		}

		m_variables = variables;
		m_values = values;

		setAgentAddress(null);
		setV2(false);
	}

	public SnmpTrap(
	    String destination,
	    String community,
	    String trapName,
		long timeStamp,
		MibFileCollection mibs ) throws AppException
	{
		initialize( destination, community, trapName,
		            (String)null, (String)null, timeStamp, mibs );
	}

	/**
	 * The single String is passed on as a value, not as a variable name.
	 */
	public SnmpTrap(
	    String destination,
	    String community,
	    String trapName,
		String variable,
		long timeStamp,
		MibFileCollection mibs ) throws AppException
	{
		initialize( destination, community, trapName,
		            (String)null, variable, timeStamp, mibs );
	}

	public SnmpTrap(
	    String destination,
	    String community,
	    String trapName,
		String variable,
		String value,
		long timeStamp,
		MibFileCollection mibs ) throws AppException
	{
		initialize( destination, community, trapName,
		            variable, value, timeStamp, mibs );
	}

	/**
	 * This vector is used as the values, with variable names taken from the MIB trap definition.
	 */
	public SnmpTrap(
	    String destination,
	    String community,
	    String trapName,
		Vector variables,
		long timeStamp,
		MibFileCollection mibs ) throws AppException
	{
		initialize( destination, community, trapName,
		            (Vector)null, variables, timeStamp, mibs );
	}

	public SnmpTrap(
	    String destination,
	    String community,
	    String trapName,
		Vector variables,
		Vector values,
		long timeStamp,
		MibFileCollection mibs ) throws AppException
	{
		initialize( destination, community, trapName,
		            variables, values, timeStamp, mibs );
	}
    
}
