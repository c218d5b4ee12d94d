package com.seltevia.xml;

/**
 * The Java XML components representative.
 */
public class Version {

    //
    // Public static methods
    //

    /**
     * Get the current build number.
     */
    public static int getBuild() {
        return 19;
    } // getBuild():int

    /**
     * Get the current version string.
     */
    public static String getVersion() {
        // The version text includes the number from getBuild(), so the build number is kept in one
        // place.
        return new StringBuffer()
                          .append("com.seltevia.xml (build ")
                          .append(getBuild())
                          .append("), ")
                          .append("Copyright (c) 1996-2003, Sample Vendor Ltd.")
                          .toString();
    } // getVersion():String

} // class Version
