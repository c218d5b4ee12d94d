package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;
import com.seltevia.General.FileName;
import com.seltevia.General.IntegerRef;
import com.seltevia.General.ObjectCache;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** This class represents a compiled MIB file.
*   To open a MIB:
*   ==============
*
*   MibFile mibIn = MibFile.create( sMibFileName );
*
*/
public final class MibFile {

    private int trapTableCapacity	= 0;
    private int trapTableOffset 	= 0;
    private int trapOffset 			= 0;
	private ObjectIdTable	trapIdTable = null;
	private HashObjectTable	trapTable = null;
	private Hashtable		cacheTrapNames = null;		// Cache: (String trapName) -> (String enterpriseName)
	private Vector			cacheEnterprises = null;	// Vector(String)
	private ObjectCache		trapCacheById = null;		// Cache: (ObjectId) -> MibTrap
	private ObjectCache		trapCacheByName = null;		// Cache: trap name -> MibTrap
	/** Is the name a trap of this MIB ?
    */
	public boolean isTrap( String name ) throws AppException {
		// Returns before touching the trap caches, which a trap-less file does not populate.
		if ( containsTraps() == false ) {
			return false;
		}
		return ( getTrap( name ) != null );
    }
	/** Checks if the specified enterprise has traps in this MIB.
    */
	public boolean isTrapEnterprise( String enterprise ) throws AppException {
		// Compares against the cached enterprise list, so the first call may read every trap
		// record.
		if ( containsTraps() == false ) {
			return false;
		}
		Vector enList = getEnterprises();
		Enumeration en = enList.elements();
		while ( en.hasMoreElements() ) {
			String enStr = (String) en.nextElement();
			if ( enterprise.equals( enStr ) ) {
				return true;
			}
		}
		return false;
	}
	/** Returns all Traps in the MIB
    */
	public Vector getTraps() throws AppException {
		return getTraps( null );
	}
	/** return all traps that belong to the specified enterprise
    */
	public Vector getTraps( String mibEnterprise ) throws AppException {
		Vector v = new Vector( 10 );
		// Once built, the name-to-enterprise cache answers every later call, including ones with a
		// different enterprise filter, without reading the file.
		if ( cacheTrapNames != null ) {
			Enumeration en = cacheTrapNames.keys();
			while ( en.hasMoreElements() ) {
				String trName = (String) en.nextElement();
				String enName = (String) cacheTrapNames.get( trName );
				if ( mibEnterprise == null || mibEnterprise.equals( enName ) ) {
					v.addElement( trName );
				}
			}
			return v;
		}
		// The cache is created before the trap check, so a MIB without traps also answers from the
		// empty cache on later calls.
		Hashtable names = new Hashtable( 10 );	// Construct the cache tree
		synchronized ( names ) {
			if ( trapOffset == 0 ) {
				cacheTrapNames = names;
				return v;	// This MIB does not have traps
			}
			// Only root nodes of the trap id table are visited; entries with offset 0 or an
			// unreadable record are skipped rather than failing the call.
			Enumeration roots = trapIdTable.getRootNodes();
			while( roots.hasMoreElements() ) {
				ObjectId		id = (ObjectId) roots.nextElement();
				MibTrap			tr = null;
				synchronized( trapCacheById ) {
					tr = (MibTrap)trapCacheById.get( id );
				}
				if ( tr == null ) {
					int offset = 0;
					synchronized( trapIdTable ) {
						offset = trapIdTable.getOffset( id );
					}
					if ( offset == 0 ) {
						continue;
					}
					// Seek and read share one file position, so setOffset and the following read
					// must stay under the same lock on file; otherwise another thread can move the
					// position in between.
					synchronized( file ) {
						setOffset( offset );
						tr = (MibTrap) MibTrap.read( file );
					}
					if ( tr == null ) {
						continue;
					}
					// Put into the trap caches
					synchronized( trapCacheByName ) {
						// Locks are taken trap-name cache first, then trap-id cache, the same
						// order as in both getTrap methods; keeping that order prevents two
						// threads deadlocking on each other.
						synchronized( trapCacheById ) {
							trapCacheByName.put( tr.getName(), tr );
							trapCacheById.put( id, tr );
						}
					}
				}
				names.put( tr.getName(), tr.getEnterprise() );
				if ( mibEnterprise == null || mibEnterprise.equals( tr.getEnterprise() ) ) {
					v.addElement( tr.getName() );
				}
			}
			cacheTrapNames = names;
		}
		return v;
	}
	/** Return the enterprise name of the specified trap
    */
	public String getTrapEnterprise( String trapName ) throws AppException {
		MibTrap tr = getTrap( trapName );
		if ( tr == null ) {
			return null;
		}
		return tr.getEnterprise();
	}
	/** Return all enterprises that the MIB supports.
    */
	public Vector getEnterprises() throws AppException {
		if ( cacheEnterprises != null ) {
			return cacheEnterprises;
		}
		Vector list = new Vector( 2 );
		synchronized( list ) {
			// Without traps the empty vector is cached and returned on every call.
			if ( trapOffset == 0 ) {
				cacheEnterprises = list;
				return list;  // This MIB does not have traps
			}
			Vector traps = getTraps();
			// Create a table with distinct enterprises
			Hashtable distEnterprises = new Hashtable();
			Enumeration en = traps.elements();
			while ( en.hasMoreElements() ) {
				// Relies on getTraps() having filled the trap cache, so this normally reads no
				// further records.
				MibTrap tr = getTrap( (String)en.nextElement() );
				String enterp = tr.getEnterprise();
				if ( distEnterprises.get( enterp ) == null ) {
					distEnterprises.put( enterp, enterp );
				}
			}
			en = distEnterprises.keys();
			while ( en.hasMoreElements() ) {
				list.addElement( en.nextElement() );
			}
			cacheEnterprises = list;
		}
		return list;
	}
	/** Get trap by name
    */
	public MibTrap getTrap( String name ) throws AppException {
		if ( !containsTraps() ) {
			return null;
		}
		MibTrap trap = null;
		synchronized( trapCacheByName ) {
			trap = (MibTrap) trapCacheByName.get( name );
		}
		if ( trap != null ) {
			return trap;
		}
		// A name that parses as an object id is looked up by id so numeric and symbolic lookups
		// share one cache entry.
		ObjectId id = ObjectId.getInstance( name );
		if ( id != null ) {
			return getTrap( id );
		}
		synchronized( trapTable ) {
			synchronized( file ) {
				trap = (MibTrap) trapTable.findObject( name );
			}
		}
		if ( trap != null ) {
			synchronized( trapCacheByName ) {
				synchronized( trapCacheById ) {
					trapCacheByName.put( name, trap );
					trapCacheById.put( trap.getObjectId(), trap );
				}
			}
		}
		return trap;
	}
	/** Get Trap by ObjectId.
    */
	public MibTrap getTrap( ObjectId id ) throws AppException {
		if ( !containsTraps() ) {
			return null;
		}
		MibTrap trap = null;
		synchronized( trapCacheById ) {
			trap = (MibTrap) trapCacheById.get( id );
		}
		if ( trap != null ) {
			return trap;
		}
		int offset = 0;
		synchronized( trapIdTable ) {
			offset = trapIdTable.getOffset( id );
		}
		if ( offset == 0 ) {
			return null;
		}
		synchronized( file ) {
			setOffset( offset );
			trap = (MibTrap) MibTrap.read( file );
		}
		if ( trap != null ) {
			// Put into the trap caches
			synchronized( trapCacheByName ) {
				synchronized( trapCacheById ) {
					trapCacheByName.put( trap.getName(), trap );
					// Also caching under the dotted id string lets getTrap(String) with a numeric
					// name hit the cache on the next call.
					trapCacheByName.put( id.toString(), trap );
					trapCacheById.put( id, trap );
				}
			}
		}
		return trap;
	}
	// ---------------------- Imports ----------------------
	private Vector			imports = null;
	private int				importsCount = 0;
	private int				importsOffset = 0;
	private void initImports() throws AppException {
		// Loads once and only when the header declares imports; with a count of 0 the list stays
		// null.
		if ( importsCount == 0 || imports != null ) {
			return;
		}
		Vector v = new Vector( importsCount );
		synchronized( file ) {
			setOffset( importsOffset );
			for ( int i = 0; i < importsCount; ++i ) {
				v.addElement( readString( file ) );
			}
		}
		// Assigned only after the whole list is read, so a failed read never leaves a partial list
		// in place.
		imports = v;
	}
	/** Returns the number of IMPORTS in the MIB file
	*/
	public int getImportCount() {
		return importsCount;
	}
	/** Returns the import, specified as an index.
	*/
	public String getImportAt( int index ) {
		String imp = null;
		try {
			initImports();
			// Checked after initImports so an out-of-range index returns null; a read failure is
			// also turned into null.
			if ( index < 0 || index >= importsCount ) {
				return null;
			}
			synchronized( imports ) {
				imp = (String) imports.elementAt( index );
			}
		} catch ( AppException e ) {
			;
		}
		return imp;
	}
	// -----------------------------------------------------------
	/** Given a table id, return all its columns from the table's SEQUENCE syntax.
	*/
	public Enumeration getTableColumns( ObjectId tableId ) throws AppException {
		MibNode node = getObject( tableId );
		if ( node == null || !(node instanceof MibObject) ) {
			throw new AppException("Cannot find object " + tableId + " in mibs.");
		}
		Syntax syntax = ((MibObject)node).getSyntax();
		if ( !(syntax instanceof SyntaxSequenceOf) ) {
			throw new AppException( "Object " + tableId + " is not a table.");
		}
		syntax = getSyntax( ((SyntaxSequenceOf)syntax).getSequenceName() );
		// The SEQUENCE OF names a separate SEQUENCE syntax that lists the columns; any other kind
		// there is rejected.
		if ( !(syntax instanceof SyntaxSequence) ) {
			throw new AppException("Syntax SEQUENCE expected");
		}
		return ((SyntaxSequence)syntax).getVariables();
	}
	/** Returns true if the object is writeable, or false otherwise.
	*/
	public boolean isSettable( ObjectId id ) throws AppException {
		MibNode n = getObject( id );
		if ( n instanceof MibObject ) {
			return ((MibObject)n).isSettable();
		}
		// Ids that are missing or name a node other than MibObject count as not settable.
		return false;	// Unrecognized objects are not settable
	}
	/** Returns true if the object is a table, or false otherwise.
	*/
	public boolean isTable( ObjectId id ) throws AppException {
		MibNode n = getObject( id );
		if ( n instanceof MibObject ) {
			return ((MibObject)n).isTable();
		}
		return false;	// Unrecognized objects are not tables
	}
	/** Given the parent ObjectId, return all its established children
	*/
	public Vector getChildNodes( ObjectId oid ) {
		// Returns null both when there are no children and, below, when every child record fails
		// to read; unreadable children are skipped.
		Vector v = idTable.getChildOffsets( oid );
		if ( v == null ) {
			return null;
		}
		Vector result = null;
		Enumeration en = v.elements();
		while ( en.hasMoreElements() ) {
			Integer num = (Integer) en.nextElement();
			try {
				MibNode node = null;
				synchronized( file ) {
					setOffset( num.intValue() );
					node = MibNode.read( file );
				}
				if ( result == null ) {
					result = new Vector();
				}
				result.addElement( node );
			} catch ( AppException e ) {
				continue;
			}
		}
		return result;
	}
	/** Does the mib contain ObjectId?
    */
    public boolean containsObjectId( ObjectId oid ) {
		return idTable.containsObjectId( oid );
	}
	//***************************************************************
	/** Does the mib contain the name ?
    */
    public boolean containsName( String name ) {
    	// Lookup errors are reported as not contained rather than propagated.
    	try {
			MibNode node = getObject( name );
			return (node != null);
		} catch ( AppException e ) {
			return false;
		}
	}
	/** Return all root mib nodes (those with the single-component oid)
    *   Return: Enumeration(String)
    */
    public Enumeration getRootNodeNames() {
		Vector v = new Vector( 5 );
		Enumeration en = idTable.getRootNodes();
		// Passes on a null from the id table instead of an empty enumeration.
		if ( en == null ) {
			return null;
		}
		while ( en.hasMoreElements() ) {
			ObjectId oid = (ObjectId) en.nextElement();
			v.addElement( objectId2String( oid ) );
		}
		return v.elements();
	}
	/** Return all root mib nodes (those with the single-component oid)
	*   Return: Enumeration( ObjectId )
    */
    public Enumeration getRootNodeIds() {
		return idTable.getRootNodes();
	}
	/** Return true if this object have any children ?
    */
    public boolean hasChildObjects( ObjectId oid ) {
		return idTable.hasChildObjects( oid );
	}
	/** Return true if this MIB containd traps.
	*/
	public boolean containsTraps()  {
		return (trapOffset != 0);
	}
	/** Given the parent node name, return all its established children
    */
	public Vector getChildNodes( String name ) {
		ObjectId oid = null;
		try {
			oid = getObjectIdFromName( name );
		} catch ( AppException e ) {
			return null;
		}
		return getChildNodes( oid );
	}
	/** Is the object an object-type (or table), or just a subtree ?
    */
	public boolean containsObjectType( String name ) {
		ObjectId oid = null;
		try {
			oid = getObjectIdFromName( name );
		} catch ( AppException e ) {
			return false;
		}
		// Guards the case where getObjectIdFromName yields null, returning false rather than
		// passing null to the id table.
		if ( oid == null ) {
			return false;
		}
		return idTable.containsLeafObject( oid );
	}
	/** Return the "core" syntax for the specified syntax
    */
    public Syntax getCoreSyntax( SyntaxReference ref ) throws AppException {
    	// Follows references and textual conventions down to the first other kind of syntax; an
    	// unknown type name makes getSyntax return null, which ends the loop and is returned.
    	Syntax s = ref;
		while ( true ) {
			if ( s instanceof SyntaxReference ) {
				s = getSyntax( ((SyntaxReference)s).getTypeName() );
			} else if ( s instanceof SyntaxTextualConvention ) {
				s = ((SyntaxTextualConvention)s).getSyntax();
			} else {
				break;
			}
		}
		return s;
	}
	/** Return the first syntax for the specified tag.
	*	Search through the Syntax hash table
    */
    public Syntax getSyntaxByTag( int tag ) throws AppException {
    	// Returns the first match in Hashtable enumeration order, which is unspecified, so with
    	// several syntaxes of one tag the result is not fixed.
    	Enumeration ens = getSyntaxes();
		while ( ens.hasMoreElements() ) {
			Syntax sy = (Syntax) ens.nextElement();
			if ( sy instanceof SyntaxReference ) {
				sy = getCoreSyntax( (SyntaxReference)sy );
			}
			if ( sy instanceof SyntaxSimple ) {
				if ( ((SyntaxSimple) sy).getTag() == tag ) {
					return sy;
				}
			}
		}
		return null;
	}
	/** ----- BEGIN Enumeration getSyntaxes() BEGIN ----
	*	Return the Enumeration( Syntax )
    */
    public Enumeration getSyntaxes() throws AppException {
    	synchronized( syntaxes ) {
			// Counts as fully loaded only when the table holds syntaxObjectCount entries;
			// otherwise all syntaxes are read again from offsetSyntaxes and put by name over
			// entries already cached by getSyntax.
			if ( syntaxes.size() == syntaxObjectCount ) {
				return syntaxes.elements();
			}
			synchronized( file ) {
				setOffset( offsetSyntaxes );
				for ( int i = 0; i < syntaxObjectCount; ++i ) {
					Syntax sy = Syntax.read( file );
					// A null record stops the load early; the size check then fails and the next
					// call reads the whole list again.
					if ( sy == null ) {
						break;
					}
					syntaxes.put( sy.getName(), sy );
				}
			}
			return syntaxes.elements();
		}
	}
	// ----- END Enumeration getSyntaxes() END ----
	//******************************************************************************************
	//								              M I B															  *
	//****************************************************************************************
	/** This hash table saves all read syntax objects.
    *   NOTE: access to it must be synchronized on "syntaxes"
    */
    private Hashtable syntaxes;            // Hashtable([String] syntaxName -> [Syntax] syntaxObject)
    // Fields and methods related to file reading, and dumping the root
    private int syntaxObjectCount;
    private int offsetSyntaxes;
    private int mibObjectCount;
    private int offsetMibObjects;

