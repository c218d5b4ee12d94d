package com.seltevia.Http2.ssl;

import com.seltevia.General.AppException;
import com.seltevia.General.EncryptedConfig;
import com.seltevia.General.ssl.CSKeyStore;
import com.seltevia.General.ssl.SSLSocketConnectorFactory;
import com.seltevia.Http2.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocket;

/**

<p>
<code>SecureHttpServer</code> class is an extension of the basic
<code>HttpServer</code> class to support SSL connections and HTTPS.
</p>

<p>
The class takes extra parameters specific to SSL configuration:
<ul>
<li><p><b>KeyStore</b>: name of the keystore that contains the server's
keys and certificates.  Default value is <code>keystore</code>.
</p></li>
<li><p><b>KeyStorePassword</b>: password for the keystore.  Default
value is <code>changeit</code>.
</p></li>
<li><p><b>TrustStore</b>: name of the truststore that contains CA 
certificates to be trusted by this server.  Only used when
<code>SSLSecurityLevel</code> is greater than 0.
</p></li>
<li><p><b>TrustStorePassword</b>: password for the TrustStore.  Required
when <code>TrustStore</code> is specified.
</p></li>
<li><p><b>SSLSecurityLevel</b>: level of SSL security of this server.
Value of 0 (default) initializes the connector in relaxed mode, while
value of 1 or greater initializes it in strict mode and requires
client authentication.
</p></li>
</ul>
</p>

@see HttpServer
@see com.seltevia.General.ssl.CSKeyStore
@see com.seltevia.General.ssl.SSLSocketConnectorFactory
<pre>
*/

public class SecureHttpServer extends HttpServer
{
	//
	// Security and encryption parameters
	//

	/** 
	SSL parameter: security level (0 means relaxed).
	*/

	private int m_securityLevel;
	/**
	 * Any value above 0 selects strict mode and makes createServerSocket require client
	 * authentication.
	 */
	public int getSecurityLevel()
	{
		return m_securityLevel;
	}

	/** 
	SSL parameter: SSL connector.
	*/

	private SSLSocketConnectorFactory m_scf = null;
	/**
	 * Set by parseSSLConfigFile, which the constructor calls only after the superclass constructor
	 * has run.
	 */
	public SSLSocketConnectorFactory getSocketConnectorFactory()
	{
		return m_scf;
	}

	/**

	<p>
	Parses SSL parameters from the configuration file.  
	</p>

	<p>
	The following parameters are the defaults:
	<ul>
	<li> <code>KeyStore=keystore</code> </li>
	<li> <code>KeyStorePassword=changeit</code> </li>
	<li> <code>SSLSecurityLevel=0</code> </li>
	</ul>
	</p>

	@param configFile Configuration file to read parameters from.
	If this parameter is <code>null</code>, then the 
	configuration file name defaults to <code>httpserver.ini</code>.
	@return <code>true</code> if parsing succeeded, <code>false</code>
	otherwise.
	<pre>
	*/

	protected boolean parseSSLConfigFile (String configFile)
	{
		//
		// If config file was not specified, assume default
		//
		if (configFile == null)
			configFile = "httpserver.ini";

		// A null file name has already been replaced by httpserver.ini above.
		EncryptedConfig config = new EncryptedConfig (configFile);

		try
		{
			// Obtain keystore
			//
			CSKeyStore ks = CSKeyStore.getInstance(
				config.get("KeyStore", "keystore"),
				config.get("KeyStorePassword", "changeit"));

			// Create the socket connector
			//
			m_scf = SSLSocketConnectorFactory.getInstance();

			// Should we perform strict or relaxed initializtion?
			//
			m_securityLevel = config.getInt("SSLSecurityLevel", 0);
			// Any positive level selects strict mode; 0 and negative values fall through to
			// relaxed mode.
			if (getSecurityLevel() > 0)
			{
				//
				// Strict security, trust store is optional.
				//

				// Read the trust store
				//
				String trustStoreName = config.get("TrustStore");
				String trustStorePassword = config.get("TrustStorePassword");
				CSKeyStore ts = null;
				// Without TrustStore the trust store stays null for initializeStrict; a TrustStore
				// without TrustStorePassword fails the whole parse.
				if (trustStoreName != null)
				{
					// Must have password
					//
					if (trustStorePassword == null)
						throw new AppException("TrustStorePassword config file entry is missing");
	
					// Open trust store keystore
					//
					ts = CSKeyStore.getInstance(trustStoreName, trustStorePassword);
				}

				// Initialize the socket connector in the strict mode
				//
				m_scf.initializeStrict(ks, ts);
			}
			else
			{
				//
				// Relaxed mode, no trust store
				//

				// Initialize the socket connector in the relaxed mode
				//
				m_scf.initializeRelaxed(ks);
			}

			// m_scf is assigned before it is initialized, so a failure after that leaves it set;
			// the constructor then throws.
			return true;
		}
		catch (Exception e)
		{
			// Any exception, including a keystore that cannot be opened, becomes false, which the
			// constructor turns into an IOException.
			System.err.println ("SecureHttpServer.parseConfigFile error: " + e);
			return false;
		}
	}

