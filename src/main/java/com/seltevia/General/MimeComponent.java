/*
 * Describes one file attachment and writes it as a MIME body part. The constructors record the
 * file name plus an optional content type, transfer encoding (base64 by default) and description.
 * encode() then prints the boundary line, the headers, a blank line and the file's bytes encoded
 * with the chosen coder.
 */
package com.seltevia.General;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

/******************************************************
 * 
 *      MimeComponent
 * 
 ******************************************************/
public class MimeComponent
{
      protected String
            m_fileName = null,
            m_type = null,
            m_encoding = "base64",
            m_description = null;
      
      public MimeComponent(String fileName)
      {
            m_fileName = fileName;
      }
      
      public MimeComponent(String fileName, String type)
      {
            m_fileName = fileName;
            setType(type);
      }
      
      public MimeComponent(String fileName, String type, String encoding)
      {
            m_fileName = fileName;
            setType(type);
            setEncoding(encoding);
      }
      
      public MimeComponent(String fileName, String type, String encoding, String description)
      {
            m_fileName = fileName;
            setType(type);
            setEncoding(encoding);
            setDescription(description);
      }
      
      /**
       * The setters trim their argument, so passing null throws NullPointerException.
       */
      public void setType(String value)
      {
            m_type = value.trim();
      }
      
      public void setEncoding(String value)
      {
            m_encoding = value.trim();
      }
      
      public void setDescription(String value)
      {
            m_description = value.trim();
      }
      
      public String encode(String boundary, PrintStream out) throws IOException
      {
            BufferedInputStream in = null;
            String result = "";
            try
            {
                  out.println("--" + boundary);
                  // A missing or empty type becomes application/octet-stream, and a name parameter
                  // is added unless the type already has one, checked without case. For example,
                  // type text/plain with file /tmp/a.txt gives text/plain; name="a.txt".
                  String type = m_type;
                  if((type == null) || (type.length() == 0))
                        type = "application/octet-stream";
                  if(type.toLowerCase().indexOf("name=") == -1)
                  {
                        File f = new File(m_fileName);
                        type = type + "; name=\"" + f.getName() + "\"";
                  }
                  out.println("Content-Type:" + type);
                  out.println("Content-Transfer-Encoding:" + m_encoding);
                  if(m_description != null)
                        out.println("Content-Description:\"" + m_description + "\"");
                  out.println();
                  in = new BufferedInputStream(new FileInputStream(m_fileName));
                  CharCoder ec = null;
                  // Encoding names are matched without case. Any other value fails here, after the
                  // headers and the blank line have already been printed to out.
                  if(m_encoding.equalsIgnoreCase("base64"))
                        ec = new Base64Coder();
                  else if(m_encoding.equalsIgnoreCase("x-uuencode"))
                        ec = new UUCoder();
                  else throw new Exception("Encoding " + m_encoding + " is not supported.");
                  ec.encodeBuffer(in, out);
                  out.println();
            }
            catch(Exception e)
            {
                  // IOExceptions pass through unchanged; any other exception is rewrapped as an
                  // IOException carrying its toString() text.
                  if(e instanceof IOException)
                        throw (IOException)e;
                  throw new IOException(e.toString());
            }
            finally
            {
                  // Closes the file stream whether encoding succeeded or failed.
                  Tools.closeStream(in);
            }
            return result;
      }
}
