package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.MibAccess.Access;
import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibAccess.MibNode;
import com.seltevia.MibAccess.MibObject;
import com.seltevia.MibAccess.ObjectId;

import java.util.Enumeration;
import java.util.Vector;

/************************************************************
 * SNMP table class
 ***********************************************************/
public class SnmpTable
{
	/**
	 * Construct a SnmpTable instance for the table object identified by <B>tableName</B>.
	 * The table specified by <B>tableName</B> must be known by the MIBs of the
	 * <B>SNMPAccess</B> object passed to the constructor.
	 *
	 * @param tableName	A MIB table object name.
	 * @param columnNames A Vector of MIB object names to be included in the instance.
	 * The vector may be <B>null</B>, an empty vector, or a vector of MIB object names.
	 * These are MIB object for the columns specified in the MIB definition.
	 * @param packeted <B>true</B> to use packeted requests.
	 * @param sa A SNMPAccess object to be used for SNMP access
     * @exception AppException if the name is not a table.
	 */
	public SnmpTable( String tableName, Vector columnNames, boolean packeted,
	                    SNMPAccess sa ) throws AppException
	{
		// These fields must be set first, because getValidColumnNames reads them through
		// getSNMPAccess and getTableName.
		m_tableName = tableName;
		m_snmp = sa;
		m_packeted = packeted;
		getValidColumnNames(columnNames);
	}
	/**
	 * Construct a SnmpTable instance for the table object identified by <B>tableName</B>,
	 * using packeted requests.
	 * The table specified by <B>tableName</B> must be known by the MIBs of the
	 * <B>SNMPAccess</B> object passed to the constructor.
	 *
	 * @param tableName	A MIB table object name.
	 * @param columnNames A Vector of MIB object names to be included in the instance.
	 * The vector may be <B>null</B>, an empty vector, or a vector of MIB object names.
	 * These are MIB object for the columns specified in the MIB definition.
	 * @param sa A SNMPAccess object to be used for SNMP access
     * @exception AppException if the name is not a table.
	 */
	public SnmpTable( String tableName, Vector columnNames,
	                    SNMPAccess sa ) throws AppException
	{
	    this( tableName, columnNames, true, sa );
	}
	/**
	 * Construct a SnmpTable instance for the table object identified by <B>tableName</B>,
	 * using packeted requests.
	 * The table specified by <B>tableName</B> must be known by the MIBs of the
	 * <B>SNMPAccess</B> object passed to the constructor. The SnmpTable instance will
	 * include all table columns that are currently loaded by the MIBS and are part of
	 * the table <B>tableName</B>.
	 *
	 * @exception AppException if the name is not a table.
	 */
	public SnmpTable( String tableName, SNMPAccess sa ) throws AppException
	{
		this(tableName, (Vector)null, sa );
	}
	/**
	 * Construct a SnmpTable instance for the table object identified by <B>tableName</B>.
	 * The table specified by <B>tableName</B> must be known by the MIBs of the
	 * <B>SNMPAccess</B> object passed to the constructor. The SnmpTable instance will
	 * include all table columns that are currently loaded by the MIBS and are part of
	 * the table <B>tableName</B>.
	 *
	 * @exception AppException if the name is not a table.
	 */
	public SnmpTable( String tableName, boolean packeted, SNMPAccess sa )
	                            throws AppException
	{
		this(tableName, (Vector)null, packeted, sa );
	}

	private String m_tableName = null;
	/**
	 * Returns a String representin the table's MIB object name.
	 *
	 */
	public String getTableName()
	{
		return m_tableName;
	}

	private SNMPAccess m_snmp = null;
	/**
	 * Return the <B>SNMPAccess</B> object used with this <B>SnmpTable</B> instance.
	 */
	public SNMPAccess getSNMPAccess()
	{
		return m_snmp;
	}

    /**
     * The next row suffix to be used in getNextRow
     *
     * @see getNextRow()
     */
    protected String m_suffix = "";

	/**
	 * m_columns and m_ids stay in the same order, so the id at position i belongs to the column
	 * name at position i.
	 */
	private Vector m_columns = null;
	/**
	 * Returns a Vector of String objects. Each entry is the MIB name
	 * corresponding to a valid column within the table.
     * @see getValidColumnNames()  <B>SnmpTable</B> internal method to validate
	 * column names.
	 */
	public Vector getColumns()
	{
		return m_columns;
	}

	private Vector m_ids = null;
	/**
	 * Returns a Vector of <B>ObjectID</B> objects. Each entry is the <B>ObjectID</B>
	 * for a specific column in the table in the same order as <B>getColumns()</B>
	 * @see getColumns()
	 */
	public Vector getObjectIDs()
	{
		return m_ids;
	}

	private boolean m_packeted = true;
	/**
	 * Returns <B>true</B> if table uses packeted requests.
	 */
	public boolean getPacketed()
	{
	    return m_packeted;
	}

