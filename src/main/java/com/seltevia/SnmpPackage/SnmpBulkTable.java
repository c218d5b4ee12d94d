/*
 * Walks an SNMP table with GETBULK requests and hands it out one row at a time. getRows asks for
 * more rows starting from the last OID seen in each column, flattens the answer into a buffer and
 * stores the new starting points. getNextRow slices that buffer into rows of one entry per column
 * and refills it when it is empty. The marker string EndOfTableError ends the walk, after which
 * getNextRow returns null.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibAccess.ObjectId;

/**
* Reads SNMP table using the GETBULK.
*/
public class SnmpBulkTable extends SnmpTable
{
		// ------------------------------------------------------------------
		//    PUBLIC METHODS
		// ------------------------------------------------------------------

public SnmpBulkTable( String name, SNMPAccess access) throws AppException
{
	// Defaults to two repetitions per GETBULK.
	this(name, null, 2, access);
}

public SnmpBulkTable( String name, java.util.Vector columns, SNMPAccess access) throws AppException
{
	this(name, columns, 2, access);
}

public SnmpBulkTable( String name, int maxRepetitions, SNMPAccess access) throws AppException
{
	this(name, null, maxRepetitions, access);
}

public SnmpBulkTable( String name, java.util.Vector columns, int maxRepetitions, SNMPAccess access) throws AppException
{
	super(name, columns, access);
	m_maxRepetitions = maxRepetitions;
	// One entry per column: rows are sliced by this count, and result i maps to column i modulo
	// this count.
	m_size = getColumns().size();
	// The first request starts at the columns themselves.
	m_newRequest = this.getColumns();
}


private int 				m_maxRepetitions;
/**
 * Flattened bindings not yet returned, consumed from the front.
 */
private java.util.Vector 	m_oldRows = null;
private java.util.Vector	m_newRequest;
private int					m_size;

public java.util.Vector getNextRow() throws AppException
{
	if (this.m_oldRows == null)
	{
		m_oldRows = this.getRows();
	}
	// An empty buffer means all fetched rows were handed out, so another GETBULK continues the
	// walk.
	if ( m_oldRows.size() < 1)
	{
		m_oldRows = this.getRows();
	}
	else if ( (m_oldRows.size() < m_size) && (m_oldRows.size() > 1) )
	{
		// More than one but fewer entries than columns cannot form a row.
		throw new AppException("SnmpBulkTable: bad elements in the Snmp result");
	}
	java.util.Vector rowProcessed = null;
	java.util.Enumeration en = ((java.util.Vector) m_oldRows.clone()).elements();
	int	col = 0;
	rowProcessed = new java.util.Vector(m_size);
	Object o = null;
	// With 3 columns and 6 buffered entries, each of two calls returns one row.
	while ( (col++ < m_size) && en.hasMoreElements())
	{
		o = en.nextElement();
		if (o instanceof java.lang.String)
		{
			if (((String)o).equals("EndOfTableError"))
				return null;
		}
		rowProcessed.addElement(o);
		m_oldRows.removeElementAt(0);
	}
	return rowProcessed;
}

private java.util.Vector getRows() throws AppException
{
	java.util.Vector lastRow = null;
	// Zero non-repeaters makes every column repeat, so the answer is interleaved row by row.
	java.util.Vector newResult = SnmpEngine.getBulk(m_newRequest, 0, m_maxRepetitions, this.getSNMPAccess());
	java.util.Vector req = new java.util.Vector(m_newRequest);
	java.util.Enumeration res = newResult.elements();
	java.util.Enumeration objectIds = null;
	Object o = null;
	lastRow = new java.util.Vector(m_size);
	MibFileCollection mibs = this.getSNMPAccess().getMibCollection();
	int i = 0;
	while (res.hasMoreElements())
	{
		ObjectId oid = null;
		// Restarting the column OIDs every m_size results pairs result 4 with column 1 when there
		// are 3 columns.
		if ( i % m_size == 0)
		{
			objectIds = this.getObjectIDs().elements();
		}
		o = res.nextElement();
		ObjectId id = (ObjectId) objectIds.nextElement();
		// check if we are still in the table
		if ( o instanceof Asn1VarBind )
		{
			oid = ((Asn1VarBind) o).getObjectId();
			if( oid.isPartOf(id) )
			{
				lastRow.addElement(o);
			}
			else
			{
				// Leaving the column's subtree ends the table, and returning here leaves
				// m_newRequest unchanged.
				lastRow.addElement("EndOfTableError");
				return lastRow;
			}
		}
		else if( o instanceof java.lang.String )
		{
			lastRow.addElement(o);
		}
		else
		{
			lastRow.addElement("Invalid object in answer");
		}
		// the last binding of each column supplies the start points of the next request
		req.setElementAt(mibs.objectId2String(oid), i % m_size);
		i++;
	}
	// The next GETBULK continues from the last OID of each column.
	this.m_newRequest = req;
	return lastRow;
}

}
