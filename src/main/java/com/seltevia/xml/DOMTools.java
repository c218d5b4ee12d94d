package com.seltevia.xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Static helpers for reading and writing typed element values. The true/false strings, date
 * pattern and time zone are mutable statics shared by every caller, so changing one affects all
 * later calls in the process.
 */
public class DOMTools
{
    /**
     * Default boolean true value (Y)
     */
    protected static String VALUE_TRUE = "Y";
    /**
     * Default boolean false value (N)
     */
    protected static String VALUE_FALSE = "N";
    /**
     * Default date patetern (yyyy-MM-dd)
     */
    protected static String ms_datePattern = "yyyy-MM-dd";
    /**
     * Default timezone to work with
     */
    protected static TimeZone ms_timeZone = null;

    /**
     * Returns string representation of true value used by DOMTools
     * Default value is Y
     *
     * @see setTrue( String )
     */
    static public String getTrue()
    {
        return VALUE_TRUE;
    }
    /**
     * Sets string representation of true value used by DOMTools
     *
     * @see getTrue()
     */
    static public void setTrue( String value )
    {
        // The same value is used when writing and for the exact, case-sensitive first check when
        // reading. Values written under an old setting are then matched only if TextConverter
        // accepts them.
        VALUE_TRUE = value;
    }
    /**
     * Returns string representation of false value used by DOMTools
     * Default value is N
     *
     * @see setFalse( String )
     */
    static public String getFalse()
    {
        return VALUE_FALSE;
    }
    /**
     * Sets string representation of false value used by DOMTools
     *
     * @see getFalse()
     */
    static public void setFalse( String value )
    {
        VALUE_FALSE = value;
    }
    /**
     * Returns date pattern used by DOMTools
     * Default value is yyyy-MM-dd
     *
     * @see setDatePattern( String )
     */
    public static String getDatePattern()
    {
        return ms_datePattern;
    }
    /**
     * Sets date pattern used by DOMTools to convert
     * dates from strings and back
     *
     * @see getDatePattern()
     */
    public static void setDatePattern( String datePattern )
    {
        // Used by every date getter and createElement overload that takes no explicit pattern. It
        // uses SimpleDateFormat pattern syntax.
        ms_datePattern = datePattern;
    }

    /**
     * Returns default TimeZone used by DOMTools
     */
    public static TimeZone getTimeZone()
    {
        return ms_timeZone;
    }

    /**
     * Sets default TimeZone used by DOMTools
     */
    public static void setTimeZone( TimeZone timeZone )
    {
        // When null, createElement leaves SimpleDateFormat on the JVM default zone, and parsing
        // passes null to TextConverter.
        ms_timeZone = timeZone;
    }

    /**
     * Returns list of element children with specific element name
     * @param parent Parent element to check
     * @param elementName Name of element's children to look for
     *
     * @return List of Element's found
     */
    public static List getElementChildren( Element parent, String elementName )
    {
        // Only direct children are searched, in document order. getNodeName includes any prefix,
        // so "ns:item" does not match "item". The result is an empty list when nothing matches.
        List result = new LinkedList();
        Node node = parent.getFirstChild();
        while( node != null )
        {
            if( node.getNodeType() == Node.ELEMENT_NODE )
            {
                if( node.getNodeName().equals( elementName ) )
                    result.add( node );
            }
            node = node.getNextSibling();
        }
        return result;
    }

