package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class SyntaxReference extends SyntaxRestricted {

	/**
	 * Returns the name of the type which this type refers to.
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * Sets the name of the type which this type refers to.
	 */
	public void setTypeName(String name) {
		typeName = name;
	}

	/**
	 * Returns the hash code of this object
	 */
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * The size comes from the type this name resolves to in the collection. A failed lookup or an
	 * unknown name gives -1 instead of an exception.
	 */
	public int getEncodingSize(MibFileCollection collection) {
		Syntax s = null;
		try {
			s = collection.getSyntaxBase(getTypeName());
		} catch (AppException e) {
			return -1;
		}
		if (s == null) 
			return -1;
		return s.getEncodingSize(collection);
	}

	public SyntaxReference() {
		super();
		setSerCode(SER_SyntaxReference);
	}

	/**
	 * The read order mirrors writeToFile: base fields, then the version, then the type name.
	 */
	public void readFromFile(DataInput dis) throws AppException {
		super.readFromFile(dis); 
		MibFile.readVersion(dis, "SyntaxReference", 1);
		typeName = MibFile.readString(dis);
	}

	/**
	 * Two references are equal when they name the same type. The restriction is not compared.
	 */
	public boolean equals(Object other) {
		if (other == null) 
			return false;
		
		if (other.getClass() != this.getClass()) 
			return false;

		SyntaxReference sr = (SyntaxReference) other;

		return typeName.equals(sr.getTypeName());
	}
	
	/**
	 * Dumps the reference element
	 */
	public void dump(Dump stream, int level) {
		if (!stream.hasStream()) 
			return;
		super.dump(stream, level);
		stream.spaces(level + 4);
		stream.println("REFERENCE to type " + typeName);
	}
	
	/**
	 * Writes the reference information to the file collection.
	 */
	public void writeToFile(DataOutput dos)  throws AppException {
		super.writeToFile(dos);
		try {
			// Version
			dos.writeShort(1);
			MibFile.writeString(dos, typeName);
		} catch (IOException e) {
			throw new AppException("Cannot write to the file (" + e + ")");
		}
	}

	public boolean isSimple() { return false; }

	private String typeName;

}