	/********************************************************
	 * Internal private methods
	 *******************************************************/
	/**
	 * Collect the usable column names.
	 * If none are given, all columns of the table are used. Columns that
	 * are not accessible are skipped; the rest are added to
	 * <B>m_columns</B> with their object ids in <B>m_ids</B>.
	 */
	private void getValidColumnNames(Vector columnNames) throws AppException
	{
		MibFileCollection mib = getSNMPAccess().getMibCollection();

		if( !mib.isTable(getTableName()) )
		{
			throw new AppException("Variable "+getTableName()+" is not an SNMP table");
		}

		// A new vector is built here, so the caller's empty vector is never filled in.
		if( (columnNames == null) || (columnNames.size() == 0) )
		{
			// Create a list anyways
			columnNames = new Vector();
			Enumeration we = mib.getTableColumns(getTableName());
			while(we.hasMoreElements())
			{
				columnNames.addElement(we.nextElement());
			}
		}

		// Now make sure each entry is legal
		m_columns = new Vector(columnNames.size());
		m_ids = new Vector(columnNames.size());
		Enumeration we = columnNames.elements();
		while(we.hasMoreElements())
		{
			String s = (String)we.nextElement();
			MibNode n = mib.getObject(s);
			// Skip columns that are not accessible
			if(n instanceof MibObject)
			{
				Access access = ((MibObject)n).getAccess();
				if(access != null)
				{
					switch( access.getNumber() )
					{
						// Only not-accessible columns are dropped. Nodes that are not MibObjects,
						// or that have no access, are kept.
						case Access.ACCESS_not_accessible: continue;
					}
				}
			}
			// If we got here, we have to add to Vector
			m_columns.addElement(s);
			m_ids.addElement(mib.getObjectIdFromName(s));
		}
	}
    // return the next row as a vector of Asn1VarBind or strings
    /**
     *  Return the row following the row denoted by 'suffix', or next row
     *  from beginning of table.
     *
     * @throws AppException if no more rows in table.
     */
    public Vector getNextRow() throws AppException
    {
        // m_suffix starts as "" for the first row and becomes null once a call finds no further
        // row, so every later call throws.
        if(m_suffix == null)
        {
            throw new AppException("No more rows in the table");
        }

        // Create a vector of the columns for this suffix.
        Vector vbs = null;
        // The packeted path hands the suffix to the engine. Otherwise the suffix is appended here
        // to every column name with one leading dot.
        if( m_packeted )
        {
    		vbs = SnmpEngine.getNextPacketed( getColumns(), m_suffix, getSNMPAccess() );
    	}
    	else
    	{
    	    Vector v = getColumns();
            // Create the vector of variables
            String suffix = null;
            if(m_suffix != null)
            {
                if( m_suffix.startsWith(".") )
                {
                    suffix = m_suffix;
                }
                else
                {
                    suffix = ".".concat(m_suffix);
                }
                Vector vars = new Vector(v.size());
                Enumeration we = v.elements();
                while(we.hasMoreElements())
                {
                    String var = (String)we.nextElement();
                    vars.addElement( var.concat(suffix) );
                }
                v = vars;
            }
    	    vbs = SnmpEngine.getNext( v, getSNMPAccess() );
    	}

        // Now, pass through the elements, and stop when an element
        // is not an instance of this column.
        // We also make sure that they all have the same index
        boolean indexSet = false;
        String expectedSuffix = null;
        boolean missingOne = false;
        Enumeration ew = vbs.elements();
        Enumeration ew2 = getObjectIDs().elements();
        int index = 0;

        // Results are paired with column ids by position, and the walk stops at the shorter list.
        while(ew.hasMoreElements() && ew2.hasMoreElements())
        {
            Object element = ew.nextElement();
            ObjectId oid = (ObjectId)ew2.nextElement();

            if(element instanceof Asn1VarBind)
            {
                Asn1VarBind vb = (Asn1VarBind)element;
                ObjectId instanceOid = vb.getObjectId();

                // Only an instance of this column carries a row suffix;
                // anything else marks the column as missing
                if(instanceOid.isPartOf(oid))
                {
                    String currentSuffix =
                        instanceOid.toString().substring(oid.toString().length() + 1);
                    if(expectedSuffix == null)
                    {
                        expectedSuffix = currentSuffix;
                        indexSet = true;
                    }
                    else if(!expectedSuffix.equals(currentSuffix))
                    {
                        missingOne = true;
                        break;
                    }
                }
                else
                {
                    // A result outside its own column is replaced in place by a placeholder and
                    // does not end the row. index tracks the position for this.
                    vbs.setElementAt("[MISSING COLUMN]", index);
                }
            }
            // check for strings too, since [MISSING COLUMN] placeholder may
            // flow through here
            else if(!( element instanceof String ))
            {
                missingOne = true;
                break;
            }
            index++;
        }

        // The row is valid only if all columns share one suffix
        if(!missingOne && indexSet)
        {
            m_suffix = expectedSuffix;
            return vbs;
        }
        else
        {
            m_suffix = null;
            return null;
        }
    }
}
