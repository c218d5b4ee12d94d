/*
 * Callback taking the same arguments as the macro methods; generateHtml stores one in
 * m_unknownMacroListener.
 */
package com.seltevia.Graph.Html;

import java.io.PrintStream;

/**
 * Interface GraphMacroListener
 *
 * macro listener interface
 * 
 */


public interface GraphMacroListener 
{
      public void outputMacro(String macro,PrintStream stream,GraphParser gpp,Object[] params);
};
