/*
 * Application exception declared by the TrapPdu getters that read fields.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;

public class TrapPDUFormatException extends AppException
{
	public TrapPDUFormatException(String msg)
	{
		super(msg);
	}
}
