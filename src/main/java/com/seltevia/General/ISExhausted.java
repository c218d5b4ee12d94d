/*
 * IOException subtype, optionally with a message, adding no other behavior.
 */
package com.seltevia.General;

import java.io.IOException;

class ISExhausted extends IOException
{
	ISExhausted()
	{
		super();
	}

	ISExhausted(String theMessage)
	{
		super(theMessage);
	}
}
