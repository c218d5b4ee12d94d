package com.seltevia.Http2;

import java.util.EventListener;

/**
 * Interface for receiving HTTP method notifications.
 */
public interface HttpMethodListener extends EventListener
{
//*********************************************************************
//  requestPerformed()
//*********************************************************************
/**
 * Invoked when an HTTP request is performed.
 */
void
requestPerformed (HttpRequestEvent evt);

}
