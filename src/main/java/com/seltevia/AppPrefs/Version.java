package com.seltevia.AppPrefs;

/**<p>Represents the package version; also exports the "getBuild()" method used to retrieve the 
build number.</p> */
public class Version {
  /**Returns the package version.
  @return The package version as build information string: "com.seltevia.AppPrefs (build {build version}), 
Copyright (c) 2003, Example Vendor Ltd.".*/
  public static String getVersion() {
    return "com.seltevia.AppPrefs (build "+getBuild()+"), Copyright (c) 2003, Example Vendor Ltd.";
  }

  /**Returns the version build number.
  @return Version build number for the package version.*/
  public static int getBuild() {
    // getVersion() embeds this number, so changing it changes the version string, e.g. "(build
    // 3)".
    return 3;
  }
}
