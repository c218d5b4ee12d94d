package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.MibFileCollection;

import java.io.PrintStream;

/**
 *  This class is defined to make SNMP(Asn1Message) recognizable to the
 *  parsing methods included in Asn1Pdu class.
 */
public class Asn1ReportPdu
    extends Asn1Pdu
{
    /** Empty constructor */
    public Asn1ReportPdu()
    {
        // The cast resolves a null that would match both this constructor and the Asn1VarBindList
        // one.
        this( (MibFileCollection )null );
    }

    /** Empty constructor with MIB file collection
     *  @param mibs MIB file collection */
    public Asn1ReportPdu(
        MibFileCollection mibs )
    {
        // 168 is 0xA8: class 2 (context), constructed, number 8.
        super( 168, mibs );
    }

    /**
     *  use for PDU message building
     *
     *  @param vblist var bind list for thid pdu
     */
    public Asn1ReportPdu( Asn1VarBindList vblist )
    {
        this( vblist, null );
    }

    /**
     *  use for PDU message building
     *
     *  @param vblist var bind list for this pdu
     *  @param mibs MIB file collection
     */
    public Asn1ReportPdu(
        Asn1VarBindList   vblist,
        MibFileCollection mibs )
    {
        super( 168, mibs );
        // The base constructor already sets zero, so this only makes that value explicit.
        m_requestId.setValue( 0L );
        setVarBindList( vblist );
        // Must run after the list is set, so the header covers the bindings.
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

        out.println( "REPORT-PDU" );
        out.println( "[" );
        super.printSelf( out );
        out.print( "]" );
    }
}
