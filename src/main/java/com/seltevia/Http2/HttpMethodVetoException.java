package com.seltevia.Http2;

import java.io.Serializable;

/**
 * Thrown when a request performed through an HTTP request completes
 * or is vetoed.
 */
public
class HttpMethodVetoException
	extends Exception
	implements Serializable
{

	/**
	 * m_httpResponseCode variable.
	 */
	int m_httpResponseCode;

	/**
	 * m_event variable.
	 */
	HttpRequestEvent m_event;

	/**
	 * Constructs an instance of <code>HttpMethodVetoException</code> with the
	 * specified detail message.
	 * @param msg the detail message.
	 */
	public
	HttpMethodVetoException(String msg, int httpResponseCode, HttpRequestEvent evt)
	{
		super(msg);
		m_httpResponseCode = httpResponseCode;
		m_event = evt;
	}

	/**
	 * Get the normal HTTP response code.
	 *
	 * @return HTTP response code.
	 */
	public int
	getHttpResponseCode()
	{
		return m_httpResponseCode;
	}

	/**
	 * Get reference to the original HTTP request event.
	 *
	 * @return Original HTTP method event.
	 */
	public HttpRequestEvent
	getHttpRequestEvent()
	{
		return m_event;
	}
}
