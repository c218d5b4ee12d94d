/*
 * Logging levels as named integer values ordered from ALL (0) to SEVERE (7), plus OFF; equality
 * and hashing use only the integer, and parse maps a name or number to a level.
 */
package com.seltevia.Logging;

import java.io.Serializable;

public class Level implements Serializable
{
	private String m_name;
	private int m_value;

	protected Level (String name, int value)
	{
		m_name = name;
		m_value = value;
	}

	//**************************************************************
	//		Logging levels
	//
	// java.util.logging.Level values are:
	//	ALL
	//	CONFIG
	//	FINE
	//	FINER
	//	FINEST
	//	INFO
	//	OFF
	//	SEVERE
	//	WARNING
	//**************************************************************
	public static final Level ALL = new Level ("ALL", 0);
	public static final Level FINEST = new Level ("FINEST", 1);
	public static final Level FINER = new Level ("FINER", 2);
	public static final Level FINE = new Level ("FINE", 3);
	public static final Level CONFIG = new Level ("CONFIG", 4);
	public static final Level INFO = new Level ("INFO", 5);
	public static final Level WARNING = new Level ("WARNING", 6);
	public static final Level SEVERE = new Level ("SEVERE", 7);
	/**
	 * Integer.MAX_VALUE puts OFF above every other level, so a handler set to OFF passes only
	 * records that are themselves at OFF.
	 */
	public static final Level OFF = new Level ("OFF", Integer.MAX_VALUE);

	/**
	 * Lookup table that parse scans, by name and then by value.
	 */
	private static final Level[] m_levels =
		{ Level.ALL, Level.FINEST, Level.FINER, Level.FINE,
		  Level.CONFIG, Level.INFO, Level.WARNING, Level.SEVERE,
		  Level.OFF
		};

	public String getName ()
	{ return m_name; }
	public final int intValue()
	{ return m_value; }
	public final String toString()
	{ return m_name; }
	public int hashCode()
	{ return m_value; }
	public boolean equals (Object obj)
	{
		try {
			// A null or non-Level argument makes the field access or cast throw, which yields
			// false.
			return m_value == ((Level) obj).m_value;
		}
		catch (Exception ex) {
			return false;
		}
	}
	/**
	 * Resolution order: the literal "null" gives null; then an exact, case-sensitive name match;
	 * then an integer matching a constant's value ("5" returns INFO); otherwise a new level named
	 * after the number ("42" gives a level named "42").
	 */
	public static Level parse (String name)
		throws IllegalArgumentException
	{
		if (name.equals ("null")) {
			return null;
		}

		int ii;

		for (ii = 0; ii < m_levels.length; ii++) {
			if (m_levels[ii].getName().equals (name)) {
				return m_levels[ii];
			}
		}

		try {
			int value = Integer.parseInt (name);

			for (ii = 0; ii < m_levels.length; ii++) {
				if (m_levels[ii].intValue () == value) {
					return m_levels[ii];
				}
			}

			return new Level (Integer.toString (value), value);
		}
		catch (NumberFormatException nexc) {
			throw new IllegalArgumentException ("argument is not a known level "
				+ "name nor an integer: " + name);
		}
	}
}
