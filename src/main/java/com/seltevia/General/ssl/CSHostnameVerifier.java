package com.seltevia.General.ssl;

import com.sun.net.ssl.HostnameVerifier;

//
// Used to add support for specific verification to the SSL protocol
//
class CSHostnameVerifier implements HostnameVerifier {

	//----------
	
	public CSHostnameVerifier(HostVerifier verifier) {
		m_verifier = verifier;
	}
	
	//----------
	
    private HostVerifier	m_verifier = null;
    
	//----------
	
    public boolean verify(String hostname, String session) {
		// Without a verifier every host is rejected. Otherwise the verifier's answer is returned
		// unchanged.
		if ( m_verifier != null ) {
			return m_verifier.verifyHost(hostname, session);
		} else {
			return false;
		}
	}
}
