package com.seltevia.HtmlTree;

public 
class Version
{
  public static
  int getBuild()
  {
    return 1;
  }

  public static
  int getMajorVersion()
  {
    return 1;
  }

  public static
  int getMinorVersion()
  {
    return 0;
  }

  /**
   * Builds text such as "com.seltevia.HtmlTree v1.0 (build 1)" from the three getters, followed by a
   * notice.
   */
  public static
  String getVersion()
  {
    return "com.seltevia.HtmlTree v" +
           getMajorVersion() + "." +
           getMinorVersion() + 
           " (build " + getBuild() + ")" +
           ", Copyright (c) 2001, Northwind Ltd.";
  }
}