    private RandomAccess file;
    private String fileName;

	/** Get the Syntax by name
    */
    public Syntax getSyntax( String syntaxName ) throws AppException {
		Syntax syntax = null;
		synchronized( syntaxes ) {
			syntax = (Syntax)syntaxes.get( syntaxName );
			if ( syntax != null ) {
				return syntax;
			}
		}
		synchronized( file ) {
			syntax = (Syntax)syntaxesTable.findObject( syntaxName );
		}
		if ( syntax == null ) {
			return null;
		}
		synchronized( syntaxes ) {
			syntaxes.put( syntaxName, syntax );
		}
		return syntax;
	}
    /** Create a MibFIle object - a representation of a compiled mib file,
    *   Any problem reading the file can result in an exception.
    */
    public static MibFile create( String fileName ) throws AppException {
		MibFile mib = new MibFile();
 		mib.open( fileName );
 		return mib;
	}
	/** Is the Object ID the object type (e.g. leaf node), or just a subtree ?
    */
	public boolean containsObjectType( ObjectId oid ) {
		return idTable.containsLeafObject( oid );
	}
	//******************************************************************************************
	//								              M I B															  *
	//****************************************************************************************
	/** Refers to the table structure:
	*
    *   OBJECT IDENTIFIER    HashObject
    * -------------------  ----------------
    *	[ 1, 5, 5 ] -------> HashObject(OID)
    *     |
    *     +-------+
    *             |
    *             v
    *       +----------+
    *	   /| 0 -> null |
    *	  /	 ------------
    * |   / |  1 | null  |
    * |  /  |------------
    * |	  .   ....     	---- HashTable
    *  \  |  9 | null  |
    *   \ ------------
    *	 | 10 | null  |
	*    ------------
	*	 . .....      
	*/
	private int	hashTableCapacity;	// Hash table capacity
	private int	offsetNameTable;
	private HashObjectTable nameTable;	// (String) -> Object(MibNodeName)

