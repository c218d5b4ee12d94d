package com.seltevia.Http2;

import com.seltevia.General.CSSocketPrintStream;
import com.seltevia.General.DateTime;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class HttpHeaderPrintStream extends CSSocketPrintStream
{
//*********************************************************************
//  HttpHeaderPrintStream()
//*********************************************************************
/**
 * This is the constructor that should be used for this class.
 */
public
HttpHeaderPrintStream(HttpRequest hr, OutputStream os)
{
	this(hr, os, false);
}

//*********************************************************************
//  HttpHeaderPrintStream()
//*********************************************************************
/**
 * This is the constructor that should be used for this class.
 */
public
HttpHeaderPrintStream(HttpRequest hr, OutputStream os, boolean bAutoFlush)
{
	super(os);
	m_request = hr;
	initHeader();
}

//*********************************************************************
//  m_request;
//*********************************************************************
/**
 * m_request variable.
 */
private HttpRequest m_request = null;

//*********************************************************************
//  getRequest()
//*********************************************************************
/**
 * Returns the HttpRequest object which owns this object.
 */
public HttpRequest
getRequest()
{
	return m_request;
}

//*********************************************************************
//  m_now;
//*********************************************************************
/**
 * m_now variable.
 */
private long m_now = 0L;

//*********************************************************************
//  getStartTime()
//*********************************************************************
/**
 * Returns the start time of this stream.
 */
public long
getStartTime()
{
	return m_now;
}

//*********************************************************************
//  getResponseVersion()
//*********************************************************************
/**
 * Return the version of the HTTP response header.
 *
 * @return The HTTP version.
 */
public String
getResponseVersion()
{
	return "HTTP/1.0";
}

//*********************************************************************
//  m_responseCode;
//*********************************************************************
/**
 * m_responseCode variable.
 */
private int m_responseCode = 200;

//*********************************************************************
//  getResponseCode()
//*********************************************************************
/**
 * Return the current HTTP response code.
 */
public int
getResponseCode()
{
	return m_responseCode;
}

//*********************************************************************
//  m_responseComment;
//*********************************************************************
/**
 * m_responseComment variable.
 */
private String m_responseComment = "";

//*********************************************************************
//  getResponseComment()
//*********************************************************************
/**
 * Return the current HTTP response comment.
 */
public String
getResponseComment()
{
	return m_responseComment;
}

//*********************************************************************
//  getResponseLine()
//*********************************************************************
/**
 * Return the current HTTP response line.
 */
public String
getResponseLine()
{
	return new StringBuffer()
		.append(getResponseVersion()).append(" ")
		.append(getResponseCode()).append(" ")
		.append(getResponseComment()).toString();
}

//*********************************************************************
//  m_header;
//*********************************************************************
/**
 * m_header variable.
 */
private HttpHeader m_header = null;

//*********************************************************************
//  m_cacheControlName;
//*********************************************************************
/**
 * m_cacheControlName variable.
 */
private static final String m_cacheControlName = "Cache-Control";

//*********************************************************************
//  m_cacheControlValue;
//*********************************************************************
/**
 * m_cacheControlValue variable.
 */
private static final String m_cacheControlValue =
"no-store, no-cache, must-revalidate, post-check=0, pre-check=0";

//*********************************************************************
//  m_pragmaName;
//*********************************************************************
/**
 * m_pragmaName variable.
 */
private static final String m_pragmaName = "Pragma";

//*********************************************************************
//  m_pragmaValue;
//*********************************************************************
/**
 * m_pragmaValue variable.
 */
private static final String m_pragmaValue = "no-cache";

//*********************************************************************
//  getHeader()
//*********************************************************************
/**
 * Get the HTML response header.
 */
public HttpHeader
getHeader()
{
	return m_header;
}

//*********************************************************************
//  initHeader()
//*********************************************************************
/**
 * Initialize the HTML response header.
 */
private void
initHeader()
{
	// Get the current date/time.
	m_now = DateTime.getTimeLong();

	// Truncate the time to whole seconds.
	m_now = (m_now / 1000L) * 1000L;

	setResponseCode(200);
	m_header = new HttpHeader();
	if (getRequest() != null)
	{
		m_header.put("Server", new StringBuffer()
			.append("CS Software Dynamic HTTP Server (Build ")
			.append(HttpServer.getBuild()).append(")").toString());
	}
	else
		m_header.put("Server", "CS Software Dynamic HTTP Server (Build N/A)");
	m_header.put("Allow", "GET, POST, HEAD, PUT, DELETE");
	m_header.put("Connection", "close");
	m_header.put("Content-Type", "text/html");
}

//*********************************************************************
//  setResponseCode()
//*********************************************************************
/**
 * Set the HTTP response code.
 */
public void
setResponseCode(int n)
{
	m_responseCode = n;
	switch (m_responseCode)
	{
		case 100:
			m_responseComment = "Continue";
			break;

		case 101:
			m_responseComment = "Switching Protocols";
			break;

		case 200:
			m_responseComment = "OK";
			break;

		case 201:
			m_responseComment = "Created";
			break;

		case 202:
			m_responseComment = "Accepted";
			break;

		case 203:
			m_responseComment = "Non-Authoritative Information";
			break;

		case 204:
			m_responseComment = "No Content";
			break;

		case 205:
			m_responseComment = "Reset Content";
			break;

		case 206:
			m_responseComment = "Partial Content";
			break;

		case 300:
			m_responseComment = "Multiple Choices";
			break;

		case 301:
			m_responseComment = "Moved Permanently";
			break;

		case 302:
			m_responseComment = "Moved Temporarily";
			break;

		case 303:
			m_responseComment = "See Other";
			break;

		case 304:
			m_responseComment = "Not Modified";
			break;

		case 305:
			m_responseComment = "Use Proxy";
			break;

		case 307:
			m_responseComment = "Temporary Redirect";
			break;

		case 400:
			m_responseComment = "Bad Request";
			break;

		case 401:
			m_responseComment = "Unauthorized";
			break;

		case 402:
			m_responseComment = "Payment Required";
			break;

		case 403:
			m_responseComment = "Forbidden";
			break;

		case 404:
			m_responseComment = "NotFound";
			break;

		case 405:
			m_responseComment = "Method Not Allowed";
			break;

		case 406:
			m_responseComment = "Not Acceptable";
			break;

		case 407:
			m_responseComment = "Proxy Authentication Required";
			break;

		case 408:
			m_responseComment = "Request Timeout";
			break;

		case 409:
			m_responseComment = "Conflict";
			break;

		case 410:
			m_responseComment = "Gone";
			break;

		case 411:
			m_responseComment = "Length Required";
			break;

		case 412:
			m_responseComment = "Precondition Failed";
			break;

		case 413:
			m_responseComment = "Request Entity Too Large";
			break;

		case 414:
			m_responseComment = "Request-URI Too Long";
			break;

		case 415:
			m_responseComment = "Unsupported Media Type";
			break;

		case 416:
			m_responseComment = "Requested Range Not Satisfiable";
			break;

		case 417:
			m_responseComment = "Expectation Failed";
			break;

		case 500:
			m_responseComment = "Internal Server Error";
			break;

		case 501:
			m_responseComment = "Not Implemented";
			break;

		case 502:
			m_responseComment = "Bad Gateway";
			break;

		case 503:
			m_responseComment = "Service Unavailable";
			break;

		case 504:
			m_responseComment = "Gateway Timeout";
			break;

		case 505:
			m_responseComment = "HTTP Version Not Supported";
			break;

		default:
			m_responseComment = "Unknown";
			break;
	}
}

//*********************************************************************
//  setContentLength()
//*********************************************************************
/**
 * Set the Content-Length field for the outgoing HTTP header.
 */
public void
setContentLength(long n)
{
	if (n > 0)
		m_header.replace("Content-Length", new StringBuffer().append("").append(n).toString());
}

//*********************************************************************
//  setContentType()
//*********************************************************************
/**
 * Set the Content-Type field for the outgoing HTTP header.
 */
public void
setContentType(String contentType)
{
	if (contentType != null && contentType.trim().length() > 0)
		m_header.replace("Content-Type", contentType);
}

//*********************************************************************
//  setCacheFlagsDynamic()
//*********************************************************************
/**
 * Disable caching of files that are continually changing such as HTML
 * pages.
 */
public void
setCacheFlagsDynamic()
{
	// Convert the stream start time to string.
	String ds =
		DateTime.getHttpTimeStr(DateTime.toGMT(new Date(m_now)));
	m_header.put("Last-Modified", ds); // Set to the stream start time.
	m_header.put("Expires", ds);	   // Expired at the stream start time.
	if (!m_header.containsKeyIgnoreCase(m_cacheControlName, m_cacheControlValue))
		m_header.add(m_cacheControlName, m_cacheControlValue);
	if (!m_header.containsKeyIgnoreCase(m_pragmaName, m_pragmaValue))
		m_header.add(m_pragmaName, m_pragmaValue);
}

//*********************************************************************
//  setCacheFlagsStatic()
//*********************************************************************
/**
 * Enable caching of files that will not change on their own (such as
 * GIF files).  This routine uses the stream start time as the last
 * modified date and the server's default expiration offset.
 */
public void setCacheFlagsStatic()
{
	setCacheFlagsStatic(m_now, HttpServer.getExpirationOffset());
}

//*********************************************************************
//  setCacheFlagsStatic()
//*********************************************************************
/**
 * Enable caching of files that will not change on their own (such as
 * GIF files).
 *
 * @param lastMod The last modified date/time stamp (long format).
 * @param expirationOffset The expiration offset (long format).
 */
public void setCacheFlagsStatic(long lastMod, long expirationOffset)
{
	if (lastMod == -1L)
		lastMod = m_now;
	if (expirationOffset == -1L)
		expirationOffset = HttpServer.getExpirationOffset();
	// Convert file's last modified date/time stamp to string.
	String dl = DateTime.getHttpTimeStr(DateTime.toGMT(new Date(lastMod)));
	String de = DateTime.getHttpTimeStr(DateTime.toGMT(new Date(m_now + expirationOffset)));
	m_header.replace("Last-Modified", dl);
	m_header.replace("Expires", de);
	m_header.removeKey(m_cacheControlName, m_cacheControlValue);
	m_header.removeKey(m_pragmaName, m_pragmaValue);
}

//*********************************************************************
//  m_headerWritten;
//*********************************************************************
/**
 * m_headerWritten variable.
 */
private boolean m_headerWritten = false;

//*********************************************************************
//  wasHeaderWritten()
//*********************************************************************
/**
 * Returns true if the header was already written to the output stream
 * controlled by this object.
 */
public boolean
wasHeaderWritten()
{
	return m_headerWritten;
}

//*********************************************************************
//  print()
//*********************************************************************
/**
 * Prints a String after writing the header if needed.
 *
 * @param s	The String to be printed.
 * @see java.io.PrintStream#print(java.lang.String)
 */
public void
print(String s)
{
	writeHeader();
	super.print(s);
}

//*********************************************************************
//  write()
//*********************************************************************
/**
 * Write the specified byte to this stream.
 *
 * @param	b	The byte to be written
 */
public void
write(int b)
{
	writeHeader();
	super.write(b);
}

//*********************************************************************
//  write()
//*********************************************************************
/**
 * Write b.length bytes to the stream.
 */
public void
write(byte[] b)
	throws IOException
{
	writeHeader();
	super.write(b);
}

//*********************************************************************
//  write()
//*********************************************************************
/**
 * Write len bytes from the specified byte array starting at offset
 * to this stream.
 */
public void
write(byte[] b, int off, int len)
{
	writeHeader();
	super.write(b, off, len);
}

//*********************************************************************
//  writeHeader()
//*********************************************************************
/**
 * Writes the header for the currently selected interface.
 */
protected void
writeHeader()
{
	if (m_headerWritten)
		return;
	m_headerWritten = true;
	// Convert the stream start time to string.
	String ds =
		DateTime.getHttpTimeStr(DateTime.toGMT(new Date(m_now)));
	m_header.put("Date", ds);

	String contentType = m_header.getProperty("Content-Type", "").toLowerCase();
	if (contentType.startsWith("text/html"))
		setCacheFlagsDynamic();
	if (m_request != null && m_request.isPersistentConnectionRequested())
	{
		long contentLength = Long.parseLong(m_header.getProperty("Content-Length", "-1"));
		if (contentLength >= 0)
		{
			m_header.replace("Connection", "keep-alive");
			m_request.setConnectionPersistent();
		}
	}
	String rc = getResponseLine();
	println(rc);
	HttpRequest.addThreadName("\"" + rc + "\"");
	m_header.printHeader(this);
	println();
}

}
