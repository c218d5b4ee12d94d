package com.seltevia.Http2.xml;

import com.seltevia.Http2.HttpServer;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;

/**

<p>
<code>TransformationRequest</code> class represents an
XSL transformation request passed to a generic transformer.
</p>

*/

final class TransformationRequest
{
	// Instance attributes
	//

	Source        m_source = null;         // Source XML stream
	/**
	 * Optional; when null, the source goes straight to m_transformer.
	 */
	Transformer   m_preTransformer = null; // First transformer
	Transformer   m_transformer = null;    // Generic transformer
	Result        m_result = null;         // Result of transformation
	HttpServer    m_server = null;         // Server that requested
	/**
	 * Set by TransformationProcessor after the transform ends, whether it succeeded or failed.
	 */
	boolean       m_finished = false;      // Done with request

	/**
	Access to the completion flag.
	@return Completion flag (<code>true</code> if request has
	been completed, <code>false</code> otherwise).
	<pre>
	*/

	public boolean getFinished()
	{
		return m_finished;
	}

	// Methods
	//

	TransformationRequest (
		Source      source,
		Transformer transformer,
		Result      result,
		HttpServer  server)
	{
		// Same as the full constructor with no pre-transformation step.
		this(source, // Original source
			null,     // No pre-transformation
			transformer, // Final transformation
			result,   // Result of transformation
			server);
	}

	/**
	 * The source, transformer and result must be non-null, or processing logs an AppException.
	 */
	TransformationRequest (
		Source      source,          // Original source
		Transformer preTransformer,  // Preliminary transformation
		Transformer transformer,     // Final transformation
		Result      result,          // Result of transformation
		HttpServer  server)
	{
		// Remember parameters
		//
		m_source = source;
		m_preTransformer = preTransformer;
		m_transformer = transformer;
		m_result = result;
		m_server = server;
	}
}
