package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.Buffer;
import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibAccess.Syntax;
import com.seltevia.MibAccess.SyntaxInteger;
import com.seltevia.MibAccess.SyntaxNull;
import com.seltevia.MibAccess.SyntaxObjectIdentifier;
import com.seltevia.MibAccess.SyntaxOctetString;

import java.io.PrintStream;

/**
 * <pre>
 * The Asn1Object class reperesents a base object in ASN1 (Abstract Syntax Notation One).
 * Every Asn1Object contains an identifying tag and length of the actual value that the object
 * represents. The length can be variable and altering it will alter the encoding length of the
 * object.
 * Any object deriving from this class is supposed to use the m_tag attribute to hold an integer
 * which identifies it and can be used when parsing ASN1 object stream.
 * For example, integer has a tag 0x02, octet string 0x04, etc.
 * Note that any object deriving from Asn1Object and to be used within SNMP messages
 * has to provide writeToBuffer function that will convert that object to buffer of bytes.
 * </pre>
 */
public class Asn1Object
{
    /** ASN1 tag */
    private int m_tag;

    /**
     *  Returns a string representation of the object.
     *
     *  @return string representation
     */
    public String toString()
    {
        // Subclasses override this. The base value makes printSelf print "ClassName[]".
        return "";
    }

    /**
     *  Reads object contents and length from buffer at current position.
     *  Buffer bytes are modified only within function.
     *
     *  @param buffer ASN1 object byte stream
     *  @return number of bytes read
     */
    public int readObjectContents( Buffer buffer )
        throws AppException
    {
        // Reads only the length field. Subclasses call this first and then read their own
        // contents. The count excludes the tag byte, which the caller has already read.
        return( m_length.readObjectContents( buffer ) );
    }

    /**
     * Reads a simple ASN1 object (Null, Integer, OctetString, etc.) from the
     * buffer (an SNMP object) into an object reference passed as a second argument.
     *
     * @param   buffer Buffer containing a sequence of bytes which represents an encoded SNMP message
     * @param   objRef object reference where the read Asn1Object is returned
     * @param   mibs collection of compiled MIB files
     * @return  number of bytes read
     */
    public static int readSimpleObject(
        Buffer            buffer,
        Asn1ObjectRef    objRef,
        MibFileCollection mibs )
        throws AppException
    {
        // Reads one tag byte, builds the matching object and lets that object read its length and
        // contents.
        Asn1Object obj = null;

        // First read the object tag (1 byte, assume tag < 31)

        int tag         = buffer.readByte();

        // Create an object with a specified tag

        switch ( tag )
        {
            // ASN.1 universal types

            case  2: // INTEGER
            {
                obj = new Asn1Integer( mibs );
                break;
            }
            case  4: // OCTET STRING
            {
                obj = new Asn1OctetString( tag, mibs );
                break;
            }
            case  5: // NULL
            {
                obj = new Asn1Null( mibs );
                break;
            }
            case  6: // OBJECT IDENTIFIER
            {
                obj = new Asn1ObjectId( mibs );
                break;
            }
            case  64: // IpAddress
            {
                obj = new Asn1IPAddress( mibs );
                break;
            }
            case  65: // Counter
            case  66: // Gauge
            {
                // Counter and Gauge are read as unsigned integers that keep their own tag, so
                // writing them back gives 65 or 66 again.
                obj = new Asn1Integer( tag, false, mibs );
                break;
            }
            case  67: // TimeTicks
            {
                obj = new Asn1TimeTicks( mibs );
                break;
            }
            case  68: // Opaque
            {
                // Opaque is kept as raw octets under its own tag 68.
                obj = new Asn1OctetString( tag, mibs );
                break;
            }
            case  70: // Counter64
            {
                obj = new Asn1Counter64( mibs );
                break;
            }
            case  Asn1Exception.NOSUCHOBJECT: // noSuchObject
            case  Asn1Exception.NOSUCHINSTANCE: // noSuchInstance
            case  Asn1Exception.ENDOFMIBVIEW: // endOfMibView
            {
                // The three tags share one class and are told apart only by the stored tag.
                obj = new Asn1Exception( tag, mibs );
                break;
            }
            default:
            {
                // unknown tag - look up tag in mibs
                int tagClass = tag >>> 6;
                // Bit layout of the tag: 0x47 gives class 71 >>> 6 = 1 (APPLICATION), bit 0x20
                // clear (primitive) and number 71 & 0x1f = 7.
                boolean constructor = ( tag & 0x20 ) == 0x20;
                int num = tag & 0x1f;

                // The constructed check comes first, so a constructed tag is rejected before its
                // class is examined.
                if ( constructor )
                {
                    throw new AppException(
                        "Constructed Asn.1 types not supported in SNMP-GETRESP PDU." );
                }

                // Check Asn.1 class: only universal and application are accepted.

                else if ( tagClass == 0 ) // UNIVERSAL class
                {
                    throw new AppException(
                        "Universal Asn.1 type " + num + " not supported.");
                }
                else if ( tagClass != 1 ) // APPLICATION class
                {
                    throw new AppException( "Only Universal(0) " +
                        "and APPLICATION(1) tag Asn.1 class supported, got " + tagClass );
                }

                // process APPLICATION class tag

                if ( mibs == null )
                {
                    throw new AppException(
                        "Cannot determine syntax by tag " + tag +
                        " [APPLICATION " + num + "] - no MIB files available." );
                }

                // The lookup uses the whole tag byte, not just the number.
                Syntax syntax = mibs.getSyntaxByTag( tag );
                if (syntax == null)
                {
                    throw new AppException(
                        "Cannot determine syntax by tag " + tag +
                        " [APPLICATION " + num + "] - tag not found in MIBs." );
                }

                // At this point, syntax != null
                if (syntax instanceof SyntaxInteger)
                {
                    boolean isSigned = ((SyntaxInteger)syntax).isSigned();
                    // This branch and the octet string branch keep the received application tag.
                    // The other branches construct objects with their universal tag.
                    obj = new Asn1Integer( tag, isSigned, mibs );
                }
                else if (syntax instanceof SyntaxNull)
                    obj = new Asn1Null( mibs );
                else if (syntax instanceof SyntaxObjectIdentifier)
                    obj = new Asn1ObjectId( mibs );
                else if (syntax instanceof SyntaxOctetString)
                    obj = new Asn1OctetString( tag, mibs );
                else
                {
                    throw new AppException( "Syntax " + syntax.getClass().getName() +
                        " is not a simple syntax." );
                }
                break;
            }
        }

        // The reference is set before the contents are read. If reading throws, the caller still
        // holds the partly read object.
        objRef.setObject( obj );
        // Adds 1 for the tag byte. obj is never null here, because every switch path either
        // assigns it or throws.
        return ( obj.readObjectContents( buffer ) + 1 );
    }

