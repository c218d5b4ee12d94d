package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * SEQUENCE OF keeps only the name of the element type, not a Syntax object for it.
 */
public class SyntaxSequenceOf extends Syntax {

	// Name of the sequence.
	private String sequence; 

	public void setSequence(String s) { sequence = s; }

	public String getSequenceName() { return sequence; }

	/**
	 * Constructor for Sequence_of syntax
	 */
	public SyntaxSequenceOf() {
		super();
		setSerCode(SER_SyntaxSequenceOf);
	}

	/**
	 * Dumps the SEQUENCE OF syntax.
	 */
	public void dump(Dump stream, int level) {
		if (!stream.hasStream()) 
			return;
		super.dump(stream, level);
		stream.spaces(level + 4);
		stream.println("SEQUENCE OF " + sequence);
	}
	
	/**
	 * Reads information for the SEQUENCE OF syntax element
	 * from the file collection.
	 */
	public void readFromFile(DataInput dis) throws AppException {
		super.readFromFile(dis); 
		MibFile.readVersion(dis, "SyntaxSequenceOf", 1);
		// The version check comes before the name, matching the short that writeToFile writes
		// first.
		setSequence(MibFile.readString(dis));
	}

	/**
	 * Writes the sequence Of information to the file collection.
	 */
	public void writeToFile(DataOutput dos) throws AppException {
		super.writeToFile(dos);
		try {
			// Write the version
			dos.writeShort(1);
			// The name is the only payload after the version. Equality also rests on this name
			// alone, beyond what super.equals checks.
			MibFile.writeString(dos, sequence);
		} catch (IOException e) {
			throw new AppException("Cannot write to the file (" + e + ")");
		}
	}

	public boolean isSimple() { return false; }

	/**
	 * Returns true if the other object is a sequence of the same type.
	 */
	public boolean equals(Object other) {
		if (!super.equals(other)) 
			return false;

		SyntaxSequenceOf sqo = (SyntaxSequenceOf) other;

		// Compare sequences
		if (!compareStrings(getSequenceName(), sqo.getSequenceName()))
			return false;
		
		return true;
	}

}
