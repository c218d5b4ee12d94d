package com.seltevia.Strings;

/**
 * Strings package version
 *
 */
public class Version
{
    /**
     * Returns Strings package build number
     *
     *
     */
    public static int getBuild()
    {
        // getVersion embeds this number in its text, so the two always change together.
        return 9;
    }

    /**
     * Returns Strings package version
     *
     *
     */
    public static String getVersion()
    {
        return new StringBuffer().append( "com.seltevia.Strings (build " )
            .append( getBuild() ).append( "), Copyright (c) 2000-2002, Sample Vendor Ltd." ).toString();
    }
}
