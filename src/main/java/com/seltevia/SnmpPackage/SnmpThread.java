/*
 * Runs one SNMP GET or GETNEXT on its own thread and keeps the result for later reading. The
 * constructor stores the command, the variable names, an optional instance suffix and the access
 * object. run appends the suffix to every name, calls SnmpEngine, and records either the varbinds
 * or an error code, index and text. Callers start the thread, wait until isFinished is true, then
 * read getVarBinds or getError.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;

import java.util.Enumeration;
import java.util.Vector;

/********************************************************************************
*	The SnmpThread class.
********************************************************************************/

public class SnmpThread extends Thread
{
	/**
	 * Written last in run; as a volatile write, it makes the results stored before it visible to
	 * any thread that then reads true.
	 */
	private volatile boolean m_finished = false;
	public boolean isFinished()
	{
		return m_finished;
	}

	private Vector vbs;
	public Vector getVarBinds()
	{
		return vbs;
	}

	public Asn1VarBind getVarBind()
	{
		if(vbs == null || vbs.size() == 0)
		{
			return null;
		}
		return (Asn1VarBind)vbs.elementAt(0);
	}

	private int errorCode;
	public int getErrorCode()
	{
		return errorCode;
	}

	private int errorIndex;
	public int getErrorIndex()
	{
		return errorIndex;
	}

	/**
	 * Prefers the text saved from an AppException, then empty for NO_ERROR, then a fixed message
	 * for code 99 (the code TimeoutException carries), else the code's text plus the failing
	 * index.
	 */
	public String getError()
	{
		if(errorString != null)
		{
			return errorString;
		}
		if(errorCode == SnmpException.NO_ERROR)
		{
			return "";
		}
		if(errorCode == 99)
		{
			return "Timeout expired";
		}

		return SnmpException.errorCode2String(errorCode) + " at " + errorIndex;
	}

	public void run()
	{
		setName("SNMPThread");

		// Deal with extending the variables with our suffix
		if(suffix != null)
		{
			// Builds a new vector instead of changing the caller's one; for example "sysDescr"
			// with suffix ".0" becomes "sysDescr.0".
			Vector vars = new Vector(variables.size());
			Enumeration we = variables.elements();
			while(we.hasMoreElements())
			{
				String v = (String)we.nextElement();
				v = v + suffix;
				vars.addElement(v);
			}
			this.variables = vars;
			yield();
		}

		// Run the requested command (GET or GETNEXT)
		try
		{
			if(command == SnmpEngine.GET)
			{
				vbs = SnmpEngine.get(variables, snmp);
			}
			else if(command == SnmpEngine.GETNEXT)
			{
				vbs = SnmpEngine.getNext(variables, snmp);
			}
			else
			{
				// Any other command leaves vbs null and reports code -1.
				errorCode = -1;
			}
		}
		catch(SnmpException e)
		{
			errorCode = e.getErrorCode();
			errorIndex = e.getErrorIndex();
		}
		catch(AppException e)
		{
			System.err.println(e.toString());
			errorString = e.toString();
			errorCode = -1;
		}
		m_finished = true;
	}

	private int command;

	private Vector variables;
	public Vector getVariables()
	{
		return variables;
	}
	public String getVariable()
	{
		return (String)variables.elementAt(0);
	}
	private String suffix;
	private String errorString;

	private SNMPAccess snmp = null;

	private static int counter = 0;

	/**
	 * A suffix "1" is stored as ".1", ".1" is kept as is, and null or empty means no suffix; each
	 * thread built here gets a numbered name, which run later replaces.
	 */
	public SnmpThread(int cmd, Vector vars, String suffix, SNMPAccess snmp)
	{
		setName("SnmpThread" + (counter++));
		this.command = cmd;
		this.variables = vars;
		if(suffix == null || suffix.length() == 0)
		{
			this.suffix = null;
		}
		else if(suffix.charAt(0) == '.')
		{
			this.suffix = suffix;
		}
		else
		{
			this.suffix = "." + suffix;
		}
		this.snmp = snmp;
	}
	public SnmpThread(int cmd, Vector vars, SNMPAccess snmp)
	{
		this.command = cmd;
		this.variables = vars;
		this.suffix = null;
		this.snmp = snmp;
	}

	public SnmpThread(int cmd, String var, String suffix, SNMPAccess snmp)
	{
		this.command = cmd;
		if(suffix == null || suffix.length() == 0)
		{
			this.suffix = null;
		}
		else if(suffix.charAt(0) == '.')
		{
			this.suffix = suffix;
		}
		else
		{
			this.suffix = "." + suffix;
		}
		this.variables = new Vector(1);
		this.variables.addElement(var);
		this.snmp = snmp;
	}
	public SnmpThread(int cmd, String var, SNMPAccess snmp)
	{
		this.command = cmd;
		this.variables = new Vector(1);
		this.variables.addElement(var);
		this.suffix = null;
		this.snmp = snmp;
	}
}
