package com.seltevia.Http2;

import com.seltevia.General.AppException;
import com.seltevia.General.Base64Decoder;

import java.io.IOException;

/**
 * Class encapsulates basic user credentials and provides basic operations
 */
class BasicAuthenticationCredentials {

    //============================================================================
    // Public Methods
    //============================================================================

    //========================================================================
    // Constructor to create a credential object
    //------------------------------------------------------------------------
    /**
     * A constructor for new BasicAuthenticationCredentials object.
     * Receives a Basic Authorization header value, decodes it,  and stores;
     *
     * @param basicAuthorizationHeader - text found in authorization header
     *
     * @exception com.seltevia.General.AppException
     *                  thrown if header is improperly structured;
     */
    public BasicAuthenticationCredentials(String basicAuthorizationHeader) throws AppException {
        // Parsing happens in the constructor, so an object that was built always has both the user
        // ID and the password set.
        parseCredentials(basicAuthorizationHeader);

    } // BasicAuthenticationCredentials()


    //========================================================================
    // getUserID
    //------------------------------------------------------------------------
    /**
     * Returns user ID found in decoded credentials
     */
    public String getUserID() {
        return m_userID;

    } // getUserID()


    //========================================================================
    // getPassword
    //------------------------------------------------------------------------
    /**
     * Returns password found in decoded credentials
     */
    public String getPassword() {
        return m_password;
    } // getPassword()


    //============================================================================
    // Private Instance Variables
    //============================================================================

    private String m_userID = null;     // user ID
    private String m_password = null;   // decoded password


    //============================================================================
    // Internal Methods
    //============================================================================


    //========================================================================
    // parseCredentials
    //------------------------------------------------------------------------
    /**
     * Parses user credentials
     * Sets the userID and password instance variables
     *
     * @param basicAuthorizationHeader - text found in authorization header
     *
     * @exception com.seltevia.General.AppException
     *                  thrown if header is improperly structured;
     */
    private void parseCredentials(String basicAuthorizationHeader) throws AppException {
        // The scheme is matched case-insensitively. "basic " including its space is 6 characters,
        // which substring(6) skips.
        if (basicAuthorizationHeader == null ||
                !basicAuthorizationHeader.toLowerCase().startsWith("basic "))
            throw new AppException("Basic authentication expected");
        try {
            String credentials = new Base64Decoder().decodeString(basicAuthorizationHeader.substring(6).trim());
            // The split is at the first colon only, so the password may contain colons. Example:
            // "user:pa:ss" gives ID "user" and password "pa:ss". An empty user ID or password is
            // accepted.
            int pos = credentials.indexOf(":");
            if (pos == -1)
                throw new AppException("Wrong credentials");
            m_userID = credentials.substring(0, pos);
            m_password = credentials.substring(pos + 1);
        } catch (IOException ex) {
            // Decoder failures surface as AppException and keep only the message.
            throw new AppException(ex.getMessage());
        }

    } // parseCredentials()


} // BasicAuthenticationCredentials
