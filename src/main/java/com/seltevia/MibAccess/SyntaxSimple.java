package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * @class SyntaxSimple
 *
 * Defines an object containing simple syntax information.
 */
public class SyntaxSimple extends SyntaxRestricted {

	// Contains the ASN.1 tag associated with this type
	private int m_tag;
	
	/**
	 * Constructor for the SyntaxSimple object.
	 */
	public SyntaxSimple() {
		super();
		// 0 means no tag has been set. The concrete subclasses set their own tag in their
		// constructors.
		m_tag = 0;
	}

	/**
	 * Return BER tag associated with the syntax.
	 * @return the tag or 0
	 */
	public int getTag() { 
		return m_tag; 
	}

	/**
	 * Sets the BER tag for this syntax
	 */
	public void setTag(int tag) { 
		m_tag = tag; 
	}

	/**
	 * Returns the hash code of this object
	 */
	public int hashCode() {
		return super.hashCode();
	}
	
	/**
	 * Returns true if the two objects have the same class and
	 * the same tag number. Additional information such as name 
	 * and restriction is not used for comparison.
	 */
	public boolean equals(Object other) {
		if (other == null) 
			return false;
		
		// The classes must match exactly, so two different simple types are never equal even when
		// their tags match.
		if (other.getClass() != this.getClass()) 
			return false;

		SyntaxSimple ss = (SyntaxSimple) other;

		// The tags must be equal
		if (m_tag != ss.getTag()) 
			return false;

		return true;
	}
	
	/**
	 * Dumps the syntax information
	 */
	public void dump(Dump stream, int level) {
		if (!stream.hasStream()) 
			return;
		super.dump(stream, level);
		stream.spaces(level);
		stream.println("Tag " + getTag());
	}

	/**
	 * Reads syntax information from the file
	 */
	public void readFromFile(DataInput dis) throws AppException {
		// Base and restriction data are read before the tag, in the order writeToFile writes them.
		super.readFromFile(dis);
		try {
			MibFile.readVersion(dis, "SyntaxSimple", 1);
			m_tag = dis.readInt();
		} catch (IOException e) { 
			throw new AppException("SyntaxSimple: cannot read from the MIB file" + e);
		}
	}

	/**
	 * Writes the simple syntax definitions to the repository.
	 */
	public void writeToFile(DataOutput dos)  throws AppException {
		super.writeToFile(dos);
		try {
			// Version
			dos.writeShort(1);
			// The tag is stored as a 4-byte int and read back with readInt.
			dos.writeInt(getTag());
		} catch (IOException e) {
			throw new AppException("Cannot write to the file (" + e + ")");
		}
	}

	public boolean isSimple() { return true; }
	
}
