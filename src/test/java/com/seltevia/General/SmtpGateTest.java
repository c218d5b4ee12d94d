/*
 * Sends mail through SmtpGate to a local test SMTP server, which is started once for the class and
 * stopped after it, and then reads back what the server stored. One test checks the envelope
 * recipient header, the subject, dot-led lines in quoted-printable text, and that a base64 and a
 * uuencoded enclosure both decode to the original bytes. The other test checks the VRFY reply.
 */
package com.seltevia.General;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SmtpGateTest
{
   /**
    * One temporary folder serves the whole class, so the server's mail directory lasts across both
    * tests.
    */
   @ClassRule
   public static TemporaryFolder tmp = new TemporaryFolder();
   private static SmtpTestServer server;

   @BeforeClass
   public static void startServer() throws Exception
   {
      server = new SmtpTestServer(tmp.newFolder("mail"));
   }

   @AfterClass
   public static void stopServer() throws Exception
   {
      server.stop();
   }

   @Test(timeout = 20000)
   public void sendsAttachmentsInBase64AndUuThatArriveIntact() throws Exception
   {
      // 104 bytes: the last uuencoded line holds 14 bytes and so starts with '.'.
      byte[] data = new byte[104];
      // Multiplying by 37 and keeping the low byte spreads the values over the byte range; for
      // example i = 7 gives 259, which is stored as 3.
      for (int i = 0; i < data.length; i++)
         data[i] = (byte) (i * 37);
      File b64 = tmp.newFile("data.bin");
      Files.write(b64.toPath(), data);
      File uu = tmp.newFile("data.uu");
      Files.write(uu.toPath(), data);

      SmtpGate gate = new SmtpGate(5000);
      gate.server("127.0.0.1", server.port);
      gate.from("monitor@example.org");
      gate.to("ops@example.org");
      gate.subject("Report");
      gate.setQuotedPrintable(true);
      gate.addLine("first\n.\n.dot");
      gate.addEnclosure(b64.getPath(), "application/octet-stream", "base64");
      gate.addEnclosure(uu.getPath(), "application/octet-stream", "x-uuencode");
      // An empty string from send is what the test takes as success.
      assertEquals("", gate.send());

      String msg = server.message(0);
      assertTrue(msg, msg.startsWith("X-Envelope-To: ops@example.org\r\n"));
      assertTrue(msg, msg.contains("Subject:Report\r\n"));
      // a lone "." and a leading dot in the quoted-printable text survive the SMTP transparency rule
      assertTrue(msg, msg.contains("\r\nfirst\r\n.\r\n.dot\r\n"));
      assertArrayEquals(data, server.attachment(0, "data.bin"));
      assertArrayEquals(data, server.attachment(0, "data.uu"));
   }

   @Test(timeout = 20000)
   public void vrfyAsksTheServerOnItsConfiguredPort() throws Exception
   {
      SmtpGate gate = new SmtpGate(5000);
      gate.server("127.0.0.1", server.port);
      // the test server answers VRFY with 252 (cannot verify, but will accept)
      String reply = gate.vrfy("ops@example.org");
      assertTrue(reply, reply.startsWith("252 "));
   }
}
