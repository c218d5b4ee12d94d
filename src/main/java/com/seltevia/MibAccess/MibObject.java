/*
 * Represents one OBJECT-TYPE definition and moves it between memory and a binary MIB file.
 * writeToFile emits a header, then the name and object id, then a series of optional parts, each
 * preceded by a presence byte of 1 or 0. readFromFile reads that sequence back once
 * MibFile.readVersion has returned the record version, and that version picks between an older and
 * a newer layout. dump prints the same fields as indented text, and equals compares them on top of
 * the base class comparison.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MibObject extends MibDescribedNode {

	public MibObject() {
		setSerCode(MibNode.SER_MibObject);
	}

	public void readFromFile(DataInput in) throws AppException {
		try {
			// Version 1 stores access and status as single numeric bytes plus a bare description.
			// Every other version takes the branch with optional units and the shared status,
			// description and reference block. Augments are read only when the version is 2.
			int version = MibFile.readVersion(in, "MibObject", 2);
			setName(MibFile.readString(in));
			setObjectId(ObjectId.read(in));

			// Read Syntax
			if (in.readByte() == 1) {
				// Reached only when the presence byte is exactly 1; any other value leaves syntax
				// null, matching the 0 that writeToFile emits when there is no syntax.
				setSyntax(Syntax.read(in));
			}

			if (version == 1) {
				// read Access and Status
				Access access = Access.number2Access(in.readByte());
				// number2Access gives null for an unrecognised byte, and that case stops the read
				// with an AppException.
				if (access == null) {
					throw new AppException("unknown ACCESS value");
				}
				setAccess(access);

				Status status = Status.number2Status(in.readByte());
				if (status == null) {
					throw new AppException("unknown STATUS value");
				}
				setStatus(status);

				setDescription(MibFile.readString(in));
			}
			else {

				if (in.readByte() == 1) {
					setUnits(MibFile.readString(in));
				}

				setAccess(Access.read(in));
				readStatusDescRef(in);
			}

			// read indexes
			if (in.readByte() == 1) {
				// A count of zero or less leaves indexes null, so an object written with an empty
				// index list reads back with hasIndexes() false.
				int count = in.readInt();
				if (count > 0) {
					indexes = new Vector();
				}
				while (count-- > 0) {
					indexes.addElement(MibFile.readString(in));
				}
			}

			if (version == 2) {
				if (in.readByte() == 1) {
					setAugments(MibFile.readString(in));
				}
				else {
					setAugments(null);
				}
			}
		}
		catch (IOException e) {
			throw new AppException("Cannot read from the MIB file, error: " + e);
		}
	}

	public void writeToFile(DataOutput out) throws AppException {
		try {
			// Writing version
			out.writeShort(MibNode.SER_VERSION);

			// The header is format version, serialization code and record version 2; the read side
			// picks up at the name once MibFile.readVersion has returned.
			out.writeByte(getSerCode());
			out.writeShort(2); // object version
			MibFile.writeString(out, getName());
			getObjectId().writeToFile(out);

			// Syntax
			Syntax syntax = getSyntax();
			if (syntax == null) {
				out.writeByte(0);
			}
			else {
				out.writeByte(1);
				syntax.writeToFile(out);
			}

			// Units if defined
			String units = getUnits();
			if (units != null) {
				out.writeByte(1);
				MibFile.writeString(out, units);
			}
			else {
				out.writeByte(0);
			}

			// Access has no presence byte, so it must be set before writing; the base class then
			// writes status, description and reference.
			getAccess().writeToFile(out);
			writeStatusDescRef(out);

			// write indexes if defined
			if (indexes != null) {
				out.writeByte(1);
				out.writeInt(indexes.size());

				for (Enumeration e = indexes.elements(); e.hasMoreElements();) {
					MibFile.writeString(out, (String)e.nextElement());
				}
			}
			else {
				out.writeByte(0);
			}

			// Augments
			String augments = getAugments();
			if (augments != null) {
				out.writeByte(1);
				MibFile.writeString(out, augments);
			}
			else {
				out.writeByte(0);
			}

		}
		catch (IOException e) {
			throw new AppException("Cannot write to the file (" + e + ")");
		}
	}

	public void dump(Dump dump, int indent) {

		if (!dump.hasStream()) {
			return;
		}

		MibNode.dumpName(dump, indent, "OBJECT-TYPE", getName());
		indent += 4;

		if (syntax != null) {
			MibNode.dumpName(dump, indent, "SYNTAX");
			syntax.dump(dump, indent + 4);
		}

		String value = getUnits();
		if (value != null) {
			MibNode.dumpString(dump, indent, "UNITS", value);
		}

		MibNode.dumpName(dump, indent, "ACCESS", getAccess().toString());
		dumpStatusDescRef(dump, indent);

		// Indexes if exists
		if (indexes != null) {
			MibNode.dumpName(dump, indent, "INDEX");

			for (Enumeration e = indexes.elements(); e.hasMoreElements();) {
				dump.spaces(indent + 4);
				dump.println((String)e.nextElement());
			}
		}

		value = getAugments();
		if (value != null) {
			MibNode.dumpName(dump, indent, "AUGMENTS", value);
		}

		dumpObjectId(dump, indent);
	}

	/**
	 * Adds syntax, units, access, augments and the index list to the base comparison; a null
	 * syntax or index list matches only another null.
	 */
	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		}

		MibObject rhs = (MibObject)o;
		Syntax lhsSyntax = getSyntax();

		if (lhsSyntax == null) {
			if (rhs.getSyntax() != null) {
				return false;
			}
		}
		else if (!lhsSyntax.equals(rhs.getSyntax())) {
			return false;
		}

		if (!compareStrings(getUnits(), rhs.getUnits())) {
			return false;
		}

		// Access values are compared by reference, so two objects match only when they hold the
		// same Access instance.
		if (getAccess() != rhs.getAccess()) {
			return false;
		}

		if (!compareStrings(getAugments(), rhs.getAugments())) {
			return false;
		}

		Vector lhsIndexes = getIndexes();
		Vector rhsIndexes = rhs.getIndexes();

		// Vector.equals compares element by element in order, so the same index names in another
		// order make the objects differ.
		if (lhsIndexes == null) {
			if (rhsIndexes != null) {
				return false;
			}
		}
		else if (!lhsIndexes.equals(rhsIndexes)) {
			return false;
		}

		return true;
	}

	public void setAccess(Access access) {
		m_access = access;
	}

	public Access getAccess() {
		return m_access;
	}

	public void setUnits(String units) {
		m_units = units;
	}

	public String getUnits() {
		return m_units;
	}

	public boolean isSettable() {
		if (m_access == null) {
			return false;
		}

		return m_access.isSettable();
	}

	public boolean isTable() {
		if (syntax == null) {
			return false;
		}

		return (syntax instanceof SyntaxSequenceOf);
	}

	public boolean hasIndexes() {
		return (indexes != null);
	}

	/**
	 * Creates the list on first use, so hasIndexes() turns true after the first call; duplicate
	 * names are kept.
	 */
	public void addIndex(String value) {
		if (indexes == null) {
			indexes = new Vector();
		}
		indexes.addElement(value);
	}

	public void setAugments(String augments) {
		m_augments = augments;
	}

	public String getAugments() {
		return m_augments;
	}

	public Vector getIndexes() {
		return indexes;
	}

	public Syntax getSyntax() {
		return syntax;
	}

	public void setSyntax(Syntax syntax) {
		this.syntax = syntax;
	}

	private Access m_access;
	private String m_units;
	private Syntax syntax = null;
	private int size;
	private Vector indexes = null;
	private String m_augments;
}
