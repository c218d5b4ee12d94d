package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.MibFileCollection;

/**
 * <pre>
 * The Asn1Message class represents ASN1 encoded SNMP version 1 message.
 * The message has a syntax of:
 *
 *      Message ::=
 *           SEQUENCE {
 *              version
 *              -- 0 for SNMPv1
 *              0, -- INTEGER,
 *              community
 *              -- Used to access SNMP objects
 *              Community,
 *              data -- Form of PDU
 *              PDU  -- SNMPv1 only
 *          }
 *
 * where community is just an Octet String, and the rest are as defined in
 * the base class Asn1GeneralMessage.
 *
 * @see         Asn1GeneralMessage
 * </pre>
 */
public class Asn1Message
    extends Asn1GeneralMessage
{
    /** Empty constructor. */
    public Asn1Message()
    {
        // Leaves the message empty with no MIB collection; the PDU getters below return their
        // defaults until a PDU is set.
        super();
    }

    /**
     *  Creates an empty message associated with a collection of compiled MIB files.
     *
     *  @param mibs MIB file collection
     */
    public Asn1Message( MibFileCollection mibs )
    {
        super( mibs );
    }

    /**
     *  Creates an SNMP version 1 message with the specified community string.
     *
     *  @param community string
     *  @param obj Asn1Pdu object (SNMP Get, GetNext, etc.)
     */
    public Asn1Message(
        String        community,
        Asn1GeneralPdu obj )
    {
        // This form always passes 1 as the version argument and no MIB collection.
        this( 1, community, obj, null );
    }

    /**
     *  Creates an SNMP version 1 message with the specified community string.
     *  The mibs variable points to the collection of compiled MIB files
     *  against which the message data will be interpreted.
     *
     *  @param community string
     *  @param obj Asn1Pdu object (SNMP Get, GetNext, etc.)
     *  @param mibs MIB file collection
     */
    public Asn1Message(
        String            community,
        Asn1GeneralPdu     obj,
        MibFileCollection mibs )
    {
        this( 1, community, obj, mibs );
    }

    /**
     *  Creates an SNMP message with specified version and community string.
     *
     *  @param ver   protocol version number
     *  @param community string
     *  @param obj   Asn1Pdu object (SNMP Get, GetNext, etc.)
     */
    public Asn1Message(
        int                  ver,
        String               community,
        Asn1GeneralPdu       obj )
    {
        this( ver, community, obj, null );
    }

    /**
     *  Creates an SNMP message with specified version and community string.
     *  The mibs variable points to the collection of compiled MIB files
     *  against which the message data will be interpreted.
     *
     *  @param ver   protocol version number
     *  @param community string
     *  @param obj   Asn1Pdu object (SNMP Get, GetNext, etc.)
     *  @param mibs  MIB file collection
     */
    public Asn1Message(
        int                 ver,
        String              community,
        Asn1GeneralPdu      obj,
        MibFileCollection   mibs )
    {
        // Every constructor ends here. The base class stores the version, community and PDU.
        super( ver, community, obj, mibs );
    }

    /**
     *  Returns the value of the errorIndex field of the
     *  PDU part of this message.
     *  If there is no PDU in the message, zero is returned.
     *
     *  @return error index code
     */
    public int getErrorIndex()
    {
        // m_pdu is cast to Asn1Pdu, so any other PDU subtype throws ClassCastException. A missing
        // PDU gives 0, the same value as a PDU with no error index.
        return m_pdu == null ? 0 : ((Asn1Pdu)m_pdu).getErrorIndex();
    }

    /**
     *  Returns the value of the requestID field of the
     *  PDU part of this message.
     *  If there is no PDU in the message, -1 is returned.
     *
     *  @return request id field
     */
    public int getRequestId()
    {
        // The -1 for a missing PDU cannot be told apart from a parsed request id of -1.
        return m_pdu == null ? -1 : ((Asn1Pdu)m_pdu).getRequestId();
    }

    /**
     *  Returns the value of the errorStatus field of the
     *  PDU part of this message.
     *  If there is no PDU in the message, -1 is returned.
     *
     *  @return error code
     */
    public int getErrorCode()
    {
        // The -1 for a missing PDU differs from the 0 that a PDU without an error returns.
        return m_pdu == null ? -1 : ((Asn1Pdu)m_pdu).getErrorCode();
    }
}
