package com.seltevia.General.ssl;

import com.seltevia.General.AppException;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

//---------------------------------------------------------------------------------------------
//
//	Utility functions for creating SSL URLs.
//
//---------------------------------------------------------------------------------------------
public final class CreateURL {
	public static URL createURL(String url) throws IOException, AppException {
		// The prefix test is case-insensitive. Any other URL goes to the plain URL constructor
		// without touching SSL.
		if (!url.toLowerCase().startsWith("https:")) // Standard JVM URL
			return new URL(url);
		//-- SSL url
		if (!m_sslChecked) {
			// The SSL check runs once, on the first https request, and both methods reuse its
			// result.
			m_sslAvailable = SSLCheck.isSSLSuportedByJVM();
			m_sslChecked = true;
		}
		if (m_sslAvailable) { // Use special factory
			SSLSocketConnectorFactory connector = SSLSocketConnectorFactory.getDefault();
			return connector.createURL(url);
		} else { // SSL classes are not available, so cannot create this URL
			// Once the check has failed, this is thrown on every https request, because the result
			// is never rechecked.
			throw new AppException("SSL support packages [jnet.jar, jcert.jar, jsse.jar] are not available. Cannot create SSL-based URLs.");
		}
	}

	//-----------------------------------------------------------------------------------------

	public static URLConnection createURLConnection(String url) throws IOException, AppException {
		if (!url.toLowerCase().startsWith("https:")) // standard JVM URL
			return (new URL(url)).openConnection();
		//-- SSL url
		if (!m_sslChecked) {
			m_sslAvailable = SSLCheck.isSSLSuportedByJVM();
			m_sslChecked = true;
		}
		if (m_sslAvailable) { // Use special factory
			SSLSocketConnectorFactory connector = SSLSocketConnectorFactory.getDefault();
			return connector.createURLConnection(url);
		} else { // SSL classes are not available, so cannot create this URL
			throw new AppException("SSL support packages [jnet.jar, jcert.jar, jsse.jar] are not available. Cannot create SSL-based URLs.");
		}
	}

	//-----------------------------------------------------------------------------------------

	private static volatile boolean m_sslChecked = false;
	private static boolean m_sslAvailable = false;
}
