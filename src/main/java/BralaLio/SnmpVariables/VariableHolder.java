/*
 * Holds the parameters for reading one SNMP variable, its latest reading, its group and a customer
 * count shared by its users. createVariableHolder parses the colon-separated
 * "[host]:port:name:oid:community:timeout:retries[:version]" form, and getStringParams writes that
 * form back. setValue stores scanner readings and flags counter resets. testValue performs a
 * single SNMP get, and significantChange and equals compare two configurations.
 */
package BralaLio.SnmpVariables;

import BralaLio.Main;

import com.seltevia.General.AppException;
import com.seltevia.Graph.GraphLogEntry;
import com.seltevia.Graph.GraphVariableReadValue;
import com.seltevia.Graph.Xml.PropertyExpander;
import com.seltevia.MibAccess.ObjectId;
import com.seltevia.SnmpPackage.Asn1Integer;
import com.seltevia.SnmpPackage.Asn1Object;
import com.seltevia.SnmpPackage.SNMPAccess;
import com.seltevia.SnmpPackage.SnmpEngine;
import com.seltevia.xml.DOMTools;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Store information needed for one SNMP variable (host, port, period, ...)
 */
public class VariableHolder implements GraphVariableReadValue, PropertyExpander
{
    protected String m_host;
    protected String m_port;
    protected String m_name;
    protected String m_oid;
    private String m_readComm;

    /**
     * Latest reading; null until the first setValue or a successful testValue.
     */
    protected GraphLogEntry m_value = null;

    private int m_timeout = DEFAULT_TIMEOUT;
    private int m_retries = DEFAULT_RETRIES;
    private int m_snmpVersion = 1;

    /**
     * Defaults that getStringParams applies to a timeout that is not positive, to retries that are
     * not positive, or to a null community.
     */
    private static int DEFAULT_TIMEOUT = 3;
    private static int DEFAULT_RETRIES = 0;
    private static String DEFAULT_READCOMM = "public";

    private int m_period;
    private VarGroup m_group;
    /**
     * Number of users sharing this holder; raised by AddVariable, lowered by decreaseCustomers and
     * never below zero.
     */
    private int m_customers;

    /**
     * Previous raw reading used for the counter-refresh check; Long.MIN_VALUE means there is no
     * numeric reading yet.
     */
    private long m_lastValue = Long.MIN_VALUE;

    private boolean m_confirmed = true;
    private String m_testException = null;

    public VariableHolder()
    {
        super();
    }

    public VariableHolder( String host, String port, String name, String oid, int period, String readComm, int timeout, int retries, int version )
    {
        super();
        m_host = host;
        m_port = port;
        m_name = name;
        m_period = period;
        m_readComm = readComm;
        m_customers = 0;
        m_timeout = timeout;
        m_retries = retries;
        m_snmpVersion = version;
        m_oid = oid;
    }

    /**
     * Overloads rather than overrides Object.equals, so it applies only to VariableHolder-typed
     * arguments. Name, port, host and community must be non-null here.
     */
    public boolean equals( VariableHolder var )
    {
        // if both oid's are undefined compare by names
        String oid = var.getOID();
        // OIDs decide a mismatch only when both are non-empty and the argument's OID isn't
        // "undefined". Otherwise, e.g. when the argument's OID is null, the name and the remaining
        // parameters decide.
        if( ( oid != null && m_oid != null ) && ( oid.length() > 0 && m_oid.length() > 0 ) && !oid.equals( "undefined" ) && ( !m_oid.equals( var.getOID() ) ) )
            return false;
        if( !m_name.equals( var.getName() ) )
            return false;

        if( !m_port.equals( var.getPort() ) )
            return false;

        if( !m_host.equals( var.getHost() ) )
            return false;

        if( m_period != var.getPeriod() )
            return false;

        if( !m_readComm.equals( var.getReadCommunity() ) )
            return false;

        if( m_timeout != var.getTimeout() )
            return false;

        if( m_retries != var.getRetries() )
            return false;

        if( m_snmpVersion != var.getSNMPVersion() )
            return false;

        return true;
    }

