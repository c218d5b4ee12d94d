/*
 * Provides one shared Status object per SMI status keyword. Each is looked up by name or by
 * number, and written to or read from a MIB file as a version short plus one status byte. The
 * lookup tables are built lazily by init on the first lookup, so each public lookup calls init
 * before touching them.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;

public class Status
{
	// -------------------------------------------
	public static int STATUS_mandatory = 1;
	public static int STATUS_optional = 2;
	public static int STATUS_deprecated = 3;
	public static int STATUS_obsolete = 4;
	public static int STATUS_current = 5;

	// -------------------------------------------
	private static Hashtable statuses;
	private static Status[] num2status;

	// ---------------------------------------------------
	private static void init()
	{
		if (statuses != null)
			return;

		statuses = new Hashtable(7);
		// Sized so each number can serve as an index: entries 1 to 5 are filled and entry 0 stays
		// null.
		num2status = new Status[STATUS_current + 1];

		add(STATUS_mandatory, "mandatory");
		add(STATUS_optional, "optional");
		add(STATUS_deprecated, "deprecated");
		add(STATUS_obsolete, "obsolete");
		add(STATUS_current, "current");
	}

	// ---------------------------------------------------
	private static void add(int number, String name)
	{
		Status s = new Status(number, name);
		statuses.put(name, s);
		num2status[number] = s;
	} // add

	// ---------------------------------------------------
	public static Status name2Status(String name)
	{
		init();
		return (Status)statuses.get(name);
	}

	// ---------------------------------------------------
	public static Status number2Status(int number)
	{
		init();

		// Numbers outside the table give null instead of an exception; so does 0.
		if (number < 0 || number >= num2status.length)
			return null;
		return num2status[number];
	}

	// -------------------------------------------
	private int m_number;
	private String m_keyword;

	// -------------------------------------------
	private Status(int number, String name)
	{
		// Only add calls this, so each number and keyword has one instance.
		m_number = number;
		m_keyword = name;
	}

	// -------------------------------------------
	public int getNumber()
	{
		return m_number;
	}

	// -------------------------------------------
	public String toString()
	{
		return m_keyword;
	}

	// -------------------------------------------
	public static Status read(DataInput in) throws AppException
	{
		Status status = null;
		try
		{
			MibFile.readVersion(in, "Status", 1);
			// The byte read is sign-extended, and any value other than 1 to 5 leads to the
			// exception below.
			status = number2Status(in.readByte());
			if (status == null)
				throw new AppException("Incorrect serialization code");
		}
		catch (IOException ex)
		{
			throw new AppException("Cannot read from the MIB file (" + ex + ")");
		}

		return status;
	}

	// -------------------------------------------
	public void writeToFile(DataOutput out) throws AppException
	{
		try
		{
			// Write version
			out.writeShort(1);

			// status number
			out.writeByte(getNumber());
		}
		catch (IOException ex)
		{
			throw new AppException("Cannot write to the file (" + ex + ")");
		}
	}
} // Status
