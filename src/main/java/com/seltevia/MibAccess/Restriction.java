package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * SMI defines ENUMERATION, RANGE, and SIZE restrictions.
 *
 * As a general rule, any kind of restriction (with regards to the values the object can
 * take) must be defined on the host agent side (implementation).
 *
 * In other words, the restrictions are for information only and do not *have* to be
 * enforced.
 * 
 * This class is abstract and should never get instantiated. Only its derivatives
 * will be instantiated. its prime role is to act as a generic class so that an abstract
 * calls to Restriction class or reading it from a MIB file can be issued
 */

public abstract class Restriction
{
	/**
	 * These codes are stored in MIB files and select the subclass in read(), so existing values
	 * must not change.
	 */
	protected static final int SER_RestrictionEnum = 1;
	protected static final int SER_RestrictionRange = 2;
	protected static final int SER_RestrictionSize = 3;

	// -----------------------------------------------
	long abs(long x)
	{
		return x < 0 ? -x : x;
	}// abs

	public abstract int getEncodingSize();

	/**
	 * Consumes the implementation version. Subclasses call this before reading their own fields,
	 * mirroring the order of writeToFile.
	 */
	public void readFromFile(DataInput in) throws AppException
	{
		MibFile.readVersion(in, "Restriction", 1);
	}

	// ------------------------------------------------
	public static Restriction read(DataInput in) throws AppException
	{
		Restriction rst = null;
		try
		{
			// read() consumes the leading version and the serialization code. The implementation
			// version that writeToFile puts third is consumed by readFromFile.
			MibFile.readVersion(in, "Restriction", 1);

			int serCode = in.readShort();
			switch (serCode)
			{
				case SER_RestrictionEnum:
					rst = new RestrictionEnum();
					break;
				case SER_RestrictionRange:
					rst = new RestrictionRange();
					break;
				case SER_RestrictionSize:
					rst = new RestrictionSize();
					break;
				default:
					throw new AppException("Restriction: incorrect serialization code.");
			} // switch

			rst.readFromFile(in);
		}
		catch (IOException ex)
		{
			throw new AppException("Cannot read from MIB file, error: " + ex);
		}
		return rst;
	} // read


	private short serCode = 0;

	// ---------------------------------------------------
	protected Restriction(int serCode)
	{
		this.serCode = (short)serCode;
	}

	// ---------------------------------------------------
	public abstract void dump(Dump dump, int indent);

	// -------------------------------------------------
	public void writeToFile(DataOutput out) throws AppException
	{
		// A subclass constructor that passes 0 produces a restriction that cannot be written.
		if (serCode == 0)
			throw new AppException("Restriction: serialization code not initialized");

		try
		{
			// write the version
			out.writeShort(1);

			// write the serialization code
			out.writeShort(serCode);

			// Implementation version
			out.writeShort(1);
		}
		catch (IOException ex)
		{
			throw new AppException("Cannot write to the file (" + ex + ")");
		}
	}// writeToFile
} // class
