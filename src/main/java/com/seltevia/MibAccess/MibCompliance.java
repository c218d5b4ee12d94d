package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 *	Node compliance representation.
 */
public class MibCompliance {
	
	/**
	 *	GROUP compliance object type.
	 */
	public static final int MC_GROUP = 1;
	/**
	 *	OBJECT compliance object type.
	 */
	public static final int MC_OBJECT = 2;

	// parameters
	private int m_type;
	private String m_name;
	private String m_description;
	private Syntax m_syntax;
	private Syntax m_writeSyntax;
	/**
	 * Both syntaxes and the minimum access are optional and are null when absent.
	 */
	private Access m_minAccess;

	/**
	 *	Constructs the compliance object of specified type.
	 *	@param type One of MC_GROUP or MC_OBJECT.
	 */
	public MibCompliance(int type) { m_type = type; return; }
	
	/**
	 *	Returns true if the compliance object type is MC_GROUP.
	 */
	public boolean isComplianceGroup() { return m_type == MC_GROUP; }
	/**
	 *	Returns true if the compliance object type is MC_OBJECT.
	 */
	public boolean isComplianceObject() { return m_type == MC_OBJECT; }

	/**
	 *	Sets the group or object name.
	 */
	public void setName(String name) { m_name = name; return; }
	/**
	 *	Returns the group or object name.
	 */
	public String getName() { return m_name; }

	/**
	 *	Sets the description.
	 */
	public void setDescription(String description) { m_description = description; return; }
	/**
	 *	Returns the description.
	 */
	public String getDescription() { return m_description; }

	/**
	 *	Sets the syntax (optional).
	 */
	public void setSyntax(Syntax syntax) { m_syntax = syntax; return; }
	/**
	 *	Returns the syntax (may be null).
	 */
	public Syntax getSyntax() { return m_syntax; }

	/**
	 *	Sets the write syntax (optional).
	 */
	public void setWriteSyntax(Syntax syntax) { m_writeSyntax = syntax; return; }
	/**
	 *	Returns the write syntax (may be null).
	 */
	public Syntax getWriteSyntax() { return m_writeSyntax; }

	/**
	 *	Sets the minimum access (optional).
	 */
	public void setMinAccess(Access access) { m_minAccess = access; return; }
	/**
	 *	Returns the minimum access (may be null).
	 */
	public Access getMinAccess() { return m_minAccess; }

	/**
	 *	Dumps tree to stream.
	 *	@param indent column to start in
	 */
	public void dump(Dump dmp, int indent) {
		if (dmp.hasStream() == false)
			return;
		// Any type other than MC_OBJECT, including values outside the two constants, is printed as
		// GROUP.
		MibNode.dumpName(dmp, indent, isComplianceObject() ? "OBJECT" : "GROUP", getName());
		indent += 4;
		// syntax
		Syntax syntax = getSyntax();
		if (syntax != null) {
			MibNode.dumpName(dmp, indent, "SYNTAX");
			syntax.dump(dmp, indent + 4);
		}
		// write syntax
		Syntax writeSyntax = getWriteSyntax();
		if (writeSyntax != null) {
			MibNode.dumpName(dmp, indent, "WRITE-SYNTAX");
			writeSyntax.dump(dmp, indent + 4);
		}
		// min-access
		Access minAccess = getMinAccess();
		if (minAccess != null)
			MibNode.dumpName(dmp, indent, "MIN-ACCESS", minAccess.toString());
		// description
		String description = getDescription();
		if (description != null)
			MibNode.dumpName(dmp, indent, "DESCRIPTION", description);
		return;
	}

	/**
	 *	Reading from file (detects the compliance type automatically).
	 *	@param dpi data input source
	 */
	public static MibCompliance read(DataInput dpi) throws AppException {
		String exMsg = "Cannot read from the MIB file";
		try {
			// read and check the version
			MibFile.readVersion(dpi, "MibCompliance", 1);
			MibCompliance mcObj = null;
			// The type byte decides which kind is built before the common fields are read. Any
			// value other than MC_GROUP or MC_OBJECT stops the read with an AppException, which
			// passes through the IOException handler unchanged.
			switch (dpi.readByte()) {
			case MC_GROUP:
				mcObj = new MibCompliance(MC_GROUP);
				break;
			case MC_OBJECT:
				mcObj = new MibCompliance(MC_OBJECT);
				break;
			default:
				throw new AppException("MibCompliance: bad serialization code");
			}
			mcObj.readFromFile(dpi);
			return mcObj;
		} catch (IOException ex) {
			throw new AppException(exMsg + ", error: " + ex);
		}
	}
	
