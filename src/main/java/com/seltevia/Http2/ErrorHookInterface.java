package com.seltevia.Http2;

/**
 * Lets the application rewrite the query string that HttpServer uses when it writes an error
 * response for a status.
 */
public interface ErrorHookInterface {
    /**
     * Executed for each exception in HttpServer.writeErrorResponse()
     * Allows application to modify the query string
     * @param status - exception status;
     * @param request - the HttpRequest;
     * @param requestHeader - request header;
     * @param query - query string;
     * @return Modified query string
     */
    public String errorHookQuery(int status, HttpRequest request,
                                 HttpHeader requestHeader,
                                 String query);
} // ErrorHookInterface
