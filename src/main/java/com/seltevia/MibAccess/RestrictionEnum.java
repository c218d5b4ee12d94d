/*
 * Holds an enumeration restriction as two maps, label to code and code to label. They are filled
 * by parsing "label(number)" text in addPair or by readFromFile, and stored back by writeToFile.
 * Both add paths and the reader update the two maps together, so lookups work in either direction.
 * getEncodingSize derives how many 256-based digits the largest absolute code needs and keeps that
 * result for later calls.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * Represents a series of label-number pairs (e.i "contents" (0), "valueExceeds (1)" etc
 */

public class RestrictionEnum
		extends Restriction
{
	// maps between symbolic names and numeric codes
	private Hashtable	code2label;
	private Hashtable	label2code;

	/**
	 * Set once a size has been computed; an empty enumeration returns -1 without setting it, so
	 * the next call tries again.
	 */
	private boolean encodingSizeComputed = false;
	private int encodingSize = 0;

	// ----------------------------------------------------
	public int getEncodingSize()
	{
		if (encodingSizeComputed)
			return encodingSize;

		Enumeration e = getCodes();
		if (!e.hasMoreElements())
			return -1;
		long max = abs((Long)e.nextElement()); // can't be null
		while (e.hasMoreElements())
		{
			long current = abs((Long)e.nextElement());
			if (current > max)
				max = current;
		}

		// Counts divisions by 256 until zero, with at least one: max 0 gives 1, and 1000 gives 2
		// (1000/256 = 3, then 3/256 = 0).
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

	// ----------------------------------------------------
	public RestrictionEnum()
	{
		super(SER_RestrictionEnum);
		code2label = new Hashtable(7);
		label2code = new Hashtable(7);
	}

	// ----------------------------------------------------
	public void addPair(String p) throws AppException
	{
		// Accepts text such as "up(1)": the parentheses at 2 and 4 give label "up" and value 1.
		// Only the whole string is trimmed, so "up (1)" keeps the label "up " with its space, and
		// anything after ')' is ignored.
		p = p.trim();

		int openingPars = p.indexOf('(');
		int closingPars = p.indexOf(')');
		if (openingPars == -1
			|| closingPars == -1
			|| closingPars < openingPars
		)
			throw new AppException("Incorrect symbolic value format (" + p + ")");

		String label = p.substring(0, openingPars);
		openingPars++;
		p = p.substring(openingPars, closingPars);
		int value = 0;
		try
		{
			// The digits between the parentheses must carry no spaces, since parseInt does not
			// trim; "( 1)" fails here.
			value = Integer.parseInt(p);
		}
		catch (Exception ex)
		{
			throw new AppException("Wrong number (" + p + ")");
		}
		addPair(label, value);
	} // addPair

	// ----------------------------------------------------
	public void addPair(String label, long code)
	{
		// A repeated label or code overwrites its entry in one map, while the other map keeps the
		// earlier pairing as well.
		Long codeObj = new Long(code);
		label2code.put(label, codeObj);
		code2label.put(codeObj, label);
	}

	// ----------------------------------------------------
	public String getLabelForCode(long code)
	{
		// Returns null for an unknown code, unlike getCodeForLabel, which throws.
		return (String)code2label.get(new Long(code));
	}

	// ----------------------------------------------------
	public long getCodeForLabel(String label) throws AppException
	{
		Long l = (Long)label2code.get(label);
		if (l == null)
			throw new AppException("RestrictionEnum: No code exists for the label " + label);
		return l.longValue();
	}

	// ----------------------------------------------------
	public int getLabelCount()
	{
		return label2code.size();
	}

	// ----------------------------------------------------
	public Enumeration getLabels()
	{
		return label2code.keys();
	}

	// ----------------------------------------------------
	public Enumeration getCodes()
	{
		return label2code.elements();
	}

	// ----------------------------------------------
	public void readFromFile(DataInput in) throws AppException
	{
		super.readFromFile(in);

		try
		{
			MibFile.readVersion(in, "RestrictionEnum", 1);
			// After the two version fields come an int count, then count pairs of a string label
			// and a long code.
			int count = in.readInt();

			while (count-- > 0)
			{
				String label = MibFile.readString(in);
				Long code = new Long(in.readLong());
				label2code.put(label, code);
				code2label.put(code, label);
			}
		}
		catch (IOException ex)
		{
			throw new AppException("RestrictionEnum: cannot read from the MIB file" + ex);
		}
	} // readFromFile

	// -----------------------------------------------------
	public void dump(Dump dump, int indent)
	{
		if (!dump.hasStream())
			return;

		dump.spaces(indent);
		dump.println("Restriction ENUMERATION");
		// Labels come out in Hashtable order, not in the order they were added; writeToFile uses
		// the same order.
		Enumeration e = label2code.keys();
		while (e.hasMoreElements())
		{
			dump.spaces(indent + 2);
			String label = (String)e.nextElement();
			dump.println(label + "(" + label2code.get(label) + ")");
		}
	} // dump

	// ---------------------------------------------
	public void writeToFile(DataOutput out) throws AppException
	{
		super.writeToFile(out);
		try
		{
			// Implementation version
			out.writeShort(1);

			// Count first, then each label with its code, as readFromFile expects after the
			// RestrictionEnum version.
			int size = label2code.size();
			out.writeInt(size);
			Enumeration e = label2code.keys();
			while (e.hasMoreElements())
			{
				String label = (String)e.nextElement();
				MibFile.writeString(out, label);
				out.writeLong(((Long)label2code.get(label)).longValue());
			}
		}
		catch (IOException ex)
		{
			throw new AppException("Cannot write to the file (" + ex + ")");
		}
	} // writeToFile
}; // class
