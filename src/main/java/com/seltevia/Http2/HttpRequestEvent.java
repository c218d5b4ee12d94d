package com.seltevia.Http2;

import java.util.EventObject;

//*********************************************************************
// Name:			HttpRequestEvent.java
//
// Description:		The class defining the HttpRequestEvent class.
//					This class is used to notify listeners that an
//					HTTP event has occurred.
//*********************************************************************
public class HttpRequestEvent
	extends EventObject
{

//*********************************************************************
//  Constructor(): HttpRequestEvent()
//*********************************************************************
/**
 * Constructs and initializes an <code>HttpRequestEvent</code> object.
 *
 * @param httpRequest The HttpRequest object that processed the method.
 */
public HttpRequestEvent(HttpRequest httpRequest)
{
	super(httpRequest);
}

//*********************************************************************
//  getHttpRequest()
//*********************************************************************
/**
 * This call is used to access the HTTP request that raised this
 * event.
 *
 * @return The HttpRequest object that raised this event.
 */
public HttpRequest
getHttpRequest()
{
	return (HttpRequest)getSource();
}

}
