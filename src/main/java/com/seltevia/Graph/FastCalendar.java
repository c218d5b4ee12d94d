/*
 * Reads GregorianCalendar's field array directly, without get's recalculation of fields.
 */
package com.seltevia.Graph;

import java.util.GregorianCalendar;

class FastCalendar extends GregorianCalendar
{
	/**
	 * Values may be stale until some other call recomputes the fields.
	 */
	public final int getFast( int value ) {
		return( fields[value] );
	}
}
