package com.seltevia.General;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An SmtpGate whose send() stores the message as a file in a spool directory instead of talking
 * SMTP; SmtpSender.SmtpSenderThread delivers the spooled files. The file is named
 * "<creation time in ms>.<unique number>.msg" and holds, in CRLF lines: "READY.....",
 * "VERSION 1", an empty line, the MAIL FROM command, an empty line, the RCPT TO commands, an empty
 * line, then the DATA lines as sent to the server, ending with ".". The first line reads
 * "WRITING..." until the file is complete.
 */
public class SmtpStoringGate extends SmtpGate
{
   /** Spool directory of gates made without one. */
   private static String ms_dir = "spool";

   /** Spool directory of this gate, null for the class-wide one. */
   protected String m_dir = null;

   public SmtpStoringGate()
   {
      super();
   }

   public SmtpStoringGate(String spoolDir)
   {
      super();
      m_dir = spoolDir;
   }

   /**
    * Sets the spool directory of gates made without one (a relative path is taken from the Cwd).
    */
   public static void setDir(String dir)
   {
      ms_dir = dir;
   }

   /**
    * Stores the message; no SMTP server is needed. Returns "" or the error text, like
    * SmtpGate.send().
    */
   public String send()
   {
      String errorMessage = check();
      if (errorMessage != null)
         return errorMessage;

      File file = null;
      CSSocketPrintStream ps = null;
      RandomAccessFile raf = null;
      try
      {
         File dir = FileName.getAbsoluteFile(m_dir != null ? m_dir : ms_dir);
         dir.mkdirs();
         file = File.createTempFile(DateTime.getTimeLong() + ".", ".msg", dir);
         ps = new CSSocketPrintStream(new FileOutputStream(file));
         ps.println("WRITING...");
         ps.println("VERSION 1");
         ps.println();
         ps.println("MAIL FROM:" + stripLineBreaks(m_mailFrom != null ? m_mailFrom : m_from));
         ps.println();
         Vector [] lists = { m_to, m_cc, m_bcc };
         for (int i = 0; i < lists.length; i++)
         {
            if (lists[i] == null)
               continue;
            Enumeration e = lists[i].elements();
            while (e.hasMoreElements())
               ps.println("RCPT TO:" + stripLineBreaks((String) e.nextElement()));
         }
         ps.println();
         printData(ps);
         ps.println(".");
         if (ps.checkError())
            throw new IOException(ps.getError());
         ps.close();
         ps = null;

         raf = new RandomAccessFile(file, "rw");
         raf.writeBytes("READY.....");
         logln("Stored " + file);
      }
      catch (Exception e)
      {
         Tools.closeStream(ps);
         if (file != null)
            file.delete();
         logln("ERROR: " + e.toString());
         return "SmtpStoringGate: exception " + e.toString();
      }
      finally
      {
         Tools.closeStream(raf);
      }

      return "";
   }
}
