package com.seltevia.General;

/**
 * The checked exception of the application and its libraries; the message says what failed.
 */
public class AppException extends Exception
{
	public AppException(String message)
	{
		super(message);
	}
}