    /**
     * @return host for the variable
     */
    public String getHost()
    {
        return m_host;
    }

    /**
     * @return port for reading the variable
     */
    public String getPort()
    {
        return m_port;
    }

    /**
     * Leaves out the default port: host "router1" with port "161" gives "router1", and with port
     * "1161" gives "router1:1161".
     */
    public String getHostAndPort()
    {
        if( m_host == null )
            return null;

        if( "161".equals( m_port ) )
            return m_host;

        if( m_port != null )
            return new StringBuffer().append( m_host ).append( ":" ).append( m_port ).toString();

        return m_host;
    }

    /**
     * @return period for reading the variable
     */
    public int getPeriod()
    {
        return m_period;
    }

    /**
     * @return name of the variable
     */
    public String getName()
    {
        return m_name;
    }

    public String getOID()
    {
        return m_oid;
    }

    public String getOidOrName()
    {
        // A null, empty or "undefined" OID falls back to the name, which testValue then queries.
        if( ( m_oid == null ) || ( m_oid.length() < 1 ) || m_oid.equals( "undefined" ) )
            return m_name;

        return m_oid;
    }

    /**
     * @return associated group with the variable
     */
    public VarGroup getGroup()
    {
        return m_group;
    }

    /**
     * set parent group for this variable
     * @param group parent group
     */
    public void setParentGroup( VarGroup group )
    {
        this.m_group = group;
    }

    /**
     * @return last read value for the variable
     */
    public GraphLogEntry getValue()
    {
        return m_value;
    }

    /**
     * @return time-out for snmp-read function
     */
    public int getTimeout()
    {
        return m_timeout;
    }

    /**
     * @return retries for snmp-read function
     */
    public int getRetries()
    {
        return m_retries;
    }

    /**
     * set variable value, if counter value, then calculate the delta
     * @param value
     * @param time
     */
    public void setValue( long value, long time, long realTime )
    {
        synchronized( this )
        {
            // The first reading creates the entry; Long.MIN_VALUE marks a failed read and produces
            // an entry with null values.
            if( m_value == null )
            {
                // first read after module restart
                if( value == Long.MIN_VALUE )
                    m_value = new GraphLogEntry( null, null, time, realTime );
                else
                    m_value = new GraphLogEntry( value, time, realTime );

                m_lastValue = value;
            }
            else
            {
                m_value.setValueAndDelta( value );
                m_value.m_time = time;
                m_value.m_realTime = realTime;
                // A drop below a fifth of the last numeric reading is treated as a counter reset:
                // last 1000 gives a limit of 200, so 150 sets the flag and 250 clears it.
                if( ( m_lastValue != Long.MIN_VALUE ) && ( value < m_lastValue / 5 ) )
                    m_value.m_counterRefresh = true;
                else
                    m_value.m_counterRefresh = false;

                m_lastValue = value;
            }
        }
    }

    /**
     * sets the timeout for the snmp variable read function
     * @param timeout timeout
     */
    public void setTimeout( int timeout )
    {
        m_timeout = timeout;
    }

    /**
     * sets the number of retries for Snmp read function
     * @param retries number of retries
     */
    public void setRetries( int retries )
    {
        m_retries = retries;
    }

    public void setPeriod( long period )
    {
        m_period = ( int ) period;
    }

    public void setReadCommunity( String community )
    {
        m_readComm = community;
    }

    public String getReadCommunity()
    {
        return m_readComm;
    }

    public void setName( String name )
    {
        m_name = name;
    }

    public void setOID( String oid )
    {
        m_oid = oid;
    }

    /**
     * @param host new host name
     */
    public void setHost( String host )
    {
        m_host = host;
    }

