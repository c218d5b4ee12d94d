/*
 * Callback that an implementation uses to render a named macro to a stream, given the parser and
 * caller objects.
 */
package com.seltevia.Graph.Html;

import java.io.PrintStream;

public interface GraphUserMacroListener
{
  public void outputMacro( String macroName, PrintStream ps, 
                           GraphParser parser, Object[] objs );
}
