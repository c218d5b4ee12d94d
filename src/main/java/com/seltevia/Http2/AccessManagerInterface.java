/*
 * Decides whether a session may access a resource at a given level.
 */
package com.seltevia.Http2;

public interface AccessManagerInterface {
    public boolean verifyAccess(int level, HttpSession s);
} // AccessManagerInterface
