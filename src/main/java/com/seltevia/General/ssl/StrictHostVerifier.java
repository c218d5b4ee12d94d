package com.seltevia.General.ssl;

/**
 * Default implementation of a host verifier that allows only the specified host. No extra host allowed.
 *
 */
public class StrictHostVerifier implements HostVerifier { 
    
    /**
     * Verifies the name oh the host specified in a connection request URL with the name specified in the CommonName (CN) element of the certificate.
     * @param urlHostname name of the host specified in the connection request URL.
     * @param certHostName   name specified in the CN element of a certificate managed by this object.
     * @return true to allow the connection, false to deny.
     */
    public boolean verifyHost(String urlHostname, String certHostName) {
        Debug.println("StrictHostVerifier.verifyHost, urlHostname= "+ urlHostname + ", certHostName= " + certHostName );
        if ((urlHostname == null) || (certHostName == null)) {
            return false;
        }
        if ((urlHostname.trim()).equalsIgnoreCase(certHostName.trim())) {
            return true;
        }
        else {
            return false;
        }
    }
}
