package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.Buffer;
import com.seltevia.MibAccess.MibFileCollection;

/**
 * The Asn1OctetString class represents ASN1 type OCTET STRING.
 */
public class Asn1OctetString
    extends Asn1Object
{
    /** Control characters treated as printable whitespace */
    private static final String m_whitespace = "\n\r\t";
    /**
     * Holds one octet per element as 0..255. The string constructor stores each char value without
     * trimming it.
     */
    protected short[] m_array;

    /**
     * Creates an Asn1OctetString with Tag OCTET_STRING.
     */
    public Asn1OctetString()
    {
        // m_array stays null until contents are read. toString and isBinary treat null as empty,
        // but writeToBuffer needs the array.
        super( 4, 0, null );
    }

    /**
     * Creates an Asn1OctetString with Tag OCTET_STRING.
     *
     * @param mibs MIBs file collection
     */
    public Asn1OctetString( MibFileCollection mibs )
    {
        super( 4, 0, mibs );
    }

    /**
     *  Creates an empty octet string with specified tag
     *  value (OCTET STRING if zero).
     */
    public Asn1OctetString( int tag )
    {
        // A tag of 0 selects the default tag 4.
        super( ( tag == 0 ? 4 : tag ), 0, null );
    }

    /**
     *  Creates an empty octet string with specified tag
     *  value (OCTET STRING if zero).
     *
     *  @param mibs MIBs file collection
     */
    public Asn1OctetString(
        int               tag,
        MibFileCollection mibs )
    {
        super( ( tag == 0 ? 4 : tag ), 0, mibs );
    }

    /**
     *  Creates an Asn1OctetString from a byte array.
     *
     * @param bytes byte array value
     */
    public Asn1OctetString( byte[] bytes )
    {
        this( 4, bytes, null );
    }

    /**
     *  Creates an Asn1OctetString from a byte array.
     *
     * @param bytes byte array value
     * @param mibs MIBs file collection
     */
    public Asn1OctetString(
        byte[] bytes,
        MibFileCollection mibs )
    {
        this( 4, bytes, mibs );
    }

    /**
     *  Creates an Asn1OctetString with the specified tag from a byte array.
     */
    public Asn1OctetString(
        int    tag,
        byte[] bytes )
    {
        this( tag, bytes, null );
    }

    /**
     *  Creates an Asn1OctetString with the specified tag from a byte array.
     */
    public Asn1OctetString(
        int               tag,
        byte[]            bytes,
        MibFileCollection mibs )
    {
        super( ( tag == 0 ? 4 : tag ), 0, mibs );

        m_array = new short[bytes.length];
        for ( int i = 0; i < bytes.length; i++ )
            m_array[i] = (short)( (short)bytes[i] & 0xff );

        getLength().setLength( m_array.length );
    }

    /**
     *  Creates an Asn1OctetString from a string.
     *
     * @param tmp string value
     */
    public Asn1OctetString( String tmp )
    {
        this( 4, tmp, null );
    }

    /**
     *  Creates an Asn1OctetString from a string.
     *
     * @param tmp string value
     * @param mibs MIBs file collection
     */
    public Asn1OctetString(
        String            tmp,
        MibFileCollection mibs )
    {
        this( 4, tmp, mibs );
    }

    /** Creates an Asn1OctetString with the specified tag
     * and string argument.
     *
     * @param tag ASN tag
     * @param tmp string value
     */
    public Asn1OctetString(
        int    tag,
        String tmp )
    {
        this( tag, tmp, null );
    }

    /**
     * Creates an Asn1OctetString with the specified tag
     * and string argument.
     *
     * @param tag ASN tag
     * @param tmp string value
     * @param mibs MIBs file collection
     */
    public Asn1OctetString(
        int               tag,
        String            tmp,
        MibFileCollection mibs )
    {
        super( ( tag == 0 ? 4 : tag ), 0, mibs );
        char[] s = tmp.toCharArray();
        m_array = new short[s.length];

        for ( int i = 0; i < s.length; i++ )
            m_array[i] = (short)s[i];

        getLength().setLength( m_array.length );
    }

    /**
     *  Returns true if the Asn1OctetString has any non-displayable ascii characters.
     *
     *  @return true if the string has non-displayable characters
     */
    public boolean isBinary()
    {
        // Control characters other than \n, \r and \t mean binary. A zero byte is accepted only as
        // trailing padding, so "ab\0\0" is not binary but "a\0b" is.
        if ( m_array == null )
            return false;

        for ( int i = 0; i < m_array.length; i++ )
            if ( m_array[i] < 32 )
            {
                if ( m_array[i] == 0 )
                {
                    for ( int j = i; j < m_array.length; j++ )
                        if ( m_array[j] != 0 )
                            return true;

                    return false;
                }

                // The short is widened to an int character code for indexOf.
                if ( Asn1OctetString.m_whitespace.indexOf( m_array[i] ) == -1 )
                {
                    return true;
                }
            }
        return false;
    }

    /** Returns string representation of the octet string.
     *
     * @return string representation
     */
    public String toString()
    {
        if ( m_array == null )
            return "";

        // Builds both the hex and the text form, then picks one. Zeros are left out of the text,
        // and \n, \r and \t appear as '.'.
        StringBuffer s1 = new StringBuffer( m_array.length );
        StringBuffer s2 = new StringBuffer( m_array.length );
        boolean binFlag = false;
        boolean zeroFlag = false;

        for ( int i = 0; i < m_array.length; i++ )
        {
            if ( i > 0 )
                s1.append( ":" );

            // Pads to two hex digits, so 10 becomes "0a" and then "0A".
            if ( m_array[i] < 16 )
                s1.append( "0" + Integer.toHexString( m_array[i] ) );
            else
                s1.append( Integer.toHexString( m_array[i] ) );

            if ( m_array[i] < 32 )
            {
                if ( m_array[i] == 0 )
                {
                    zeroFlag = true;
                }
                else
                {
                    if ( zeroFlag )
                        binFlag = true;

                    if ( Asn1OctetString.m_whitespace.indexOf( m_array[i] ) != -1 )
                    {
                        s2.append( '.' );
                    }
                    else
                    {
                        binFlag = true;
                    }
                }
            }
            else
            {
                // Any byte after a zero switches the output to hex. For example, {0x61,0x00,0x62}
                // gives "61:00:62".
                if ( zeroFlag )
                    binFlag = true;

                // Values of 128 and above appear as the char with that code.
                s2.append( (char)m_array[i] );
            }
        }

        if ( binFlag )
            return s1.toString().toUpperCase();

        return s2.toString();
    }

    /** Returns hexadecimal string representation of the Asn1OctetString
     *
     * @return string representation
     */
    public String toBinaryString()
    {
        if ( m_array == null )
            return "";

        StringBuffer s1 = new StringBuffer( m_array.length );

        for ( int i = 0; i < m_array.length; i++ )
        {
            if ( i > 0 )
                s1.append( ":" );

            if ( m_array[i] < 16 )
                s1.append( "0" + Integer.toHexString( m_array[i] ) );
            else
                s1.append( Integer.toHexString( m_array[i] ) );
        }
        return s1.toString().toUpperCase();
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
        // The count covers only the length field. The contents are added on return.
        int payloadLen = super.readObjectContents( buffer );
        int len = getLength().getLength();

        // grow the array as bytes arrive, so the declared length alone
        // does not decide how much memory is reserved

        short[] data = new short[Math.min( len, 256 )];
        for ( int i = 0; i < len; i++ )
        {
            // For example, with len 1000 the array grows 256 → 512 → 1000.
            if ( i == data.length )
                data = growArray( data, len );

            data[i] = (short)buffer.readByte();
        }
        m_array = data;

        // Assumes the whole declared length was read.
        return payloadLen + len;
    }

    /**
     *  Helper method, returns a larger copy of the array, not exceeding max elements.
     *
     *  @param data array to be enlarged
     *  @param max  maximum number of elements
     *  @return enlarged copy of the array
     */
    private static short[] growArray( short[] data, int max )
    {
        // Doubles while that still stays under max, and otherwise jumps straight to max.
        int size = ( max - data.length > data.length ) ? 2 * data.length : max;
        short[] tmp = new short[size];
        System.arraycopy( data, 0, tmp, 0, data.length );
        return tmp;
    }

    /**
     *  Writes the object to a buffer at current buffer position. The buffer's
     *  position field is incremented accordingly.
     *
     *  @param buffer buffer where object's byte representation is written
     *  @see        Buffer
     */
    public void writeToBuffer( Buffer buffer )
        throws AppException
    {
        super.writeToBuffer( buffer );
        // Writes m_array.length bytes, which must equal the length already written in the header.
        for ( int i = 0; i < m_array.length; i++ )
        {
            buffer.writeByte( m_array[i] );
        }
    }
}
