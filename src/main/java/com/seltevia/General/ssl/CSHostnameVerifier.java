package com.seltevia.General.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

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
	
    // javax.net.ssl asks with the session; the host named in its certificate is the peer's CN
    public boolean verify(String hostname, SSLSession session) {
		String cn = null;
		try {
			for (Rdn rdn : new LdapName(session.getPeerPrincipal().getName()).getRdns())
				if (rdn.getType().equalsIgnoreCase("CN")) cn = rdn.getValue().toString();
		} catch (Exception e) {
		}
		return verify(hostname, cn);
	}

	//----------

    public boolean verify(String hostname, String certHostName) {
		// Without a verifier every host is rejected. Otherwise the verifier's answer is returned
		// unchanged.
		if ( m_verifier != null ) {
			return m_verifier.verifyHost(hostname, certHostName);
		} else {
			return false;
		}
	}
}
