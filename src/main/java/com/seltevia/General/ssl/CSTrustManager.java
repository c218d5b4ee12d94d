/*
 * Decides whether a peer's X.509 certificate chain is trusted, in both client and server roles, by
 * delegating to the first X509TrustManager built from a trust store. An optional
 * CertificateVerifier can override that verdict. The constructor falls back to the default trust
 * store when none is given and then builds the delegate; if building fails, m_tm stays null and
 * isCertTrusted returns false for every chain. The check methods adapt the boolean results to the
 * exception-based javax.net.ssl interface.
 */
package com.seltevia.General.ssl;

import com.seltevia.General.AppException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

//
// Used to trust/not trust both client and server
// This is a wrapper for SunX509 TrustManager, to support client as well
//
class CSTrustManager implements X509TrustManager {

	//----------

	protected CSTrustManager(CertificateVerifier verifier, CSKeyStore trustStore) throws AppException {
		
		m_verifier = verifier;
		try {
			// Attempt to load the default trust store if not supplied
			if (trustStore == null) // default trust store - system dependant
				trustStore = DefaultTrustStore.get();
		} catch (AppException e) {
			// Debug.exception logs and rethrows, so failing to obtain the default trust store ends
			// construction with an AppException.
			Debug.exception("CSTrustManager error: " + e);
		}
		try {
			initialize(trustStore);
		} catch (Exception e) {
			// Errors while building the delegate are only logged, leaving m_tm null instead of
			// failing construction.
			Debug.println("CSTrustManager error: " + e);
		}
	}

	//----------
    
	private X509TrustManager	m_tm = null;
	private CertificateVerifier m_verifier = null;
    
	//----------
    private void initialize(CSKeyStore trustStore) throws Exception {

    	Debug.println("Trying to load trustore: " + trustStore.getPath());
    	
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
        
        // Initializing the factory with the loaded KeyStore makes that store's certificates the
        // trusted anchors.
        tmf.init(trustStore.getKeyStore());
        TrustManager[] tm = tmf.getTrustManagers();
        
        if (tm != null && tm.length > 0) { // Check returned trust manager
    		// Only the first returned manager is kept as the delegate.
    		m_tm = (X509TrustManager)tm[0];
        } else {
        	throw new AppException("initialize error: no valid TrustManager returned by getTrustManagers.");
        }
	}
	
    //----------
    
    public X509Certificate[] getAcceptedIssuers() {
		Debug.println("CSTrustManager.gateAcceptedIssuers, m_tm=" + m_tm);
        if (m_tm != null) {
    	    return m_tm.getAcceptedIssuers();
        } else
		    return null;
    }
    	
    //----------
    
    public boolean isClientTrusted(X509Certificate[] cert) {
       Debug.println("CSTrustManager.isClientTrusted, m_verifier= " + m_verifier);
       if ( m_verifier != null ) {
           // The verifier receives the trust store's verdict as certOk, and its answer replaces
           // that verdict. It can therefore accept a chain the store rejects, or reject one the
           // store accepts.
           return m_verifier.verifyCertificate(cert, isCertTrusted(cert));
       } else {
           return isCertTrusted(cert);
       }
    }
    
    //----------

    // javax.net.ssl asks through these; an untrusted chain is an exception there
    public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        if (!isClientTrusted(cert)) throw new CertificateException("client certificate not trusted");
    }

    public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        if (!isServerTrusted(cert)) throw new CertificateException("server certificate not trusted");
    }

    //----------
    
    public boolean isServerTrusted(X509Certificate[] cert) {
		Debug.println("CSTrustManager.isServerTrusted, m_verifier= " + m_verifier);
        if ( m_verifier != null ) {
            return m_verifier.verifyCertificate(cert, isCertTrusted(cert));
        } else {
            return isCertTrusted(cert);
        }
    }
    
	//----------
    
    public boolean isCertTrusted(X509Certificate[] cert) {
        if ( m_tm == null ) {
           return false;
        } else {
           try {
               // Each certificate is re-parsed from its encoded bytes by the platform X.509
               // factory, so the delegate always checks standard instances.
               X509Certificate[] newcert = new X509Certificate[cert.length];
               CertificateFactory cf = CertificateFactory.getInstance("X.509");
               for (int i = 0; i < cert.length; i++) {
					ByteArrayInputStream	bais = new ByteArrayInputStream(cert[i].getEncoded());
                    newcert[i] = (X509Certificate)cf.generateCertificate(bais);
					bais.close();
               }
               m_tm.checkServerTrusted(newcert, "UNKNOWN");  // Sun JVM implementation accepts both client and server trusts...
               return true;
           } catch (Exception e) {
               Debug.println("CSTrustManager.isCertTrusted exception: " + e.getMessage());
			   // Any failure, whether a parse error or a rejected chain, is logged and reported as
			   // untrusted.
			   return false;
           }
        }
    }
}
