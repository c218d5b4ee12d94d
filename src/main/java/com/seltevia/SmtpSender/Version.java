package com.seltevia.SmtpSender;

/**
 * The class is used to keep track of the current version of the software.
 */
public class Version {
  
  /**
   * Gets the current build of the version.
   */
  public static int getBuild () { return 9; }
  
  /**
   * Gets the version string.
   */
  public static String getVersion () {
    // The build number comes from getBuild, so changing it there also changes this string.
    return new StringBuffer()
      .append("com.seltevia.SmtpSender (build ")
      .append(getBuild())
      .append("), Copyright (c) 2000-2003, Example Vendor Corp.")
      .toString();
  }
}
