/*
 * Holds one module entry of an agent-capabilities description: a name, an optional identifier, a
 * list of included group names and a list of MibCapVariation objects. Both lists are Vectors
 * created on first add, and their getters return a fresh array, or null when the list is absent or
 * empty, so dump, writeToFile and equals only have to test for null. readFromFile and writeToFile
 * mirror each other field by field: a version short, the name, then a presence byte for each
 * optional part, with lists written as an int count followed by their elements.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 *	Capabilities of the agent, with regard to the MIB module. 
 */
public class MibCapModule {

	// parameters
	private String m_name;
	/**
	 * Optional; null means no identifier and is written as presence byte 0.
	 */
	private String m_identifier;
	/**
	 * Stays null until the first addIncludedGroup; clearIncludedGroups sets it back to null.
	 */
	private Vector m_includedGroups;	// Strings[]
	private Vector m_variations;		// MibCapVariation[]

	/**
	 *	Sets the module name.
	 */
	public void setName(String name) { m_name = name; return; }
	/**
	 *	Returns the module name.
	 */
	public String getName() { return m_name; }

	/**
	 *	Sets the module identifier.
	 */
	public void setIdentifier(String identifier) { m_identifier = identifier; return; }
	/**
	 *	Returns the module identifier.
	 */
	public String getIdentifier() { return m_identifier; }

	/**
	 *	Clears the set of included groups.
	 */
	public void clearIncludedGroups() { m_includedGroups = null; return; }

	/**
	 *	Adds an included group.
	 */
	public void addIncludedGroup(String group) {
		if (m_includedGroups == null)
			m_includedGroups = new Vector();
		m_includedGroups.addElement(group);
		return;
	}

	/**
	 *	Returns the set of included groups.
	 */
	public String[] getIncludedGroups() {
		if (m_includedGroups == null)
			return null;
		int groupSize = m_includedGroups.size();
		// An empty list is reported as null, the same as a list that was never created.
		if (groupSize == 0)
			return null;
		String[] groups = new String[groupSize];
		// The returned array is new, so changing its slots does not alter the stored list.
		m_includedGroups.copyInto(groups);
		return groups;
	}

	/**
	 *	Adds a variation.
	 */
	public void addVariation(MibCapVariation variation) {
		if (m_variations == null)
			m_variations = new Vector();
		m_variations.addElement(variation);
		return;
	}
	/**
	 *	Returns the set of variations.
	 */
	public MibCapVariation[] getVariations() {
		if (m_variations == null)
			return null;
		int variationSize = m_variations.size();
		if (variationSize == 0)
			return null;
		MibCapVariation[] variations = new MibCapVariation[variationSize];
		m_variations.copyInto(variations);
		return variations;
	}

	/**
	 *	Dumps tree to stream.
	 *	@param indent column to start in
	 */
	public void dump(Dump dmp, int indent) {
		if (dmp.hasStream() == false)
			return;
		String moduleName = getName();
		String moduleIdent = getIdentifier();
		// For example, name "M" with identifier "X" is printed as "M (X)"; with no identifier only
		// "M" is printed.
		if (moduleIdent != null)
			moduleName += " (" + moduleIdent + ")";
		MibNode.dumpName(dmp, indent, "SUPPORTS", moduleName);
		indent += 4;
		// included nodes
		String[] inodes = getIncludedGroups();
		if (inodes != null) {
			MibNode.dumpName(dmp, indent, "INCLUDES");
			for (int i = 0; i < inodes.length; i++) {
				dmp.spaces(indent + 4);
				dmp.println(inodes[i]);
			}
		}
		// variations
		MibCapVariation[] variations = getVariations();
		if (variations != null) {
			MibNode.dumpName(dmp, indent, "VARIATIONS");
			for (int i = 0; i < variations.length; i++)
				variations[i].dump(dmp, indent + 4);
		}
		return;
	}
	
	//
	//	Reading from file
	//
	public void readFromFile(DataInput dpi) throws AppException {
		String exMsg = "Cannot read from the MIB file";
		try {
			// read and check the version
			MibFile.readVersion(dpi, "MibCapModule", 1);
			setName(MibFile.readString(dpi));
			// identifier
			setIdentifier(null);
			// Only the value 1 means a string follows; any other byte leaves the identifier null.
			if (dpi.readByte() == 1)
				setIdentifier(MibFile.readString(dpi));
			// included groups
			clearIncludedGroups();
			if (dpi.readByte() == 1) {
				// The count is read as an int; the loop reads nothing when it is zero or negative.
				int i = dpi.readInt();
				while (i-- > 0)
					addIncludedGroup(MibFile.readString(dpi));
			}
			// variations
			if (dpi.readByte() == 1) {
				int i = dpi.readInt();
				while (i-- > 0) {
					MibCapVariation variation = new MibCapVariation();
					// Each variation reads its own version and fields from the same stream, so the
					// variations must be read after the groups, in the order writeToFile wrote
					// them.
					variation.readFromFile(dpi);
					addVariation(variation);
				}
			}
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
			// identifier
			String identifier = getIdentifier();
			if (identifier != null) {
				// The marker 1 tells readFromFile that a string follows; 0 means the identifier
				// was null.
				dpi.writeByte(1);
				MibFile.writeString(dpi, identifier);
			} else
				dpi.writeByte(0);
			// included groups
			String[] groups = getIncludedGroups();
			if (groups != null) {
				dpi.writeByte(1);
				dpi.writeInt(groups.length);
				for (int i = 0; i < groups.length; i++)
					MibFile.writeString(dpi, groups[i]);
			} else
				dpi.writeByte(0);
			// variations
			MibCapVariation[] variations = getVariations();
			if (variations != null) {
				dpi.writeByte(1);
				dpi.writeInt(variations.length);
				for (int i = 0; i < variations.length; i++)
					variations[i].writeToFile(dpi);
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
		// Requires the exact same class, so an instance of a subclass never equals a plain
		// MibCapModule.
		if (getClass() != otherObj.getClass())
			return false;
		MibCapModule other = (MibCapModule)otherObj;
		// name
		if (MibNode.compareStrings(getName(), other.getName()) == false)
			return false;
		// identifier
		if (MibNode.compareStrings(getIdentifier(), other.getIdentifier()) == false)
			return false;
		// included groups
		String[] groups = getIncludedGroups();
		String[] otherGroups = other.getIncludedGroups();
		if (groups != null) {
			if (otherGroups == null)
				return false;
			if (groups.length != otherGroups.length)
				return false;
			for (int i = 0; i < groups.length; i++) {
				// Groups are compared by position with String.equals, so the same names in a
				// different order are not equal.
				if (groups[i].equals(otherGroups[i]) == false)
					return false;
			}
		} else if (otherGroups != null)
			return false;
		// variations
		MibCapVariation[] variations = getVariations();
		MibCapVariation[] otherVariations = other.getVariations();
		if (variations != null) {
			if (otherVariations == null)
				return false;
			if (variations.length != otherVariations.length)
				return false;
			for (int i = 0; i < variations.length; i++) {
				// Variations are likewise compared in order, each by MibCapVariation.equals.
				if (variations[i].equals(otherVariations[i]) == false)
					return false;
			}
		} else if (otherVariations != null)
			return false;
		return true;
	}
	
} // MibCapModule
