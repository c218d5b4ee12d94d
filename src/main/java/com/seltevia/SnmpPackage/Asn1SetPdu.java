package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.MibFileCollection;

import java.io.PrintStream;

/**
 *  This class is defined to make SNMP(Asn1Message) recognizable to the
 *  parsing methods included in Asn1Pdu class
 */
public class Asn1SetPdu
    extends Asn1Pdu
{
    /**
     *  Creates a SET PDU with the specified request id.
     *  @param requestId set request id
     */
    public Asn1SetPdu( int requestId )
    {
        // Delegates with no MIB collection.
        this( requestId, null );
    }

    /**
     *  empty constructor
     *  @param mibs MIB file collection
     */
    public Asn1SetPdu( MibFileCollection mibs )
    {
        // 163 is 0xA3: class 2 (context), constructed, number 3. Unlike the request-id form, this
        // constructor does not call computeLength.
        super( 163, mibs );
    }

    /**
     *  Creates a SET PDU with the specified request id.
     *  @param requestId set request id
     *  @param mibs MIB file collection
     */
    public Asn1SetPdu(
        int               requestId,
        MibFileCollection mibs )
    {
        super( 163, mibs );
        m_requestId.setValue( requestId );
        // Recomputed because the request id's encoding length depends on its value.
        computeLength();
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

        out.println( "SET-PDU" );
        out.println( "[" );
        super.printSelf( out );
        out.print( "]" );
    }
}
