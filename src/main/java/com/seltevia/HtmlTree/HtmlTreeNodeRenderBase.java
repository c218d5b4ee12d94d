/*
 * Callbacks that HtmlTree drives during one render: the header once, then renderHtmlNode for each
 * shown non-root node, with a sub-header and sub-footer around each opened node's children, then
 * the footer once. expandUrl is null for leaves, and anchor and selectUrl come from the node's
 * encoded path id.
 */
package com.seltevia.HtmlTree;

import java.io.IOException;
import java.io.PrintStream;

public
interface HtmlTreeNodeRenderBase
{
  public 
  void renderHtmlTreeHeader( PrintStream out, String targetFrame )
    throws IOException;

  public
  void renderHtmlTreeFooter( PrintStream out )
    throws IOException;

  public
  void renderHtmlTreeSubHeader( PrintStream out )
    throws IOException;

  public
  void renderHtmlTreeSubFooter( PrintStream out )
    throws IOException;

  public
  void renderHtmlNode(PrintStream      out, 
                      HtmlTreeNodeBase node,
		      int 		depth,
		      Object		token,
		      String		target,
		      String		params,
                      String            expandUrl,
                      boolean           expanded,
                      String            anchor,
		      boolean		active,
		      String		selectUrl
                      )
    throws IOException;
}
