package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.Buffer;
import com.seltevia.General.IntegerRef;
import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibAccess.ObjectId;

/**
 * <pre>
 * The Asn1ObjectId class represents ASN1 type OID (object identifier).
 * Object identifiers are sequences of unsigned integers (decimal), prefix
 * as well as a suffix of any sequence can also be an object identifier.
 * The syntax of the ASN1 object identifiers (OID) in SNMP is as follows:
 *
 * ObjectSyntax ::=
 *       CHOICE {
 *           simple
 *               SimpleSyntax,
 *           -- simple types only
 *           application-wide
 *               ApplicationSyntax
 *           -- other types allowed by BER
 *       }
 * SimpleSyntax ::=
 *       CHOICE {
 *           number
 *               INTEGER,
 *           string
 *               OCTET STRING,
 *           object
 *               OBJECT IDENTIFIER,
 *           empty
 *               NULL
 *       }
 *
 * ApplicationSyntax ::=
 *       CHOICE {
 *           address
 *               NetworkAddress,
 *           counter
 *               Counter,
 *           gauge
 *               Gauge,
 *           ticks
 *               TimeTicks,
 *           arbitrary
 *               Opaque   -- DEFINED BY ASN.1
 *       }
 * ObjectName ::=
 *       OBJECT IDENTIFIER
 *
 * This class represents the "OBJECT IDENTIFIER" above, sometimes called
 * only OID.
 *
 * @see         ObjectId
 * </pre>
 */
