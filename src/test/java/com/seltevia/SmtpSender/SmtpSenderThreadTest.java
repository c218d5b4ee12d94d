/*
 * Tests the mail spool. SmtpSenderStoringGate writes each message as a .msg file into a spool
 * folder, and SmtpSenderThread later delivers the spooled files to a local SmtpTestServer. The
 * server, spool folder and SmtpLog are set up once for the whole class. The second test spools
 * into its own folder, so the first test's check of the spool contents holds whichever test runs
 * first.
 */
package com.seltevia.SmtpSender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltevia.General.SmtpTestServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SmtpSenderThreadTest
{
   /**
    * This is a ClassRule, so the folder lives as long as the static server and spool that depend
    * on it.
    */
   @ClassRule
   public static TemporaryFolder tmp = new TemporaryFolder();
   private static SmtpTestServer server;
   private static File spool;

   @BeforeClass
   public static void setUp() throws Exception
   {
      server = new SmtpTestServer(tmp.newFolder("mail"));
      spool = tmp.newFolder("spool");
      server.configure(spool);
      SmtpLog.initialize(new File(tmp.getRoot(), "smtpsender.log").getPath());
   }

   @AfterClass
   public static void tearDown() throws Exception
   {
      server.stop();
   }

   @Test(timeout = 20000)
   public void spooledMessageIsDelivered() throws Exception
   {
      SmtpSenderStoringGate gate = new SmtpSenderStoringGate();
      gate.from("monitor@example.org");
      gate.to("ops@example.org");
      gate.bcc("audit@example.org");
      gate.subject("Spooled");
      // The text holds a line with a lone dot and a line that starts with a dot, and delivery must
      // keep both unchanged, as the check after delivery shows.
      gate.addLine("line one\n.\n.three");
      // An empty string from send means the message was stored.
      assertEquals("", gate.send());
      String[] files = spool.list();
      assertEquals(1, files.length);
      assertTrue(files[0], files[0].endsWith(".msg"));
      // A finished spool file starts with the READY marker, while the files written below carry
      // the WRITING marker.
      assertTrue(new String(Files.readAllBytes(new File(spool, files[0]).toPath())).startsWith("READY.....\r\n"));

      // files still being written: a fresh one waits, one older than a day is dropped
      String fresh = System.currentTimeMillis() + ".0.msg";
      Files.write(new File(spool, fresh).toPath(), "WRITING...\r\n".getBytes());
      Files.write(new File(spool, "1000.0.msg").toPath(), "WRITING...\r\n".getBytes());

      SmtpSenderThread sender = new SmtpSenderThread();
      sender.start();
      // message(0) waits for the first delivered message, and the test timeout bounds that wait.
      String msg = server.message(0);
      sender.close();
      sender.join(5000);

      // The envelope lists the To recipient and then the Bcc recipient, joined by a comma.
      assertTrue(msg, msg.startsWith("X-Envelope-To: ops@example.org,audit@example.org\r\n"));
      assertTrue(msg, msg.contains("Subject:Spooled\r\n"));
      assertTrue(msg, msg.contains("\r\nline one\r\n.\r\n.three\r\n"));
      // Only the fresh WRITING file is left: the delivered message and the stale file are both
      // gone.
      assertArrayEquals(new String[] { fresh }, spool.list());
   }

   @Test
   public void gateWithItsOwnDirectorySpoolsThere() throws Exception
   {
      File other = tmp.newFolder("other");
      SmtpSenderStoringGate gate = new SmtpSenderStoringGate(other.getPath());
      gate.from("monitor@example.org");
      gate.to("ops@example.org");
      gate.subject("Elsewhere");
      assertEquals("", gate.send());
      assertEquals(1, other.list().length);
   }
}
