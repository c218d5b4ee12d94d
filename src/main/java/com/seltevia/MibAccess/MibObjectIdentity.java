/*
 * Holds an OBJECT-IDENTITY definition: a name, an object id and the base class's status,
 * description and reference. It writes these as record version 1, and dump prints them as indented
 * text.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class MibObjectIdentity extends MibDescribedNode {

	public MibObjectIdentity() {
		setSerCode(MibNode.SER_MibObjectIdentity);
	}

	/**
	 * Prints nothing without an output stream; otherwise it prints the heading, then the status
	 * block and the object id four spaces deeper.
	 */
	public void dump(Dump dump, int indent) {
		if (!dump.hasStream()) {
			return;
		}

		MibNode.dumpName(dump, indent, "OBJECT-IDENTITY", getName());
		indent += 4;

		dumpStatusDescRef(dump, indent);
		dumpObjectId(dump, indent);
	}

	public void readFromFile(DataInput in) throws AppException {
		MibFile.readVersion(in, "MibObjectIdentity", 1);
		setName(MibFile.readString(in));
		setObjectId(ObjectId.read(in));
		// read Status and Reference
		readStatusDescRef(in);
	}

	public void writeToFile(DataOutput out) throws AppException {
		try {
			// Writing version
			out.writeShort(MibNode.SER_VERSION);

			out.writeByte(getSerCode());
			out.writeShort(1);
			MibFile.writeString(out, getName());
			getObjectId().writeToFile(out);
			writeStatusDescRef(out);
		}
		catch (IOException e) {
			throw new AppException("Cannot write to the file, error: " + e);
		}
	}

	/**
	 * Adds no fields of its own, so equality is whatever the base comparison decides.
	 */
	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		}
		return true;
	}

}
