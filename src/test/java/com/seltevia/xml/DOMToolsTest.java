/*
 * Round-trips typed values through DOMTools: builds elements for strings, booleans, ints,
 * BigIntegers and UTC date-times, serialises the document to bytes, parses it back and reads each
 * value with the matching getter. Further tests cover what the getters return for unparsable,
 * missing and empty elements, and TextConverter's ISO date parsing with offsets and its numeric
 * range checks.
 */
package com.seltevia.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOMToolsTest
{
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	@Test
	public void writesAndReadsTypedElements() throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element graph = doc.createElement("graph");
		doc.appendChild(graph);
		// The ampersand checks that text is escaped on writing and unescaped on reading.
		graph.appendChild(DOMTools.createElement(doc, "name", "CPU & load"));
		graph.appendChild(DOMTools.createElement(doc, "rwUser", true));
		graph.appendChild(DOMTools.createElement(doc, "points", 288));
		// 2^64 - 1, beyond the range of long, so only BigInteger holds it.
		graph.appendChild(DOMTools.createElement(doc, "octets", new BigInteger("18446744073709551615")));
		// 1000045 ms is 1000.045 s after the epoch, which is 00:16:40.045 UTC, as read back below.
		graph.appendChild(DOMTools.createElementDateTime(doc, "created", new Date(1000045L), UTC));
		// Two elements with one name; getElementChildren returns both in document order.
		graph.appendChild(DOMTools.createElement(doc, "item", "a"));
		graph.appendChild(DOMTools.createElement(doc, "item", "b"));

		byte[] bytes = DOMTools.tranformDocToByteArrayOutputStream(doc).toByteArray();
		Element read = DOMTools.createDocument(new ByteArrayInputStream(bytes)).getDocumentElement();

		assertEquals("CPU & load", DOMTools.getElementText(read, "name"));
		assertEquals(Boolean.TRUE, DOMTools.getElementBoolean(read, "rwUser"));
		assertEquals(Integer.valueOf(288), DOMTools.getElementInt(read, "points"));
		assertEquals(new BigInteger("18446744073709551615"), DOMTools.getElementBigInteger(read, "octets"));
		assertEquals("1970-01-01T00:16:40.045+00:00", DOMTools.getElementText(read, "created"));
		assertEquals(new Date(1000045L), DOMTools.getElementDateTime(read, "created", UTC));
		assertEquals(2, DOMTools.getElementChildren(read, "item").size());
		assertEquals("b", DOMTools.getElementText((Element) DOMTools.getElementChildren(read, "item").get(1)));
	}

	@Test
	public void badOrMissingValues() throws Exception
	{
		Element read = DOMTools.createDocument(new ByteArrayInputStream(
			"<g><n>12.5</n><b>maybe</b><e/></g>".getBytes("UTF-8"))).getDocumentElement();
		// 12.5 is not an int and maybe not a boolean, so both getters give null, as does a missing
		// element; an empty one reads as an empty string.
		assertNull(DOMTools.getElementInt(read, "n"));
		assertNull(DOMTools.getElementBoolean(read, "b"));
		assertNull(DOMTools.getElementLong(read, "missing"));
		assertEquals("", DOMTools.getElementText(read, "e"));
		try
		{
			// The throwing variant treats an empty element as not found.
			DOMTools.getElementTextExc(read, "e");
			fail();
		}
		catch (DOMException e)
		{
			assertEquals(DOMException.NOT_FOUND_ERR, e.code);
		}
	}

	@Test
	public void textConverterParsesIsoDatesAndNumbers() throws ParseException
	{
		// 08:30 at +05:30 is 03:00 UTC
		assertEquals(TextConverter.getDateTime("2026-12-17T03:00:00Z", UTC),
			TextConverter.getDateTime("2026-12-17T08:30:00+05:30", UTC));
		// Written back in UTC the same instant carries +00:00 instead of Z.
		assertEquals("2026-12-17T03:00:00+00:00",
			TextConverter.getDateTime(TextConverter.getDateTime("2026-12-17T08:30:00+05:30", UTC), UTC));
		// in summer Prague is at +02:00, for writing and for both reading paths
		TimeZone prague = TimeZone.getTimeZone("Europe/Prague");
		Date summer = TextConverter.getDateTime("2026-07-01T04:30:00Z", UTC);
		assertEquals("2026-07-01T06:30:00+02:00", TextConverter.getDateTime(summer, prague));
		// An explicit Z or offset in the text wins over the zone argument; 10:00+05:30 is 04:30Z
		// too.
		assertEquals(summer, TextConverter.getDateTime("2026-07-01T04:30:00Z", prague));
		assertEquals(summer, TextConverter.getDateTime("2026-07-01T10:00:00+05:30", prague));
		// Exponent notation is accepted: 1e3 gives 1000.
		assertEquals(Long.valueOf(1000), TextConverter.getLong("1e3"));
		assertEquals(Boolean.FALSE, TextConverter.getBoolean("0"));
		try
		{
			// An offset without a colon, +0530, is rejected.
			TextConverter.getDateTime("2026-12-17T08:30:00+0530", UTC);
			fail();
		}
		catch (ParseException e)
		{
		}
	}

	@Test
	public void textConverterRejectsNumbersOutOfRange()
	{
		// Both exceed Integer.MAX_VALUE, 2147483647; fail() is reached only if no
		// NumberFormatException was thrown, and its AssertionError is not caught.
		for (String text : new String[] { "3000000000", "1e10" })
		{
			try
			{
				fail(text + " gave " + TextConverter.getInteger(text));
			}
			catch (NumberFormatException e)
			{
			}
		}
		try
		{
			// 1e19 exceeds Long.MAX_VALUE, about 9.22e18.
			fail("1e19 gave " + TextConverter.getLong("1e19"));
		}
		catch (NumberFormatException e)
		{
		}
	}
}