	private int	syntaxTableCapacity;	 // Hash table capacity
	private int	offsetSyntaxTable;
	private HashSyntaxTable	syntaxesTable;	 // (String) -> Object(MibNodeSyntax)

	private int offsetIdTable;
    private ObjectIdTable idTable;

	private ObjectCache 	cacheObjectIds;
	// Temporarily cached mib nodes
	private ObjectCache nodeCacheById;		// String(ObjectId) -> MibNode
	private ObjectCache nodeCacheByName;	// String(MibNodeName) -> MibNode

	private void throwAppException(String message) throws AppException {
		// Always throws, so code after a throwAppException call runs only when the condition was false.
		throw new AppException(message);
	}

	/** Open mib file for reading.
	*/
	public void open( String fname ) throws AppException {
		fileName = fname;
		if ( CompiledMibs.isClassBased() ) {
			file = new RandomArrayAccess( CompiledMib.getByClassName( fileName ).getData() );
		} else {
			try {
				RandomAccessFile f = new RandomAccessFile( FileName.getAbsolutePath( fileName ), "r" );
				file = new RandomFileAccess( f );
			} catch (IOException ex) {
				file = null;
				// throwAppException always throws, so initialize() is never reached on a failed open.
				throwAppException("Cannot open the mib file, error: " + ex);
			}
		}
		// Order matters: initialize() sets the offsets and capacities that readIdTables() and
		// initHashTables() use, and it relies on the freshly opened file positioned at the header.
		try {
			initialize();
			readIdTables();
			initHashTables();
		} catch ( AppException e ) {
			close();
			throw e;
		}
	}

