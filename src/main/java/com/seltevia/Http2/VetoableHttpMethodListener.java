package com.seltevia.Http2;

import java.util.EventListener;

/**
 * Objects implementing this interface can be used as listeners to veto parts of <code>HttpServer</code> operation.
 */
public interface VetoableHttpMethodListener extends EventListener { 
    /**
     * Implementations reject a request by throwing HttpMethodVetoException.
     */
    public void requestPerformed(HttpRequestEvent e) throws HttpMethodVetoException;
}
