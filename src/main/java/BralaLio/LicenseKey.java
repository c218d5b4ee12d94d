package BralaLio;

/**
 * A licence key as Main counts it. This code holds no key format, so nothing implements it.
 */
public interface LicenseKey
{
	// Number of graphs the key allows; 0 means unlimited.
	public int getLimit ();
}