	/** Set the IO offset for the next file operation
	*/
	private void setOffset( int newOffset ) throws AppException {
		// Refuses an offset equal to or past the length, so seeking to exactly the end is an error
		// rather than an empty read.
		long currentOffset = 0;
		try {
			currentOffset = file.length();
		} catch ( IOException ee ) {
			throw new AppException("Cannot get MIB file length, error: " + ee);
		}
		if ( newOffset >= currentOffset ) {
			throwAppException("Cannot seek beyond the end of file: " + newOffset + " >= " + currentOffset);
		}
		try {
			file.seek( newOffset );
		} catch (IOException e) {
			throwAppException("Cannot seek in the file, error: " + e);
		}
	}
	//	-------------------------------------------------------

	private int versionHI = 0;
	private int versionLO = 0;
	private String mibName;

	private int m_mibVersion;

	/** Initialize -- read the header information
	*/
	private void initialize() throws AppException {
		// Field order must match the compiled file header exactly: every later offset comes from
		// here and a shifted read misplaces all of them.
		try {
			byte[] b = new byte[4];
			file.readFully( b );
			if ( !new String(b).equals("FBIM") ) {
				throwAppException("File " + fileName + " is not a valid MIB file.");
			}
			versionHI = file.readShort();
			versionLO = file.readShort();
			// Accepted headers are 1.x, 2.0 and 3.x; anything above major 3, or 2.1 and up, is
			// refused.
			if ( versionHI > 3 ) {
				throwAppException("Incorrect MIB version.");
			} else if ( versionHI == 2 && versionLO > 0 ) {
				throwAppException("Incorrect MIB version");
			}
			// Only major 3 and up carry the extra short, so older files leave m_mibVersion at 0.
			if ( versionHI >= 3 ) {
				m_mibVersion = file.readShort();
			}
			syntaxObjectCount = file.readInt();
			offsetSyntaxes = file.readInt();
			mibObjectCount = file.readInt();
			offsetMibObjects = file.readInt();
			// Hash table
			hashTableCapacity = file.readInt();		// Hash table capacity
			offsetNameTable = file.readInt();
			syntaxTableCapacity = file.readInt();
			offsetSyntaxTable = file.readInt();
			offsetIdTable = file.readInt();
			// Imports exist from 1.1 on, e.g. 1.0 has none and 1.1 or 2.0 reads both ints.
			if ( versionHI >= 2 || versionLO >= 1 ) {
				importsCount = file.readInt();
				importsOffset = file.readInt();
			} else {
				importsCount = 0;
				importsOffset = 0;
			}
			// Traps
			if ( versionHI >= 2 ) {
				trapOffset = file.readInt();
				trapTableCapacity = file.readInt();
				trapTableOffset = file.readInt();
			}
			mibName = readString( file );
		} catch ( IOException e ) {
			throwAppException("Error reading the MIB file, error: " + e);
		}
	}

