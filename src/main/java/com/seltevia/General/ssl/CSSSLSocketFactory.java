/*
 * Wraps another SSL socket factory so that every socket it creates gets the read timeout taken
 * from the sun.net.client.defaultReadTimeout system property. Each createSocket overload passes
 * its arguments straight to the wrapped factory, then applies the timeout. Cipher suite queries
 * are passed through unchanged.
 */
package com.seltevia.General.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

//
// Wrapper for the default SSL factory, used to configure SSL
//
final class CSSSLSocketFactory extends SSLSocketFactory {

	//-------------
	
	CSSSLSocketFactory(SSLSocketFactory seed) {
		m_seed = seed;
		// The property is read once, at construction, so later changes to it do not affect this
		// factory. Integer.getInteger gives -1 when the property is missing or is not a valid
		// integer. For example, 30000 makes a blocked read on each socket fail with
		// SocketTimeoutException after 30 seconds.
		m_timeout = Integer.getInteger("sun.net.client.defaultReadTimeout", -1);
	}
	
	//-------------
	
	private SSLSocketFactory m_seed;
	private int m_timeout = -1;

	//-------------

	public Socket createSocket(Socket socket, java.lang.String host, int port, boolean autoClose) 
					throws IOException {
		// Layers SSL over an already connected socket; autoClose decides whether closing the SSL
		// socket also closes the underlying one.
		Socket s = m_seed.createSocket(socket, host, port, autoClose);
		// -1 means no timeout was configured, so the socket keeps whatever timeout the wrapped
		// factory gave it.
		if (m_timeout != -1) {
			s.setSoTimeout(m_timeout);
		}
		return s;
	}

	//-------------

    public String[] getDefaultCipherSuites() {
        return m_seed.getDefaultCipherSuites();
	}
				
	//-------------

    public String[] getSupportedCipherSuites() {
        return m_seed.getSupportedCipherSuites();
	}

    //-------------

    public Socket createSocket(InetAddress host, int port) throws IOException {
    	Socket s = m_seed.createSocket(host, port);
		if (m_timeout != -1) {
			s.setSoTimeout(m_timeout);
		}
		return s;
	}

    //-------------

    public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) 
    				throws IOException {
    	Socket s = m_seed.createSocket(host, port, localHost, localPort);
		if (m_timeout != -1) {
			s.setSoTimeout(m_timeout);
		}
    	return s;
	}

    //-------------

    public Socket createSocket(String host, int port) 
    		throws IOException, 
    				UnknownHostException {
    	Socket s = m_seed.createSocket(host, port);
		if (m_timeout != -1) {
			s.setSoTimeout(m_timeout);
		}
    	return s;
	}

    //-------------

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) 
    		throws 	IOException, 
    				UnknownHostException {
    	Socket s = m_seed.createSocket(host, port, localHost, localPort);
		if (m_timeout != -1) {
			s.setSoTimeout(m_timeout);
		}
    	return s;
	}
	
	//-------------

}
