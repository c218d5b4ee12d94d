package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 *	AGENT-CAPABILITIES node representing an object of MIB language built-in type.
 *	<P>
 *	The agent capabilities node is the object with the object identifier.
 */
public class MibAgentCapabilities extends MibDescribedNode {
	
	// parameters
	private String m_productRelease;	// only set for AGENT CAPABILITIES
	/**
	 * Stays null until the first addModule. getModules, writeToFile and equals all treat an empty
	 * list the same as null.
	 */
	private Vector m_modules;			// MibCapModule[]; only for AGENT CAPABILITIES

	/**
	 *	Constructs the node.
	 */
	public MibAgentCapabilities() {
		// The serialization code set here is written by writeToFile between the leading short and
		// the version short.
		setSerCode(MibNode.SER_MibAgentCapabilities);
		return;
	}

	/**
	 *	Sets the PRODUCT-RELEASE value (AGENT-CAPABILITIES).
	 */
	public void setProductRelease(String productRelease) { m_productRelease = productRelease; return; }
	/**
	 *	Returns the PRODUCT-RELEASE (AGENT-CAPABILITIES).
	 */
	public String getProductRelease() { return m_productRelease; }

	/**
	 *	Clears the list of supported MIB modules.
	 */
	public void clearModules() { m_modules = null; return; }
	/**
	 *	Adds a supported MIB module.
	 */
	public void addModule(MibCapModule module) {
		if (m_modules == null)
			m_modules = new Vector();
		m_modules.addElement(module);
		return;
	}
	/**
	 *	Returns the set of supported MIB modules (null if none).
	 */
	public MibCapModule[] getModules() {
		if (m_modules == null)
			return null;
		// An empty list is reported as null, like an unset one, so callers only need to test for
		// null. The returned array is a fresh copy, so changing it leaves this node unchanged.
		int symbolSize = m_modules.size();
		if (symbolSize == 0)
			return null;
		MibCapModule[] symbols = new MibCapModule[symbolSize];
		m_modules.copyInto(symbols);
		return symbols;
	}
	
	/**
	 *	Dumps tree to stream.
	 *	@param indent column to start in
	 */
	public void dump(Dump dmp, int indent) {
		if (dmp.hasStream() == false)
			return;
		MibNode.dumpName(dmp, indent, "AGENT-CAPABILITIES", getName());
		indent += 4;
		MibNode.dumpString(dmp, indent, "PRODUCT-RELEASE", getProductRelease());
		dumpStatusDescRef(dmp, indent);
		// module definitions
		MibCapModule[] modules = getModules();
		if (modules != null) {
			MibNode.dumpName(dmp, indent, "MODULES");
			for (int i = 0; i < modules.length; i++)
				modules[i].dump(dmp, indent + 4);
		}
		dumpObjectId(dmp, indent);
	}

	/**
	 *	Reading from file.
	 */
	public void readFromFile(DataInput dpi) throws AppException {
		String exMsg = "Cannot read from the MIB file";
		// The leading short and the serialization code that writeToFile emits are not read here,
		// so the stream must already be past them. The fields below must be read in exactly the
		// order writeToFile writes them.
		try {
			// read and check the version
			MibFile.readVersion(dpi, "MibModuleCompliance", 1);
			setName(MibFile.readString(dpi));
			setObjectId(ObjectId.read(dpi));
			// PRODUCT-RELEASE
			setProductRelease(MibFile.readString(dpi));
			// status, description, reference
			readStatusDescRef(dpi);
			// modules
			clearModules();
			// Only a flag of 1 means a module list follows, and any other value leaves the list
			// empty. A zero or negative count reads no modules.
			if (dpi.readByte() == 1) {
				int i = dpi.readInt();
				while (i-- > 0) {
					MibCapModule module = new MibCapModule();
					module.readFromFile(dpi);
					addModule(module);
				}
			}
		} catch (IOException ex) {
			throw new AppException(exMsg + ", error: " + ex);
		}
		return;
	}

	/**
	 *	Writing to the file.
	 */
	public void writeToFile(DataOutput dpi) throws AppException {
		String exMsg = "Cannot write to the file";
		try {
			// version
			dpi.writeShort(MibNode.SER_VERSION);
			// serialization code
			dpi.writeByte(getSerCode());
			// version
			dpi.writeShort(1);
			MibFile.writeString(dpi, getName());
			getObjectId().writeToFile(dpi);
			// PRODUCT-RELEASE
			MibFile.writeString(dpi, getProductRelease());
			// status, description, reference
			writeStatusDescRef(dpi);
			// modules
			MibCapModule[] modules = getModules();
			// Null covers both unset and empty lists, so an empty list is written as flag 0 and
			// reads back as no list.
			if (modules != null) {
				dpi.writeByte(1);
				dpi.writeInt(modules.length);
				for (int i = 0; i < modules.length; i++)
					modules[i].writeToFile(dpi);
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
		if (super.equals(otherObj) == false)
			return false;
		MibAgentCapabilities other = (MibAgentCapabilities)otherObj;
		// productRelease
		if (MibNode.compareStrings(getProductRelease(), other.getProductRelease()) == false)
			return false;
		// modules
		MibCapModule[] modules = getModules();
		MibCapModule[] otherModules = other.getModules();
		// Modules are compared pairwise in order, so the same modules in a different order make
		// the nodes unequal.
		if (modules != null) {
			if (otherModules == null)
				return false;
			if (modules.length != otherModules.length)
				return false;
			for (int i = 0; i < modules.length; i++)
				if (modules[i].equals(otherModules[i]) == false)
					return false;
		} else if (otherModules != null)
			return false;
		return true;
	}

} // MibAgentCapabilities
