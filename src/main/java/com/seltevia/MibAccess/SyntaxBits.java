/*
 * Describes a BITS syntax as an ordered list of BitsEntry items, each a name and a number, added
 * through addEntry or by readFromFile. The list is created on the first addEntry, so a null list
 * means no entries. The count, lookup, dump and write methods each handle that null case. On file
 * the entries follow the Syntax header as a one-byte flag, then, when the flag is 1, an int count
 * and the name-number pairs.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class SyntaxBits
	extends Syntax
{
	// ---------------------------------------------------------
	// structure keeping every one of the bits info: name and number
	// ---------------------------------------------------------
	private Vector m_bits;

	// ---------------------------------------------------------
	public SyntaxBits()
	{
		// Every instance starts with the name BITS and its serialization code, which writeToFile
		// requires to be nonzero.
		setName("BITS");
		setSerCode(SER_SyntaxBits);
	}

	// ---------------------------------------------------------
	public void addEntry( BitsEntry entry)
	{
		if ( m_bits == null)
			m_bits = new Vector();
		m_bits.addElement( entry);
	}

	// ---------------------------------------------------------
	public int getBitsCount()
	{
		if ( m_bits == null)
			return 0;
		return m_bits.size();
	}

	// ---------------------------------------------------------
	public BitsEntry getBitsEntry( int index)
	{
		if ( m_bits == null)
			return null;
		// An index outside 0 to count-1 on a non-null list makes Vector throw
		// ArrayIndexOutOfBoundsException.
		return (BitsEntry)(m_bits.elementAt( index));
	}

	// ---------------------------------------------------------
	public boolean isSimple()
	{
		return false;
	}

	// ---------------------------------------------------------
	public void dump(Dump dump, int indent)
	{
		if (!dump.hasStream())
			return;

		super.dump(dump, indent);
		dump.spaces(indent + 4);
		dump.println("BITS");
		if ( m_bits != null)
		{
			Enumeration bitsEnum = m_bits.elements();
			BitsEntry b;
			while ( bitsEnum.hasMoreElements())
			{
				b = (BitsEntry)bitsEnum.nextElement();
				dump.spaces(indent + 8);
				dump.println( b.m_name + " (" + b.m_number + ")");
			}
		}
	} // dump

	// ---------------------------------------------------------
	public void readFromFile(DataInput in) throws AppException
	{
		super.readFromFile(in);

		try
		{
			MibFile.readVersion(in, "SyntaxBits", 1);
			// 1 when entries follow, 0 when there are none
			int flag = in.readByte();
			if ( flag == 1)
			{
				int bitsCount = in.readInt();
				String name;
				int number;

				while ( bitsCount-- > 0)
				{
					name = MibFile.readString(in);
					number = in.readInt();
					addEntry(new BitsEntry( name, number));
				}
			}
		}
		catch (IOException ex)
		{
			throw new AppException("SyntaxBits: cannot read from the MIB file (" + ex + ")");
		}
	} // readFromFile

	// ---------------------------------------------------------
	public void writeToFile(DataOutput out) throws AppException
	{
		super.writeToFile(out);

		try
		{
			// Implementation version
			out.writeShort(1);

			// A list that exists but is empty still writes flag 1 and count 0; write(1) puts out a
			// single byte, matching readByte in readFromFile.
			if ( m_bits != null)
			{
				out.write( 1);
				out.writeInt( m_bits.size());
				Enumeration bitsEnum = m_bits.elements();
				BitsEntry b;
				while ( bitsEnum.hasMoreElements())
				{
					b = (BitsEntry)bitsEnum.nextElement();
					MibFile.writeString( out, b.m_name);
					out.writeInt( b.m_number);
				}
			}
			else
				out.writeByte( 0);
		}
		catch (IOException ex)
		{
			throw new AppException("Cannot write to the file (" + ex + ")");
		}
	} // writeToFile

	// ---------------------------------------------------------
	public boolean equals( Object obj)
	{
		if ( !super.equals( obj))
			return false;

		// The cast cannot fail, as super.equals has already required the same class.
		SyntaxBits sb = (SyntaxBits)obj;

		int count = getBitsCount();
		if ( count != sb.getBitsCount())
			return false;

		// Entries are compared position by position, each through BitsEntry.equals.
		for ( int i = 0; i < count; i++)
		{
			// compare bits objects themselves
			if ( !getBitsEntry(i).equals( sb.getBitsEntry(i)))
				return false;
		}
		return true;
	}
}
