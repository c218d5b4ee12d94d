package BralaLio;

import java.util.Vector;

/**
 * The installation's licence keys. This code holds no key format and no licence service, so no
 * key is ever accepted: getLicenses() answers 1, which Main reads as "not licensed", and getKeys()
 * is empty. The evaluation and expiry checks in Main therefore always apply.
 */
public class LicenseKeys
{
	private Vector m_keys = new Vector ();

	public void initialize ()
	{
	}

	public int getLicenses ()
	{
		return 1;
	}

	// LicenseKey objects
	public Vector getKeys ()
	{
		return m_keys;
	}
}