	/**
	 *	Reading from file. For internal use: client should call {@link #read}.
	 */
	public void readFromFile(DataInput dpi) throws AppException {
		String exMsg = "Cannot read from the MIB file";
		// Reads only the fields that follow the type byte. The version and type must already have
		// been consumed, as read does, before this is called.
		try {
			setName(MibFile.readString(dpi));
			// syntax
			if (dpi.readByte() == 1)
				setSyntax(Syntax.read(dpi));
			else
				setSyntax(null);
			// write syntax
			if (dpi.readByte() == 1)
				setWriteSyntax(Syntax.read(dpi));
			else
				setWriteSyntax(null);
			// minimum access
			if (dpi.readByte() == 1)
				setMinAccess(Access.read(dpi));
			else
				setMinAccess(null);
			// description
			if (dpi.readByte() == 1)
				setDescription(MibFile.readString(dpi));
			else
				setDescription(null);
		} catch (IOException ex) {
			throw new AppException(exMsg + ", error: " + ex);
		}
		return;
	}
	
	/*
	 *	Writing to the file
	 */
	public void writeToFile(DataOutput dpi) throws AppException {
		String exMsg = "Cannot write to the file";
		try {
			// Version first, then the type byte. Both are consumed by read before it calls
			// readFromFile.
			dpi.writeShort(1);
			// Every type other than MC_GROUP is written as MC_OBJECT, so a compliance built with
			// type 5 reads back as type 2.
			dpi.writeByte(isComplianceGroup() ? MC_GROUP : MC_OBJECT);
			MibFile.writeString(dpi, getName());
			// syntax
			Syntax syntax = getSyntax();
			// Each optional value follows a presence byte of 1, or a 0 when null. The order must
			// match readFromFile.
			if (syntax != null) {
				dpi.writeByte(1);
				syntax.writeToFile(dpi);
			} else
				dpi.writeByte(0);
			// write syntax
			Syntax writeSyntax = getWriteSyntax();
			if (writeSyntax != null) {
				dpi.writeByte(1);
				writeSyntax.writeToFile(dpi);
			} else
				dpi.writeByte(0);
			// minimum access
			Access minAccess = getMinAccess();
			if (minAccess != null) {
				dpi.writeByte(1);
				minAccess.writeToFile(dpi);
			} else
				dpi.writeByte(0);
			// description
			String description = getDescription();
			if (description != null) {
				dpi.writeByte(1);
				MibFile.writeString(dpi, description);
			} else
				dpi.writeByte(0);
		} catch (IOException ex) {
			throw new AppException(exMsg + ", error: " + ex);
		}
		return;
	}

	/**
	 *	Equality.
	 */
	public boolean equals(Object otherObj) {
		if (otherObj == null)
			return false;
		if (getClass() != otherObj.getClass())
			return false;
		MibCompliance other = (MibCompliance)otherObj;
		// Kinds are compared only through isComplianceGroup, so any two non-group types count as
		// the same kind. The minimum access below is compared by reference, so distinct Access
		// objects with equal content are unequal.
		if (isComplianceGroup() != other.isComplianceGroup())
			return false;
		// name
		if (MibNode.compareStrings(getName(), other.getName()) == false)
			return false;
		// description
		if (MibNode.compareStrings(getDescription(), other.getDescription()) == false)
			return false;
		// syntax
		if (Syntax.compareSyntaxes(getSyntax(), other.getSyntax()) == false)
			return false;
		// write syntax
		if (Syntax.compareSyntaxes(getWriteSyntax(), other.getWriteSyntax()) == false)
			return false;
		// access
		if (getMinAccess() != other.getMinAccess())
			return false;
		return true;
	}

} // MibCompliance