    /**
     * @param port new port number
     */
    public void setPort( String port )
    {
        m_port = port;
    }

    public int getSNMPVersion()
    {
        return m_snmpVersion;
    }

    public void setSNMPVersion( int version )
    {
        m_snmpVersion = version;
    }

    /**
     * @param name compared name
     * @return true if the name is equal to the one stored in the variable
     */
    public boolean equalName( String name )
    {
        // An empty string on either side counts as unequal, so two empty names never match.
        if( m_name.length() < 1 )
            return false;

        if( name.length() < 1 )
            return false;

        return m_name.equals( name );
    }

    public boolean equalNamePrefix( String name )
    {
        if( m_name.length() < 1 )
            return false;

        if( name.length() < 1 )
            return false;

        // Prefix match, e.g. name "ifInOctets.3" matches "ifInOctets".
        return m_name.startsWith( name );
    }

    public void increaseCustomers()
    {
        m_customers++;
    }

    /**
     * Clamped at zero; the returned remainder tells removeVariable whether the variable is still
     * in use.
     */
    public int decreaseCustomers()
    {
        m_customers--;
        if( m_customers < 0 )
            m_customers = 0;

        return m_customers;
    }

    public static VariableHolder createVariableHolder( String host, String confParams, int period )
    {
        VariableHolder variableHolder = null;
        String name;
        String par;
        String port = "161";
        String oid = null;
        int ind1, ind2;
        String readComm;
        int timeout, retries;
        int version;

        if( confParams == null )
            return null;

        // The host argument is overwritten by the bracketed value.
        // "[router1]:161:ifCount:undefined:public:3:0" yields host router1, port 161, name
        // ifCount, OID null, community public, timeout 3, retries 0 and version 1. Any malformed
        // field returns null.
        if( confParams.length() < 4 )
            return null;

        variableHolder = new VariableHolder();

        ind1 = confParams.indexOf( '[' );
        ind2 = confParams.indexOf( "]:" );
        if( ind1 >= ind2 || ind1 < 0 || ind2 < 0 )
            return null;

        host = confParams.substring( ind1 + 1, ind2 );
        confParams = confParams.substring( ind2 + 2 );

        ind2 = confParams.indexOf( ':' );
        if( confParams.length() < 2 || ind2 < 0 )
            return null;

        port = confParams.substring( 0, ind2 );
        confParams = confParams.substring( ind2 + 1 );

        ind2 = confParams.indexOf( ':' );
        if( confParams.length() < 2 || ind2 < 0 )
            return null;

        name = confParams.substring( 0, ind2 );
        confParams = confParams.substring( ind2 + 1 );

        ind2 = confParams.indexOf( ':' );
        if( confParams.length() < 2 || ind2 < 0 )
            return null;

        oid = confParams.substring( 0, ind2 );
        if( oid.equals( "undefined" ) )
        {
            oid = null;
            confParams = confParams.substring( ind2 + 1 );
        }
        else if( !ObjectId.isObjectId( oid ) )
            oid = null; // token is not an oid, read it again as the next one
        else
            confParams = confParams.substring( ind2 + 1 );

        ind2 = confParams.indexOf( ':' );
        if( confParams.length() < 2 || ind2 < 0 )
            return null;

        readComm = confParams.substring( 0, ind2 );
        confParams = confParams.substring( ind2 + 1 );

        ind2 = confParams.indexOf( ':' );
        if( confParams.length() < 1 || ind2 < 0 )
            return null;

        par = confParams.substring( 0, ind2 );
        if( ( par != null ) && ( par.length() >= 1 ) )
            timeout = Integer.parseInt( par );
        else
            return null;

        confParams = confParams.substring( ind2 + 1 );
        ind2 = confParams.indexOf( ':' );
        // Retries may be the last field; with no colon after it, the whole remainder is used, e.g.
        // "0".
        if( ind2 < 1 )
            ind2 = confParams.length();

        if( ind2 < 1 )
            return null;

        par = confParams.substring( 0, ind2 );
        if( ( par != null ) && ( par.length() >= 1 ) )
            retries = Integer.parseInt( par );
        else
            return null;

        // Version is optional; it stays 1 when nothing follows the retries field.
        version = 1;
        if( ind2 + 1 < confParams.length() )
        {
            confParams = confParams.substring( ind2 + 1 );

            ind2 = confParams.indexOf( ':' );
            if( ind2 < 1 )
                ind2 = confParams.length();

            if( ind2 > 0 )
            {
                par = confParams.substring( 0, ind2 );
                if( ( par != null ) && ( par.length() >= 1 ) )
                    version = Integer.parseInt( par );
            }
        }
        // fill variable properties
        variableHolder.m_host = host;
        variableHolder.m_port = port;
        variableHolder.m_name = name;
        variableHolder.m_oid = oid;
        variableHolder.m_readComm = readComm;
        variableHolder.m_timeout = timeout;
        variableHolder.m_retries = retries;
        variableHolder.m_snmpVersion = version;
        variableHolder.m_period = period;
        return variableHolder;
    }

