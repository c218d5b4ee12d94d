/*
 * Base type for MIB syntax definitions. read maps a stored serialization code to a new subclass
 * instance and lets that instance load itself, while writeToFile writes the matching header that
 * subclasses extend with their own fields. Each subclass must set a nonzero code through
 * setSerCode before it is written. The header is a version short, the code short, a second version
 * short and the name; read consumes the first two and readFromFile the rest.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class Syntax
{
	public static final int SER_SyntaxChoice = 1;
	public static final int SER_SyntaxReference = 2;
	public static final int SER_SyntaxInteger = 3;
	public static final int SER_SyntaxNull = 4;
	public static final int SER_SyntaxObjectIdentifier = 5;
	public static final int SER_SyntaxOctetString = 6;
	public static final int SER_SyntaxSequence = 7;
	public static final int SER_SyntaxSequenceOf = 8;
	public static final int SER_SyntaxTextualConvention = 9;
	public static final int SER_SyntaxBits = 10;

	Syntax()
	{
	}

	public int getEncodingSize(MibFileCollection fileColl)
	{
		return -1; // encoding size of this object cannot be determined
	}

	// --------------------------------------------------
	public static Syntax read(DataInput in) throws AppException
	{
		Syntax syntax = null;

		try
		{
			MibFile.readVersion(in, "Syntax", 1);

			// Codes 1 to 10 select the subclass; any other value throws before anything more is
			// read.
			int serCode = in.readShort();
			switch (serCode)
			{
				case SER_SyntaxChoice:
					syntax = new SyntaxChoice();
					break;
				case SER_SyntaxReference:
					syntax = new SyntaxReference();
					break;
				case SER_SyntaxInteger:
					syntax = new SyntaxInteger();
					break;
				case SER_SyntaxNull:
					syntax = new SyntaxNull();
					break;
				case SER_SyntaxObjectIdentifier:
					syntax = new SyntaxObjectIdentifier();
					break;
				case SER_SyntaxOctetString:
					syntax = new SyntaxOctetString();
					break;
				case SER_SyntaxSequence:
					syntax = new SyntaxSequence();
					break;
				case SER_SyntaxSequenceOf:
					syntax = new SyntaxSequenceOf();
					break;
				case SER_SyntaxTextualConvention:
					syntax = new SyntaxTextualConvention();
					break;
				case SER_SyntaxBits:
					syntax = new SyntaxBits();
					break;
				default:
					throw new AppException("Syntax: incorrect ser. code.");
			} // switch
			// Hands the rest of the record to the new instance's own readFromFile.
			syntax.readFromFile(in);
		}
		catch (IOException ex)
		{
			throw new AppException("Cannot read from MIB file, error: " + ex);
		}
		return syntax;
	} // read

	// ----------------------------------------------------
	private short m_serCode = 0;

	// --------------------------------------------------
	protected void setSerCode(int serCode)
	{
		m_serCode = (short)serCode;
	}

	// --------------------------------------------------
	public int getSerCode()
	{
		return m_serCode;
	}

	// ----------------------------------------------------
	private String m_name;

	// --------------------------------------------------
	public void setName(String name)
	{
		m_name = name;
	}

	// --------------------------------------------------
	public String getName()
	{
		return m_name;
	}

	//--------------------------------------------------------
	public void dump(Dump dump, int indent)
	{
		if (!dump.hasStream())
			return;

		dump.spaces(indent);
		// A SyntaxBits instance named BITS prints "BITS: com.seltevia.MibAccess.SyntaxBits"; with
		// a null name only the class name is printed.
		if (getName() == null )
			dump.println(getClass().getName());
		else
			dump.println(getName() + ": " + getClass().getName());
	} // dump

	// ----------------------------------------------
	public void readFromFile(DataInput in) throws AppException
	{
		// Reads the second version short written by writeToFile, then the name.
		MibFile.readVersion(in, "Syntax", 1);
		setName(MibFile.readString(in));
	}

	// ---------------------------------------------
	public void writeToFile(DataOutput out) throws AppException
	{
		// Zero is the unset value, and read would reject a record carrying it, so writing stops
		// here instead.
		if (m_serCode == 0)
			throw new AppException("Syntax: serialization code not initialized.");
		try
		{
			// write version
			out.writeShort(1);
			// serialization code
			out.writeShort(getSerCode());
			// implementation dependent version
			out.writeShort(1);

			// write generic information
			MibFile.writeString(out, getName());
		}
		catch (IOException ex)
		{
			throw new AppException("Cannot write to the file (" + ex + ")");
		}
	} // writeToFile

	// ----------------------------------------------
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		// Requires the exact same class, so instances of different subclasses never compare equal;
		// subclasses such as SyntaxBits call this first and then compare their own fields.
		if (getClass() != obj.getClass())
			return false;
		Syntax syntax = (Syntax) obj;
		if (getSerCode() != syntax.getSerCode())
			return false;
		if (!compareStrings(getName(), syntax.getName()))
			return false;
		return true;
	} // equals

	// ----------------------------------------------
	public abstract boolean isSimple();

	// --------------------------------------------------
	public boolean isTextualConvention()
	{
		return false;
	}

	// --------------------------------------------------
	public static boolean compareSyntaxes(Syntax left, Syntax right)
	{
		// Two nulls count as equal; one null and one non-null do not.
		return left == null ? right == null : left.equals(right);
	}

	// --------------------------------------------------
	public static boolean compareStrings(String left, String right)
	{
		// Same null handling, used by equals for the names.
		return left == null ? right == null : left.equals(right);
	}

}; // class