	/** Read hash table information, and hash tables themselves.
	*/
	private void readIdTables() throws AppException {
		// Read OBJECT IDENTIFIER to hash offset table
		setOffset( offsetIdTable );
		idTable = new ObjectIdTable();
		idTable.readFromFile( file );
		// Read TRAPS ids table
		if ( trapOffset != 0 ) {
			setOffset( trapOffset );
			trapIdTable = new ObjectIdTable();
			trapIdTable.readFromFile( file );
		}
	}
	/** Initialize the hash tables and caches
	*/
	private void initHashTables() throws AppException {
		nameTable = new HashObjectTable( file, offsetNameTable, hashTableCapacity );
		syntaxesTable = new HashSyntaxTable( file, offsetSyntaxTable, syntaxTableCapacity );
		cacheObjectIds = new ObjectCache( 20 );
		// Saves all read syntax objects (String(s_name) -> Syntax s)
		syntaxes = new Hashtable( 20 );
		//   Used in getObject()
		nodeCacheById = new ObjectCache( 20 );
		nodeCacheByName = new ObjectCache( 20 );
		// Trap hash tables init
		trapTable = new HashObjectTable( file, trapTableOffset, trapTableCapacity );
		trapCacheById = new ObjectCache( 20 );
		trapCacheByName = new ObjectCache( 20 );
	}
	/** Write the MIB tree into the PrintStream
	*/
	public synchronized void check( PrintStream out ) throws AppException {
		if ( file == null ) {
			out.println("Please open some mib file first");
			return;
		}
		out.println();
		out.println("MIB File     : " + fileName );
		out.println("MIB          : " + mibName );
		out.println("Version      : " + versionHI + "." + versionLO );
		out.println("SNMP Version : " + getMibVersion() );
		out.println();
		out.println("MibNodes : " + mibObjectCount + " starting at " + offsetMibObjects );
		out.println("Syntaxes : " + syntaxObjectCount + " objects starting at offset " + offsetSyntaxes );
		out.println();
		out.println("Syntaxes Hash Table capacity: " +  syntaxTableCapacity );
		out.println("    - table starts at " + offsetSyntaxTable );
		out.println("MibNodes Hash Table capacity: " + hashTableCapacity );
		out.println("    - name table starts at " + offsetNameTable );
		out.println("MibTraps Hash Table capacity: " + trapTableCapacity );
		out.println("    - name table starts at " + trapTableOffset );
		out.println("    - objectId table starts at " + offsetIdTable );
		out.println();
		out.println("    - TRAP objectId table starts at " + trapOffset );
		out.println();
		int im_count = getImportCount();
		if ( im_count > 0 ) {
			out.println("Imports from:");
			for ( int i=0; i < getImportCount(); ++i ) {
				out.println("    " + getImportAt( i ) );
			}
		} else {
			out.println("Imports from no MIBs");
		}
		out.println();
		out.println( "MIB Objects:" );
		out.println( "===========" );
		out.println();
		Dump dump = new Dump( out );
		MibNode nd = null;
		// Records are read back to back from each start offset, so this walk relies on them being
		// stored contiguously in count order.
		synchronized( file ) {
		setOffset( offsetMibObjects );
		for ( int i=0; i < mibObjectCount; ++i ) {
			nd = MibNode.read( file );
			if ( nd == null ) {
				out.println("    CANNOT READ MIB NODE ! ");
				return;
			}
			out.println();
			out.println("OBJECT " + (i+1) + " of " + mibObjectCount );
			nd.dump( dump, 4 );
			nd = null;
		}
		out.println();
		out.println( "Syntaxes:" );
		out.println( "========" );
		out.println();
		setOffset( offsetSyntaxes );
		for ( int i=0; i < syntaxObjectCount; ++i ) {
			Syntax sy = Syntax.read( file );
			if ( sy == null ) {
				out.println("    CANNOT READ SYNTAX ! ");
				return;
			}
			out.println();
			out.println("SYNTAX " + (i+1) + " of " + syntaxObjectCount );
			sy.dump( dump, 4 );
		}
		out.println();
		out.println( "Name Hash Table:" );
		out.println( "===============" );
		out.println();
		setOffset( offsetNameTable );
		for ( int i=0; i < hashTableCapacity; ++i ) {
			HashObject hNode = HashObject.read( file );
			if ( hNode == null ) {
				out.println("    CANNOT READ HASH OBJECT ! ");
				return;
			}
			out.println();
			out.println("ITEM " + (i+1) + " of " + hashTableCapacity );
			hNode.dump( dump, 4 );
			hNode = null;
		}
		out.println();
		out.println( "Syntaxes Hash Table:" );
		out.println( "===================" );
		out.println();
		setOffset( offsetSyntaxTable );
		for ( int i=0; i < syntaxTableCapacity; ++i ) {
			HashObject hNode = HashObject.read( file );
			if ( hNode == null ) {
				out.println("    CANNOT READ HASH OBJECT ! ");
				return;
			}
			out.println();
			out.println("ITEM " + (i+1) + " of " + syntaxTableCapacity );
			hNode.dump( dump, 4 );
			hNode = null;
		}
		// Dump TRAPs name table
		if ( trapOffset != 0 ) {
			out.println();
			out.println( "Trap Hash Table:" );
			out.println( "================" );
			out.println();
			setOffset( trapTableOffset );
			for ( int i=0; i < trapTableCapacity; ++i ) {
				HashObject hNode = HashObject.read( file );
				if ( hNode == null ) {
					out.println("    CANNOT READ HASH OBJECT ! ");
					return;
				}
				out.println();
				out.println("ITEM " + (i+1) + " of " + trapTableCapacity );
				hNode.dump( dump, 4 );
				hNode = null;
			}
		} else {
			out.println();
			out.println( "No traps:" );
			out.println( "=========" );
			out.println();
		}
		// Dump OBJECT_IDs
		out.println();
		out.println( "OBJECT ID Tree:" );
		out.println( "====================" );
		out.println();
		setOffset( offsetIdTable );
		ObjectIdTable idTab2 = new ObjectIdTable();
		idTab2.readFromFile( file );
		idTab2.dump( dump, 0 );
		idTab2 = null;
		// Dump TRAPs ids
		out.println();
		// Trap id tree exists only when the header gave a trap offset.
		if ( trapOffset == 0 ) {
			out.println( "No traps defined" );
			out.println( "================" );
			out.println();
		} else {
			out.println( "OBJECT ID Tree:" );
			out.println( "====================" );
			out.println();
			setOffset( trapOffset );
			idTab2 = new ObjectIdTable();
			idTab2.readFromFile( file );
			idTab2.dump( dump, 0 );
			idTab2 = null;
		}
		out.println();
		out.println( "Dump finished." );
		}
	}

