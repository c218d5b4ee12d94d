/*
 * Lets callers override the trust verdict computed for a certificate chain.
 */
package com.seltevia.General.ssl;

import java.security.cert.X509Certificate;

public interface CertificateVerifier {

	public boolean verifyCertificate(X509Certificate[] certs, boolean certOk);

}
