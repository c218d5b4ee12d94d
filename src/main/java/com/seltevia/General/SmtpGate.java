package com.seltevia.General;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class SmtpGate
{
   //************************************************************************************
   // CONSTANTS.
   //************************************************************************************
   protected static final String EMAIL_ENV_DELIMITERS = ",;";
   //************************************************************************************

   //************************************************************************************
   // MEMBERS.
   //************************************************************************************
   protected String m_server = null;
   protected int m_port = 25;
   protected String m_mailFrom = null;
   protected String m_from = null;
   protected String m_envFrom = null;
   protected String m_replyTo = null;
   protected String m_envReplyTo = null;
   protected Vector m_to = null;
   protected String m_envTo = null;
   protected Vector m_cc = null;
   protected String m_envCc = null;
   protected Vector m_bcc = null;
   protected String m_subject = null;
   protected String m_track = null;
   protected Vector m_message = null;
   protected Vector m_components = null;
   protected int m_socketTimeout = 0;
   protected String m_contentType = "text/plain";
   protected String m_charset = "us-ascii";
   protected boolean m_quoted = false;
   protected Hashtable m_customHeaderItems = null;

   protected static LogFile m_log = null;
   //************************************************************************************

   //************************************************************************************
   // CONSTRUCTORS.
   //************************************************************************************
   public SmtpGate()
   {
      this(0, null);
   }
   //------------------------------------------------------------------------------------

   public SmtpGate(int socketTimeout)
   {
      this(socketTimeout, null);
   }
   //------------------------------------------------------------------------------------

   public SmtpGate(String logFileName)
   {
      this(0, logFileName);
   }
   //------------------------------------------------------------------------------------

   public SmtpGate(int socketTimeout, String logFileName)
   {
      setSoTimeout(socketTimeout);
      setLogFile(logFileName);
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // Constants.
   //************************************************************************************
   protected static final int LINE_LENGTH = 75;
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: getVersion
   //************************************************************************************
   public int getVersion()
   {
      return 15;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: close
   //************************************************************************************
   public void close()
   {
      reset();
      m_log = null;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: vrfy
   //************************************************************************************
   public String vrfy(String email)
   {
      if (m_server == null)
         return "No SMTP server specified";

      CSSocketConnector sock = null;
      try
      {
         sock = new CSSocketConnector(m_server, m_port, m_socketTimeout);

         String response = sock.readLine();
         if (!response.startsWith("220 "))
            return response;

         sock.println("vrfy " + stripLineBreaks(email) + (char)13 + (char)10);
         response = sock.readLine();

         try
         {
            sock.issueCommand("quit", 221);
         }
         catch(Exception e)
         {
         }

         if (!response.startsWith("250 "))
            return response;
      }
      catch(IOException e)
      {
         return e.toString();
      }
      finally
      {
         if (sock != null)
         {
            sock.close();
            sock = null;
         }
      }

      return "";
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: reset
   //************************************************************************************
   public void reset()
   {
      m_server = null;
      m_port = 25;

      // Reset internal data.
      m_mailFrom = null;
      m_from = null;
      clearEnvelopeFrom();
      m_replyTo = null;
      clearEnvelopeReplyTo();
      m_subject = null;
      m_track = null;

      clearTo();
      clearEnvelopeTo();
      clearCc();
      clearEnvelopeCc();
      clearBcc();

      clearMessage();
      clearEnclosures();

      clearCustomHeaderItems();

      setSoTimeout(0);

      m_contentType = "text/plain";
      m_charset = "us-ascii";

      m_quoted = false;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: setSoTimeout
   //************************************************************************************
   public void setSoTimeout(int soTimeout)
   {
      m_socketTimeout = soTimeout;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: getSoTimeout
   //************************************************************************************
   public int getSoTimeout()
   {
      return m_socketTimeout;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: setLogFile
   //************************************************************************************
   public void setLogFile(String logFileName)
   {
      if (m_log != null)
         m_log.flush();

      if (logFileName == null)
         m_log = null;
      else
         m_log = LogFiles.get().get(logFileName);
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PROTECTED: logln
   //************************************************************************************
   protected void logln(String message)
   {
      if (m_log == null)
         return;

      m_log.write(hashCode() + ": " + message);
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PROTECTED: issueCommand
   //************************************************************************************
   protected void issueCommand(CSSocketConnector sock, String cmd, int expectedCode, boolean nextReadNeeded) throws IOException
   {
      logln(cmd);

      sock.issueCommand(cmd, expectedCode, nextReadNeeded);
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: server
   //************************************************************************************
   public void server(String server)
   {
      server(server, 25);
   }
   //------------------------------------------------------------------------------------

   public void server(String server, int port)
   {
      m_server = server;
      m_port = port;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: mailFrom
   //************************************************************************************
   public void mailFrom(String mailFrom)
   {
      m_mailFrom = mailFrom;
   }
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: from
   //************************************************************************************
   public void from(String from)
   {
      m_from = from;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: setEnvelopeFrom
   //************************************************************************************
   public void setEnvelopeFrom(String envFrom)
   {
      if (envFrom == null || envFrom.trim().length() == 0)
         m_envFrom = null;
      else
         m_envFrom = envFrom;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: clearEnvelopeFrom
   //************************************************************************************
   public void clearEnvelopeFrom()
   {
      setEnvelopeFrom(null);
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: replyTo
   //************************************************************************************
   public void replyTo(String replyTo)
   {
      m_replyTo = replyTo;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: setEnvelopeReplyTo
   //************************************************************************************
   public void setEnvelopeReplyTo(String envReplyTo)
   {
      if (envReplyTo == null || envReplyTo.trim().length() == 0)
         m_envReplyTo = null;
      else
         m_envReplyTo = envReplyTo;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: clearEnvelopeReplyTo
   //************************************************************************************
   public void clearEnvelopeReplyTo()
   {
      setEnvelopeReplyTo(null);
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC:to
   //************************************************************************************
   public void to(String to)
   {
      if (to == null || to.length() == 0)
         return;

      if (m_to == null)
         m_to = new Vector(5);

      parseList(to, m_to);
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: clearTo
   //************************************************************************************
   public void clearTo()
   {
      m_to = null;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC:setEnvelopeTo
   //************************************************************************************
   public void setEnvelopeTo(String envTo)
   {
      if (envTo == null || envTo.trim().length() == 0)
         m_envTo = null;
      else
         m_envTo = envTo;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: clearEnvelopeTo
   //************************************************************************************
   public void clearEnvelopeTo()
   {
      setEnvelopeTo(null);
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: cc
   //************************************************************************************
   public void cc(String cc)
   {
      if (cc == null || cc.length() == 0)
         return;

      if (m_cc == null)
         m_cc = new Vector(5);

      parseList(cc, m_cc);
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: clearCc
   //************************************************************************************
   public void clearCc()
   {
      m_cc = null;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: setEnvelopeCc
   //************************************************************************************
   public void setEnvelopeCc(String envCc)
   {
      if (envCc == null || envCc.trim().length() == 0)
         m_envCc = null;
      else
         m_envCc = envCc;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: clearEnvelopeCc
   //************************************************************************************
   public void clearEnvelopeCc()
   {
      setEnvelopeCc(null);
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: bcc
   //************************************************************************************
   public void bcc(String bcc)
   {
      if (bcc == null || bcc.length() == 0)
         return;

      if (m_bcc == null)
         m_bcc = new Vector(5);

      parseList(bcc, m_bcc);
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: clearBcc
   //************************************************************************************
   public void clearBcc()
   {
      m_bcc = null;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: subject
   //************************************************************************************
   public void subject(String subject)
   {
      m_subject = subject;

      try
      {
         // RFC 2047 compliance.
         QuotedCoder quoted = new QuotedCoder();
         quoted.outputType = QuotedCoder.TYPE_2;
         String qs = quoted.encodeBuffer(m_subject.getBytes("ISO-8859-1"));
         if (!Tools.replaceString(qs, "=\r\n", "").equals(m_subject)) {
            m_subject = "=?ISO-8859-1?Q?" +
                        Tools.replaceString(qs, "=\r\n", "?=\r\n\t=?ISO-8859-1?Q?") +
                        "?=";
         }
      }
      catch (IOException e)
      {
         // Should never happen.
         // Don't perform header line splitting if any exception happens here.
      }
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: track
   //************************************************************************************
   public void track(String track)
   {
      m_track = track;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: setContentType
   //************************************************************************************
   public void setContentType(String contentType)
   {
      m_contentType = contentType;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: setQuotedPrintable
   //************************************************************************************
   public void setQuotedPrintable(boolean quoted)
   {
      m_quoted = quoted;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: setCharset
   //************************************************************************************
   public void setCharset(String charsetName)
   {
      m_charset = charsetName;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: addLine
   //************************************************************************************
   public void addLine(String line)
   {
      if (m_message == null)
         m_message = new Vector();

      // Check for embedded carriage returns.
      if (line.indexOf('\n') != -1 ||
         line.indexOf('\r') != -1)
      {
         BufferedReader reader = new BufferedReader(new StringReader(line), line.length());
         try
         {
            String subLine = reader.readLine();
            while (subLine != null)
            {
               m_message.addElement(subLine);
               subLine = reader.readLine();
            }
         }
         catch (IOException e)
         {
         }
         finally
         {
            // Release resources.
            try
            {
               reader.close();
            }
            catch (IOException e)
            {
               // Should never happen.
            }
         }
      }
      else
      {
         m_message.addElement(line);
      }
   }
   //------------------------------------------------------------------------------------

   public void addLine()
   {
      addLine("");
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   public void putCustomHeaderItem(String headerItemName, String headerItemValue) {
      if (m_customHeaderItems == null)
         m_customHeaderItems = new Hashtable();

      m_customHeaderItems.put(headerItemName, headerItemValue);
   }

   //************************************************************************************
   // PUBLIC: clearCustomHeaderItems
   //************************************************************************************
   public void clearCustomHeaderItems()
   {
      m_customHeaderItems = null;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: clearMessage
   //************************************************************************************
   public void clearMessage()
   {
      m_message = null;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: clearEnclosures
   //************************************************************************************
   public void clearEnclosures()
   {
      m_components = null;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: addEnclosure
   //************************************************************************************
   public void addEnclosure(String fileName, String contentType, String encoding, String description)
   {
      if (m_components == null)
         m_components = new Vector(1);

      m_components.addElement(new MimeComponent(fileName, contentType, encoding, description));
   }
   //------------------------------------------------------------------------------------

   public void addEnclosure(String fileName, String contentType, String encoding)
   {
      if (m_components == null)
         m_components = new Vector(1);

      m_components.addElement(new MimeComponent(fileName, contentType, encoding));
   }
   //------------------------------------------------------------------------------------

   public void addEnclosure(String fileName, String contentType)
   {
      if (m_components == null)
         m_components = new Vector(1);

      m_components.addElement(new MimeComponent(fileName, contentType));
   }
   //------------------------------------------------------------------------------------

   public void addEnclosure(String fileName)
   {
      if (m_components == null)
         m_components = new Vector(1);

      m_components.addElement(new MimeComponent(fileName));
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PROTECTED: parseList
   //************************************************************************************
   protected void parseList(String list, Vector vector)
   {
      if (list == null || vector == null || list.length() == 0)
         return;

      StringTokenizer tokenizer = new StringTokenizer(list, " " + EMAIL_ENV_DELIMITERS);
      while (tokenizer.hasMoreTokens())
         vector.addElement(tokenizer.nextToken().trim());
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PUBLIC: send
   //************************************************************************************
   public String send()
   {
      if (m_server == null)
      {
         String errorMessage = "SMTP server was not defined.";
         logln(errorMessage);
         return errorMessage;
      }
      String errorMessage = check();
      if (errorMessage != null)
         return errorMessage;

      CSSocketConnector sock = null;
      try
      {
         sock = new CSSocketConnector(m_server, m_port, m_socketTimeout);

         // Skip the 220 strings with type dash.
         String response = null;
         do
         {
            response = sock.readLine();
         }
         while (response.startsWith("220-"));
         if (!response.startsWith("220"))
            throw new IOException("220 expected, got: " + response);

         // Send HELO server.
         issueCommand(sock,"HELO " + InetAddress.getLocalHost().getHostName(), 250, true);

         // First RSET just in case there is a previously open transaction.
         issueCommand(sock,"RSET", 250, true);
         // By this time the server is supposed to be reset.
         // But RSET again just in case!
         issueCommand(sock,"RSET", 250, true);

         String from = m_mailFrom != null ? m_mailFrom : m_from;
         issueCommand(sock,"MAIL FROM:" + stripLineBreaks(from), 250, true);
         Enumeration e = m_to.elements();
         while (e.hasMoreElements())
            issueCommand(sock,"RCPT TO:" + stripLineBreaks((String) e.nextElement()), 250, true);
         if (m_cc != null)
         {
            e = m_cc.elements();
            while (e.hasMoreElements())
               issueCommand(sock,"RCPT TO:" + stripLineBreaks((String) e.nextElement()), 250, true);
         }
         if (m_bcc != null)
         {
            e = m_bcc.elements();
            while (e.hasMoreElements())
               issueCommand(sock,"RCPT TO:" + stripLineBreaks((String) e.nextElement()), 250, true);
         }
         issueCommand(sock,"DATA", 354, true);

         printData(sock.getPrintStream());

         issueCommand(sock,".", 250, true);

         try
         {
            sock.issueCommand("QUIT", 221);
         }
         catch(Exception e1)
         {
         }
      }
      catch (Exception e)
      {
         logln("ERROR: " + e.toString());
         return "SmtpGate: exception " + e.toString();
      }
      finally
      {
         if (sock != null)
         {
            sock.close();
            sock = null;
         }
      }

      return "";
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PROTECTED: check
   //************************************************************************************
   protected String check()
   {
      if (m_from == null)
      {
         String errorMessage = "FROM was not specified.";
         logln(errorMessage);
         return errorMessage;
      }
      if (m_to == null)
      {
         String errorMessage = "TO was not specified.";
         logln(errorMessage);
         return errorMessage;
      }
      if (m_subject == null && m_message == null && m_components == null)
      {
         String errorMessage = "Nothing to send.";
         logln(errorMessage);
         return errorMessage;
      }

      return null;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PROTECTED: printData
   //************************************************************************************
   protected void printData(PrintStream ps) throws IOException
   {
      Enumeration e;

      // Print the headers.
      ps.println("Message-ID:" + generateId());
      ps.println("Date:" + DateTime.getHttpTimeStr());
      ps.println("From:" + stripLineBreaks(m_envFrom != null ? m_envFrom : m_from));
      if (m_replyTo != null)
         ps.println("Reply-To:" + stripLineBreaks(m_envReplyTo != null ? m_envReplyTo : m_replyTo));
      boolean first = true;
      ps.print("To:");
      if (m_envTo == null)
      {
         e = m_to.elements();
         while (e.hasMoreElements())
         {
            if (first)
            {
               ps.print(stripLineBreaks((String) e.nextElement()));
               first = false;
            }
            else
            {
               ps.print("," + stripLineBreaks((String) e.nextElement()));
            }
         }
      }
      else
      {
         ps.print(stripLineBreaks(m_envTo));
      }
      ps.println();

      if (m_cc != null)
      {
         first = true;
         ps.print("Cc:");
         if (m_envCc == null)
         {
            e = m_cc.elements();
            while (e.hasMoreElements())
            {
               if (first)
               {
                  ps.print(stripLineBreaks((String) e.nextElement()));
                  first = false;
               }
               else
               {
                  ps.print("," + stripLineBreaks((String) e.nextElement()));
               }
            }
         }
         else
         {
            ps.print(stripLineBreaks(m_envCc));
         }
         ps.println();
      }
      if (m_subject != null)
         ps.println("Subject:" + m_subject);

      if (m_track != null)
         ps.println("X-SELTEVIA-PCSGATE-TRACK:" + stripLineBreaks(m_track));

      if (m_customHeaderItems != null) {
         Enumeration keys = m_customHeaderItems.keys();
         while (keys.hasMoreElements()) {
            String headerItemName = (String) keys.nextElement();
            String headerItemValue = (String) m_customHeaderItems.get(headerItemName);
            ps.println(stripLineBreaks(headerItemName) + ":" + stripLineBreaks(headerItemValue));
         }
      }

      // New MIME tags.
      ps.println("MIME-Version:1.0");
      String boundary = null;
      if (m_components != null)
      {
         long dt = new Date().getTime();
         long ident = 0;
         try
         {
           byte [] addrb = InetAddress.getLocalHost().getAddress();
           ident = 0;
           for (int ii = 0; ii < addrb.length; ++ii)
             ident =  (ident << 8) + (addrb[ii] & 0xFF);
         }
         catch (Exception fex)
         {
           ident = dt;
         }
         ident = ident % 8536829;
         boundary = "---- =_NextPart_000_" + ident + "." + dt;
         ps.println("Content-Type:multipart/mixed; boundary=\"" + boundary + "\"");
      }
      else
      {
         ps.println("Content-Type:" + m_contentType + "; charset=" + m_charset);
         if (m_quoted)
            ps.println("Content-Transfer-Encoding:quoted-printable");
         else
         {
            if ("US-ASCII".equalsIgnoreCase(m_charset))
               ps.println("Content-Transfer-Encoding:7bit");
            else
               ps.println("Content-Transfer-Encoding:8bit");
         }
      }

      if(boundary != null)
      {
         ps.println();
         ps.println("This message is in MIME format. Since your mail reader does not understand");
         ps.println("this format, some or all of this message may not be legible.");
         ps.println();
      }

      // Print the message data proper.
      if (m_message != null)
      {
         if(boundary != null)
         {
            ps.println("--" + boundary);
            ps.println("Content-Type:" + m_contentType + "; charset=" + m_charset);
            if (m_quoted)
               ps.println("Content-Transfer-Encoding:quoted-printable");
            else
            {
               if ("US-ASCII".equalsIgnoreCase(m_charset))
                  ps.println("Content-Transfer-Encoding:7bit");
               else
                  ps.println("Content-Transfer-Encoding:8bit");
            }
         }

         ps.println();
         e = m_message.elements();
         while (e.hasMoreElements())
            printLine((String) e.nextElement(), ps);

         if(boundary != null)
            ps.println();
      }

      // Print the attachments.
      if (m_components != null)
      {
         e = m_components.elements();
         while (e.hasMoreElements())
            ((MimeComponent) e.nextElement()).encode(boundary, ps);
      }

      if(boundary != null)
      {
         ps.println("--" + boundary + "--");
         ps.println();
      }
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PROTECTED: stripLineBreaks
   //************************************************************************************
   protected static String stripLineBreaks(String value)
   {
      if (value == null)
         return null;

      StringBuffer result = new StringBuffer(value.length());
      for (int i = 0; i < value.length(); i++)
      {
         char ch = value.charAt(i);
         if (ch != '\r' && ch != '\n')
            result.append(ch);
      }
      return result.toString();
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PROTECTED: generateId
   //************************************************************************************
   protected String generateId()
   {
      StringBuffer id = new StringBuffer();
      id.append('<');
      id.append("" + new Date().getTime());
      id.append('.');
      id.append("" + id.hashCode());
      id.append('@');

      try
      {
         id.append(InetAddress.getLocalHost().getHostName());
      }
      catch (Exception e)
      {
      }

      id.append('>');

      return id.toString();
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PROTECTED: printLine
   //************************************************************************************
   protected void printLine(String line, PrintStream ps)
   {
      ByteArrayOutputStream baos = null;
      PrintWriter writer = null;
      try
      {
         baos = new ByteArrayOutputStream(line.length());
         try
         {
            writer = new PrintWriter(new OutputStreamWriter(baos, m_charset));
         }
         catch (UnsupportedEncodingException e)
         {
            logln("Unsupported charset is set: " + m_charset);
            // Ignore exception, bypass to
            // default JVM's encoding.
            writer = new PrintWriter(new OutputStreamWriter(baos));
         }
         writer.print(line);
         writer.flush();
         byte [] bts = baos.toByteArray();
         writer.close();
         writer = null;
         baos = null;
         if (!m_quoted) {
            // A leading '.' is doubled, so a line "." does not end the DATA.
            if (bts.length > 0 && bts[0] == '.')
               ps.write('.');
            ps.write(bts);
            ps.println();
            return;
         }
         OutputStream os = new SmtpLineOutputStream(this, ps);
         for (int index = 0; index < bts.length; index++) {
            int b = bts[index];
            if (b >= '!' && b <= '<' ||
               b >= '>' && b <= '~' ||
               (b == '\u0009' || b == '\u0020') && index + 1 != bts.length) {
               os.write(b);
            } else {
               os.write(quotedEncode(b).getBytes("US-ASCII"));
            }
         }
         os.flush();
         os.close();
         os = null;
      }
      catch (IOException e)
      {
         logln("Write error: " + e.getMessage());
      }
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   // PROTECTED: quoted Printable encoding
   //************************************************************************************
   protected String quotedEncode(char ch)
   {
      return quotedEncode((int) ch);
   }

   protected String quotedEncode(int i)
   {
      String result = null;
      int b = i & 255;

      if (b <= 15) {
         result = "=0" + Integer.toHexString(b);
      } else {
         result = "=" + Integer.toHexString(b);
      }

      return result.toUpperCase();
   }
   //************************************************************************************
   // PUBLIC: dump
   //************************************************************************************
   public void dump(PrintStream ps) throws IOException
   {
      ps.println("\n");
      ps.println("SMTP Server:" + m_server);
      ps.println("From       :" + m_from + (m_envFrom != null ? " (" + m_envFrom + ")" : ""));
      ps.print("To         :");
      if (m_to != null)
      {
         Enumeration e = m_to.elements();
         while (e.hasMoreElements())
            ps.print((String) e.nextElement() + " ");
      }
      else
      {
         ps.print("null");
      }
      if (m_envTo != null)
         ps.print("(" + m_envTo + ")");
      ps.println();
      if (m_cc != null)
      {
         ps.print("Cc         :");
         Enumeration e = m_cc.elements();
         while (e.hasMoreElements())
            ps.print((String) e.nextElement() + " ");
         if (m_envCc != null)
            ps.print("(" + m_envCc + ")");
         ps.println();
      }
      if (m_bcc != null)
      {
         ps.print("Bcc        :");
         Enumeration e = m_bcc.elements();
         while (e.hasMoreElements())
            ps.print((String) e.nextElement() + " ");
         ps.println();
      }
      if (m_subject != null)
         ps.println("Subject    :" + m_subject);
      if (m_message != null)
      {
         ps.println();
         Enumeration e = m_message.elements();
         while (e.hasMoreElements())
            ps.println((String) e.nextElement());
         ps.println(".");
      }
   }
   //----------------------------------------------------------------------------------------
   //************************************************************************************

   //************************************************************************************
   //************************************************************************************
   static class SmtpLineOutputStream extends ByteArrayOutputStream
   {
      PrintStream m_ps;

      //----------------------------------------------------------------------
      public SmtpLineOutputStream(SmtpGate owner, PrintStream ps)
      {
         super(LINE_LENGTH);
         m_ps = ps;
         this.owner = owner;
      }
      //----------------------------------------------------------------------

      //************************************************************************************
      // PUBLIC: flush
      //************************************************************************************
      public void flush() throws IOException
      {
         super.flush();

         // Check for '.' in the beginning of a line.
         if (count > 0 && buf[0] == '.')
            m_ps.write('.');
         writeTo(m_ps);
         m_ps.println();
         super.reset();
      }
      //------------------------------------------------------------------------------------
      //************************************************************************************

      //************************************************************************************
      // PROTECTED: checkLine
      //************************************************************************************
      protected void checkLine(int nextSize)
      {
         try
         {
            if (count + nextSize > LINE_LENGTH)
            {
               if (buf[0] == '.')
                  m_ps.write('.');
               writeTo(m_ps);
               m_ps.write('=');
               m_ps.println();
               super.reset();
            }
         }
         catch (IOException e)
         {
            owner.logln("Write error: " + e.getMessage());
         }
      }
      //------------------------------------------------------------------------------------
      //************************************************************************************

      //************************************************************************************
      // PUBLIC: write
      //************************************************************************************
      public synchronized void write(byte [] buf, int off, int len)
      {
         checkLine(len);
         super.write(buf, off, len);
      }
      //------------------------------------------------------------------------------------

      public synchronized void write(int b)
      {
         checkLine(1);
         super.write(b);
      }
      //------------------------------------------------------------------------------------
      //************************************************************************************
      private final SmtpGate owner;
   }
   //------------------------------------------------------------------------------------
   //************************************************************************************
}