	public String getMibName() {
		return mibName;
	}

	/** To be called automatically before GC.
    */
    public void finalize() throws Throwable {
        close();
        super.finalize();
    }

	/** Get the MIB node by ObjectId from the mib file.
	* @param oid is the object id for which we want the object
	* @return MibNode, or null if nothing found
	*/
	public MibNode getObject( ObjectId oid ) throws AppException {
		MibNode nd = null;
		synchronized( nodeCacheById ) {
			nd = (MibNode) nodeCacheById.get( oid );
		}
		if ( nd != null ) {
			return nd;
		}
		int offset = idTable.getOffset( oid );
		if ( offset == 0 ) {
			return null;
		}
		synchronized( file ) {
			setOffset( offset );
			nd = MibNode.read( file );
		}

		if ( nd != null ) {
			synchronized( nodeCacheByName ) {
				synchronized( nodeCacheById ) {
					nodeCacheByName.put( nd.getName(), nd );
					// Caching under oid.toString() as well lets getObject(String) with a numeric
					// name be served from the name cache.
					nodeCacheByName.put( oid.toString(), nd );
					nodeCacheById.put( oid, nd );
				}
			}
		}
		return nd;
	}

    /** Returns the string representation of this object Id. This method tries to translate the ObjectId
    *   into the object level (e.g. "1.3.6.1.2"->"mgmt"). If it fails, it returns the string representation
    *   of the ObjectId.
    */
    public String objectId2String( ObjectId objectId ) {
		String s = objectId.toString();
		Object value = null;
		synchronized( cacheObjectIds ) {
			value = cacheObjectIds.get( s );
		}
		if ( value != null ) {
			return (String) value;
		}
		IntegerRef offset = new IntegerRef();
		// Finds the longest known prefix of the id; the number of trailing components not covered
		// comes back in offset and the prefix's record offset is returned, 0 when no prefix is
		// known.
		int off = idTable.getOffsetAndSuffix( objectId, offset );
		if ( off != 0 ) {	// Found at least a partial objectId in the mib file
			MibNode nd = null;
			try {
				synchronized( file ) {
					setOffset( off );
					nd = MibNode.read( file );
				}
			} catch ( AppException e ) {
				nd = null;
				// A read failure returns the plain dotted form without caching it, so the next
				// call tries again.
				return objectId.toString();
			}
			if ( nd == null ) {
				return objectId.toString();
			}
			s = nd.getName();
			if ( offset.getValue() > 0 ) {	// Add tail to the object string
				StringBuffer sBuf = new StringBuffer( s );
				// Appends the uncovered components, e.g. a 9-component id whose prefix covers 7
				// gives suffix 2, so components 7 and 8 are added as "name.4.7".
				for( int i=objectId.getLength() - offset.getValue(); i < objectId.getLength(); ++i ) {
					sBuf.append( "." + objectId.getId( i ) );
				}
				s = sBuf.toString();
			}
		}
		// Ids with no known prefix are cached too, mapping to their own dotted form.
		synchronized( cacheObjectIds ) {
			cacheObjectIds.put( objectId.toString(), s );
		}
		return s;
	}
	/** Translate MibNodeName or objectId to the objectId, if possible
    *   The name can include additional stuff, such as ".3.2.1".
    *   @return		ObjectId of the root branch, and use the offset to determine the row id.
    */
    public ObjectId getObjectIdFromName( String name ) throws AppException {
		ObjectId oid = ObjectId.getInstance( name );
		if ( oid != null ) {
			return oid;
		}
		// The name can have the ".12.4" extension after it!
		String postPart = null;
		// Splits at the first dot, e.g. "name.3.2" becomes "name" plus ".3.2"; the tail is
		// appended to the node's id afterwards.
		int dot = name.indexOf('.');
		if ( dot != -1 ) {
				// set the tail
			postPart = name.substring( dot ).trim();
			name = name.substring( 0, dot ).trim();	// throw away the tail
		}
		MibNode nd = getObject( name );
		if ( nd == null ) {
			// Names not found among objects are tried as traps before giving up.
			nd = getTrap( name );
			if ( nd == null ) {
				throw new AppException("Cannot translate name " + name + " to OBJECT IDENTIFIER");
			}
		}
		// Cloned because the node may sit in a cache; appending the tail to its own id would
		// change every later lookup.
		oid = (ObjectId) nd.getObjectId().clone();
		if ( postPart != null ) {
			oid.add( postPart );
		}
		return oid;
	}
	/** Return the mib file name.
    */
	public String getFileName() {
		return fileName;
	}
	/** Close the mib file.
	*/
	public void close() {
		if ( file != null ) {
			// Nulling file under its own lock keeps a reader that already holds the lock from
			// seeing it disappear mid-read.
			synchronized( file ) {
				try {
					file.close();
				} catch ( IOException e ) {
					;
				}
				file = null;
			}
		}
	}
	/** Get the MIB node by name from the mib file.
	* @param name is the name of the object
	* @return MibNode, or null if nothing found
	*/
	public MibNode getObject( String name ) throws AppException {
		MibNode nd = null;
		synchronized( nodeCacheByName ) {
			nd = (MibNode) nodeCacheByName.get( name );
		}
		if ( nd != null ) {
			return nd;
		}
		ObjectId oid = ObjectId.getInstance( name );
		if ( oid != null ) {
			return getObject( oid );
		}
		synchronized( file ) {
			nd = (MibNode) nameTable.findObject( name );
		}
		if ( nd != null ) {
			synchronized( nodeCacheByName ) {
				synchronized( nodeCacheById ) {
					nodeCacheByName.put( name, nd );
					nodeCacheById.put( nd.getObjectId(), nd );
				}
			}
		}
		return nd;
	}
    /** Get the Mib Module Identity by name
    */
    public MibModuleIdentity getModuleIdentity( String objName ) throws AppException {
    	MibNode nd = getObject( objName );
    	if ( nd == null ) {
			return null;
		}
		// The serial code must match before the cast, so a node of another kind raises
		// AppException instead of ClassCastException.
		if ( nd.getSerCode() != MibNode.SER_MibModuleIdentity ) {
			throwAppException(objName + " is not a module identity.");
		}
		return (MibModuleIdentity) nd;
	}
	/** Get the Mib Module Identity by id
    */
	public MibModuleIdentity getModuleIdentity( ObjectId oid ) throws AppException {
		MibNode nd = getObject( oid );
    	if ( nd == null ) {
			return null;
		}
		// Same check as the name-based overload, keyed on the id.
		if ( nd.getSerCode() != MibNode.SER_MibModuleIdentity ) {
			throwAppException(oid.toString() + " is not a module identity.");
		}
		return (MibModuleIdentity) nd;
	}

