package com.seltevia.Http2.xml;

import com.seltevia.General.ObjectQueueReporter;
import com.seltevia.Http2.Html;
import com.seltevia.Http2.HttpParams;

import java.io.IOException;

/**

<p>
<code>ObjectQueueReport</code> class defines a procedure
for preparing an XML report of the XSLT transformation
queue of the server.
</p>

*/

public class ObjectQueueReport extends Html
{
	/**
	 * Created on the first permitted request and shared by all later requests to this page object.
	 */
	private volatile ObjectQueueReporter m_reporter = null;

	/**
	See base class for details.
	<pre>
	*/

	public void processTemplate (
		HttpParams httpParams)
		throws IOException
	{
		// Must be allowed to report
		//
		if (!httpParams.server().isObjectQueueReportingEnabled())
		{
			// Checked before the reporter is created, so a refused request never creates the
			// transformation queue.
			httpParams.request().writeErrorResponse(
				403,
				httpParams.server().s().getString("error.message.oqreporting.forbidden"));
			return;
		}

		// Create this reporter
		//
		if (m_reporter == null)
		{
			synchronized (this)
			{
				if (m_reporter == null)
				{
					// getQueue throws IOException after shutdown; it leaves this method before any
					// output is written.
					m_reporter = new ObjectQueueReporter(
						TransformationQueue.getQueue(
							httpParams.server()));
				}
			}
		}

		// Output the xml
		//
		httpParams.hps().setContentType("text/xml");
		// On IOException an error element is written after whatever part of the report was already
		// sent.
		try
		{
			// Only one report is built at a time
			//
			synchronized (m_reporter)
			{
				// Use XML for the report
				//
				m_reporter.createXMLReport(httpParams.ps(), true);
			}
		}
		catch (IOException ioe)
		{
			// Build the XML header for the error that follows
			//
			httpParams.ps().println("<?xml version=\"1.0\"?>");
			httpParams.ps().println("<error>"+ioe.toString()+"</error>");
		}
	}
}
