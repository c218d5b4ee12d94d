package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.MibFileCollection;

/**
 * The Asn1TimeTicks class represents ASN1 TimeTicks type (SNMP tag 0x43).
 */
public class Asn1TimeTicks
    extends Asn1Integer
{
    /** empty constructor */
    public Asn1TimeTicks()
    {
        this( 0L, null );
    }

    /** empty constructor
     *  @param mibs MIB file collection */
    public Asn1TimeTicks( MibFileCollection mibs )
    {
        this( 0L, mibs );
    }

    /** ctor
     *  @param ticks time ticks in 1/100s of second
     */
    public Asn1TimeTicks( long ticks )
    {
        this( ticks, null );
    }

    /** ctor
     *  @param ticks time ticks in 1/100s of second
     *  @param mibs MIB file collection
     */
    public Asn1TimeTicks(
        long              ticks,
        MibFileCollection mibs )
    {
        // Keeps the low 32 bits, so 0x100000005 becomes 5 and -1 becomes 4294967295.
        super(
            67,
            false,
            ( ticks & (long)0x0ffffffffL ),
            mibs );
    }

    /**
     *  Returns a string representation of the object.
     *
     *  @return string representation
     **/
    public String toString()
    {
        long tmp = getValue();
        StringBuffer buffer = new StringBuffer( 16 );

        // The divisors are hundredths per day (8640000), hour (360000), minute (6000) and second
        // (100). For example, 9006150 gives "1 d, 1 h, 1 m, 1.50 s".
        buffer.append( tmp / 8640000 );
        buffer.append( " d, " );
        tmp = tmp % 8640000;
        buffer.append( tmp / 360000 );
        buffer.append( " h, " );
        tmp = tmp % 360000;
        buffer.append( tmp / 6000 );
        buffer.append( " m, " );
        tmp = tmp % 6000;
        buffer.append( tmp / 100 );
        buffer.append( "." );
        if( tmp % 100 < 10 )
            buffer.append( "0" );
        buffer.append( tmp % 100 );
        buffer.append( " s" );

        return buffer.toString();
    }
}