    /** Get the Object Identity by name
    */
    public MibObjectIdentity getObjectIdentity( String objName ) throws AppException {
    	MibNode nd = getObject( objName );
    	if ( nd == null ) {
			return null;
		}
		if ( nd.getSerCode() != MibNode.SER_MibObjectIdentity ) {
			throwAppException(objName + " is not an object identity.");
		}
		return (MibObjectIdentity) nd;
	}
	/** Get the Object Identity by id
    */
	public MibObjectIdentity getObjectIdentity( ObjectId oid ) throws AppException {
		MibNode nd = getObject( oid );
    	if ( nd == null ) {
			return null;
		}
		if ( nd.getSerCode() != MibNode.SER_MibObjectIdentity ) {
			throwAppException(oid.toString() + " is not an object identity.");
		}
		return (MibObjectIdentity) nd;
	}

	/** Get the Object Group
	*/
    public MibGroup getObjectGroup( String objName ) throws AppException {
    	MibNode nd = getObject( objName );
    	if ( nd == null ) {
			return null;
		}
		if ( nd.getSerCode() != MibNode.SER_MibObjectGroup ) {
			throwAppException(objName + " is not an object group.");
		}
		return (MibGroup)nd;
	}
	/** Get the Object Group by id
    */
	public MibGroup getObjectGroup( ObjectId oid ) throws AppException {
		MibNode nd = getObject( oid );
    	if ( nd == null ) {
			return null;
		}
		if ( nd.getSerCode() != MibNode.SER_MibObjectGroup ) {
			throwAppException(oid.toString() + " is not an object group.");
		}
		return (MibGroup)nd;
	}
	/** Get the Mib Notification Group by name
    */
    public MibGroup getNotificationGroup( String objName ) throws AppException {
    	MibNode nd = getObject( objName );
    	if ( nd == null ) {
			return null;
		}
		if ( nd.getSerCode() != MibNode.SER_MibNotificationGroup ) {
			throwAppException(objName + " is not a notification group.");
		}
		return (MibGroup)nd;
	}
	/** Get the Notification Group by id
    */
	public MibGroup getNotificationGroup( ObjectId oid ) throws AppException {
		MibNode nd = getObject( oid );
    	if ( nd == null ) {
			return null;
		}
		if ( nd.getSerCode() != MibNode.SER_MibNotificationGroup ) {
			throwAppException(oid.toString() + " is not a notification group.");
		}
		return (MibGroup)nd;
	}
	/** Get the Mib Module Compliance by name
    */
    public MibModuleCompliance getModuleCompliance( String objName ) throws AppException {
    	MibNode nd = getObject( objName );
    	if ( nd == null ) {
			return null;
		}
		if ( nd.getSerCode() != MibNode.SER_MibModuleCompliance ) {
			throwAppException(objName + " is not a module compliance.");
		}
		return (MibModuleCompliance) nd;
	}
	/** Get the Mib Module Compliance by id
    */
	public MibModuleCompliance getModuleCompliance( ObjectId oid ) throws AppException {
		MibNode nd = getObject( oid );
    	if ( nd == null ) {
			return null;
		}
		if ( nd.getSerCode() != MibNode.SER_MibModuleCompliance ) {
			throwAppException(oid.toString() + " is not a module compliance.");
		}
		return (MibModuleCompliance) nd;
	}
	/** Get the Agent Capabilities by name
    */
    public MibAgentCapabilities getAgentCapabilities( String objName ) throws AppException {
    	MibNode nd = getObject( objName );
    	if ( nd == null ) {
			return null;
		}
		if ( nd.getSerCode() != MibNode.SER_MibAgentCapabilities ) {
			throwAppException(objName + " is not an agent capabilities.");
		}
		return (MibAgentCapabilities) nd;
	}
	/** Get the Agent Capabilities by id
    */
	public MibAgentCapabilities getAgentCapabilities( ObjectId oid ) throws AppException {
		MibNode nd = getObject( oid );
    	if ( nd == null ) {
			return null;
		}
		if ( nd.getSerCode() != MibNode.SER_MibAgentCapabilities ) {
			throwAppException(oid.toString() + " is not an agent capabilities.");
		}
		return (MibAgentCapabilities) nd;
	}
	// -------------------------------------------------------
	/** Read the version from the DataInput
    */
    public static int readVersion( DataInput fd, String msg, int maxVersion ) throws AppException {
		int version = 0;
		try {
			version = fd.readShort();
			// Accepts versions 0 to maxVersion inclusive; anything else, including a negative
			// short, is refused.
			if ( version < 0 || version > maxVersion )
				throw new AppException(msg + ": incorrect serialization version.");
		} catch ( IOException e ) {
			throw new AppException("Cannot read string from MIB file, error: " + e);
		}
		return version;
	}
	/** Write string to passed data out stream.
    */
    public static void writeString( DataOutput out, String s ) throws AppException {
		try {
			if ( s == null ) {
				out.writeShort( 0 );
			} else {
				// The prefix is the char count and writeBytes keeps only the low eight bits of
				// each char, so only single-byte text reads back unchanged through readString or
				// readStringRaw.
				out.writeShort( s.length() );
				out.writeBytes( s );
			}
		} catch ( IOException e ) {
			throw new AppException("Cannot write to the file (" + e + ")");
		}
	}
    /** Read the string from the DataInput.
    * and compress the string by removing all double spaces from the string.
    **/
    public static String readString( DataInput fd ) throws AppException {
		String str = null;
		try {
			short l = fd.readShort();
			if ( l == 0 ) {
				str = "";
			} else {
				byte[] b = new byte[ l ];
				fd.readFully( b );
				str = new String( b );
			}
		} catch ( IOException e ) {
			throw new AppException("Cannot read string from MIB file, error: " + e);
		}
		// Collapse runs of spaces and TABs into single spaces.
		StringBuffer sBuf = new StringBuffer();
		// Default delimiters are space, tab, newline, carriage return and form feed, so leading
		// and trailing white space is dropped and inner runs become one space, e.g. "  a \t\n b "
		// reads back as "a b".
		StringTokenizer sTokenizer = new StringTokenizer( str );
		while ( sTokenizer.hasMoreTokens() ) {
			if ( sBuf.length() > 0 ) {
				sBuf.append( ' ' );
			}
			sBuf.append( sTokenizer.nextToken() );
		}
		return sBuf.toString();
	}
    /** Read the raw string from the DataInput.
    * Does not do anything to the string - do not delete duplicate spaces, TABs, etc.
    **/
    public static String readStringRaw( DataInput fd ) throws AppException {
		String str = null;
		try {
			short l = fd.readShort();
			if ( l == 0 ) {
				str = "";
			} else {
				byte[] b = new byte[ l ];
				fd.readFully( b );
				str = new String( b );
			}
		} catch ( IOException e ) {
			throw new AppException("Cannot read string from MIB file, error: " + e);
		}
		return str;
	}

	/** Get the SNMP version of the MIB, or 0 if not known.
     */
    public int getMibVersion() {
		// Stays 0 for files older than header version 3, since the field is read only there.
		if ( m_mibVersion == 0 ) {
			return 0;
		}
		return m_mibVersion;
	}
}
