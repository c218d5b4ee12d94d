package com.seltevia.MibAccess;

import com.seltevia.General.AppException;

import java.util.Enumeration;
import java.util.Vector;

/** An ordered set of open compiled MIB files (at most one per MIB module name).
*   Lookups ask the MIBs in the order they were added; the first answer wins.
*/
public class MibFileCollection {

	private Vector m_files = new Vector();	// Vector(MibFile)

	public MibFileCollection() {
	}

	/** A snapshot of the open MIBs, so lookups do not clash with adds and removes.
	*/
	private MibFile[] files() {
		synchronized( m_files ) {
			MibFile[] a = new MibFile[ m_files.size() ];
			m_files.copyInto( a );
			return a;
		}
	}

	private MibFile getMib( String mibName ) {
		MibFile[] a = files();
		for ( int i = 0; i < a.length; ++i ) {
			if ( a[i].getMibName().equals( mibName ) ) {
				return a[i];
			}
		}
		return null;
	}

	/** Open the compiled MIB and add it, unless a MIB of the same module name is already there.
	*/
	public void addMibFile( String bin ) throws AppException {
		add( MibFile.create( bin ) );
	}

	/** Returns false (and closes mib) when its module is already in the collection.
	*/
	private boolean add( MibFile mib ) {
		synchronized( m_files ) {
			if ( getMib( mib.getMibName() ) == null ) {
				m_files.addElement( mib );
				return true;
			}
		}
		mib.close();
		return false;
	}

	/** Open the compiled MIB and add it with all the MIBs it imports (recursively).
	*/
	public void addMibFileWithImports( String bin ) throws AppException {
		MibFile mib = MibFile.create( bin );
		if ( !add( mib ) ) {
			return;
		}
		for ( int i = 0; i < mib.getImportCount(); ++i ) {
			String name = mib.getImportAt( i );
			if ( getMib( name ) != null ) {
				continue;
			}
			String file = CompiledMibs.mibFileFromName( name );
			if ( file == null ) {
				throw new AppException( "MIB " + name + " imported by " + mib.getMibName() + " was not compiled yet." );
			}
			addMibFileWithImports( file );
		}
	}

	/** Close and remove the MIB of this module name, if there.
	*/
	public void removeMib( String mibName ) {
		synchronized( m_files ) {
			MibFile mib = getMib( mibName );
			if ( mib != null ) {
				m_files.removeElement( mib );
				mib.close();
			}
		}
	}

	/** Close and remove all MIBs.
	*/
	public void close() {
		synchronized( m_files ) {
			MibFile[] a = files();
			for ( int i = 0; i < a.length; ++i ) {
				a[i].close();
			}
			m_files.removeAllElements();
		}
	}

	/** Enumeration(String) of the module names, in the order added.
	*/
	public Enumeration getMibNames() {
		Vector v = new Vector();
		MibFile[] a = files();
		for ( int i = 0; i < a.length; ++i ) {
			v.addElement( a[i].getMibName() );
		}
		return v.elements();
	}

	/** The MIB holding the object (or an instance of it), or null.
	*/
	public MibFile getMibByObjectId( ObjectId oid ) throws AppException {
		MibFile[] a = files();
		for ( int i = 0; i < a.length; ++i ) {
			if ( a[i].containsObjectId( oid ) ) {
				return a[i];
			}
		}
		return null;
	}

	/** The node of the id, or of the leaf object the id is an instance of; null if unknown.
	*/
	public MibNode getObject( ObjectId oid ) throws AppException {
		MibFile[] a = files();
		for ( int i = 0; i < a.length; ++i ) {
			MibNode nd = a[i].getObject( oid );
			if ( nd != null ) {
				return nd;
			}
		}
		return null;
	}

	public MibNode getObject( String name ) throws AppException {
		MibFile[] a = files();
		for ( int i = 0; i < a.length; ++i ) {
			MibNode nd = a[i].getObject( name );
			if ( nd != null ) {
				return nd;
			}
		}
		return null;
	}

	/** The node with the longest known prefix of the id, or null.
	*/
	private MibNode findNode( ObjectId oid ) throws AppException {
		ObjectId id = (ObjectId) oid.clone();
		while ( id.getLength() > 0 ) {
			MibNode nd = getObject( id );
			if ( nd != null ) {
				return nd;
			}
			id.removeId();
		}
		return null;
	}

	/** The nearest known node above the node of this id, or null.
	*/
	public MibNode getParent( ObjectId oid ) throws AppException {
		ObjectId id = (ObjectId) oid.clone();
		id.removeId();
		return findNode( id );
	}

	/** Translate a name (numeric, or "name[.suffix]") to its ObjectId.
	*/
	public ObjectId getObjectIdFromName( String name ) throws AppException {
		ObjectId oid = ObjectId.getInstance( name );
		if ( oid != null ) {
			return oid;
		}
		String base = name;
		int dot = name.indexOf( '.' );
		if ( dot != -1 ) {
			base = name.substring( 0, dot ).trim();
		}
		MibFile[] a = files();
		for ( int i = 0; i < a.length; ++i ) {
			if ( a[i].containsName( base ) || a[i].isTrap( base ) ) {
				return a[i].getObjectIdFromName( name );
			}
		}
		throw new AppException( "Cannot translate name " + name + " to OBJECT IDENTIFIER" );
	}

