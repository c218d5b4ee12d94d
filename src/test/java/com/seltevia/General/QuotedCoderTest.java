package com.seltevia.General;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class QuotedCoderTest
{
   private static byte[] decode(String text) throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new QuotedDecoder().decodeBuffer(new ByteArrayInputStream(text.getBytes("ISO-8859-1")), out);
      return out.toByteArray();
   }

   @Test
   public void roundTripsText() throws Exception
   {
      StringBuilder sb = new StringBuilder("Temp\u00e9rature = 20\t\r\nend of line  \r\n");
      for (int i = 0; i < 30; i++)
         sb.append("long ");
      sb.append("\r\nbell\u0007 x");
      byte[] text = sb.toString().getBytes("ISO-8859-1");

      String coded = new QuotedCoder().encodeBuffer(text);
      for (String line : coded.split("\r\n"))
         assertTrue(line, line.length() <= 76);
      assertArrayEquals(text, decode(coded));
   }

   @Test
   public void escapesKeepTheirLeadingZero() throws Exception
   {
      assertEquals("a=01b=09", new QuotedCoder().encodeBuffer(new byte[] { 'a', 1, 'b', '\t' }));
      assertEquals("=E9=3D", new QuotedCoder().encodeBuffer(new byte[] { (byte) 0xe9, '=' }));
   }
}
