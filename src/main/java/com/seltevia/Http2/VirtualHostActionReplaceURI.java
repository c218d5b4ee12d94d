package com.seltevia.Http2;

/**
 * Changes URL in a request to a new URL
 */
class VirtualHostActionReplaceURI implements VirtualHostAction
{
	public VirtualHostActionReplaceURI(String new_uri)
	{
	  m_uri = new_uri;
	}
	
	private String m_uri = null;
	
	public String toString()
	{
	  return "replaceURI( \""+m_uri+"\")";
	}
	
	public boolean perform(HttpRequest req, HttpHeaderPrintStream host_log) throws URLFilterException
	{
	  // The URI is used exactly as configured, with no decoding.
	  req.setHttpRequestURL(m_uri);
	  return true;
	}
}