	/** The id in symbolic form: the name of the longest known prefix followed by the rest,
	*   e.g. "sysDescr.0"; the dotted form when no prefix is known.
	*/
	public String objectId2String( ObjectId oid ) throws AppException {
		MibNode nd = findNode( oid );
		if ( nd == null ) {
			return oid.toString();
		}
		String suffix = suffix( oid, nd );
		return ( suffix.length() == 0 ) ? nd.getName() : nd.getName() + "." + suffix;
	}

	/** The components of oid past the node's id, dot separated ("" when none).
	*/
	private static String suffix( ObjectId oid, MibNode nd ) {
		StringBuffer sBuf = new StringBuffer();
		for ( int i = nd.getObjectId().getLength(); i < oid.getLength(); ++i ) {
			if ( sBuf.length() > 0 ) {
				sBuf.append( '.' );
			}
			sBuf.append( oid.getId( i ) );
		}
		return sBuf.toString();
	}

	/** The instance part of the id past the object found by getObject (e.g. "0" of
	*   sysDescr.0), or null if the object is unknown.
	*/
	public String getSuffix( ObjectId oid ) {
		try {
			MibNode nd = getObject( oid );
			return ( nd == null ) ? null : suffix( oid, nd );
		} catch ( AppException e ) {
			return null;
		}
	}

	/** The base syntax of the object (through references and textual conventions), or null.
	*/
	public Syntax getObjectSyntax( ObjectId oid ) throws AppException {
		MibNode nd = getObject( oid );
		if ( !( nd instanceof MibObject ) ) {
			return null;
		}
		return getSyntaxBase( ((MibObject)nd).getSyntax() );
	}

	/** The base syntax of the named type, or null if no MIB defines it.
	*/
	public Syntax getSyntaxBase( String name ) throws AppException {
		MibFile[] a = files();
		for ( int i = 0; i < a.length; ++i ) {
			Syntax s = a[i].getSyntax( name );
			if ( s != null ) {
				return getSyntaxBase( s );
			}
		}
		return null;
	}

	/** Follows references (in any MIB) and textual conventions to the base syntax; null if a
	*   referenced type is unknown.
	*/
	public Syntax getSyntaxBase( Syntax syntax ) throws AppException {
		Syntax s = syntax;
		while ( true ) {
			if ( s instanceof SyntaxReference ) {
				return getSyntaxBase( ((SyntaxReference)s).getTypeName() );
			} else if ( s instanceof SyntaxTextualConvention ) {
				s = ((SyntaxTextualConvention)s).getSyntax();
			} else {
				return s;
			}
		}
	}

	public Syntax getSyntaxByTag( int tag ) throws AppException {
		MibFile[] a = files();
		for ( int i = 0; i < a.length; ++i ) {
			Syntax s = a[i].getSyntaxByTag( tag );
			if ( s != null ) {
				return s;
			}
		}
		return null;
	}

	/** Enumeration(String) of the column names of the table.
	*/
	public Enumeration getTableColumns( ObjectId tableId ) throws AppException {
		MibFile mib = getMibByObjectId( tableId );
		if ( mib == null ) {
			throw new AppException( "Cannot find object " + tableId + " in mibs." );
		}
		return mib.getTableColumns( tableId );
	}

	public Enumeration getTableColumns( String tableName ) throws AppException {
		return getTableColumns( getObjectIdFromName( tableName ) );
	}

	/** Vector(MibNode) of the children, from all MIBs; null if none.
	*/
	public Vector getChildNodes( String name ) throws AppException {
		ObjectId oid = getObjectIdFromName( name );
		Vector result = null;
		MibFile[] a = files();
		for ( int i = 0; i < a.length; ++i ) {
			Vector v = a[i].getChildNodes( oid );
			if ( v != null ) {
				if ( result == null ) {
					result = new Vector();
				}
				result.addAll( v );
			}
		}
		return result;
	}

	public boolean hasChildObjects( ObjectId oid ) throws AppException {
		MibFile[] a = files();
		for ( int i = 0; i < a.length; ++i ) {
			if ( a[i].hasChildObjects( oid ) ) {
				return true;
			}
		}
		return false;
	}

	public boolean isSettable( ObjectId oid ) throws AppException {
		MibNode nd = getObject( oid );
		return ( nd instanceof MibObject ) && ((MibObject)nd).isSettable();
	}

	public boolean isTable( ObjectId oid ) throws AppException {
		MibNode nd = getObject( oid );
		return ( nd instanceof MibObject ) && ((MibObject)nd).isTable();
	}

	public boolean isTable( String name ) throws AppException {
		return isTable( getObjectIdFromName( name ) );
	}

	public MibTrap getTrap( String name ) throws AppException {
		MibFile[] a = files();
		for ( int i = 0; i < a.length; ++i ) {
			MibTrap trap = a[i].getTrap( name );
			if ( trap != null ) {
				return trap;
			}
		}
		return null;
	}
}
