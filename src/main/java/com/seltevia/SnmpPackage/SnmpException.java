/*
 * Carries an SNMP error status with the index of the binding it refers to, and turns status codes
 * into readable text.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;

/**
* This class is thrown when a SNMP message cannot be sent or responded.
*/
public class SnmpException extends AppException
{
	/**
	 * Only the first three codes have named constants, while errorCode2String knows more.
	 */
	public static final int NO_ERROR = 0;
	public static final int TOO_BIG_CODE = 1;
	public static final int NOSUCHNAME_CODE = 2;

	// ------------------------------------------------------------------
	//        CLASS METHODS
	// ------------------------------------------------------------------

	public static String errorCode2String( int code)
	{
		// Codes 0 to 5 are SNMP error-status values, and 98 and 99 report local conditions.
		switch(code)
		{
		case 99:    return "timeout expired";
		case 98:    return "internal error";
		case 0:     return "";
		case 1:     return "too big";
		case 2:     return "no such name";
		case 3:     return "bad value at";
		case 4:     return "read only variable";
		case 5:     return "general error";
		}
		// Any other code, such as 6, gets this text with its number.
		return "unknow error code " + code;
	}


	// ------------------------------------------------------------------
	//        PUBLIC METHODS
	// ------------------------------------------------------------------

	public int getErrorCode()
	{
		return errorCode;
	}
	public int getErrorIndex()
	{
		return errorIndex;
	}

	public String toString()
	{
		// Code 2 at index 3 yields "no such name at 3".
		return errorCode2String(errorCode) + " at " + errorIndex;
	}

	public SnmpException( int error, int index)
	{
		// The message keeps only the raw numbers, as in "SNMP Exception 2 at 3", and toString
		// gives the readable form.
		super("SNMP Exception "+ error + " at " + index );
		errorCode = error;
		errorIndex = index;
	}

	// ------------------------------------------------------------------
	//        MEMBER FIELDS
	// ------------------------------------------------------------------

	private int errorCode;
	private int errorIndex;


}
