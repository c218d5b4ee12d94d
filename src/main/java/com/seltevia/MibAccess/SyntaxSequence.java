/*
 * Describes a SEQUENCE type as two parallel lists: variable names and the syntax of each variable.
 * writeToFile records the entry count followed by name and syntax pairs. readFromFile consumes the
 * same layout after the inherited fields and a version check, so the two methods must change
 * together. equals first requires the base class comparison to succeed, then compares both lists
 * element by element.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class SyntaxSequence extends Syntax {

	// Name of the variable in sequence.
	private Vector variables; 

	// Syntax descriptor of the variable 
	private Vector types; 

	/**
	 * The name and its syntax go into the two vectors at the same index; dump, writeToFile and
	 * equals rely on that pairing.
	 */
	public void addEntry(String name, Syntax syntax) {
		variables.addElement(name);
		types.addElement(syntax);	
	}

	public Enumeration getVariables() {
		return variables.elements();
	}
	
	public Enumeration getSyntaxes() {
		return types.elements();
	}

	public SyntaxSequence() {
		super();
		setSerCode(SER_SyntaxSequence);
		types = new Vector();
		variables = new Vector();
	}

	public void readFromFile(DataInput dis) throws AppException {
		super.readFromFile(dis);
		try {
			MibFile.readVersion(dis, "SyntaxSequence", 1);
			int count = dis.readInt();
			while (count-- > 0) {
				String name = MibFile.readString(dis);
				variables.addElement(name);
				Syntax s = Syntax.read(dis);
				types.addElement(s);
			}
		} catch (IOException e) { 
			throw new AppException("SyntaxSequence: cannot read from the MIB file" + e);
		}
	}

	/**
	 * Dumps the sequence syntax.
	 */
	public void dump(Dump stream, int level) {
		if (!stream.hasStream()) 
			return;
		super.dump(stream, level);
		stream.spaces(level + 4);
		stream.println("SEQUENCE");
		Enumeration enum1 = variables.elements();
		Enumeration enum2 = types.elements();
		// Walks both lists together and stops at the shorter one, printing each name with its
		// syntax nested four columns deeper.
		while (enum1.hasMoreElements() && enum2.hasMoreElements()) {
			stream.spaces(level + 8);
			stream.println((String) enum1.nextElement());
			Syntax s = (Syntax) enum2.nextElement();
			s.dump(stream, level + 12); 
		}
	}
	
	/**
	 * Writes the sequence to the file collection.
	 */
	public void writeToFile(DataOutput dos) throws AppException {
		super.writeToFile(dos);
		try {
			// Version
			dos.writeShort(1);
			// The count is taken from types alone, so the two vectors must stay the same length or
			// the stream will announce more pairs than the loop writes.
			dos.writeInt(types.size());
			Enumeration enum1 = variables.elements();
			Enumeration enum2 = types.elements();
			while (enum1.hasMoreElements() && enum2.hasMoreElements()) {
				MibFile.writeString(dos, (String) enum1.nextElement());
				Syntax s = (Syntax) enum2.nextElement();
				s.writeToFile(dos);
			}
		} catch (IOException e) {
			throw new AppException("Cannot write to the file (" + e + ")");
		}
	}

	public boolean isSimple() { return false; }

	/**
	 * Returns true if the other object represents the same 
	 * sequence where the variable names and all types are equal.
	 */
	public boolean equals(Object other) {
		if (!super.equals(other)) 
			return false;

		SyntaxSequence ss = (SyntaxSequence) other;

		// Compare the variable names
		if (!variables.equals(ss.variables))
			return false;
	
		if (!types.equals(ss.types))
			return false;
		
		return true;
	}

}
