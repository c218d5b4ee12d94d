/*
 * Contract for a tree node. The token passed to each getter is the one its parent's
 * getHtmlTreeNodeChildrenToken returned.
 */
package com.seltevia.HtmlTree;

import java.util.Iterator;

public
interface HtmlTreeNodeBase
{
  public
  String getHtmlTreeNodeName( Object token );

  public
  String getHtmlTreeNodeURL( Object token );

  public
  Iterator getHtmlTreeNodeChildren();

  public
  Object getHtmlTreeNodeChildrenToken();

  public
  String getHtmlTreeNodeId( Object token );
}
