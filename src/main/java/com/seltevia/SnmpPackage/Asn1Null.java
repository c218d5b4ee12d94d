package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.MibFileCollection;

/**
 * The Asn1Null class represents ASN1 type NULL.
 */
public class Asn1Null
    extends Asn1Object
{
    /**
     *  Creates a Asn1Null object.
     */
    public Asn1Null()
    {
        // Tag 5 with zero content length is the whole value, so nothing follows the length field.
        this(null);
    }

    /**
     *  Creates a Asn1Null object and associates it with a set of compiled MIB files.
     *
     *  @param mibs compiled MIB files against which the message data will be interpreted
     */
    public Asn1Null(
        MibFileCollection mibs)
    {
        //null has tag 0x05 and length 0
        super(5, 0, mibs);
    }
}