    /**
     * Returns Iterator of all parent's child elements with specific name
     * @param parent elements
     * @param tag Element name to look for
     * @return Read-only Iterator over all parent's child elements with tag
     */
    public static Iterator getChildElements( final Element parent, final String tag )
    {
        // A lazy iterator over the live DOM. Children added or removed after creation can change
        // what it returns.
        return new Iterator()
            {
                // Next child node to examine
                Node m_child = parent.getFirstChild();
                Element m_next = null;
                public boolean hasNext()
                {
                    // A match found by an earlier hasNext is kept until next() takes it, so extra
                    // hasNext calls do not skip elements.
                    if( m_next != null )
                        return true;
                    while( m_child != null )
                    {
                        Node node = m_child;
                        // The cursor moves past a match before it is returned, so detaching the
                        // returned element does not break the walk.
                        m_child = m_child.getNextSibling();
                        if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals( tag ) )
                        {
                            m_next = (Element)node;
                            return true;
                        }
                    }
                    return false;
                }
                public Object next() throws NoSuchElementException
                {
                    if( hasNext() )
                    {
                        Element res = m_next;
                        m_next = null;
                        return res;
                    }
                    throw( new NoSuchElementException( "There is not any next element with name " + tag ) );
                }
                public void remove() throws UnsupportedOperationException
                {
                    throw( new UnsupportedOperationException( "remove is not supported" ) );
                }
            };
    }

    /**
     * Returns element child with specific name
     *
     */
    public static Element getElementChild(Element element, String name)
    {
        // Returns null instead of throwing when no such child exists.
        try {
            return getElementChildExc( element, name );
        }
        catch (DOMException e) {
            return null;
        }
    }

    /**
     * Returns element child with specific name
     *
     */
    public static Element getElementChildExc(Element element, String name)
        throws DOMException
    {
        // Only the first direct child with this name is returned. Later duplicates are ignored.
        Node child = element.getFirstChild();
        while( child != null )
        {
            if( child.getNodeType() == Node.ELEMENT_NODE )
            {
                if( child.getNodeName().equals( name ) )
                {
                    return (Element)child;
                }
            }
            child = child.getNextSibling();
        }
        throw new DOMException( DOMException.NOT_FOUND_ERR, "element "+element.getTagName()
            +" does not contain element "+name+" with text node." );
    }

    /**
     * Returns text value of child element with specific name
     *
     */
    public static String getElementText( Element element, String name )
    {
        try {
            return getElementTextExc( element, name );
        }
        catch (DOMException e) {
        }
        // "" stands both for a missing child and for a child without text, so callers cannot tell
        // the two apart.
        return "";
    }

    /**
     * Returns text value of child element with specific name
     *
     */
    public static String getElementTextExc( Element element, String name )
        throws DOMException
    {
        return getElementTextExc( getElementChildExc( element, name ) );
    }

    /**
     * Returns text value of element
     */
    public static String getElementText( Element element )
    {
        try {
            return getElementTextExc( element );
        }
        catch (DOMException e) {
        }
        return "";
    }

    /**
     * Returns text value of element
     *
     */
    public static String getElementTextExc(Element element)
        throws DOMException
    {
        // Only direct text nodes are joined, and whitespace is kept. For <a>x<b>y</b>z</a> the
        // result is "xz". An element with no text node at all, such as <a/>, throws instead of
        // returning "".
        StringBuffer result = new StringBuffer();
        boolean bText = false;
        Node child = element.getFirstChild();
        while( child != null )
        {
            if( child.getNodeType() == Node.TEXT_NODE )
            {
                result.append( child.getNodeValue() );
                bText = true;
            }
            child = child.getNextSibling();
        }
        if( bText )
            return result.toString();
        throw new DOMException( DOMException.NOT_FOUND_ERR, "element "+element.getTagName()
            +" does not contain text node." );
    }

    /**
     * Returns child boolean value, null in case of error
     *
     */
    public static Boolean getElementBoolean( Element element, String name )
    {
        try {
            return getElementBooleanExc( element, name );
        }
        catch( DOMException exc )
        {
        }
        return null;
    }

    /**
     * Returns element boolean value, null in case of error
     *
     */
    public static Boolean getElementBoolean( Element element )
    {
        try {
            return getElementBooleanExc(element);
        }
        catch( DOMException exc )
        {
        }
        return null;
    }

    /**
     * Returns element boolean value, throws exception
     *
     */
    public static Boolean getElementBooleanExc(Element element, String name)
        throws DOMException
    {
        return getElementBooleanExc(getElementChildExc( element, name ));
    }

    /**
     * Returns element boolean value, throws exception
     *
     */
    public static Boolean getElementBooleanExc(Element element)
        throws DOMException
    {
        String value = getElementTextExc( element );
        // The configured strings are checked first. Anything else goes to TextConverter, and both
        // a null result and a ParseException become a SYNTAX_ERR DOMException.
        if( value.equals( VALUE_TRUE ) )
            return new Boolean( true );
        if( value.equals( VALUE_FALSE ) )
            return new Boolean( false );
        try {
            Boolean res = TextConverter.getBoolean(value);
            if( res == null )
                throw new DOMException( DOMException.SYNTAX_ERR, "Bad boolean value '"+value+"'." );
            return res;
        }
        catch (ParseException e) {
            throw new DOMException( DOMException.SYNTAX_ERR, "Bad boolean value '"+value+"'." );
        }
    }

    /**
     * Returns child long value, null in case of error
     *
     */
    public static Long getElementLong( Element element, String name )
    {
        // Returns null for a missing child, a child without text, or text TextConverter rejects.
        // Other runtime exceptions still propagate.
        try {
            return getElementLongExc( element, name );
        }
        catch( DOMException exc )
        {
        }
        catch( NumberFormatException exc )
        {
        }
        return null;
    }

    /**
     * Returns element long value, null in case of error
     *
     */
    public static Long getElementLong( Element element )
    {
        try {
            return getElementLongExc( element );
        }
        catch( DOMException exc )
        {
        }
        catch( NumberFormatException exc )
        {
        }
        return null;
    }

    /**
     * Returns child long value, throws exception
     *
     */
    public static Long getElementLongExc( Element element, String name )
        throws DOMException, NumberFormatException
    {
        // The text is passed untrimmed, so surrounding whitespace reaches TextConverter unchanged.
        return TextConverter.getLong( getElementTextExc( element, name ) );
    }

    /**
     * Returns element long value,  throws exception
     *
     */
    public static Long getElementLongExc( Element element )
        throws DOMException, NumberFormatException
    {
        return TextConverter.getLong( getElementTextExc( element ) );
    }

    /**
     * Returns child integer value, null in case of error
     *
     */
    public static Integer getElementInt( Element element, String name )
    {
        try {
            return getElementIntExc( element, name );
        }
        catch( DOMException exc )
        {
        }
        catch( NumberFormatException exc )
        {
        }
        return null;
    }

    /**
     * Returns element integer value, null in case of error
     *
     */
    public static Integer getElementInt( Element element )
    {
        try {
            return getElementIntExc( element );
        }
        catch( DOMException exc )
        {
        }
        catch( NumberFormatException exc )
        {
        }
        return null;
    }

    /**
     * Returns child integer value, throws exception in case of error
     *
     */
    public static Integer getElementIntExc( Element element, String name )
        throws DOMException, NumberFormatException
    {
        return TextConverter.getInteger( getElementTextExc( element, name ) );
    }

    /**
     * Returns element integer value, throws exception in case of error
     *
     */
    public static Integer getElementIntExc( Element element )
        throws DOMException, NumberFormatException
    {
        return TextConverter.getInteger( getElementTextExc( element ) );
    }

    /**
     * Returns child double value, null in case of error
     *
     */
    public static Double getElementDouble( Element element, String name )
    {
        try {
            return getElementDoubleExc( element, name );
        }
        catch( DOMException exc )
        {
        }
        catch( NumberFormatException exc )
        {
        }
        return null;
    }

    /**
     * Returns child double value, throws exception in case of error
     *
     */
    public static Double getElementDoubleExc( Element element, String name )
        throws DOMException, NumberFormatException
    {
        return TextConverter.getDouble( getElementTextExc( element, name ) );
    }

    /**
     * Returns element double value, throws exception in case of error
     *
     */
    public static Double getElementDoubleExc( Element element  )
        throws DOMException, NumberFormatException
    {
        return TextConverter.getDouble( getElementTextExc( element ) );
    }

    /**
     * Returns child BigInteger value, null in case of error
     *
     */
    public static BigInteger getElementBigInteger( Element element, String name )
    {
        try {
            return getElementBigIntegerExc( element, name );
        }
        catch( DOMException exc )
        {
        }
        catch( NumberFormatException exc )
        {
        }
        return null;
    }

    /**
     * Returns element BigInteger value, null in case of error
     *
     */
    public static BigInteger getElementBigInteger( Element element )
    {
        try {
            return getElementBigIntegerExc( element );
        }
        catch( DOMException exc )
        {
        }
        catch( NumberFormatException exc )
        {
        }
        return null;
    }

    /**
     * Returns child BigInteger value, throws exception in case of error
     *
     */
    public static BigInteger getElementBigIntegerExc( Element element, String name )
        throws DOMException, NumberFormatException
    {
        return TextConverter.getBigInteger( getElementTextExc( element, name ) );
    }

    /**
     * Returns BigInteger value, throws exception in case of error
     *
     */
    public static BigInteger getElementBigIntegerExc( Element element )
        throws DOMException, NumberFormatException
    {
        return TextConverter.getBigInteger( getElementTextExc( element ) );
    }

    /**
     * Returns child BigDecimal value, null in case of error
     *
     */
    public static BigDecimal getElementBigDecimal( Element element, String name )
    {
        try {
            return getElementBigDecimalExc( element, name );
        }
        catch( DOMException exc )
        {
        }
        catch( NumberFormatException exc )
        {
        }
        return null;
    }

    /**
     * Returns BigDecimal value, null in case of error
     *
     */
    public static BigDecimal getElementBigDecimal( Element element )
    {
        try {
            return getElementBigDecimalExc( element );
        }
        catch( DOMException exc )
        {
        }
        catch( NumberFormatException exc )
        {
        }
        return null;
    }

    /**
     * Returns child BigDecimal value, throws exception in case of error
     *
     */
    public static BigDecimal getElementBigDecimalExc( Element element, String name )
        throws DOMException, NumberFormatException
    {
        return TextConverter.getBigDecimal( getElementTextExc( element, name ) );
    }

    /**
     * Returns BigDecimal value, throws exception in case of error
     *
     */
    public static BigDecimal getElementBigDecimalExc( Element element  )
        throws DOMException, NumberFormatException
    {
        return TextConverter.getBigDecimal( getElementTextExc( element ) );
    }

    /**
     * Returns child date value, null in case of error with default time zone
     *
     */
    public static Date getElementDate( Element element, String name, String datePattern )
    {
        // ms_timeZone is read at call time, so a later setTimeZone affects subsequent calls.
        return getElementDate( element, name, datePattern, ms_timeZone );
    }

    /**
     * Returns child date value, null in case of error
     *
     */
    public static Date getElementDate( Element element, String name, String datePattern,
        TimeZone timeZone )
    {
        try {
            return getElementDateExc( element, name, datePattern, timeZone );
        }
        catch( DOMException exc )
        {
        }
        catch( ParseException exc )
        {
        }
        return null;
    }

    /**
     * Returns child date value, throws exception in case of error with default time zone
     *
     */
    public static Date getElementDateExc( Element element, String name, String datePattern )
        throws DOMException, ParseException
    {
        return getElementDateExc( element, name, datePattern, ms_timeZone );
    }

    /**
     * Returns child date value, throws exception in case of error
     *
     */
    public static Date getElementDateExc( Element element, String name, String datePattern, TimeZone timeZone )
        throws DOMException, ParseException
    {
        return TextConverter.getDate( getElementTextExc( element, name ), datePattern, timeZone );
    }

    /**
     * Returns element date value with default date pattern,
     * null in case of error
     *
     */
    public static Date getElementDate( Element element, String name )
    {
        return getElementDate( element, name, ms_datePattern );
    }

    /**
     * Returns child date value, throws exception in case of error
     * with default date pattern
     *
     */
    public static Date getElementDateExc( Element element, String name )
        throws DOMException, ParseException
    {
        return getElementDateExc( element, name, ms_datePattern );
    }

    /**
     * Returns datetime value for this element
     * with default timezone, null in case of error
     *
     */
    public static Date getElementDateTime( Element element )
    {
        // The cast selects the TimeZone overload. An uncast null would be ambiguous with the
        // (Element, String) overload.
        return getElementDateTime( element, (TimeZone)null );
    }

    /**
     * Returns datetime value for this element,
     * null in case of error
     *
     */
    public static Date getElementDateTime( Element element, TimeZone defaultTimeZone )
    {
        try {
            return getElementDateTimeExc( element, defaultTimeZone );
        }
        catch ( DOMException exc )
        {
        }
        catch ( ParseException exc)
        {
        }
        return null;
    }

    /**
     * Returns datetime value for child element, null in case of error
     *
     */
    public static Date getElementDateTime( Element element, String name )
    {
        // The cast picks the TimeZone overload over any other three-argument form.
        return getElementDateTime( element, name, (TimeZone)null );
    }

    /**
     * Returns datetime value for child element,
     * null in case of error
     *
     */
    public static Date getElementDateTime( Element element, String name, TimeZone defaultTimeZone )
    {
        try {
            return getElementDateTimeExc( element, name, defaultTimeZone );
        }
        catch ( DOMException exc )
        {
        }
        catch ( ParseException exc)
        {
        }
        return null;
    }

    /**
     * Returns datetime value for this element
     *
     */
    public static Date getElementDateTimeExc( Element element )
        throws DOMException, ParseException
    {
        return TextConverter.getDateTime( getElementTextExc( element ), (TimeZone)null );
    }

    /**
     * Returns datetime value for this element
     *
     */
    public static Date getElementDateTimeExc( Element element, TimeZone defaultTimeZone )
        throws DOMException, ParseException
    {
        return TextConverter.getDateTime( getElementTextExc( element ), defaultTimeZone );
    }

    /**
     * Returns datetime value for child element
     *
     */
    public static Date getElementDateTimeExc( Element element, String name, TimeZone defaultTimeZone )
        throws DOMException, ParseException
    {
        return TextConverter.getDateTime( getElementTextExc( element, name ), defaultTimeZone );
    }

    /**
     * Creates element with specific text
     *
     */
    public static Element createElement( Document doc, String name, String sTextEl )
    {
        Element el = doc.createElement( name );
        // Null or empty text gives an element with no text node. Reading it back,
        // getElementTextExc throws and getElementText returns "".
        if( sTextEl != null && sTextEl.length() > 0 )
            el.appendChild( doc.createTextNode( sTextEl ) );
        return el;
    }
    /**
     * Sets boolean parameter (with VALUE_TRUE or VALUE_FALSE, 'Y' and 'N' correspondingly)
     *
     * @param doc Document to create new element from
     * @param name Name of new element
     * @param value Boolean value to convert to string
     */
    public static Element createElement( Document doc, String name, boolean value )
    {
        // The current VALUE_TRUE or VALUE_FALSE is written, so readers need matching settings
        // unless TextConverter accepts the string.
        return createElement( doc, name, value ? VALUE_TRUE : VALUE_FALSE );
    }
    /**
     * Sets integer parameter
     *
     * @param doc Document to create new element from
     * @param name Name of new element
     * @param value Integer value to convert to string
     */
    public static Element createElement( Document doc, String name, int value )
    {
        return createElement( doc, name, Integer.toString( value ) );
    }
    /**
     * Sets long parameter
     *
     * @param doc Document to create new element from
     * @param name Name of new element
     * @param value Long value to convert to string
     */
    public static Element createElement( Document doc, String name, long value )
    {
        return createElement( doc, name, Long.toString( value ) );
    }
    /**
     * Sets floating point parameter
     *
     * @param doc Document to create new element from
     * @param name Name of new element
     * @param value Double value to convert to string
     */
    public static Element createElement( Document doc, String name, double value )
    {
        return createElement( doc, name, Double.toString( value ) );
    }
    /**
     * Sets BigInteger parameter
     *
     * @param doc Document to create new element from
     * @param name Name of new element
     * @param value BigInteger value to convert to string
     */
    public static Element createElement( Document doc, String name, BigInteger value )
    {
        // value must be non-null, since toString on null throws NullPointerException.
        return createElement( doc, name, value.toString() );
    }
    /**
     * Sets BigDecimal parameter
     *
     * @param doc Document to create new element from
     * @param name Name of new element
     * @param value BigDecimal value to convert to string
     */
    public static Element createElement( Document doc, String name, BigDecimal value )
    {
        return createElement( doc, name, value.toString() );
    }
    /**
     * Sets date parameter with default date format
     *
     * @param doc Document to create new element from
     * @param name Name of new element
     * @param value Date value to convert to string with default format
     */
    public static Element createElement( Document doc, String name, Date value )
    {
        return createElement( doc, name, value, ms_datePattern );
    }
    /**
     * Sets date parameter with custom date format
     *
     * @param doc Document to create new element from
     * @param name Name of new element
     * @param value Date value to convert to string
     * @param format Date format to use
     */
    public static Element createElement( Document doc, String name, Date value, String format )
    {
        return createElement( doc, name, value, format, ms_timeZone );
    }
    /**
     * Sets date parameter with custom date format
     *
     * @param doc Document to create new element from
     * @param name Name of new element
     * @param value Date value to convert to string
     * @param format Date format to use
     * @param timeZone Time zone to use
     */
    public static Element createElement( Document doc, String name, Date value, String format, TimeZone timeZone )
    {
        // A new formatter is made per call because SimpleDateFormat keeps mutable state. A null
        // zone leaves the JVM default zone in place.
        SimpleDateFormat dateFormat = new SimpleDateFormat( format );
        if( timeZone != null )
            dateFormat.setTimeZone( timeZone );
        return createElement( doc, name, dateFormat.format( value ) );
    }

    /**
     * Creates datetime parameter for default timezone
     *
     * @param doc Document to create element from
     * @param name Name of new element
     * @param date Date to create element for
     * @return New disconnected element
     */
    public static Element createElementDateTime( Document doc, String name, Date date )
    {
        return createElementDateTime( doc, name, date, (TimeZone)null );
    }

    /**
     * Creates datetime parameter for specified timezone
     *
     * @param doc Document to create element from
     * @param name Name of new element
     * @param date Date to create element for
     * @param timeZone Time zone to use
     * @return New disconnected element
     */
    public static Element createElementDateTime( Document doc, String name, Date date, TimeZone timeZone )
    {
        return createElement( doc, name, TextConverter.getDateTime( date, timeZone ) );
    }

    /**
     * Transforms XML document to String
     *
     * @param node Document to transform to string
     */
    public static String tranformDocToString( Node node )
        throws TransformerException
    {
        return tranformDocToString( node, (String)null, (String)null );
    }

    /**
     * Transforms XML document to String
     *
     * @param node Document to transform to string
     */
    public static String tranformDocToString( Node node, String docPublicId, String docSystemId )
        throws TransformerException
    {

        ByteArrayOutputStream stream = tranformDocToByteArrayOutputStream( node, docPublicId, docSystemId );
        return new String( stream.toByteArray(), StandardCharsets.UTF_8 );
    }

    /**
     * Transforms DOM XML document to output stream as UTF-8 encoded data
     * Always transforms DOM document as standalone
     *
     * @throws TransformerException
     */
    public static ByteArrayOutputStream tranformDocToByteArrayOutputStream( Node node )
        throws TransformerException
    {
        return tranformDocToByteArrayOutputStream( node, null, null );
    }

    /**
     * Transforms DOM XML document to output stream as UTF-8 encoded data
     * Always transforms DOM document as standalone
     *
     * @throws TransformerException
     */
    public static ByteArrayOutputStream tranformDocToByteArrayOutputStream( Node node, String docPublicId, String docSystemId )
        throws TransformerException
    {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        writeDoc( node, stream, docPublicId, docSystemId );
        return stream;
    }

    /**
     * Transforms DOM XML document to output stream as UTF-8 encoded data
     * Always transforms DOM document as standalone
     *
     * @throws TransformerException
     */
    public static void writeDoc( Node node, OutputStream stream )
        throws TransformerException
    {
        writeDoc( node, stream, null, null );
    }

    /**
     * Transforms DOM XML document to output stream as UTF-8 encoded data
     * Always transforms DOM document as standalone
     *
     * @throws TransformerException
     */
    public static void writeDoc( Node node, OutputStream stream, String docPublicId, String docSystemId )
        throws TransformerException
    {
        // Output defaults to standalone="yes".
        writeDoc( node, stream, docPublicId, docSystemId, true );
    }


    /**
     * Transforms DOM XML document to output stream as UTF-8 encoded data
     * Definitely transforms DOM document with specified standalone attribute for xml declaration
     *
     * @param node Node to save or write
     * @param stream Stream to write XML document to
     * @param standalone Defines value of standalone attribute in XML declaration
     */
    public static void writeDoc( Node node, OutputStream stream, String docPublicId, String docSystemId, boolean standalone )
        throws TransformerException
    {
        // A new Transformer is made per call because a Transformer is not meant to be shared
        // between threads. A DOCTYPE is written only when an id is given.
        Transformer trans = TransformerFactory.newInstance().newTransformer();
        trans.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
        trans.setOutputProperty( OutputKeys.STANDALONE, standalone ? "yes" : "no" );
        if( docPublicId != null )
            trans.setOutputProperty( OutputKeys.DOCTYPE_PUBLIC, docPublicId );
        if( docSystemId != null )
            trans.setOutputProperty( OutputKeys.DOCTYPE_SYSTEM, docSystemId );
        // Indenting adds whitespace text nodes between elements. After reparsing,
        // getElementTextExc on a parent element returns that whitespace instead of throwing.
        trans.setOutputProperty( OutputKeys.INDENT, "yes" );
        // node may be a whole Document or any subtree.
        trans.transform( new DOMSource( node ), new StreamResult( stream ) );
    }


    /**
     * Creates DOM XML document from input stream
     *
     */
    public static Document createDocument( InputStream stream )
        throws IOException, ParserConfigurationException, SAXException
    {
        return createDocument( stream, false );
    }

    /**
     * Creates DOM XML document from input stream
     *
     */
    public static Document createDocument( InputStream stream, boolean validate )
        throws IOException, ParserConfigurationException, SAXException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // External general and parameter entities are never fetched. setFeature throws
        // ParserConfigurationException if the parser does not support a feature.
        factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        // Validation uses the document's DTD. The handler rethrows errors so an invalid document
        // fails the parse, while warnings are ignored.
        if( validate )
            factory.setValidating( true );
        DocumentBuilder builder = factory.newDocumentBuilder();
        if( validate )
        {
            builder.setErrorHandler(new ErrorHandler() {
                public void fatalError(SAXParseException e) throws SAXException { }
                public void error(SAXParseException e) throws SAXParseException { throw e; }
                public void warning(SAXParseException e) throws SAXParseException { }
            });
        }
        // Every external entity and DTD lookup is routed through ResourceEntityResolver.
        builder.setEntityResolver( new ResourceEntityResolver() );
        InputSource input = new InputSource( stream );
        // A system id gives the parser a base URI for relative references and error locations.
        input.setSystemId( "java:resource:NonameDocument.xml" );
        return builder.parse( input );
    }

    /**
     * Tries to upload XML document from specified url
     *
     * @param url HTTP URL to upload from
     * @return Upload document or null in case of error
     */
    public static Document uploadDoc( String url )
    {
        Document result = null;
        try {
            // Socket reads time out after 10000 ms. Any failure, like an empty URL, yields null,
            // so the two cannot be told apart.
            result = uploadDoc( url, 10000 );
        }
        catch( Exception exc ) { }
        return result;
    }

    /**
     * Tries to upload XML document from specified url
     *
     * @param url HTTP URL to upload from
     * @param timeout Default timeout for socket operations
     * @return Uploaded document or null if there was empty url
     * @throws Exception if this operation fails
     */
    public static Document uploadDoc( String url, int timeout )
        throws Exception
    {
        // No network access happens for a null or empty URL.
        if( url == null || url.length() == 0 )
            return null;
        BufferedWriter writer = null;
        BufferedReader reader = null;
        try
        {
            URL srcUrl = new URL( url );
            int port = srcUrl.getPort();
            // Port 80 is used whenever the URL gives none, whatever its scheme.
            if( port == -1 )
                port = 80;
            InetAddress addr = InetAddress.getByName( srcUrl.getHost() );
            Socket s = new Socket( addr, port );
            // The timeout bounds each blocking read only. The connect above is not bounded by it.
            s.setSoTimeout( timeout );

            String path = srcUrl.getPath();
            if( path.length() == 0 )
                path = "/";
            writer = new BufferedWriter( new OutputStreamWriter( s.getOutputStream(), "UTF8" ) );
            writer.write( "POST " + path + " HTTP/1.0\r\n" );
            String query = srcUrl.getQuery();
            if( query != null )
                writer.write( "Content-Length: " + srcUrl.getQuery().length() + "\r\n" );
            else
                writer.write( "Content-Length: 0\r\n" );
            writer.write( "Content-Type: application/x-www-form-urlencoded\r\n" );
            writer.write( "\r\n" );
            if( query != null )
                writer.write( srcUrl.getQuery() );
            writer.flush();

            // Lines are rejoined with '\n' below, so the original line endings of the body are not
            // kept.
            reader = new BufferedReader( new InputStreamReader( s.getInputStream(), StandardCharsets.ISO_8859_1 ) );
            String sLine;
            boolean bBody = false;
            boolean bHeader = true;
            StringBuffer docXml = new StringBuffer();
            // Only the first line is checked as the status line. Header lines are skipped until
            // the first empty line, and every line after it is body.
            while( ( sLine = reader.readLine() ) != null )
            {
                if( bBody )
                {
                    docXml.append( sLine );
                    docXml.append( '\n' );
                }
                else
                if( sLine.length() == 0 )
                    bBody = true;
                else
                if( bHeader )
                {
                    // For "HTTP/1.0 200 OK", space is 8 and space1 is 12, giving "200". "HTTP/1.1
                    // 200" has no second space, so the rest of the line is compared. Any other
                    // code stops reading, leaving the body empty.
                    int space = sLine.indexOf( " " );
                    int space1 = sLine.indexOf( " ", space + 1 );
                    if( space <= 0 || ( ( space1 > 0 && !sLine.substring( space + 1, space1 ).equals( "200" ) )
                        || ( space1 <= 0 && !sLine.substring( space + 1 ).equals( "200" ) ) ) )
                        break;
                    bHeader = false;
                }
            }
            Document result = null;
            // An empty body, as after a non-200 status, returns null instead of throwing.
            if( docXml.length() > 0 )
            {
                ByteArrayInputStream stream = new ByteArrayInputStream( docXml.toString().getBytes( StandardCharsets.ISO_8859_1 ) );
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Remote content: do not resolve external entities or DTDs
                dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
                // This feature name is parser specific. If the parser does not support it,
                // setFeature throws, and the one-argument uploadDoc then returns null.
                dbf.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
                dbf.setExpandEntityReferences( false );
                DocumentBuilder db = dbf.newDocumentBuilder();
                result = db.parse( stream );
            }
            return result;
        }
        finally {
            // Closing either wrapper closes the socket stream beneath it, and with it the socket.
            // Close errors are ignored so they do not replace the result or the original
            // exception.
            if( reader != null )
            {
                try
                {
                    reader.close();
                }
                catch( Exception exc )
                {
                }
                reader = null;
            }
            if( writer != null )
            {
                try
                {
                    writer.close();
                }
                catch( Exception exc )
                {
                }
                writer = null;
            }
        }
    }
}
