/*
 * Checks that a SEVERE record logged through the package's Logger arrives as mail at a local
 * SmtpTestServer. The record is logged before SmtpSenderThread starts, so delivery can only happen
 * once the thread runs. server.message(0) then yields the first message that arrived. The finally
 * block clears the recipient property, closes and joins the sender, and stops the server.
 */
package com.seltevia.Logging;

import static org.junit.Assert.assertTrue;

import com.seltevia.General.SmtpTestServer;
import com.seltevia.SmtpSender.SmtpLog;
import com.seltevia.SmtpSender.SmtpSenderThread;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EmailHandlerTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * The timeout bounds the wait in server.message(0) if no mail ever arrives.
    */
   @Test(timeout = 20000)
   public void logRecordBecomesDeliveredMail() throws Exception
   {
      SmtpTestServer server = new SmtpTestServer(tmp.newFolder("mail"));
      SmtpSenderThread sender = new SmtpSenderThread();
      try
      {
         server.configure(tmp.newFolder("spool"));
         SmtpLog.initialize(new File(tmp.getRoot(), "smtpsender.log").getPath());
         // The recipient is set before the record is logged, and it is cleared in finally because
         // system properties outlive the test.
         System.setProperty(EmailHandler.PROPERTY_TO, "ops@example.org");
         Logger.getLogger("mailtest").log(Level.SEVERE, "disk full");

         sender.start();
         String msg = server.message(0);
         assertTrue(msg, msg.startsWith("X-Envelope-To: ops@example.org\r\n"));
         assertTrue(msg, msg.contains("Subject:SEVERE mailtest disk full\r\n"));
         assertTrue(msg, msg.contains("Message:   disk full\r\n"));
      }
      finally
      {
         System.clearProperty(EmailHandler.PROPERTY_TO);
         sender.close();
         sender.join(5000);
         server.stop();
      }
   }
}
