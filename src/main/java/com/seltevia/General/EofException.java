/*
 * AppException subtype carrying only a message passed to its parent.
 */
package com.seltevia.General;

public class EofException extends AppException
{
	public EofException(String theMessage)
	{
		super(theMessage);
	}
}
