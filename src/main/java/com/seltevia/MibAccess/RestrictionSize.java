/*
 * Keeps a size restriction as a Values collection, filled by the constructors, the add methods or
 * readFromFile, and stored by writeToFile in version 2 form.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class RestrictionSize
		extends Restriction
{
	private Values m_values = null;

	public int getEncodingSize()
	{
		// Reports the maximum from m_values narrowed to int, so SIZE(0..255) gives 255. This is
		// the size itself rather than the number of 256-based digits needed for it, and it is
		// recomputed on each call.
		return (int) m_values.getMaximum();
	}

	// ---------------------------------------------------
	public RestrictionSize()
	{
		super(SER_RestrictionSize);
		m_values = new Values();
	}

	// ---------------------------------------------------
	public RestrictionSize(long min, long max)
	{
		super(SER_RestrictionSize);
		m_values = new Values();
		m_values.add(min, max);
	}

	// --------------------------------------------------
	public void add(long value)
	{
		m_values.add(value);
	}

	// --------------------------------------------------
	public void add(long min, long max)
	{
		m_values.add(min, max);
	}

	// --------------------------------------------------
	public void readFromFile(DataInput in)
			throws AppException
	{
		super.readFromFile(in);
		try
		{
			int version = MibFile.readVersion(in, "RestrictionSize", 2);

			// Version 1 stored one pair as two ints, read as minimum then maximum and widened to
			// long.
			if (version == 1)
				m_values.add(in.readInt(), in.readInt());
			else if (version == 2)
				m_values.readFromFile(in);
			else
				throw new AppException(
					"RestrictionSize: cannot read from MIB file, incorrect version: " + version);
		}
		catch (IOException ex)
		{
			throw new AppException("RestrictionSize: cannot read from the MIB file" + ex);
		}
	} // readFromFile

	// -------------------------------------------------
	public void writeToFile(DataOutput out) throws AppException
	{
		super.writeToFile(out);
		try
		{
			// Written as version 2 only, which readFromFile hands on to Values.
			out.writeShort(2);
			m_values.writeToFile(out);
		}
		catch (IOException ex)
		{
			throw new AppException(
					"Cannot write to the file (" + ex + ")");
		}
	} // writeToFile

	// ---------------------------------------------------
	public void dump(Dump dump, int indent)
	{
		if (!dump.hasStream())
			return;

		dump.spaces(indent);
		dump.print("Restriction SIZE(");
		m_values.dump(dump);
		dump.println(")");
	} // dump
}; // class
