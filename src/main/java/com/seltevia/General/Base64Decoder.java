package com.seltevia.General;

import java.io.IOException;

/**
 * Decodes Base64 text (e.g. the credentials of an HTTP Basic authorization header).
 */
public class Base64Decoder
{
	/**
	 * Decodes the Base64 text; each decoded byte becomes one character (ISO-8859-1).
	 * @exception IOException if the text is not valid Base64
	 */
	public String decodeString(String encoded) throws IOException
	{
		try {
			return new String(java.util.Base64.getDecoder().decode(encoded), "ISO-8859-1");
		}
		catch (IllegalArgumentException e) {
			throw new IOException("Base64Decoder: " + e.getMessage());
		}
	}
}
