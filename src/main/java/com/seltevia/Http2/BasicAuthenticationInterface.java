package com.seltevia.Http2;

/**
 * Implemented by the application so that HttpServer can authorize requests that carry Basic
 * credentials.
 */
public interface BasicAuthenticationInterface {

    /**
     * HttpServer will pass the authorization entries to this function.
     * HttpServer will issue an 'Unauthorized file request' in case  if this function
     * returns null
     */
    public String getRealm(HttpRequest request);


    /**
     * HttpServer will pass the authorization entries to this function.
     * HttpServer will issue an 'Unauthorized file request' in case  if this function
     * returns false.
     */
    public boolean checkCredentials(HttpRequest request, String userID, String password);


    public HttpSession checkSession(HttpRequest request, String sid);

} // BasicAuthenticationInterface
