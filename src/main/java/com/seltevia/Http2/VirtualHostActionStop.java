package com.seltevia.Http2;

/**
 * Stops the actual request execution immediately
 * following the present virtual host action.
 */
class VirtualHostActionStop implements VirtualHostAction
{
	public VirtualHostActionStop()
	{
	}
	
	public String toString()
	{
	  return "stop()";
	}
	
	public boolean perform(HttpRequest req, HttpHeaderPrintStream host_log)
	{
	  // false ends request execution after this action.
	  return false;
	}
}