	/**

	Overrides the <code>createServerSocket</code> method
	from the Http server to return an instance of an SSL
	server socket instead of an ordinary server socket.
	Uses the SSL socket connector created while parsing
	the configuration file.
	<pre>
	*/

	protected ServerSocket createServerSocket()
	{
		// Create a server socket
		//
		try
		{
			// Create a server socket appropriately
			//
			SSLServerSocket socket = null;      // Hush the compiler
			// Without a bind address the socket listens on every address of the host.
			if (getBindAddress() == null)
				socket = m_scf.createSSLServerSocket(
						getPort(),
						getServerSocketBacklog(),
						// Only require client authentication if
						// strict security level was requested.
						//
						getSecurityLevel() > 0);
			else
				socket = m_scf.createSSLServerSocket(
						getPort(),
						getServerSocketBacklog(),
						getBindAddress(),
						// Only require client authentication if
						// strict security level was requested.
						//
						getSecurityLevel() > 0);

			return socket;
		}
		catch (Exception e)
		{
			error(s().getString("log.error.cannot.create.server.socket", 
				                 "" + getPort(), 
									  e.toString()));
			// Creation failures are logged and reported as null rather than thrown.
			return null;
		}
	}


	/**

	<p>
	Creates an instance of the secure HTTP server with default
	parameters: configuration file <code>httpserver.ini</code>
	and port 443.
	</p>

	@exception IOException when an error occurs during
	initialization of the server.
	<pre>
	*/

	public SecureHttpServer ()
		throws IOException
	{
		// Port 443 is supplied by the next constructor in the chain.
		this("httpserver.ini");
	}

	/**

	<p>
	Creates an instance of the secure HTTP server on port 443.
	</p>

	@param configFile Configuration file name.
	@exception IOException when an error occurs during
	initialization of the server.
	<pre>
	*/

	public SecureHttpServer (String configFile)
		throws IOException
	{
		this(configFile, 443);
	}

	/**

	<p>
	Creates an instance of the secure HTTP server on particular port.
	</p>

	@param configFile Configuration file name.  If <code>null</code>,
	SSL parameters are read from <code>httpserver.ini</code>.
	@param port Socket port number for the server to use.
	@exception IOException when an error occurs during
	initialization of the server.
	<pre>
	*/

	public SecureHttpServer (String configFile, int port)
		throws IOException
	{
		this(configFile, port, null);
	}

	/**

	<p>
	Creates an instance of the secure HTTP server on particular port.
	</p>

	@param configFile Configuration file name.  If <code>null</code>,
	SSL parameters are read from <code>httpserver.ini</code>.
	@param port Socket port number for the server to use.
	@param lang The language of the string resources.
	@exception IOException when an error occurs during
	initialization of the server.
	<pre>
	*/

	public SecureHttpServer (String configFile, int port, String lang)
		throws IOException
	{
		// A null bind address makes the socket bind to any available address.
		this(configFile, port, lang, null);
	}

	/**

	<p>
	Creates an instance of the secure HTTP server on particular port.
	</p>

	@param configFile Configuration file name.  If <code>null</code>,
	SSL parameters are read from <code>httpserver.ini</code>.
	@param port Socket port number for the server to use.
	@param lang The language of the string resources.
	@param bindAddress IP address that this server should bind
	its socket to.  If <code>null</code>, then binds to any
	address available to the system it is running on.
	@exception IOException when an error occurs during
	initialization of the server, when the Http2 package build
	is too old, or when the SSL configuration cannot be parsed.
	<pre>
	*/

	public SecureHttpServer (
		String configFile,
		int    port,
		String lang,
		InetAddress bindAddress)
		throws IOException
	{
		// The standard HttpServer component
		//
		super(configFile, port, lang, bindAddress);

		// We require that the build number of HttpServer package
		// is at least some minimum required to run this package.
		//
		if (com.seltevia.Http2.Version.getBuild() < 64)
			throw new IOException(
				"SecureHttpServer requires package Http2 "+
				"build at least 64, has: " + 
				com.seltevia.Http2.Version.getBuild());

		//
		// Parse SSL config file, this part is different
		// from parsing regular configuration file for the
		// HttpServer class.  Keystore data is read using
		// the special CSKeyStore class.
		//
		if (!parseSSLConfigFile(configFile))
			throw new IOException("Configuration file contents error (SSL portion)");
	}
}
