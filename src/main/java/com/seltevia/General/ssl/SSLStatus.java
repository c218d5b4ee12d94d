/*
 * Prints a diagnostic report of the SSL setup to a stream: JVM support, the standard javax.net.ssl
 * system properties, then the default keystore, default truststore and default socket connector
 * factory, in that order. Each of the three sections catches its own AppException, prints it and
 * moves on to the next. Any other Throwable ends the report with a stack trace on the same stream.
 */
package com.seltevia.General.ssl;

import com.seltevia.General.AppException;

import java.io.PrintStream;

/**
 * Status of SSL components.
 *
 */
public class SSLStatus {
	
    /**
     * Prints a summary of the SSL system on the given print stream.
     */
    public static void printSsl(PrintStream ps) {
        
        // With a null stream there is nowhere to print, so the method returns without doing
        // anything.
        if (ps == null) {
            return;
        }
        ps.println();
        
        // When the JVM lacks SSL support, the report stops after this one line.
        if (!SSLCheck.isSSLSuportedByJVM()) {
            ps.println("SSL is not supported the the JVM.");
            return;
        }
        
        ps.println("SSL is supported by JVM");
        ps.println();
        ps.println("System properties:");
        ps.println(" javax.net.ssl.keyStore: " + System.getProperty("javax.net.ssl.keyStore"));
        ps.println(" javax.net.ssl.keyStorePassword: " + mask(System.getProperty("javax.net.ssl.keyStorePassword")));
        ps.println(" javax.net.ssl.trustStore: " + System.getProperty("javax.net.ssl.trustStore"));
        ps.println(" javax.net.ssl.trustStorePassword: " + mask(System.getProperty("javax.net.ssl.trustStorePassword")));
        ps.println();
        
        ps.print("Default keystore: ");
        try {
	        try {
	            CSKeyStore ks = DefaultKeyStore.get();
	            if (ks == null) {
	                // A null store is turned into an AppException so that it takes the same catch
	                // branch as a failed lookup.
	                throw new AppException("null");
	            }
	            ps.println(ks);
	            ps.println(" Path: " + ks.getPath());
	            ps.println(" Password: " + mask(ks.getPassword()));
	        }
	        catch (AppException e) {
	        	ps.println(e.toString());
	            ps.println(" Default Path: " + DefaultKeyStore.getDefaultPath());
	            ps.println(" Default Password: " + mask(DefaultKeyStore.getDefaultPassword()));
	            try {
	                // After printing the default values, this tries to initialize the default
	                // keystore from them; a failure is printed and the report continues.
	                DefaultKeyStore.initDefault(DefaultKeyStore.getDefaultPath(),
	                                            DefaultKeyStore.getDefaultPassword());
	            }
	            catch (AppException e1) {
	            	ps.println(" " + e1.toString());
	            }
	        }
	        ps.println();
	        
	        ps.print("Default truststore: ");
	        try {
	            CSKeyStore t = DefaultTrustStore.get();
	            if (t == null) {
	                throw new AppException("null");
	            }
	            ps.println(t);
	            ps.println(" Path: " + t.getPath());
	            ps.println(" Password: " + mask(t.getPassword()));
	        }
	        catch (AppException e) {
	        	ps.println(e.toString());
	            ps.print(" Default Path: ");
	            // Looking up the default truststore path can throw, so it has its own catch that
	            // prints the error where the path would be.
	            try {
	                ps.println(DefaultTrustStore.getDefaultPath());
	            }
	            catch (AppException e1) {
	            	ps.println(e1.toString());
	            }
	            ps.println(" Default Password: " + mask(DefaultTrustStore.getDefaultPassword()));
	        }
	        
	        ps.println();
	        ps.print("Default SSL socket connector factory: ");
	        try {
	            // If no default factory exists yet, getDefault creates one and initializes it
	            // strictly. Printing the report can therefore set up the SSL provider, the
	            // protocol handler property and the HttpsURLConnection defaults.
	            SSLSocketConnectorFactory f = SSLSocketConnectorFactory.getDefault();
	            if (f == null) {
	                throw new AppException("null");
	            }
	            ps.println(f);
	            ps.println(" Certificate Verifier: " + f.getCertificateVerifier());
	            ps.println(" Host Verifier: " + f.getHostVerifier());
	            ps.println(" Key Store: " + f.getKeyStore());
	            ps.println(" Trust Store: " + f.getTrustStore());
	            ps.println(" SSL Context: " + f.getSSLContext());
	            // The context and its provider are each checked for null before they are
	            // dereferenced.
	            if (f.getSSLContext() != null) {
	                ps.println("  Provider: " + f.getSSLContext().getProvider());
	                if (f.getSSLContext().getProvider() != null) {
	                    ps.println("   Name: " + f.getSSLContext().getProvider().getName());
	                    ps.println("   Version: " + f.getSSLContext().getProvider().getVersion());
	                    ps.println("   Info: " + f.getSSLContext().getProvider().getInfo());
	                }
	            }
	        }
	        catch (AppException e) {
	        	ps.println(e.toString());
	        }
        }
        catch (Throwable t) {
        	// Errors are printed here rather than passed up, so the caller never sees an exception
        	// from this method.
        	t.printStackTrace(ps);
        }
    }

    /**
     * Shows only whether a value is set: any non-null value, even an empty string, prints as eight
     * asterisks, and null prints as "null".
     */
    private static String mask(Object value) {
        return value == null ? "null" : "********";
    }
}
