package com.seltevia.General.ssl;

import java.security.cert.X509Certificate;

/**
 * Strict verification of a certificate: only trusted certificates are accepted.
 *
 */
public class StrictCertificateVerifier implements CertificateVerifier {
    /**
     * Verify a certificate based on its trusted status. This handler
     * simply returns its trust status.
     * @param cx an array of certificate objects forming a chain. The first certificate in
     * the array is the certificate of the server to which a connection is established.
     * The last certificate in the array is the one that is signed by a trusted certificate authority. 
     * @param isTrusted indicates whether the certificate chain has been verified against the local list of accepted CA certificates.
     * @return true to accept, false to deny the certificate.
     */
    public boolean verifyCertificate(X509Certificate[] cx, boolean isTrusted ) {
        
        Debug.println("StrictCertificateVerifier.verifyCertificate, isTrusted= " + isTrusted );
        
        return isTrusted;
    }
}
