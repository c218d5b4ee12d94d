/*
 * Exposes the package build number and a fixed text that combines it with the package name.
 */
package com.seltevia.MibAccess;

public class Version {
   static final int s_buildNo = 64;
   static final String s_version =
      "com.seltevia.MibAccess (build " + s_buildNo + ")" + ", Copyright (c) 1996-2003, Sample Tools Ltd.";

   public static int getBuild() {
      return s_buildNo;
   }

   public static String getVersion() {
      return s_version;
   }
}
