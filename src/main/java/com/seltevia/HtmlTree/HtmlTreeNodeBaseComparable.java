/*
 * Orders nodes by String.compareTo of their names, each read with a null token.
 */
package com.seltevia.HtmlTree;

public abstract 
class HtmlTreeNodeBaseComparable
  implements HtmlTreeNodeBase, Comparable
{
  public
  int compareTo( Object o )
  {
    return getHtmlTreeNodeName( null ).compareTo(((HtmlTreeNodeBase)o).getHtmlTreeNodeName( null ));  
  }
}
