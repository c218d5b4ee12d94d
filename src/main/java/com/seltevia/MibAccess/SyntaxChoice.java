package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A CHOICE of syntaxes. Entries keep the order they were added in, and that order is what is
 * written, read back and compared.
 */
public class SyntaxChoice extends Syntax {

	// This is the vector of syntax elements.
	private Vector types;

	/**
	 * Constructor for the Choice syntax.
	 */
	public SyntaxChoice() {
		super();
		setSerCode(SER_SyntaxChoice);
		types = new Vector();
	}

	/**
	 * Returns the number of choice entries.
	 */
	public int getChoiceCount() {
		return types.size();
	}

	public Vector getEntries() {
		return types;
	}

	/**
	 * Adds a new entry to the choice.
	 */
	public void addEntry(Syntax type) {
		types.addElement(type);
	}

	/**
	 * Returns the syntax element, or null if the index is past the end.
	 */
	public Syntax getChoiceSyntax(int index) {
		if (index >= types.size()) return null;
		return (Syntax) types.elementAt(index);
	}

	/**
	 * Returns the number of bytes required to encode the longest element of the choice.
	 */
	public int getEncodingSize(MibFileCollection collection) {
		// The estimate is the size of the largest alternative, because any one of them may be
		// encoded. Entries of 4, 10 and 22 bytes give 22.
		int max = 0;
		Enumeration enumx = types.elements();
		while (enumx.hasMoreElements()) {
			Syntax s = (Syntax) enumx.nextElement();
			// The element is missing asn.1 syntax
			if (s == null) return -1;	// error
			// One entry whose size cannot be estimated makes the whole choice unknown (-1), even
			// when the other entries are known.
			int size = s.getEncodingSize(collection);
			// Returns an error 
			if (size == -1) return -1;
			if (size > max) max = size;
		}
		return max;
	}

	/**
	 * Reads this element from the file collection. 
	 */
	public void readFromFile(DataInput dis) throws AppException {
		super.readFromFile(dis);
		try {
			MibFile.readVersion(dis, "SyntaxChoice", 1);
			// The entry count written by writeToFile comes first. The entries follow in the same
			// order, each decoded by Syntax.read.
			int count = dis.readInt();
			while (count-- > 0) {
				Syntax s = Syntax.read(dis);
				types.addElement(s);
			}
		} catch (IOException e) { 
			throw new AppException("SyntaxChoice: cannot read from the MIB file " + e);
		}
	}

	/**
	 * Dumps the choice
	 */
	public void dump(Dump stream, int level) {
		if (!stream.hasStream()) 
			return;
		super.dump(stream, level);
		stream.spaces(level + 4);
		stream.println("CHOICE");
		Enumeration enumx = types.elements();
		while (enumx.hasMoreElements()) {
			Syntax se = (Syntax) enumx.nextElement();
			se.dump(stream, level + 8); 
		}
	}
	
	/**
	 * Writes the choice to the file collection.
	 */
	public void writeToFile(DataOutput dos) throws AppException {
		super.writeToFile(dos);
		try {
			// Version
			dos.writeShort(1);
			// The count must come before the entries so that readFromFile knows how many to read.
			dos.writeInt(types.size());
			Enumeration enumx = types.elements();
			while (enumx.hasMoreElements()) {
				Syntax s = (Syntax) enumx.nextElement();
				s.writeToFile(dos);
			}
		} catch (IOException e) {
			throw new AppException("Cannot write to the file (" + e + ")");
		}
	}

	public boolean isSimple() { return false; }

	/**
	 * Returns true if the other object represents the choice with the same 
	 * entries.
	 */
	public boolean equals(Object other) {
		if (!super.equals(other)) 
			return false;

		SyntaxChoice ch = (SyntaxChoice) other;

		// Vector.equals compares entry by entry in order, so the same alternatives in a different
		// order are not equal.
		if (!getEntries().equals(ch.getEntries()))
			return false;

		return true;
	}

}
