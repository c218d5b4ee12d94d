package com.seltevia.General;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Test helper: runs Debian's aiosmtpd (/usr/bin/python3) on 127.0.0.1 and a free port with the
 * mailsink.py handler, which stores what it receives in a directory.
 */
public class SmtpTestServer
{
   public final int port;
   public final File dir;
   private final Process m_process;

   public SmtpTestServer(File dir) throws Exception
   {
      this.dir = dir;
      try (ServerSocket s = new ServerSocket(0))
      {
         port = s.getLocalPort();
      }
      File script = new File(SmtpTestServer.class.getResource("mailsink.py").toURI());
      ProcessBuilder pb = new ProcessBuilder("/usr/bin/python3", "-m", "aiosmtpd", "-n",
         "-l", "127.0.0.1:" + port, "-c", "mailsink.Sink", dir.getPath());
      pb.environment().put("PYTHONPATH", script.getParent());
      pb.redirectErrorStream(true).redirectOutput(new File(dir, "server.out"));
      m_process = pb.start();
      for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50))
      {
         try (Socket s = new Socket("127.0.0.1", port))
         {
            return;
         }
         catch (IOException e)
         {
            if (System.currentTimeMillis() > end || !m_process.isAlive())
            {
               stop();
               throw e;
            }
         }
      }
   }

   /** Waits up to 10 s for message n and returns it as text (ISO-8859-1). */
   public String message(int n) throws Exception
   {
      File f = new File(dir, n + ".eml");
      for (long end = System.currentTimeMillis() + 10000; !f.exists(); Thread.sleep(50))
      {
         if (System.currentTimeMillis() > end)
            throw new AssertionError("no message " + n + " received");
      }
      return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
   }

   /** The decoded attachment of message n with the given file name. */
   public byte[] attachment(int n, String name) throws IOException
   {
      return Files.readAllBytes(new File(dir, n + "." + name).toPath());
   }

   /**
    * Writes the application config (the SMTP sender's settings pointing at this server, spool
    * directory as given) and initializes AppConfig with it.
    */
   public void configure(File spool) throws IOException
   {
      File cfg = new File(dir, "application.cfg");
      try (FileWriter w = new FileWriter(cfg))
      {
         w.write("smtp.server=127.0.0.1:" + port + "\nsmtp.spool=" + spool.getPath().replace('\\', '/')
            + "\nsmtp.timeout=100\nsmtp.logging=3\n");
      }
      AppConfig.initialize(cfg.getPath());
   }

   public void stop() throws InterruptedException
   {
      m_process.destroy();
      m_process.waitFor();
   }
}
