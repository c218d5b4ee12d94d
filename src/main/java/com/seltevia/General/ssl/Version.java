package com.seltevia.General.ssl;

public class Version {
    private static final String TITLE = "com.seltevia.General.ssl";
    private static final String COPYRIGHT = "Copyright (c) 2001-2003, Example Corp.";
    /**
     * Build number associated with this distribution.
	 */
    private static final int BUILD = 20;

    public Version() {
    }

    /**
     * Gets the build number associated with this distribution.
     */
    public static int
    getBuild() {
        return BUILD;
    }
    
    public static String
    getVersion() {
        return TITLE + " (build " + getBuild() + "), " + COPYRIGHT;
    }
    
}