public class Asn1ObjectId
    extends Asn1Object
{
    /** Empty constructor. constructs an Object Identifier with "{ }" value. */
    public Asn1ObjectId()
    {
        // The cast picks this overload. A bare null would be ambiguous between the String,
        // ObjectId and MibFileCollection constructors.
        this( (MibFileCollection )null );
    }

    /** Empty constructor. Constructs an Object Identifier with "{ }" value.
     *  @param mibs MIB file collection */
    public Asn1ObjectId( MibFileCollection mibs )
    {
        super( 6, 0, mibs );
        m_array = new int[0];
        // An empty array gives content length 0, so writeToBuffer writes only the header.
        computeLength();
    }

    /**
     *  Creates an Object Identifier from ObjectId object.
     *
     *  @param oid Object ID (sequence of unsigned integers)
     *  @see ObjectId
     */
    public Asn1ObjectId( ObjectId oid )
    {
        this( oid, null );
    }

    /**
     *  Creates an Object Identifier from ObjectId object.
     *  @param oid Object ID (sequence of unsigned integers)
     *  @param mibs MIB file collection
     */
    public Asn1ObjectId(
        ObjectId          oid,
        MibFileCollection mibs )
    {
        super( 6, 0, mibs );
        // computeLength reads the first two elements, so the id must be empty or hold at least two
        // arcs.
        m_array = oid.getIds();
        computeLength();
    }

    /**
     *  Creates an Object Identifier from string.
     *  Expects the object identifier in dotted textual form.
     *  A sample value looks like this:
     *  <code> 1.3.6.1.2.1.22.1.4 </code>
     *
     *  @param oid Object Identifier in textual form
     */
    public Asn1ObjectId( String oid )
    {
        this( oid, null );
    }

    /**
     *  Creates an Object Identifier from string.
     *  Expects the object identifier in dotted textual form.
     *  A sample value looks like this:
     *  <code> 1.3.6.1.2.1.22.1.4 </code>
     *  @param oid Object Identifier in textual form
     *  @param mibs MIB file collection
     */
    public Asn1ObjectId(
        String            oid,
        MibFileCollection mibs )
    {
        super( 6, 0, mibs );

        // parse string to array

        parseString( oid );
        computeLength();
    }

    /**
     *  Returns a textual suffix representation of ASN1 Object ID.
     *  The textual value of the object in the form of
     *  4.5.7.3.9.23.8.5.7.4.2 is returned.
     *
     *  @return object ID suffix in string form
     */
    public String toString()
    {
        // The capacity is only an estimate and the buffer grows as needed.
        StringBuffer sb =
            new StringBuffer( 3 * getLength().getLength() );

        for ( int i = 0; i < m_array.length; i++ )
        {
            if ( i > 0 )
                sb.append( '.' );

            sb.append( m_array[i] );
        }
        return sb.toString();
    }

    /**
     *  Returns this object as an unsigned integer array.
     *
     *  @return object id as an integer array
     */
    public ObjectId getObjectId()
    {
        return new ObjectId( m_array );
    }

    /**
     * Reads one sub-identifier from the buffer. Each sub-identifier is
     * encoded as a base 128 integer in a variable number of bytes; every
     * byte except the last has its most significant bit set.
     *
     * @param   buffer Buffer containing a sequence of bytes which represents an encoded SNMP message
     * @param   ref Integer reference where the parsed integer is returned
     * @return total number of bytes processed
     */
    private int readSubId(
        Buffer      buffer,
        IntegerRef ref )
        throws AppException
    {
        // Decodes base-128 groups, most significant first. For example, bytes 0x86 0x48 give (6 <<
        // 7) + 72 = 840 and return 2.
        int tmp;
        int value = 0;
        int successfulBytes = 0;

        // read one byte at a time until there are bytes left

        for (;;)
        {
            // shift left 7 bits, make room for 7 bits of data

            value <<= 7;

            // get data

            tmp = buffer.readByte();

            // mask the 7 (leftmost) bits of tmp and add them to the value

            value += ( tmp & 0x7f );

            // increase the number of successful bytes read.

            successfulBytes++;

            // check whether the leftmost bit is not set

            if ( ( tmp & (byte)0x80 ) == 0 )
                break;
        }

        // return value and number of successful bytes processed

        ref.setValue( value );
        return successfulBytes;
    }

    /**
     *  Reads object contents and length from buffer at current position.
     *  Buffer bytes are modified only within function.
     *
     *  @param buffer ASN1 buffer byte stream
     */
    public int readObjectContents( Buffer buffer )
        throws AppException
    {
        // The length is read first, and its value bounds the loop below.
        int payloadLen = super.readObjectContents( buffer );

        if ( getLength().getLength() == 0 )
        {
            m_array = new int[0];
            return payloadLen;
        }

        int[] temp  = new int[256];
        IntegerRef firstRef = new IntegerRef();
        // j counts content bytes consumed, starting with the bytes of the combined first sub-id. i
        // is the next free slot, starting at 2 after the split.
        int j       = readSubId( buffer, firstRef );
        int i       = 2;
        int nextId  = firstRef.getValue();

        // The first sub-id holds the first two arcs, encoded as first * 40 + second.

        temp[0] = ( nextId < 80 ) ? nextId / 40 : 2;
        // For example, first sub-id 43 gives arcs 1 and 3. Values of 80 and above belong to first
        // arc 2.
        temp[1] = ( nextId < 80 ) ? nextId % 40 : nextId - 80;

        // Then parse the rest of the index values

        IntegerRef ref = new IntegerRef();
        int subIdLen;
        while ( j < getLength().getLength() )
        {
            subIdLen = readSubId( buffer, ref );
            j += subIdLen;

            // The check runs after the read, so a sub-id that crosses the declared length is
            // rejected.
            if ( j > getLength().getLength() )
            {
                throw new AppException(
                    "Asn1ObjectId.readObjectContents: incorrect Asn1" +
                    " format (data exceeds the length)." );
            }

            // temp holds 256 entries, so the check comes before the store.
            if ( i >= 256 )
            {
                throw new AppException(
                    "Asn1ObjectId.readObjectContents: object ids" +
                    " with maximum od 256 sub-ids supported." );
            }

            temp[i++] = ref.getValue();
        }

        // copy the parsed values into the resulting array

        m_array = new int[i];
        // Trims the result to the arcs actually parsed.
        for ( int k = 0; k < i; k++ )
            m_array[k] = temp[k];

        // return the number of bytes read (length field and contents)

        return payloadLen + j;
    }

    /**
     *  Writes a single integer into the buffer.
     *  The integer is written in base 128 bytes, 7 bits of data
     *  are stored in each byte, every byte except the last one
     *  having the most significant bit set.
     *
     *  @param   idValue Integer which needs to be written into buffer
     *  @param   buffer  buffer where integer is written
     */
    void writeSubId(
        int idValue,
        Buffer   buffer )
        throws AppException
    {
        // Zero encodes as a single 0 byte.
        if ( idValue == 0 )
        {
            buffer.writeByte( (byte) 0 );
            return;
        }

        // compute the length (in bytes) of the id value

        int  j = subIdLength( idValue );

        // starting with the most significant group, extract 7 bits at a time

        do
        {
            j--;
            // For example, 840 needs 2 bytes. The high group is (840 & 0x3f80) >>> 7 = 6, written
            // as 0x86. The low group is 72, written as 0x48. This is the inverse of readSubId.
            long tmp = (long) idValue & ( 0x7f << ( 7 * j ) );
            long next = tmp >>>  ( 7 * j );

            // if this is not the last byte, set the continuation bit

            next |= ( j > 0 ) ? 0x80 : 0;
            buffer.writeByte( (byte) next );
        }
        while ( j > 0 );
    }

    /**
     *  Helper method, parses the ObjectId string representation
     *  into an array of unsigned integers.
     *
     *  @param tmp string representation of the ObjectId
     */
    private void parseString( String tmp )
    {
        // The parse stops at the first character that is neither a digit nor a dot, and at an
        // empty arc. "1.3.6" gives {1,3,6}, "1..3" gives {1}, and a leading space gives {}. More
        // than 256 arcs throws ArrayIndexOutOfBoundsException.
        int i       = 0;
        int j       = 0;
        int num     = 0;
        int started = 0;
        int[] aBuf  = new int[256];
        char[] s    = tmp.toCharArray();
        char c;

        for ( i = 0; i < s.length; i++ )
        {
            c = s[i];
            if ( ( c >= '0' ) && ( c <= '9' ) )
            {
                num *= 10;
                num += ( c - '0' );
                started = 1;
            }
            else if ( c == '.' )
            {
                if ( started != 0 )
                {
                    aBuf[j++] = num;
                    num = 0;
                    started = 0;
                }
                else
                    break;
            }
            else
                break;
        }

        // Stores the last arc, which has no trailing dot. A trailing dot adds nothing.
        if ( started != 0 )
            aBuf[j++] = num;

        m_array = new int[j];
        for ( i = 0; i < j; i++ )
            m_array[i] = aBuf[i];
    }

    /**
     *  Helper method, returns the encoding length of an unsigned int.
     *
     *  @param   number unsigned integer to be evaluated
     *  @return  length of number after encoding
     */
    private int subIdLength( int number )
    {
        // each encoded byte carries 7 bits of the value

        if ( number <= 0x7f )
            return 1;

        // The limits are 2^7-1, 2^14-1, 2^21-1 and 2^28-1, since each byte carries 7 bits. 840
        // falls in the 2-byte range.
        if ( number <= 0x3fff )
            return 2;

        if ( number <= 0x1fffff )
            return 3;

        if ( number <= 0xfffffff )
            return 4;

        // Values above 2^28-1 need a fifth byte for the top bits of the int.
        return 5;
    }

    /**
     *  Helper method, computes object id encoding length.
     *  The first two arcs are encoded together as one sub-id.
     */
    private void computeLength()
    {
        if (m_array.length == 0)
        {
            getLength().setLength(0);
            return;
        }

        int j = 0;
        j = subIdLength(40 * m_array[0] + m_array[1]);
        for ( int i = 2; i < m_array.length; i++ )
            j += subIdLength( m_array[i] );

        getLength().setLength( j );
    }

    /** Object ID sub-identifiers */
    private int[] m_array = null;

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
        // The header uses the length from computeLength, so m_array must not change after that
        // call.
        super.writeToBuffer( buffer );

        if ( getLength().getLength() == 0 )
            return;

        // encode the first two arcs as one value

        writeSubId( 40 * m_array[0] + m_array[1], buffer );

        // encode the rest of the values according to rules

        for ( int i = 2; i < m_array.length; i++ )
            writeSubId( m_array[i], buffer );
    }
}
