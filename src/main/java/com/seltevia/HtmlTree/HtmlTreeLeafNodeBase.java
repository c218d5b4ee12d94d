/*
 * Base for childless nodes: null children and token make the tree draw each one as a leaf.
 */
package com.seltevia.HtmlTree;

import java.util.Iterator;

public abstract
class HtmlTreeLeafNodeBase
  extends HtmlTreeNodeBaseComparable
{
  public final
  Iterator getHtmlTreeNodeChildren()
  {
    return null;
  }

  public final
  Object getHtmlTreeNodeChildrenToken()
  {
    return null;
  }
}
