package com.seltevia.Logging;

public class Version
{
 public static int getBuild() { return(Version_build); }
 public static int getMajorVersion() { return(Version_majorVersion); }
 public static int getMinorVersion() { return(Version_minorVersion); }
 
 public static String getVersion()
 {
  // With the constants below this reads "com.seltevia.Logging v1.0 (build 12)", followed by a fixed
  // notice.
  return("com.seltevia.Logging v" + getMajorVersion() + "." + getMinorVersion()
   + " (build " + getBuild() + "), Copyright (c) 2001, Acme Corp."); 
 }

 private static final int Version_majorVersion = 1; 
 private static final int Version_minorVersion = 0;
 private static final int Version_build = 12;
 
}
