package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 *	Variation description for an agent capabilities object.
 */
public class MibCapVariation {

	// parameters
	private String m_objectName;
	/**
	 * Syntax, write syntax, access and description are optional and are null when absent.
	 */
	private Syntax m_syntax;
	private Syntax m_writeSyntax;
	private Access m_access;
	/**
	 * Null until the first addCreationRequiresCell. An empty list is reported, written and
	 * compared as null.
	 */
	private Vector m_creationRequires;	// Strings[]
	private String m_description;

	/**
	 *	Sets the object name.
	 */
	public void setName(String variation) { m_objectName = variation; return; }
	/**
	 *	Returns the object name.
	 */
	public String getName() { return m_objectName; }

	/**
	 *	Sets the variation description.
	 */
	public void setDescription(String description) { m_description = description; return; }
	/**
	 *	Returns the variation description.
	 */
	public String getDescription() { return m_description; }

	/**
	 *	Sets the variation syntax (optional).
	 */
	public void setSyntax(Syntax syntax) { m_syntax = syntax; return; }
	/**
	 *	Returns the variation syntax (may be null).
	 */
	public Syntax getSyntax() { return m_syntax; }

	/**
	 *	Sets the variation write syntax (optional).
	 */
	public void setWriteSyntax(Syntax syntax) { m_writeSyntax = syntax; return; }
	/**
	 *	Returns the variation write syntax (may be null).
	 */
	public Syntax getWriteSyntax() { return m_writeSyntax; }

	/**
	 *	Sets the variation access (optional).
	 */
	public void setAccess(Access access) { m_access = access; return; }
	/**
	 *	Returns the variation access (may be null).
	 */
	public Access getAccess() { return m_access; }

	/**
	 *	Clears the set of columns to be created.
	 */
	public void clearCreationRequires() { m_creationRequires = null; return; }
	/**
	 *	Adds another column to be created.
	 */
	public void addCreationRequiresCell(String cellName) {
		if (m_creationRequires == null)
			m_creationRequires = new Vector();
		m_creationRequires.addElement(cellName);
		return;
	}
	/**
	 *	Returns the columns to be created.
	 */
	public String[] getCreationRequires() {
		if (m_creationRequires == null)
			return null;
		// Returns a fresh copy, so editing the array leaves this variation unchanged. An empty
		// list gives null.
		int cellSize = m_creationRequires.size();
		if (cellSize == 0)
			return null;
		String[] cellNames = new String[cellSize];
		m_creationRequires.copyInto(cellNames);
		return cellNames;
	}

	/**
	 *	Dumps tree to stream.
	 *	@param indent column to start in
	 */
	public void dump(Dump dmp, int indent) {
		if (dmp.hasStream() == false)
			return;
		MibNode.dumpName(dmp, indent, "VARIATION", getName());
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
		// access
		Access access = getAccess();
		if (access != null)
			MibNode.dumpName(dmp, indent, "ACCESS", access.toString());
		// creation requires
		String[] requires = getCreationRequires();
		if (requires != null) {
			MibNode.dumpName(dmp, indent, "CREATION-REQUIRES");
			for (int i = 0; i < requires.length; i++) {
				dmp.spaces(indent + 4);
				dmp.println(requires[i]);
			}
		}
		// description
		String description = getDescription();
		if (description != null)
			MibNode.dumpName(dmp, indent, "DESCRIPTION", description);
		return;
	}

	//
	//	Reading from file
	//
	public void readFromFile(DataInput dpi) throws AppException {
		String exMsg = "Cannot read from the MIB file";
		// Record layout, which writeToFile must mirror: version, name, then a presence byte before
		// each of syntax, write syntax, access, creation-requires (with an int count) and
		// description. A presence byte of 1 means the value follows, and anything else sets the
		// field to null.
		try {
			// read and check the version
			MibFile.readVersion(dpi, "MibCapVariation", 1);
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
			// access
			if (dpi.readByte() == 1)
				setAccess(Access.read(dpi));
			else
				setAccess(null);
			// create requires
			clearCreationRequires();
			// The list was cleared just above, so names from an earlier read are dropped. A zero
			// or negative count adds no names.
			if (dpi.readByte() == 1) {
				int i = dpi.readInt();
				while (i-- > 0)
					addCreationRequiresCell(MibFile.readString(dpi));
			}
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
	
	//
	//	Writing to the file
	//
	public void writeToFile(DataOutput dpi) throws AppException {
		String exMsg = "Cannot write to the file";
		try {
			// version
			dpi.writeShort(1);
			MibFile.writeString(dpi, getName());
			// syntax
			Syntax syntax = getSyntax();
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
			// access
			Access access = getAccess();
			if (access != null) {
				dpi.writeByte(1);
				access.writeToFile(dpi);
			} else
				dpi.writeByte(0);
			// create requires
			String[] requires = getCreationRequires();
			// An empty list is written as flag 0 because getCreationRequires returns null for it.
			if (requires != null) {
				dpi.writeByte(1);
				dpi.writeInt(requires.length);
				for (int i = 0; i < requires.length; i++)
					MibFile.writeString(dpi, requires[i]);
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
	 *	Equality
	 */
	public boolean equals(Object otherObj) {
		if (otherObj == null)
			return false;
		if (getClass() != otherObj.getClass())
			return false;
		// Name, description, both syntaxes and access must all match. Access is compared by
		// reference, so two distinct Access objects are unequal even with the same content.
		MibCapVariation other = (MibCapVariation)otherObj;
		// object name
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
		if (getAccess() != other.getAccess())
			return false;
		// creation requires
		String[] creationRequires = getCreationRequires();
		String[] otherRequires = other.getCreationRequires();
		// Creation-requires names are compared in order. An unset list and an empty one both come
		// back null and count as equal.
		if (creationRequires != null) {
			if (otherRequires == null)
				return false;
			if (creationRequires.length != otherRequires.length)
				return false;
			for (int i = 0; i < creationRequires.length; i++) {
				if (creationRequires[i].equals(otherRequires[i]) == false)
					return false;
			}
		} else if (otherRequires != null)
			return false;
		return true;
	}
	
} // MibCapVariation
