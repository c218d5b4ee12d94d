/*
 * Reports fixed build, major and minor numbers and joins them into one line of version text.
 */
package com.seltevia.HtmlTree.Xsl;

public class Version
{
    public static int getBuild() {
        return 10;
    }

    public static int getMajorVersion() {
        return 1;
    }

    public static int getMinorVersion() {
        return 0;
    }

    public static String getVersion()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("com.seltevia.HtmlTree.Xsl").append(" ");
        sb.append("v").append(getMajorVersion());
        sb.append(".").append(getMinorVersion());
        sb.append(" (build ").append(getBuild()).append(")").append(", ");
        sb.append("Copyright (c) 2003, Example Vendor Ltd.");
        return sb.toString();
    }
}
