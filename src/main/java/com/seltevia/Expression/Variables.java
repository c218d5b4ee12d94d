/*
 * Holds the distinct variable names an expression uses, one Variable per name, and lets a
 * VariableReader fill in all their types or values at once. The Vector keeps first-use order, and
 * the Hashtable maps each name to its single Variable.
 */
package com.seltevia.Expression;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * This class implements the set of variables used in the
 * expression.
 *
 */
class Variables
{
	private Vector m_variables = new Vector();
	private Hashtable m_hashtable = new Hashtable();

	public Variables()
	{
	}

	public Variable addVariable(String name)
	{
		// A repeated name returns the existing Variable, so every use shares one binding;
		// Hashtable throws NullPointerException for a null name.
		Variable v = (Variable)m_hashtable.get(name);
		if (v != null)
		{
			return v;
		}
		v = new Variable(name);
		m_variables.addElement(v);
		m_hashtable.put(name,v);
		return v;
	}

	public void readVariables(VariableReader reader)
	{
		for (Enumeration e = m_variables.elements(); e.hasMoreElements();)
		{
			Variable v = (Variable)(e.nextElement());
			v.readValue(reader);
		}
	}

	public void readTypes(VariableReader reader)
	{
		for (Enumeration e = m_variables.elements(); e.hasMoreElements();)
		{
			Variable v = (Variable)(e.nextElement());
			v.readType(reader);
		}
	}

	public Vector getNames()
	{
		if (m_variables == null)
		{
			return null;
		}
		Vector names = new Vector(m_variables.size());
		for ( int i=0; i<m_variables.size(); i++ )
		{
			Variable v = (Variable)m_variables.get(i);
			names.add(v.getName());
		}
		return names;
	}

}
