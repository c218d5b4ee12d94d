package com.seltevia.General;

/**<p>Represents the package version; also exports the "getBuild()" method used to retrieve the 
build number.</p> */
public class Version {
  /**Returns the package version.
  @return The package version as build information string.*/
  public static String getVersion() {
    return "com.seltevia.General (build "+getBuild()+"), Copyright (c) 2003, Example Vendor Ltd.";
  }

  /**Returns the version build number.
  @return Version build number for the package version.*/
  public static int getBuild() {
    return 1;
  }
}
