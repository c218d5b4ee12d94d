package com.seltevia.Http2.xml;

import com.seltevia.General.AppException;
import com.seltevia.General.ObjectQueueProcessor;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;

/**

<p>
<code>TransformationProcessor</code> class represents
a worker object in ObjectQueue system.  It accepts and
responds to a single transformation request.
</p>

*/

public class TransformationProcessor extends ObjectQueueProcessor
{
	// Methods
	//

	/**
	See base class for details.
	<pre>
	*/

	protected void processObject (Object object)
	{
		// Set the name of this thread for logging purposes
		//
		setThreadName("processObjects() entered...");

		// Declared outside the try so the finally block can mark the request finished.
		TransformationRequest request = null;

		// Process the request
		//
		try
		{
			// Dig out the request
			//
			request = (TransformationRequest) object;

			// Perform safety checks
			//
			if (request.m_source == null)
				throw new AppException("m_source is missing");
			if (request.m_transformer == null)
				throw new AppException("m_transformer is missing");
			if (request.m_result == null)
				throw new AppException("m_result is missing");

			// Do we have a pre-transform directive?
			//
			if (request.m_preTransformer != null)
			{
				//
				// First pre-transform this source and then run it
				// through the final transformer.
				//

				// Create an empty DOM document to use for the temporary
				// pre-transformation storage.
				//
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// An empty DOM document holds the pre-transformation result in memory.
				Document doc = dbf.newDocumentBuilder().newDocument();

				// Transform the document into an in-memory document
				//
				request.m_preTransformer.transform(
					request.m_source,
					new DOMResult(doc));

				//
				// Placed expanded document back into place of origin
				// and cancel pre-transformer from now on.
				//
				request.m_source = new DOMSource(doc);
				// The request now holds the expanded DOM as its source, so the pre-transform is
				// not run on it again.
				request.m_preTransformer = null;
			}

			//
			// Finally, transform
			//
			request.m_transformer.transform(
				request.m_source, request.m_result);
		}
		catch (Exception e)
		{
			request.m_server.logException(e);
		}
		finally
		{
			setThreadName("finished");
			// Set after success or failure alike, so a waiter learns the work ended, not that it
			// succeeded.
			if (request != null)
				request.m_finished = true;
		}
	}

	/**

	Sets the name of the current thread to its class name,
	hash code and the given current task.

	@param namein Description of the current task.
	<pre>
	*/

	private void setThreadName(String namein)
	{
		// Change thread name to thread type and its
		// current task.
		//
		Thread t = Thread.currentThread();
		// The name reads as "<thread class>(<hash code>): <task>", for example
		// "java.lang.Thread(12345): finished".
		StringBuffer tname = new StringBuffer(t.getClass().getName() + "(");
		tname.append(t.hashCode());
		tname.append("): ");
		tname.append(canonic(namein));

		// The thread name shows the current task of the thread
		//
		t.setName(tname.toString());
	}

	/** 

	Changes all control and non-ASCII characters to periods.

	@param s Input string.
	@return String with all control and non-ASCII characters
	replaced by periods.
	<pre>
	*/

	private String canonic (String s)
	{
		// Create a temp char array
		//
		char[] cs = s.toCharArray();
		boolean changed = false;
		for (int i = 0; i < cs.length; i++)
		{
			// Codes below 32 and above 126 become '.', so "a\tb" becomes "a.b".
			if (cs[i] < 32)
			{
				// A control character
				//
				changed = true;
				cs[i] = '.';
			}
			else if (cs[i] > 126)
			{
				// A non-ASCII character
				//
				changed = true;
				cs[i] = '.';
			}
		}

		// Did we change anything?
		//
		if (changed)
			return new String(cs);
		// If nothing changed, the input string is returned without a copy.
		return s;
	}
}
