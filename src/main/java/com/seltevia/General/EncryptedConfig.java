/*
 * Loads a properties file through Config and keeps its values in m_p as decoded by
 * Crypton.decrypt, encoding them with Crypton.encrypt only into a temporary set when saving, so
 * the file holds the encoded form.
 */
package com.seltevia.General;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class EncryptedConfig extends Config
{
	public EncryptedConfig(String theFileName)
	{
		super(theFileName);
	}

	public EncryptedConfig(File theFileName)
	{
		super(theFileName);
	}

	public EncryptedConfig(InputStream theStream)
	{
		super(theStream);
	}

	public synchronized boolean load()
	{
		if (!super.load())
		{
			return false;
		}

		Properties p = new Properties();
		String key;
		for(Enumeration e = m_p.keys(); e.hasMoreElements(); )
		{
			key = (String)e.nextElement();
			String crypton = Crypton.decrypt(m_p.getProperty(key));
			if (crypton != null)
			{
				p.put(key, crypton);
			}
		}
		// Keys whose value decodes to null are left out of the new set.
		m_p = p;
		return true;
	}

	public synchronized boolean save()
	{
		return save("");
	}

	public synchronized boolean save(String theComments)
	{
		if (m_p == null)
		{
			load();
			return true;
		}

		// A separate set is encoded so that m_p still holds the decoded values after writing.
		Properties p = new Properties();
		String key;
		for(Enumeration e = m_p.keys(); e.hasMoreElements(); )
		{
			key = (String)e.nextElement();
			String crypton = Crypton.encrypt(m_p.getProperty(key));
			if (crypton != null)
			{
				p.put(key, crypton);
			}
		}
		return writeProperties(p, theComments);
	}
}