    public String getStringParams()
    {
        return getStringParams( m_host, m_port, m_readComm, m_name, m_oid, m_timeout, m_retries, m_snmpVersion );
    }

    /**
     * Writes the form that createVariableHolder parses. A null port becomes "161", and a null name
     * or empty OID becomes "undefined", which the parser turns back into a null OID. The period is
     * not included.
     */
    public static String getStringParams( String host, String port, String readComm, String name, String oid, int timeout, int retries, int version )
    {
        StringBuffer buffer = new StringBuffer( "[" );
        if( host != null )
            buffer.append( host );
        else
            buffer.append( "Error in SNMP variable definition" );

        buffer.append( "]:" );
        if( port != null )
            buffer.append( port );
        else
            buffer.append( "161" );

        buffer.append( ":" );
        if( name != null )
            buffer.append( name );
        else
            buffer.append( "undefined" );

        buffer.append( ":" );
        if( ( oid != null ) && ( oid.length() > 0 ) )
            buffer.append( oid );
        else
            buffer.append( "undefined" );

        buffer.append( ":" );
        if( readComm != null )
            buffer.append( readComm );
        else
            buffer.append( DEFAULT_READCOMM );

        if( timeout <= 0 )
            timeout = DEFAULT_TIMEOUT;

        buffer.append( ":" );
        buffer.append( Integer.toString( timeout ) );
        // Negative retries are written as DEFAULT_RETRIES, i.e. 0.
        if( retries <= 0 )
            retries = DEFAULT_RETRIES;

        buffer.append( ":" );
        buffer.append( Integer.toString( retries ) );
        buffer.append( ":" );
        buffer.append( Integer.toString( version ) );
        return buffer.toString();
    }

    public boolean equals( String host, String port )
    {
        return ( ( m_host.equals( host ) ) && ( m_port.equals( port ) ) );
    }

    /**
     * Returns the reading, or Long.MIN_VALUE with a message kept for getTestException when the get
     * fails or the result isn't an Asn1Integer. The access is closed in the finally block in both
     * cases.
     */
    public long testValue()
    {
        SNMPAccess access = null;
        Asn1Object value = null;
        long val;

        try
        {

            access = new SNMPAccess( new StringBuffer().append( getHost() ).append( ':' ).append( getPort() ).toString(), getReadCommunity(), "private", getTimeout(), getRetries() );
            access.setMibs( Main.getMibs() );
            access.setVersion( m_snmpVersion );
            value = SnmpEngine.get( getOidOrName(), access ).getValue();
        }
        catch( AppException e )
        {
            m_testException = e.getMessage();
            return Long.MIN_VALUE;
        }
        finally
        {
            if( access != null )
            {
                access.close();
                access = null;
            }
        }

        if( !( value instanceof Asn1Integer ) )
        {
            m_testException = "Snmp variable is not Long";
            return Long.MIN_VALUE;
        }
        m_testException = null;
        long now = System.currentTimeMillis();
        val = ( ( Asn1Integer ) value ).getValue();
        // Stamps both times with the current time; m_lastValue stays as it was, so the next
        // setValue updates this entry and compares against the last scanner reading.
        m_value = new GraphLogEntry( val, now, now );
        return val;
    }