    /**
     *  Creates an object with undefined value.
     *  The initial value of the length is zero.
     */
    public Asn1Object( int tag )
    {
        this( tag, 0, null );
    }

    /**
     *  Creates an object with undefined value.
     *  The initial value of the length is zero.
     *  @param mibs MIB file collection
     */
    public Asn1Object(
        int               tag,
        MibFileCollection mibs )
    {
        this( tag, 0, mibs );
    }

    /**
     *  Creates an object with specified length.
     */
    public Asn1Object(
        int tag,
        int length )
    {
        this( tag, length, null );
    }

    /**
     *  Creates an object with specified length.
     *  @param mibs MIB file collection
     */
    public Asn1Object(
        int               tag,
        int               length,
        MibFileCollection mibs )
    {
        // The length object is always created, so getLength never returns null.
        m_tag              = tag;
        m_mibs            = mibs;

        // Set object's length field

        m_length           = new Asn1Length( length );
    }

    /**
     *  Returns the total encoding length of the object: the tag byte,
     *  the encoded length field and the contents.
     *
     *  @return object's length in bytes.
     */
    public int getEncodingLength()
    {
        // For example, a 3-byte value with a one-byte length field encodes in 1 + 1 + 3 = 5 bytes.
        return ( 1 + m_length.getEncodingLength() + m_length.getLength() );
    }

    /**
     *  Dumps object to provided print stream.
     *
     *  @param out print stream
     */
    public void printSelf( PrintStream out )
    {
        if ( out == null )
            return;

        // Uses the subclass toString.
        out.print(
            getClass().getName() + "[" + toString() + "]" );
    }

    /**
     *  Returns the ASN tag of the object
     *
     *  @return object tag
     */
    public int getTag()
    {
        return m_tag;
    }

    /** Object length */
    private Asn1Length m_length = null;

    /**
     *  Returns object length.
     *
     *  @return Asn1Length object
     */
    public Asn1Length getLength()
    {
        return m_length;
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
        // Writes only the tag and length. Subclasses write their contents after calling this. The
        // length must already match those contents, because it is written as it stands.
        buffer.writeByte( getTag( ) );
        getLength( ).writeToBuffer( buffer );
    }

    /** Collection of compiled MIB files */
    private MibFileCollection m_mibs = null;

    /**
     *  Returns the compiled MIB file collection associated with the object.
     *  In some applications it is convenient to represent each ASN1 object
     *  with the MIB file collection against which that object can be interpreted.
     *
     *  @return object's MIB file collection
     */
    public MibFileCollection getMibs()
    {
        return m_mibs;
    }

    /**
     *  Associates this ASN1 object with the provided collection of compiled MIB files.
     *  In some applications it is convenient to represent each ASN1 object
     *  with the MIB file collection against which that object can be interpreted.
     *
     *  @param mibs MIB file collection
     */
    public void setMibs( MibFileCollection mibs )
    {
        m_mibs = mibs;
    }
}
