/*
 * General node holding a name, an optional link, an id, a child collection and a token that is
 * handed to its children's getters. Every getter ignores its token argument and returns the stored
 * value. The shorter constructors chain to the five-argument one; those without an id reuse the
 * name, and an omitted url, children or token becomes null.
 */
package com.seltevia.HtmlTree;

import java.util.Collection;
import java.util.Iterator;

public final
class HtmlTreeNode
  extends HtmlTreeNodeBaseComparable
{
  private String     m_name;
  private String     m_url;
  private String     m_id;
  private Collection m_children;
  private Object     m_token;

  public HtmlTreeNode( String name, String url, String id, Collection children, Object token )
  {
    m_name     = name;
    m_url      = url;
    m_id       = id;
    // A null collection makes the node a leaf with the leaf icon. An empty one also has no toggle,
    // but the renderer gives it the empty icon.
    m_children = children;
    m_token    = token;
  }

  public HtmlTreeNode( String name, String url, String id, Collection children )
  {
    this( name, url, id, children, null );
  }

  public HtmlTreeNode( String name, String url, Collection children, Object token )
  {
    this( name, url, name, children, token );
  }

  public HtmlTreeNode( String name, String url, Collection children )
  {
    this( name, url, name, children, null );
  }

  public HtmlTreeNode( String name, Collection children, Object token )
  {
    this( name, null, name, children, token );
  }

  public HtmlTreeNode( String name, String url )
  {
    this( name, url, name, null, null );
  }

  public HtmlTreeNode( String name, Collection children )
  {
    this( name, null, name, children, null );
  }

  public HtmlTreeNode( String name )
  {
    this( name, null, name, null, null );
  }

  public
  String getHtmlTreeNodeName( Object token )
  {
    return m_name;
  }

  public
  String getHtmlTreeNodeURL( Object token )
  {
    return m_url;
  }

  public
  Iterator getHtmlTreeNodeChildren()
  {
    return ( m_children != null ) ? m_children.iterator()
                                  : null;
  }

  public
  Object getHtmlTreeNodeChildrenToken()
  {
    return m_token;
  }

  public 
  String getHtmlTreeNodeId( Object token )
  {
    return m_id;
  }
}
