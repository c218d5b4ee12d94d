package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.Buffer;
import com.seltevia.MibAccess.MibFileCollection;

import java.io.PrintStream;

/**
 * The Asn1Pdu class defines a Protocol Data Unit (PDU) for SNMP protocol
 * (version 1). This class has variant value types depending on protocol tag.
 * Four types of PDU are defined: GetRequest, GetNextRequest, GetResponse and
 * SetRequest. All specified PDU types are identical to one all-purpse PDU
 * defined in this class, except for the tag value. That means that we can
 * designate the specific type of the Pdu just with specifying a tag and
 * calling the generic constructor. In that way, we don't have to create a new
 * object for each new Pdu type.
 */
public class Asn1Pdu
    extends Asn1GeneralPdu
{
    /**
     * Constructs a PDU based on provided type tag.
     *
     * @param       tag - PDU type
     */
    public Asn1Pdu( int tag )
    {
        this( tag, null );
    }

    /**
     * Constructs a PDU based on provided type tag and associates it with
     * provided MIB file collection.
     *
     * @param       tag - PDU type
     * @param       mibs MIB file collection
     */
    public Asn1Pdu(
        int               tag,
        MibFileCollection mibs )
    {
        // The three header fields are created with zero values, so the getters work before any
        // parse.
        super( tag, mibs );

        // m_requestId, m_errorStatus and m_errorIndex are mandatory
        // fields and are created with zero values, so they can be
        // accessed even before a message has been parsed.

        m_errorIndex       = new Asn1Integer(
                                2,
                                true,
                                0L,
                                mibs );

        m_errorStatus      = new Asn1Integer( 0L,
                                              mibs );

        m_requestId        = new Asn1Integer( 0L,
                                              mibs );
    }

    /**
     *  Returns the value of the errorIndex field of the PDU.
     *
     *  @return erroIndex field value
     */
    public int getErrorIndex()
    {
        // Only getRequestId checks for null, although the constructor sets all three fields.
        return (int)m_errorIndex.getValue();
    }

    /**
     *  Returns the value of the requestID field of the PDU.
     *
     *  @return requestID field value
     */
    public int getRequestId()
    {
        return m_requestId == null ? -1 : (int)m_requestId.getValue();
    }

    /**
     *  Returns the value of the errorStatus field of the PDU.
     *
     *  @return  error code
     */
    public int getErrorCode()
    {
        return (int)m_errorStatus.getValue();
    }

    /**
     *  Reads object contents and length from buffer at current position.
     *  Buffer bytes are modified only within function.
     *
     *  @param buffer ASN1 object byte stream
     */
    public int readObjectContents( Buffer buffer )
        throws AppException
    {
        int payloadLen = super.readObjectContents( buffer );
        // pos starts at the count from the base read and grows by tag byte plus field bytes.
        int pos = payloadLen;
        int tag = 0;

        // read requestId, errorStatus and error index

        tag = buffer.readByte();
        // requestId, errorStatus and errorIndex must each carry INTEGER tag 2, in that order.
        if ( tag != 2 )
        {
            throw new AppException( "Asn1Pdu.readObjectContents: " +
                "tag 0x2 expected (requestID), got " + tag + ")." );
        }
        // This must come before setMibs below, because the parsed request id selects the MIB
        // collection for the varbinds.
        pos += 1 + m_requestId.readObjectContents( buffer );

        // associate the varbind list with the MIBs of the request

        m_vbList.setMibs( SnmpParser.getMibsFromRequestId(
            (int)m_requestId.getValue() ) );

        tag = buffer.readByte();
        if ( tag != 2 )
        {
            throw new AppException( "Asn1Pdu.readObjectContents: " +
                "tag 0x2 expected (errorStatus), got " + tag + ")." );
        }
        pos += 1 + m_errorStatus.readObjectContents( buffer );

        tag = buffer.readByte();
        if ( tag != 2 )
        {
            throw new AppException( "Asn1Pdu.readObjectContents: " +
                "tag 0x2 expected (errorIndex), got " + tag + ")." );
        }
        // After this, a non-zero error status returns without consuming the varbind list, so the
        // buffer position stays before it.
        pos += 1 + m_errorIndex.readObjectContents( buffer );

        // if error status is non-zero, do not parse the varbindlist

        if ( getErrorCode() != SnmpException.NO_ERROR )
            return pos;

        // no varbindlist present

        if ( pos - payloadLen == getLength().getLength() )
            return pos;

        // now read the varbind list

        tag = buffer.readByte();
        // 48 is 0x30, the SEQUENCE tag.
        if ( tag != 48 )
        {
            throw new AppException( "Asn1Pdu.readObjectContents: " +
                "tag 0x30 expected (VARBIND list), got " + tag + ")." );
        }
        pos += 1 + m_vbList.readObjectContents( buffer );

        return pos;
    }

    /**
     *  Dumps object to the provided print stream.
     *
     *  @param out print stream
     */
    public void printSelf( PrintStream out )
    {
        if ( out == null )
            return;

        out.print( "  REQUEST-ID  [ " );
        m_requestId.printSelf( out );
        out.println( "]" );
        out.print( "  ERROR-STATUS[ " );
        m_errorStatus.printSelf( out );
        out.println( "]" );
        out.print( "  ERROR-INDEX [ " );
        m_errorIndex.printSelf( out );
        out.println( "]" );
        out.print( "  [" );
        super.printSelf( out );
        out.print( "  ]" );
    }

    /**
     *  Helper method that computes Pdu enforced length.
     */
    protected void computeLength()
    {
        // Sums the four encoded parts. Call it after changing any field or the list and before
        // writeToBuffer. For example, three 3-byte integers and a 10-byte list give 19.
        int pos =
            m_requestId.getEncodingLength() +
            m_errorStatus.getEncodingLength() +
            m_errorIndex.getEncodingLength() +
            m_vbList.getEncodingLength();

        getLength().setLength( pos );
    }

    /**
     *  Writes the object to a buffer at current buffer position. The
     *  buffer's position field is incremented accordingly.
     *  @param buffer buffer where object's byte representation is written.
     *  @see Buffer
     */
    public void writeToBuffer( Buffer buffer )
        throws AppException
    {
        // Writes in the same order that readObjectContents expects.
        super.writeToBuffer( buffer );
        m_requestId.writeToBuffer( buffer );
        m_errorStatus.writeToBuffer( buffer );
        m_errorIndex.writeToBuffer( buffer );
        m_vbList.writeToBuffer( buffer );
    }

    /** Error index field */
    protected Asn1Integer m_errorIndex = null;
    /** Error status field */
    protected Asn1Integer m_errorStatus = null;
    /** Request ID field */
    protected Asn1Integer m_requestId = null;
}
