package com.seltevia.Graph;

public class Version
{
  public static int getBuild()
  {
    return( 21 );
  }

  /**
   * First build that stores graphs the "2.1 way" (variables by slot); older files are converted.
   */
  public static int get21build()
  {
    return( 21 );
  }
}
