package com.seltevia.General.ssl;

/**
 * Implementations decide per host. Returning false makes CSHostnameVerifier reject the host.
 */
public interface HostVerifier {

	// This method is called to verify whether this host should be allowed in an SSL session.
	public boolean verifyHost(String urlHostname, String certHostName);

}
