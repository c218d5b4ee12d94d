/*
 * Keeps a range restriction as a Values collection of single values and min-max pairs. It is built
 * through the constructors, the add methods or readFromFile, and stored by writeToFile in version
 * 2 form. getEncodingSize turns the largest absolute bound into a count of bytes and keeps the
 * result for later calls.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class RestrictionRange
	extends Restriction
{
	private Values m_values;

	private boolean encodingSizeComputed = false;
	private int encodingSize = 0;

	// ----------------------------------------------------
	public int getEncodingSize()
	{
		if (encodingSizeComputed)
			return encodingSize;

		// The larger magnitude of the two bounds decides: for -300..100 it is 300, and 300/256 =
		// 1, then 1/256 = 0, so two bytes.
		long max = abs(getMaximum());
		long min = abs(getMinimum());
		if (min > max)
			max = min;

		encodingSize = 0;
		do
		{
			max = max / 256;
			encodingSize++;
		}
		while (max > 0);
		encodingSizeComputed = true;
		return encodingSize;
	}

	// ---------------------------------------------------
	public RestrictionRange()
	{
		super(SER_RestrictionRange);
		m_values = new Values();
	}

	// --------------------------------------------------
	public RestrictionRange(long min, long max)
	{
		super(SER_RestrictionRange);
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

	// -------------------------------------------------
	public long getMinimum()
	{
		return m_values.getMinimum();
	}

	// -------------------------------------------------
	public long getMaximum()
	{
		return m_values.getMaximum();
	}

	// -------------------------------------------------
	public void readFromFile(DataInput in) throws AppException
	{
		super.readFromFile(in);

		try
		{
			int version = MibFile.readVersion(in, "RestrictionRange", 2);

			// Version 1 records hold just one pair, a long minimum then a long maximum; arguments
			// are evaluated left to right, so the first long read is the minimum.
			if (version == 1)
				m_values.add(in.readLong(), in.readLong());
			else if (version == 2)
				m_values.readFromFile(in);
			else
				throw new AppException("RestrictionRange: cannot read from MIB file, incorrect version: " + version);
		}
		catch (IOException ex)
		{
			throw new AppException("RestrictionRange: cannot read from the MIB file" + ex);
		}
	} // readFromFile

	// -------------------------------------------------
	public void writeToFile(DataOutput out) throws AppException
	{
		super.writeToFile(out);

		try
		{
			// Always writes version 2, so the version 1 form is only read, never produced.
			out.writeShort(2);
			m_values.writeToFile(out);
		}
		catch (IOException ex)
		{
			throw new AppException("Cannot write to the file (" + ex + ")");
		}
	} // writeToFile

	// -------------------------------------------------
	public void dump(Dump dump, int indent)
	{
		if (!dump.hasStream())
			return;

		dump.spaces(indent);
		dump.print("Restriction RANGE( ");
		m_values.dump(dump);
		dump.println(" )");
	} // dump
}; // class
