package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Class used as a base class for the restricted SMI types.
 */
public abstract class SyntaxRestricted extends Syntax {

	private Restriction restr = null;

	/**
	 * Sets the restriction to the specified object.
	 */
	public void setRestriction(Restriction restr) {  
		this.restr = restr; 
	}

	/**
	 * @return true if the object has restriction
	 */
	public boolean hasRestriction() {
		return restr != null;
	}

	/**
	 * @return the restriction object or null if this syntax is not restricted
	 */
	public Restriction getRestriction() {
		return restr;
	}

	/**
	 * Returns the estimated number of bytes required to store this type.
	 * @return the estimated number of bytes or -1 if the number cannot be estimated.
	 */
	public int getEncodingSize(MibFileCollection collection) {
		// A restriction needing 4 bytes gives an estimate of 6.
		if (restr != null) {
			int restrSize = restr.getEncodingSize();
			return restrSize + 2;	// we add 2 more bytes for length and tag
		}
		return -1;	// we cannot determine the length
	}

	/**
	 * Reads this restricted element from the file collection. 
	 */
	public void readFromFile(DataInput dis) throws AppException {
		// Superclass data is read first, in the same order writeToFile writes it.
		super.readFromFile(dis); 
		try {
			MibFile.readVersion(dis, "SyntaxRestricted", 1);
			// A flag byte of 1 means a restriction record follows. Any other value leaves restr as
			// it was, which is null on a fresh object.
			int restp = dis.readByte();
			if (restp == 1) 
				restr = Restriction.read(dis); 
		} catch (IOException e) { 
			throw new AppException("SyntaxRestricted: cannot read from the MIB file" + e);
		}
	}

	/**
	 * Writes the restricted syntax definitions to the file collection.
	 */
	public void writeToFile(DataOutput dos)  throws AppException {
		super.writeToFile(dos);
		try {
			// Write the version.
			dos.writeShort(1);
			// The flag byte tells readFromFile whether a restriction record follows.
			if (restr == null) 
				dos.writeByte(0);
			else {
				dos.writeByte(1);
				restr.writeToFile(dos);
			}
		} catch (IOException e) {
			throw new AppException("Cannot write to the file (" + e + ")");
		}
	}

	/**
	 * Display type.
	 */
	public void dump(Dump stream, int level) {
		if (!stream.hasStream()) 
			return;
		super.dump(stream, level);
		if (restr != null) {
			restr.dump(stream, level+4); 
		}
	}

}
