/*
 * Gives the library's build number and a version string built from it.
 */
package com.seltevia.Graph.Html;

public class Version
{
  public static int getBuild()
  {
    return( 2 );
  }
  
  public static String getVersion()
  {
    // Appends the build number from getBuild, so both methods always report the same build.
    StringBuffer buffer = new StringBuffer();
    buffer.append( "com.seltevia.Graph.Html (build " );
    buffer.append( getBuild() );
    buffer.append( "), Copyright (c) 2000-2002, Sample Corp." );
    return( buffer.toString() );
  }
}