    public boolean getConfirmed()
    {
        return m_confirmed;
    }

    public void setConfirmed( boolean confirmed )
    {
        m_confirmed = confirmed;
    }

    public String getTestException()
    {
        // An empty message is reported as null, the same as no error.
        if( m_testException == null )
            return null;

        if( m_testException.length() < 1 )
            return null;

        return m_testException;
    }

    public GraphLogEntry getValueForGraph()
    {
        return m_value;
    }

    public String getValueParamsForGraph()
    {
        return getStringParams();
    }

    /**
     * Only name, OID, host and port count as a significant change; period, community, timeout,
     * retries and version differences do not. cfg must be a VariableHolder or the cast throws.
     */
    public boolean significantChange( GraphVariableReadValue cfg )
    {
        VariableHolder oldSnmp = ( VariableHolder ) cfg;
        if( !equalName( oldSnmp.getName() ) )
            return true;

        if( !safeEquals( m_oid, oldSnmp.getOID() ) )
            return true;

        if( !safeEquals( m_host, oldSnmp.getHost() ) )
            return true;

        if( !safeEquals( m_port, oldSnmp.getPort() ) )
            return true;

        return false;
    }

    private boolean safeEquals( String s1, String s2 )
    {
        if( s1 == null && s2 == null )
            return true;

        if( s1 == null || s2 == null )
            return false;

        if( s1.length() != s2.length() )
            return false;

        return s1.equals( s2 );
    }

    public void setHostAndPort( String hostsPort )
    {
        // Splits at the last colon: "router1:1161" gives router1 and 1161. No colon, a leading
        // colon or a trailing colon keeps the whole string as the host, with port 161.
        int i1 = hostsPort.lastIndexOf( ':' );
        if( ( i1 < 1 ) || ( i1 + 1 >= hostsPort.length() ) )
        {
            m_host = hostsPort;
            m_port = "161";
        }
        else
        {
            m_host = hostsPort.substring( 0, i1 );
            m_port = hostsPort.substring( i1 + 1 );
        }
    }

    public boolean addXMLParams( Document doc, Node root, String host )
    {
        root.appendChild( DOMTools.createElement( doc, "snmpName", getName() ) );
        root.appendChild( DOMTools.createElement( doc, "snmpOid", getOID() ) );
        String hostStr;
        // The default port 161 is left out of hostAddress, as in getHostAndPort; the port must be
        // non-null. The period is not written.
        if( getPort().equals( "161" ) )
            hostStr = getHost();
        else
            hostStr = new StringBuffer().append( getHost() ).append( ":" ).append( getPort() ).toString();

        root.appendChild( DOMTools.createElement( doc, "hostAddress", hostStr ) );
        root.appendChild( DOMTools.createElement( doc, "readCommunity", getReadCommunity() ) );
        root.appendChild( DOMTools.createElement( doc, "timeout", getTimeout() ) );
        root.appendChild( DOMTools.createElement( doc, "retries", getRetries() ) );
        root.appendChild( DOMTools.createElement( doc, "snmpVersion", getSNMPVersion() ) );
        return true;

    }

    public VariableHolder createCopy()
    {
        // Copies only the configuration; the copy starts with no reading, no group and a customer
        // count of zero.
        return new VariableHolder( m_host, m_port, m_name, m_oid, m_period, m_readComm, m_timeout, m_retries, m_snmpVersion );
    }

}
