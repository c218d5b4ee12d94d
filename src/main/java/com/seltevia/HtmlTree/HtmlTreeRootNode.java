/*
 * Invisible top of a tree: as HtmlTree's root, its null name and id mean it is never drawn, its
 * children are always shown, and their ids get no prefix.
 */
package com.seltevia.HtmlTree;

public abstract
class HtmlTreeRootNode
  implements HtmlTreeNodeBase
{
  public final
  String getHtmlTreeNodeName( Object token )
  {
    return null;
  }

  public
  String getHtmlTreeNodeURL( Object token )
  {
    return null;
  }

  public
  Object getHtmlTreeNodeChildrenToken()
  {
    return null;
  }

  public 
  String getHtmlTreeNodeId( Object token )
  {
    return null;
  }
}
