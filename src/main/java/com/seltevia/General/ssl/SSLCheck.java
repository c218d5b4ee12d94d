package com.seltevia.General.ssl;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLException;
import javax.security.cert.CertificateException;

//
// The purpose of this class is to detect whether SSL is supported by the JVM
// The (inefficient) algorithm used is just to attempt to load one class from each
// of the SSL support packages
//
public class SSLCheck {

	// Returns true if SSL is supported by this JVM
	public static boolean isSSLSuportedByJVM() {
		// The objects are created only to force loading of one class from each package. Catching
		// Throwable also covers NoClassDefFoundError when a package is absent.
		try {
			ServerSocketFactory	f = ServerSocketFactory.getDefault();		//  jnet.jar
			CertificateException e1 = new CertificateException();			//  jcert.jar
			SSLException e2 = new SSLException("");							//	jsse.jar
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

}
