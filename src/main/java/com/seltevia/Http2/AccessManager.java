/*
 * Grants level 0 to anyone; any other level requires a non-null, logged-in session.
 */
package com.seltevia.Http2;

public class AccessManager implements AccessManagerInterface {

    public boolean verifyAccess(int level, HttpSession s) {
        if(level == 0)
            return true;
        return s != null && s.isLoggedIn();
    }

} // AccessManager
