package com.seltevia.General.ssl;

import com.seltevia.General.AppException;
import com.seltevia.General.CSSocketConnector;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.security.Security;
import java.util.StringTokenizer;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

/**
 * Custom implementation of SSL Factory. 
 * <P>
 * The SSL provider is set up through the <B>initializeSSLProvider()</B> method
 * when one of the initialize methods is called.  One of the <B>initialize*()</B>
 * methods must be called before a factory instance can be used.  The factory can
 * be used through the static <I>getDefault</I> method which ensures the factory has
 * been properly initialized, or via a factory instance obtained from <I>getInstance</I>.
 *
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class
    SSLSocketConnectorFactory
{
    /**
     * Gets the default SSLSocketConnectorFactory object which is initialized using the <I>default</I>
     * key and trust stores (within Strict mode.)
     * If this object has not been previously inititlaized using an init*(..) method, this 
     * method will call the strict initialization factory method.
     * @return  SSLSocketConnectorFactory 
     * @exception AppException
     */
    public static SSLSocketConnectorFactory
    getDefault()
        throws AppException
    {
        SSLSocketConnectorFactory ready = m_ready;
        if ( ready != null ) return ready;

        synchronized( m_sync ) {
            if ( m_default == null ) {
                m_default = new SSLSocketConnectorFactory();
                try {
                    m_default.initializeStrict();
                } catch ( AppException e ) {
                    m_default = null;
                    throw e;
                }
            }
            m_ready = m_default;
            return m_default;
        }
    }

    /**
     * Release the default SSLSocketConnectorFactory object.
     */
    public static void
    releaseDefault()
    {
        if ( m_default == null ) return;

        synchronized( m_sync ) {
            m_ready = null;
            m_default = null;
        }
    }

    /**
     * Creates a new instance of a SSL socket factory.
     * Note: This object needs to be subsequently initialized.  Otherwise, the <I>getDefault</I> method
     * should be used.
     * @return  SSLSocketConnectorFactory
     * @exception AppException
     */
    public static SSLSocketConnectorFactory
    getInstance()
        throws AppException
    {
        return new SSLSocketConnectorFactory();
    }

    /**
     * Creates a SSL URL object.
     * @param url   protocol type, host, port and filename.
     * @return  URL object
     * @throws java.io.IOException
     * @throws AppException
     */
    public URL
    createURL( String url )
        throws IOException, AppException
    {
        getDefault();
        return new URL( url );
    }

    /**
     * Creates a SSL URL connection object.
     * @param url   protocol type, host, port and filename.
     * @return  URLConnection object
     * @throws java.io.IOException
     * @throws AppException
     */
    public URLConnection
    createURLConnection( String url )
        throws IOException, AppException
    {
        URLConnection conn =  new URL( url ).openConnection();
        if ( conn instanceof HttpsURLConnection )
        {
            HttpsURLConnection https = (HttpsURLConnection)conn;
            getDefault();
            https.setHostnameVerifier( new CSHostnameVerifier(getHostVerifier()));
            https.setSSLSocketFactory( new CSSSLSocketFactory(getSSLContext().getSocketFactory() ));
        }
        
        return conn;
    }
        
    /**
     * Gets a SSL socket connection.
     * @param host  server hsot name or IP address
     * @param port  server port number.
     * @return  SSLSocket
     * @throws java.io.IOException
     * @throws AppException
     */
    public SSLSocket
    createSSLSocket( String host, int port )
        throws IOException, AppException
    {
        return (SSLSocket)getSSLContext().getSocketFactory().createSocket( host, port );
    }

    /**
     * Gets a SSLSocket wrapper for a CSSocketConnector object.
     * @param host  server hsot name or IP address
     * @param port  server port number.
     * @return  CSSocketConnector
     * @throws java.io.IOException
     * @throws AppException
     */
    public CSSocketConnector
    createCSSocketConnector( String host, int port )
        throws IOException, AppException
    {
        return new CSSocketConnector( createSSLSocket(host,port) );
    }

    /**
     * Returns a server socket factory for SSL
     * @return server socket for SSL
     * @throws java.io.IOException
     * @throws AppException
     * @return SSLServerSocketFactory
     */
    public SSLServerSocketFactory
    getSSLServerSocketFactory() 
        throws IOException, AppException
    {
        return getSSLContext().getServerSocketFactory();
    }


    /**
     * Returns the server socket with SSL enabled connect to a specified port. 
     * @param port the port to listen to
     * @exception IOException if an I/O error occurs when creating the socket
     * @exception AppException
     * @throws java.io.IOException
     * @see javax.net.ssl.SSLServerSocket
     * @return SSLServerSocket
     */
    public SSLServerSocket
    createSSLServerSocket( int port )
        throws AppException, IOException
    {
        return (SSLServerSocket)getSSLServerSocketFactory().createServerSocket( port );
    }
    
    /**
     * Returns the server socket with SSL enabled connect to a specified port. These
     * methods provide an option to request client authentication or not with boolean parameter.
     * @param port the port to listen to
     * @param needClientAuth
     * @exception IOException if an I/O error occurs when creating the socket
     * @exception AppException
     * @throws java.io.IOException
     * @see javax.net.ssl.SSLServerSocket
     * @return SSLServerSocket
     */
    public SSLServerSocket
    createSSLServerSocket( int port, boolean needClientAuth )
        throws AppException, IOException
    {
        SSLServerSocket ss = createSSLServerSocket( port);
        if ( needClientAuth ) ss.setNeedClientAuth( true );
        return ss;
    }
    
    /**
     * Returns the server socket with SSL enabled connect to a specified port. 
     *
     * @param port the port to listen to
     * @param backlog how many connections are queued
     *
     * @exception IOException if an I/O error occurs when creating the socket
     * @exception AppException
     * @throws java.io.IOException
     * @see javax.net.ssl.SSLServerSocket
     * @return SSLServerSocket
     */
    public SSLServerSocket
    createSSLServerSocket( int port, int backlog )
        throws AppException, IOException
    {
        return (SSLServerSocket)getSSLServerSocketFactory().createServerSocket( port, backlog );
    }
    
    /**
     * Returns the server socket with SSL enabled connect to a specified port. These
     * methods provide an option to request client authentication or not with boolean parameter.
     *
     * @param port the port to listen to
     * @param backlog how many connections are queued
     * @param needClientAuth
     *
     * @exception IOException if an I/O error occurs when creating the socket
     * @exception AppException
     * @throws java.io.IOException
     * @see javax.net.ssl.SSLServerSocket
     * @return SSLServerSocket
     */
    public SSLServerSocket
    createSSLServerSocket( int port, int backlog, boolean needClientAuth )
        throws AppException, IOException
    {
        SSLServerSocket ss = createSSLServerSocket( port, backlog );
        if ( needClientAuth ) ss.setNeedClientAuth( true );
        return ss;
    }
    
    /**
     * Returns the server socket with SSL enabled connect to a specified port. 
     *
     * @param port the port to listen to
     * @param backlog how many connections are queued
     * @param iface the network interface address to use
     *
     * @exception IOException if an I/O error occurs when creating the socket
     * @see javax.net.ssl.SSLServerSocket
     * @exception AppException
     * @throws java.io.IOException
     * @see javax.net.ssl.SSLServerSocket
     * @return SSLServerSocket
     */
    public SSLServerSocket
    createSSLServerSocket( int port, int backlog, InetAddress iface )
        throws AppException, IOException
    {
        return (SSLServerSocket)getSSLServerSocketFactory().createServerSocket( port, backlog, iface );
    }
    
   /**
     * Returns the server socket with SSL enabled connect to a specified port. These
     * methods provide an option to request client authentication or not with boolean parameter.
     *
     * @param port the port to listen to
     * @param backlog how many connections are queued
     * @param iface the network interface address to use
     * @param needClientAuth
     *
     * @exception IOException if an I/O error occurs when creating the socket
     * @exception AppException
     * @throws java.io.IOException
     * @see javax.net.ssl.SSLServerSocket
     * @return SSLServerSocket
     */
    public SSLServerSocket
    createSSLServerSocket( int port, int backlog, InetAddress iface, boolean needClientAuth )
        throws AppException, IOException
    {
        SSLServerSocket ss = createSSLServerSocket( port, backlog, iface );
        if ( needClientAuth ) ss.setNeedClientAuth( true );
        return ss;
    }
    
    private static boolean m_providerSet = false;

    //
    // Sets up Sun's SSL provider and adds their protocol handler package if necessary.
    //
    static void
    initializeSSLProvider()
    {
        synchronized( m_sync ) {
            if ( m_providerSet )  return;

            //
            // Use Sun's SSL implementation class.
            //

            int addProviderStatus = Security.addProvider(Security.getProvider("SunJSSE")); // built in since Java 1.4: -1, already there
            Debug.println("addProvider( new com.sun.net.ss.internal.ssl.Provider()) = " + addProviderStatus );


            boolean addedSunHtmlHandler = false;
            String originalProtocolHandlers = System.getProperty      // Retrieve the initial list of protocol handlers.
                         ( "java.protocol.handler.pkgs", "" ); 
            Debug.println("Original protocol handlers: " + originalProtocolHandlers );

            // See if Sun's protocol handler package was already added to the handler list.
            if ( originalProtocolHandlers.length() > 0 ) {
                StringTokenizer st = new StringTokenizer( originalProtocolHandlers, "|" );
                while ( st.hasMoreElements() ) {
                   String pkg = st.nextToken();
                   if ( pkg.equals("com.sun.net.ssl.internal.www.protocol") ) {
                      addedSunHtmlHandler = true;
                      break;
                   }
                }
            }
            if ( ! addedSunHtmlHandler ) {

                //
                // Add Sun's protocol handler package to the protocol handler list.
                // This is needed so HTTPS url connections can be managed by Sun's SSL
                // implementation as opposed to the default HTTP implementation.
                //

                String newProtocolHandler = "com.sun.net.ssl.internal.www.protocol";
                if ( originalProtocolHandlers.length() > 0 ) {
                    originalProtocolHandlers = originalProtocolHandlers + "|";
                }

                newProtocolHandler = originalProtocolHandlers + newProtocolHandler;

                System.setProperty              //Create new protocol handler properties list and take affect.
                        ( "java.protocol.handler.pkgs", newProtocolHandler );           
                Debug.println("Protocol handlers set to: " + newProtocolHandler );
            }
            else {
                Debug.println("com.sun.net.ssl.internal.www.protocol was already set");
            }

            m_providerSet = true;
        }
    }
    
   /**
     * Initialize strict Certificate and Host verifiers with the default key and trust stores.
     * @exception   AppException
     */
    public void
    initializeStrict()
        throws AppException
    {
        initializeStrict( null, null );
    }

    /**
     * Initialize strict Certificate and Host verifiers with the given keystore and the default truststore.
     * @param keystore  a private keystore object.  Null selects the default keystore.
     * @exception   AppException
     */
    public void
    initializeStrict( CSKeyStore keystore )
        throws AppException
    {
        initializeStrict( keystore, null );
    }

    /**
     * Initialize strict Certificate and Host verifiers with the given key and trust stores.
     * @param keystore  a private keystore object.  Null selects the default keystore.
     * @param trustStore    a private truststore object.  Null selects the default truststore.
     * @exception   AppException
     */
    public void
    initializeStrict( CSKeyStore keystore, CSKeyStore trustStore )
        throws AppException
    {
        initialize( new StrictCertificateVerifier(), new StrictHostVerifier(), keystore, trustStore );
    }

    /**
     * Initialize Certificate and Host verifiers to default objects that will always 
     * trust all certificates and return true to all host name verification requests.
     * WARNING: This instance should NOT be used for production quality code.
     * @exception   AppException
     */
    public void
    initializeRelaxed()
        throws AppException
    {
        initialize( null, null, null, null );
    }

    /**
     * Initialize Certificate and Host verifiers to default objects that will always 
     * trust all certificates and return true to all host name verification requests.
     * @param keystore  a private keystore object.  Null selects the default keystore.
     * @exception   AppException
     */
    public void
    initializeRelaxed( CSKeyStore keystore )
        throws AppException
    {
        initializeRelaxed( keystore, null );
        
    }
    
    /**
     * Initialize Certificate and Host verifiers to default objects that will always 
     * trust all certificates and return true to all host name verification requests.
     * @param trustStore    a private truststore object.  Null selects the default truststore.
     * @param keystore  a private keystore object.  Null selects the default keystore.
     * @exception   AppException
     */
    public void
    initializeRelaxed( CSKeyStore keystore, CSKeyStore trustStore )
        throws AppException
    {
        initialize( null, null, keystore, trustStore );
    }

    /**
     * Initialize Certificate and Host verifiers and CSKeyStore for both 
     * @param cv server certificate verifier
     * @param hv server host name with certificate's host name verifier (only used on client side, i.e. for https:// requests)
     * @param keystore  a private keystore object.  Null selects the default keystore.
     * @param trustStore    a private truststore object.  Null selects the default truststore.
     * @exception   AppException
     */
    public void
    initialize( CertificateVerifier cv, HostVerifier hv, CSKeyStore keystore, CSKeyStore trustStore )
        throws AppException
    {
        synchronized( m_sync ) {
            initializeSSLProvider();

            m_keyStore = ( keystore != null )? keystore : DefaultKeyStore.get();
            m_trustStore = ( trustStore != null )? trustStore : DefaultTrustStore.get();

            m_certVerifier     = cv;
            m_hostVerifier     = hv;
    
            try
            {
                KeyManagerFactory keymgr = KeyManagerFactory.getInstance("SunX509");
                KeyManager[]      keymgs = null;
        
                if ( m_keyStore != null ) {
                    keymgr.init( m_keyStore.getKeyStore(), m_keyStore.getPassword().toCharArray());
                    Debug.println("KeyManagerFactory initialized with private CSKeyStore object");
                }
                else {
                    keymgr.init( null, null );
                    Debug.println("KeyManagerFactory initialized without a keystore (null, null)");
                }
                keymgs = keymgr.getKeyManagers();
        
                TrustManager trustMgr[] = {
                    new CSTrustManager( m_certVerifier, m_trustStore )
                };
        
                m_sslcx = SSLContext.getInstance("SSL");
                getSSLContext().init( keymgs, trustMgr, null );

                Debug.println("SSLContext initialized with our trust manager");

                //
                // If given factory is the default factory, set the static SSLSocketFactory object in
                // the HttpsURLConnection class of Sun's implementation and the default host name verifier.
                //

                if ( equals(m_default) ) {
                    HttpsURLConnection.setDefaultSSLSocketFactory( new CSSSLSocketFactory( m_default.getSSLContext().getSocketFactory() ));
                    Debug.println("HttpsURLConnection.setDefaultSSLSocketFactory");
                    HttpsURLConnection.setDefaultHostnameVerifier(new CSHostnameVerifier(m_default.getHostVerifier()));
                    Debug.println("HttpsURLConnection.setDefaultHostNameVerifier");
                }

            } catch( Exception e ) {
                throw new AppException( "SSLSocketFactory.initialize error: " + e.toString() );
            }
        }
    }

    //
    // Private section
    //

    // 
    // Static variables
    //

    private static Object m_sync = new Object();

    private static SSLSocketConnectorFactory  m_default = null;

    // The default factory, published only once it is fully initialized.
    private static volatile SSLSocketConnectorFactory  m_ready = null;

    // 
    // Instance variables
    //


    //
    // Closed constructor to force client to use static methods.
    // 
    private SSLSocketConnectorFactory()
    {
    }

    private SSLContext m_sslcx = null;

    /**
     * Gets the SSL context associated with this factory.
     * @return com.sun.net.ssl.SSLContext
     * @see com.sun.net.ssl.SSLContext
     */
    public SSLContext getSSLContext() {
        return m_sslcx;
    }

    private CertificateVerifier m_certVerifier = null;

    /**
     * Gets the certificate verifier that will be/is being used by the SSL system to verifiy server certificates.
     * @return a certificate verifier object.
     */
    public CertificateVerifier getCertificateVerifier() {
        return m_certVerifier;
    }

    private HostVerifier m_hostVerifier = null;

    /**
     * Gets the host verifier that will be/is being used by the SSL system to verifiy server certificates.
     * @return HostVerifier
     */
    public HostVerifier getHostVerifier() {
        return m_hostVerifier;
    }

    private CSKeyStore m_keyStore = null;

    /**
     * Gets the key store for the instance of the factory.
     * @return CSKeyStore
     */
    public CSKeyStore getKeyStore() {
        return m_keyStore;
    }

    
    private CSKeyStore m_trustStore = null;

    /**
     * Gets the trust store for the instance of the factory.
     * @return CSKeyStore
     */
    public CSKeyStore getTrustStore() {
        return m_trustStore;
    }

}
