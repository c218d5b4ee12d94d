/*
 * Answers a client socket that could not be queued. It logs the overflow, writes a fixed HTTP/1.0
 * 503 reply built from string resources, records an extended log entry, and closes the connection.
 */
package com.seltevia.Http2;

import com.seltevia.General.CSSocketConnector;
import com.seltevia.General.DateTime;
import com.seltevia.General.ObjectQueueProcessor;
import com.seltevia.General.Tools;

import java.net.Socket;

public final class ReportQueueOverflow extends ObjectQueueProcessor
{

  public HttpServer server()
  {
    // The inherited token must be the HttpServer; otherwise this cast throws ClassCastException.
    return (HttpServer )m_token;
  }

  protected void processObject(Object request)
  {
    server().write(server().s().getString("log.error.server.request.queue.overflow"), 3);
    CSSocketConnector conn = null;
    HttpHeaderPrintStream headerstream = null;
    try
    {
      conn = new CSSocketConnector((Socket )request);
      conn.setSoTimeout(server().getSoTimeout());
      headerstream = new HttpHeaderPrintStream(null, conn.getPrintStream());
      headerstream.setResponseCode(503); // HTTP Service unavailable
      conn.println(server().s().getString("http.server.busy.header"));
      conn.println(server().s().getString("http.server.busy.server", "" + HttpServer.getBuild()));
      conn.println(server().s().getString("http.server.busy.date", DateTime.getHttpTimeStr(DateTime.getGmtTime())));
      conn.println(server().s().getString("http.server.busy.contenttype"));
      // The empty line ends the header block before the HTML body.
      conn.println();
      conn.println(server().s().getString("http.server.busy.message"));
      conn.flush();
    }
    catch (Exception e)
    {
    }
    finally
    {
      // Runs even when writing failed, so every rejected request is logged; headerstream may still
      // be null at that point.
      server().writeExtendedLogEntry(headerstream);
      if (headerstream != null)
      {
        Tools.closeStream(headerstream);
      }
      if (conn != null)
      {
        conn.close();
      }
    }
  }
}
