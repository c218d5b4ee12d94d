/*
 * Models a TRAP-TYPE or NOTIFICATION-TYPE definition, chosen by the constructor's type, with an
 * optional enterprise, a variable list and a set of special attributes. Each special attribute is
 * guarded by one bit of m_specials. Its setter sets that bit, writeSpecials emits the mask
 * followed by only the flagged values in a fixed order, and readSpecials reads them back in that
 * same order, so the two must change together. writeToFile always writes record version 3, while
 * readFromFile also accepts older layouts and reads the specials only from version 3 on. dump
 * prints the two kinds in different formats.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public class MibTrap extends MibDescribedNode {

	/**
	 * Type codes for the constructor; they decide the serialization code, the dump format and part
	 * of equality.
	 */
	public static final int TT_TRAP = 1;
	public static final int TT_NOTIFICATION = 2;

	public MibTrap() {
		this(TT_TRAP);
	}

	/**
	 * A type other than TT_TRAP or TT_NOTIFICATION is stored but sets no serialization code, and
	 * isNotification() then reports false.
	 */
	public MibTrap(int type) {
		if (type == TT_TRAP) {
			setSerCode(MibNode.SER_MibTrap);
		}
		else if (type == TT_NOTIFICATION) {
			setSerCode(MibNode.SER_MibNotification);
		}
		m_type = type;
	}

	public boolean isNotification() {
		return m_type == TT_NOTIFICATION;
	}

	/**
	 * The object id must be set. The array is passed on with a count one below its length, the
	 * counterpart of getValue, which returns the last id. For example, with ids {1,3,6,1,4,1,9,5},
	 * getValue gives 5 and the enterprise id is built with a count of 7.
	 */
	public ObjectId getEnterpriseId() {
		int[] ids = getObjectId().getIds();
		return new ObjectId(ids, ids.length - 1);
	}

	public int getValue() {
		return getObjectId().getLastId();
	}

	private String m_enterprise = null;

	/**
	 * Returns an empty string instead of null; writeToFile still checks the field itself to decide
	 * the presence byte.
	 */
	public String getEnterprise() {
		if (m_enterprise != null) {
			return m_enterprise;
		}
		return "";
	}

	public void setEnterprise(String value) {
		m_enterprise = value;
	}

	public void readFromFile(DataInput in) throws AppException {
		try {
			// Version 1 stores the enterprise as a mandatory string before the object id, followed
			// by a raw description with no status or reference. Version 2 and later put the object
			// id first, make the enterprise optional and use the shared status block. Only version
			// 3 and later carry the specials.
			int version = MibFile.readVersion(in, "MibTrap", 3);

			setName(MibFile.readString(in));

			if (version >= 2) {
				setObjectId(ObjectId.read(in));

				if (in.readByte() == 1) {
					setEnterprise(MibFile.readString(in));
				}

				readStatusDescRef(in);
			}
			else {
				setEnterprise(MibFile.readString(in));
				setObjectId(ObjectId.read(in));
				setDescription(MibFile.readStringRaw(in));
			}

			// read vars
			if (in.readByte() == 1) {
				int count = in.readInt();
				// A count of zero or less leaves m_variables null; getVariables later turns that
				// into an empty list.
				if (count > 0) {
					m_variables = new Vector();
				}
				while (count-- > 0) {
					m_variables.addElement(MibFile.readString(in));
				}
			}

			if (version >= 3) {
				readSpecials(in);
			}
		}
		catch (IOException e) {
			throw new AppException("Cannot read from the MIB file, error: " + e);
		}
	}

	/**
	 * Reads the mask, then one value for each set bit in ascending bit order, from MASK_TYPE (0x1)
	 * to MASK_SOURCE_ID (0x400). Each value goes through its setter, which sets the bit again, so
	 * m_specials ends up with every bit that was read. For example, mask 0x88 reads the severity
	 * int and then the state int.
	 */
	private void readSpecials(DataInput in) throws AppException, IOException {
		int flags = in.readInt();
		int[] arguments;

		if ((flags & MASK_TYPE) != 0) {
			setHashType(MibFile.readString(in));
		}

		if ((flags & MASK_SUMMARY) != 0) {
			setSummary(MibFile.readString(in));
		}

		if ((flags & MASK_ARGUMENTS) != 0) {
			arguments = new int[in.readInt()];

			for (int i = 0; i < arguments.length; i++) {
				arguments[i] = in.readInt();
			}

			setArguments(arguments);
		}

		if ((flags & MASK_SEVERITY) != 0) {
			setSeverity(in.readInt());
		}

		if ((flags & MASK_TIMEINDEX) != 0) {
			setTimeIndex(in.readInt());
		}

		if ((flags & MASK_HELP) != 0) {
			setHelp(MibFile.readString(in));
		}

		if ((flags & MASK_HELPTAG) != 0) {
			setHelpTag(in.readInt());
		}

		if ((flags & MASK_STATE) != 0) {
			setState(in.readInt());
		}

		if ((flags & MASK_GENERIC) != 0) {
			setGeneric(in.readInt());
		}

		if ((flags & MASK_CATEGORY) != 0) {
			setCategory(MibFile.readString(in));
		}

		if ((flags & MASK_SOURCE_ID) != 0) {
			setSourceId(MibFile.readString(in));
		}
	}

	/**
	 * The layout is record version 3: name, object id, flagged enterprise, status block, flagged
	 * variable list, then the specials block.
	 */
	public void writeToFile(DataOutput out) throws AppException {
		try {
			// Writing version
			out.writeShort(MibNode.SER_VERSION);

			out.writeByte(getSerCode());
			out.writeShort(3);
			MibFile.writeString(out, getName());

			// Id
			getObjectId().writeToFile(out);

			if (m_enterprise != null) { // write it only when it is defined
				out.writeByte(1);
				MibFile.writeString(out, m_enterprise);
			}
			else {
				out.writeByte(0);
			}

			writeStatusDescRef(out);

			// write vars if defined
			if (m_variables != null) {
				out.writeByte(1);
				out.writeInt(m_variables.size());

				for (Enumeration e = m_variables.elements(); e.hasMoreElements();) {
					MibFile.writeString(out, (String)e.nextElement());
				}
			}
			else {
				out.writeByte(0);
			}

			writeSpecials(out);
		}
		catch (IOException e) {
			throw new AppException("Cannot write to the file (" + e + ")");
		}
	}

	/**
	 * Keep the field order identical to readSpecials, because the reader has only the mask to find
	 * where each value starts. With no specials set, this writes just a zero mask.
	 */
	private void writeSpecials(DataOutput out) throws AppException, IOException {
		int flags = m_specials;

		out.writeInt(flags);

		if ((flags & MASK_TYPE) != 0) {
			MibFile.writeString(out, getHashType());
		}

		if ((flags & MASK_SUMMARY) != 0) {
			MibFile.writeString(out, getSummary());
		}

		// The length goes first so readSpecials can size its array before reading the ints.
		if ((flags & MASK_ARGUMENTS) != 0) {
			int[] arguments = getArguments();
			out.writeInt(arguments.length);
			for (int i = 0; i < arguments.length; i++) {
				out.writeInt(arguments[i]);
			}
		}

		if ((flags & MASK_SEVERITY) != 0) {
			out.writeInt(getSeverity());
		}

		if ((flags & MASK_TIMEINDEX) != 0) {
			out.writeInt(getTimeIndex());
		}

		if ((flags & MASK_HELP) != 0) {
			MibFile.writeString(out, getHelp());
		}

		if ((flags & MASK_HELPTAG) != 0) {
			out.writeInt(getHelpTag());
		}

		if ((flags & MASK_STATE) != 0) {
			out.writeInt(getState());
		}

		if ((flags & MASK_GENERIC) != 0) {
			out.writeInt(getGeneric());
		}

		if ((flags & MASK_CATEGORY) != 0) {
			MibFile.writeString(out, getCategory());
		}

		if ((flags & MASK_SOURCE_ID) != 0) {
			MibFile.writeString(out, getSourceId());
		}
	}

	/**
	 * A trap prints as TRAP-TYPE, with the full object id under ENTERPRISE.TRAP and the
	 * description after it. A notification prints OBJECTS, the status block and the specials, with
	 * the object id last.
	 */
	public void dump(Dump dump, int indent) {

		if (!dump.hasStream()) {
			return;
		}

		if (!isNotification()) {
			MibNode.dumpName(dump, indent, "TRAP-TYPE", getName());
			indent += 4;

			MibNode.dumpName(dump, indent, "ENTERPRISE.TRAP");
			getObjectId().dump(dump, indent + 4);

			String value = getDescription();
			if (value != null) {
				MibNode.dumpString2(dump, indent, "DESCRIPTION", value);
			}

			if (m_variables != null) {
				MibNode.dumpName(dump, indent, "VARIABLES");

				for (Enumeration e = m_variables.elements(); e.hasMoreElements();) {
					dump.spaces(indent + 4);
					dump.println((String)e.nextElement());
				}
			}

			dumpSpecials(dump, indent);
		}
		else {
			MibNode.dumpName(dump, indent, "NOTIFICATION-TYPE", getName());
			indent += 4;

			if (m_variables != null) {
				MibNode.dumpName(dump, indent, "OBJECTS");

				for (Enumeration e = m_variables.elements(); e.hasMoreElements();) {
					dump.spaces(indent + 4);
					dump.println((String)e.nextElement());
				}
			}

			dumpStatusDescRef(dump, indent);
			dumpSpecials(dump, indent);
			dumpObjectId(dump, indent);
		}
	}

	/**
	 * Prints each defined special on its own line, tagged in the --#NAME style and in the same bit
	 * order used for serialization.
	 */
	private void dumpSpecials(Dump dump, int indent) {
		if (hasHashTypeDefined()) {
			MibNode.dumpString(dump, indent, "--#TYPE", getHashType());
		}
		if (hasSummaryDefined()) {
			MibNode.dumpString(dump, indent, "--#SUMMARY", getSummary());
		}
		if (hasArgumentsDefined()) {
			int[] args = getArguments();
			dump.spaces(indent);
			dump.print("--#ARGUMENTS: {");
			boolean isFirst = true;
			// Arguments print comma-separated in braces, for example {2,0,5}; an empty array
			// prints {}.
			for (int i = 0; i < args.length; i++) {
				if (isFirst) {
					isFirst = false;
					dump.print("" + args[i]);
				}
				else {
					dump.print("," + args[i]);
				}
			}
			dump.println("}");
		}
		if (hasSeverityDefined()) {
			dump.spaces(indent);
			dump.print("--#SEVERITY: ");
			// Known codes print by name; anything else, including SEVERITY_UNKNOWN (0), prints as
			// Unknown, and the state switch below works the same way.
			switch (getSeverity()) {
				case SEVERITY_INDETERMINATE: {
					dump.println("INDETERMINATE");
					break;
				}
				case SEVERITY_WARNING: {
					dump.println("WARNING");
					break;
				}
				case SEVERITY_INFORMATIONAL: {
					dump.println("INFORMATIONAL");
					break;
				}
				case SEVERITY_MINOR: {
					dump.println("MINOR");
					break;
				}
				case SEVERITY_MAJOR: {
					dump.println("MAJOR");
					break;
				}
				case SEVERITY_CRITICAL: {
					dump.println("CRITICAL");
					break;
				}
				default: {
					dump.println("Unknown");
					break;
				}
			}
		}
		if (hasTimeIndexDefined()) {
			MibNode.dumpNumber(dump, indent, "--#TIMEINDEX", getTimeIndex());
		}
		if (hasHelpDefined()) {
			MibNode.dumpString(dump, indent, "--#HELP", getHelp());
		}
		if (hasHelpTagDefined()) {
			MibNode.dumpNumber(dump, indent, "--#HELPTAG", getHelpTag());
		}
		if (hasStateDefined()) {
			dump.spaces(indent);
			dump.print("--#STATE: ");
			switch (getState()) {
				case STATE_DEGRADED: {
					dump.println("DEGRADED");
					break;
				}
				case STATE_NONOPERATIONAL: {
					dump.println("NONOPERATIONAL");
					break;
				}
				case STATE_OPERATIONAL: {
					dump.println("OPERATIONAL");
					break;
				}
				default: {
					dump.println("Unknown");
					break;
				}
			}
		}
		if (hasGenericDefined()) {
			MibNode.dumpNumber(dump, indent, "--#GENERIC", getGeneric());
		}
		if (hasCategoryDefined()) {
			MibNode.dumpString(dump, indent, "--#CATEGORY", getCategory());
		}
		if (hasSourceIdDefined()) {
			MibNode.dumpString(dump, indent, "--#SOURCE_ID", getSourceId());
		}
	}

	/**
	 * On top of the base comparison, this checks trap versus notification kind, the enterprise as
	 * returned by getEnterprise (so an unset enterprise and an empty one compare the same) and the
	 * variable names in order.
	 */
	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		}

		MibTrap rhs = (MibTrap)o;

		if (isNotification() != rhs.isNotification()) {
			return false;
		}

		if (!compareStrings(getEnterprise(), rhs.getEnterprise())) {
			return false;
		}

		// getVariables replaces a null list with an empty one, so a trap without variables equals
		// one with an empty list. These calls change the stored field on both objects.
		if (!Collections.list(getVariables()).equals(Collections.list(rhs.getVariables()))) {
			return false;
		}

		return true;
	}

	private int m_type;
	private Vector m_variables = null;

	private static final int MASK_TYPE = 0x1;
	private static final int MASK_SUMMARY = 0x2;
	private static final int MASK_ARGUMENTS = 0x4;
	private static final int MASK_SEVERITY = 0x8;
	private static final int MASK_TIMEINDEX = 0x10;
	private static final int MASK_HELP = 0x20;
	private static final int MASK_HELPTAG = 0x40;
	private static final int MASK_STATE = 0x80;
	private static final int MASK_GENERIC = 0x100;
	private static final int MASK_CATEGORY = 0x200;
	private static final int MASK_SOURCE_ID = 0x400;

	public static final int SEVERITY_CRITICAL = 6;
	public static final int SEVERITY_MAJOR = 5;
	public static final int SEVERITY_MINOR = 4;
	public static final int SEVERITY_INFORMATIONAL = 3;
	public static final int SEVERITY_WARNING = 2;
	public static final int SEVERITY_INDETERMINATE = 1;
	public static final int SEVERITY_UNKNOWN = 0;

	public static final int STATE_UNKNOWN = 0;
	public static final int STATE_DEGRADED = 1;
	public static final int STATE_NONOPERATIONAL = 2;
	public static final int STATE_OPERATIONAL = 3;

	private int m_specials; // boolean flags indicating which Special attributes
	// are defined
	private String m_hashType;
	private String m_summary;
	private int[] m_arguments;
	private int m_severity;
	private int m_timeIndex;
	private String m_help;
	private int m_helpTag;
	private int m_state;
	private int m_generic;
	private String m_category;
	private String m_sourceId;

	/**
	 * Creates the list on first use; names keep insertion order and duplicates are kept.
	 */
	public void addVariable(String variable) {
		if (m_variables == null) {
			m_variables = new Vector(2);
		}
		m_variables.addElement(variable);
	}

	/**
	 * Never returns null, because a missing list is replaced by an empty one first. After that,
	 * writeToFile flags the variables as present with count 0, and reading that back yields null
	 * again.
	 */
	public Enumeration getVariables() {
		if (m_variables == null) {
			m_variables = new Vector(0);
		}
		return m_variables.elements();
	}

	/**
	 * Each special setter sets its mask bit for good, and no method clears one. Once a special is
	 * set, it is always serialized and dumped, even when its value is null or zero.
	 */
	public void setHashType(String hashType) {
		m_specials |= MASK_TYPE;
		m_hashType = hashType;
	}

	public String getHashType() {
		return m_hashType;
	}

	public boolean hasHashTypeDefined() {
		return ((m_specials & MASK_TYPE) != 0);
	}

	public void setSummary(String summary) {
		m_specials |= MASK_SUMMARY;
		m_summary = summary;
	}

	public String getSummary() {
		return m_summary;
	}

	public boolean hasSummaryDefined() {
		return ((m_specials & MASK_SUMMARY) != 0);
	}

	public void setArguments(int[] arguments) {
		m_specials |= MASK_ARGUMENTS;
		m_arguments = arguments;
	}

	public int[] getArguments() {
		return m_arguments;
	}

	public boolean hasArgumentsDefined() {
		return ((m_specials & MASK_ARGUMENTS) != 0);
	}

	public void setSeverity(int severity) {
		m_specials |= MASK_SEVERITY;
		m_severity = severity;
	}

	public int getSeverity() {
		return m_severity;
	}

	public boolean hasSeverityDefined() {
		return ((m_specials & MASK_SEVERITY) != 0);
	}

	public void setTimeIndex(int timeIndex) {
		m_specials |= MASK_TIMEINDEX;
		m_timeIndex = timeIndex;
	}

	public int getTimeIndex() {
		return m_timeIndex;
	}

	public boolean hasTimeIndexDefined() {
		return ((m_specials & MASK_TIMEINDEX) != 0);
	}

	public void setHelp(String help) {
		m_specials |= MASK_HELP;
		m_help = help;
	}

	public String getHelp() {
		return m_help;
	}

	public boolean hasHelpDefined() {
		return ((m_specials & MASK_HELP) != 0);
	}

	public void setHelpTag(int helpTag) {
		m_specials |= MASK_HELPTAG;
		m_helpTag = helpTag;
	}

	public int getHelpTag() {
		return m_helpTag;
	}

	public boolean hasHelpTagDefined() {
		return ((m_specials & MASK_HELPTAG) != 0);
	}

	public void setState(int state) {
		m_specials |= MASK_STATE;
		m_state = state;
	}

	public int getState() {
		return m_state;
	}

	public boolean hasStateDefined() {
		return ((m_specials & MASK_STATE) != 0);
	}

	public void setGeneric(int generic) {
		m_specials |= MASK_GENERIC;
		m_generic = generic;
	}

	public int getGeneric() {
		return m_generic;
	}

	public boolean hasGenericDefined() {
		return ((m_specials & MASK_GENERIC) != 0);
	}

	public void setCategory(String category) {
		m_specials |= MASK_CATEGORY;
		m_category = category;
	}

	public String getCategory() {
		return m_category;
	}

	public boolean hasCategoryDefined() {
		return ((m_specials & MASK_CATEGORY) != 0);
	}

	public void setSourceId(String sourceId) {
		m_specials |= MASK_SOURCE_ID;
		m_sourceId = sourceId;
	}

	public String getSourceId() {
		return m_sourceId;
	}

	public boolean hasSourceIdDefined() {
		return ((m_specials & MASK_SOURCE_ID) != 0);
	}
}
