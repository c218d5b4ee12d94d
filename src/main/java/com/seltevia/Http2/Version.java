/*
 * Reports a fixed build number and a version string that embeds it.
 */
package com.seltevia.Http2;

public class Version
{
  public static int getBuild() { return 155; }
  
  public static String getVersion() { return "com.seltevia.Http2 (build "+getBuild()+"), Copyright (c) 1996-2004, Example Vendor Corp."; }
  
}
