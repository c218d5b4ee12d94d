/*
 * Serves an XML report on the object queues of the accept threads, or a 403 when the server has
 * that reporting switched off. The reporter is built once, on first use, and is then shared by
 * every later request to this object.
 */
package com.seltevia.Http2;

import com.seltevia.General.ObjectQueueReporter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class ObjectQueueReport extends Html
{

  public void processTemplate(HttpParams httpParams) throws IOException
  {
    if (!httpParams.server().isObjectQueueReportingEnabled())
    {
      // write out an error
      httpParams.request().writeErrorResponse(403, httpParams.server().s().getString("error.message.oqreporting.forbidden"));
      return;
    }
    // The double check on the volatile field ensures only one reporter is built. It captures the
    // accept threads present at the time of the first call.
    if (m_reporter == null)
    {
      synchronized (this)
      {
        if (m_reporter == null)
        {
          // create reporter
          Vector queues = new Vector();
          Enumeration e = httpParams.server().getAcceptThreads().elements();
          while (e.hasMoreElements())
          {
            queues.addElement(((AcceptThread )e.nextElement()).getQueue());
          }
          m_reporter = new ObjectQueueReporter(queues);
        }
      }
    }
    httpParams.hps().setContentType("text/xml");
    try
    {
      // Locking the shared reporter keeps concurrent requests from generating reports at the same
      // time.
      synchronized (m_reporter)
      {
        m_reporter.createXMLReport(httpParams.ps(), true);
      }
    }
    catch (IOException e)
    {
      httpParams.ps().println("<?xml version=\"1.0\"?>");
      httpParams.ps().println("<error>"+e.toString()+"</error>");
    }
  }

  private volatile ObjectQueueReporter m_reporter = null;
}
