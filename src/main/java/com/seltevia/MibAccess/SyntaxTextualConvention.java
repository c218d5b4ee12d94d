/*
 * Holds a TEXTUAL-CONVENTION definition: an optional display hint and reference, a status, a
 * description and the underlying syntax it refines. readFromFile and writeToFile share one layout
 * after the inherited fields: version 1, a presence byte then the hint, the status, the
 * description, a presence byte then the reference, and finally the nested syntax. The fields carry
 * no labels, so reading must follow exactly that order. dump prints the fields as an indented
 * clause with the wrapped syntax nested deeper, and equals compares every field after the base
 * comparison.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Syntax defined by a TEXTUAL-CONVENTION.
 */
public class SyntaxTextualConvention extends Syntax {

	/**
	 * Constructor for the textual convention syntax.
	 */
	public SyntaxTextualConvention() {
		super();
		setSerCode(SER_SyntaxTextualConvention);
	}

	public boolean isSimple() { return false; }

	public boolean isTextualConvention() { return true; }

	public void setDisplayHint(String s) { m_displayHint = s; }
	
	public String getDisplayHint() { return m_displayHint; }

	public void setStatus(Status s) { m_status = s; }
	
	public Status getStatus() { return m_status; }

	public void setDescription(String s) { m_description = s; }
	
	public String  getDescription() { return m_description; }

	public void setReference(String s) { m_reference = s; }
	
	public String getReference() { return m_reference; }

	public void setSyntax(Syntax s) { m_syntax = s; }
	
	public Syntax getSyntax() { return m_syntax; }

	/**
	 * Display type.
	 */
	public void dump(Dump stream, int level) {
		if (!stream.hasStream()) 
			return;
		super.dump(stream, level);
		// The keyword is indented four columns past level and the fields eight; for example, level
		// 0 puts TEXTUAL-CONVENTION at column 4, the fields at 8 and the inner syntax at 12.
		level += 4;
		stream.spaces(level);
		
		stream.println("TEXTUAL-CONVENTION");
			
		level += 4;

		String displ = getDisplayHint();
		if (displ != null) 
			MibNode.dumpString(stream, level, "DISPLAY-HINT", displ);

		Status status = getStatus();
		// The status and, later, the syntax are used without null checks, so both must be set
		// before dump runs.
		MibNode.dumpName(stream, level, "STATUS", status.toString());

		MibNode.dumpString2(stream, level, "DESCRIPTION", getDescription());
			
		String refer = getReference();
		if (refer != null)
			MibNode.dumpString2(stream, level, "REFERENCE", refer);
		
		MibNode.dumpName(stream, level, "SYNTAX");
		Syntax syntax = getSyntax(); 
		syntax.dump(stream, level + 4);
	}

	/**
	 * Reads syntax information from the file
	 */
	public void readFromFile(DataInput dis) throws AppException {
		super.readFromFile(dis); 
		try {
			MibFile.readVersion(dis, "SyntaxTextualConvention", 1);

			// A byte of 1 means a hint string follows; any other value leaves the hint null, which
			// matches the 0 that writeToFile writes for a missing hint.
			if (dis.readByte() == 1)
				setDisplayHint(MibFile.readString(dis));
			else 
				setDisplayHint(null);

			setStatus(Status.read(dis));

			setDescription(MibFile.readString(dis));

			if (dis.readByte() == 1) 
				setReference(MibFile.readString(dis));
			else
				setReference(null);

			setSyntax(Syntax.read(dis));
		} catch (IOException e) { 
			throw new AppException("Cannot read from the MIB file (" + e + ")");
		}
	}

	/**
	 * Writes the syntax definitions to the file collection.
	 */
	public void writeToFile(DataOutput dos)  throws AppException {
		super.writeToFile(dos);
		try {
			// Version
			dos.writeShort(1);

			String hint = getDisplayHint();
			if (hint == null) 
				dos.writeByte(0);
			else { 
				dos.writeByte(1);
				MibFile.writeString(dos, hint);
			}
			
			getStatus().writeToFile(dos);

			MibFile.writeString(dos, getDescription());

			String ref = getReference();
			if (ref != null) {
				dos.writeByte(1);
				MibFile.writeString(dos, ref);
			} else
				dos.writeByte(0);

			getSyntax().writeToFile(dos);
		} catch (IOException e) {
			throw new AppException("Cannot write to the file (" + e + ")");
		}
	}

	/**
	 * Returns true if the other object represents the textual convention with the same 
	 * display hint, status, description, reference and syntax
	 */
	public boolean equals(Object other) {
		if (!super.equals(other)) 
			return false;

		// The status is compared by identity with != rather than equals, while the strings go
		// through compareStrings and the syntax through compareSyntaxes.
		SyntaxTextualConvention tc = (SyntaxTextualConvention) other;

		// Compare display hints
		if (!Syntax.compareStrings(getDisplayHint(), tc.getDisplayHint()))
			return false;
		
		// Compare status
		if (getStatus() != tc.getStatus())
			return false;

		// Compare description
		if (!Syntax.compareStrings(getDescription(), tc.getDescription()))
			return false;

		// Compare references
		if (!Syntax.compareStrings(getReference(), tc.getReference()))
			return false;

		// Compare syntaxes
		if (!Syntax.compareSyntaxes(getSyntax(), tc.getSyntax()))
			return false;
		
		return true;
	}

	/**
	 * Only the display hint and the reference may be null on write; the status, description and
	 * syntax are written without a presence flag.
	 */
	private String m_displayHint;
	private Status m_status;
	private String m_description;
	private String m_reference;
	private Syntax m_syntax;

}
